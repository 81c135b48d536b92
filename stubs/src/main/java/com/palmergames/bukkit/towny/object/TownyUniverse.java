// Stand-in for Towny's TownyUniverse, which also serves as its own data source: towns by claim and by resident.
package com.palmergames.bukkit.towny.object;

import com.palmergames.bukkit.towny.exceptions.NotRegisteredException;
import java.util.ArrayList;
import java.util.List;
import org.bukkit.Location;

public class TownyUniverse {
	public static final List<Town> towns = new ArrayList<>();

	public static String getTownName(Location location) {
		for (Town town : towns) {
			if (town.claims(location.getBlockX(), location.getBlockZ())) {
				return town.toString();
			}
		}
		return null;
	}

	public static TownyUniverse getDataSource() {
		return new TownyUniverse();
	}

	public Resident getResident(String name) throws NotRegisteredException {
		for (Town town : towns) {
			if (town.hasResident(name)) {
				return new Resident(town);
			}
		}
		throw new NotRegisteredException(name + " is not registered.");
	}
}
