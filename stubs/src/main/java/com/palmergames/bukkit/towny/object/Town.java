// Stand-in for a Towny town: a name, a claimed x/z rectangle and its residents.
package com.palmergames.bukkit.towny.object;

import java.util.List;

public class Town {
	private final String name;
	private final int minX, minZ, maxX, maxZ;
	private final List<String> residents;

	public Town(String name, int x1, int z1, int x2, int z2, List<String> residents) {
		this.name = name;
		minX = Math.min(x1, x2);
		minZ = Math.min(z1, z2);
		maxX = Math.max(x1, x2);
		maxZ = Math.max(z1, z2);
		this.residents = residents;
	}

	boolean claims(int x, int z) {
		return x >= minX && x <= maxX && z >= minZ && z <= maxZ;
	}

	public boolean hasResident(String name) {
		return residents.contains(name);
	}

	@Override
	public String toString() {
		return name;
	}
}
