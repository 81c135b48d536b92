// Stand-in for a Towny resident: a player name that belongs to a town.
package com.palmergames.bukkit.towny.object;

public class Resident {
	private final Town town;

	Resident(Town town) {
		this.town = town;
	}

	public Town getTown() {
		return town;
	}
}
