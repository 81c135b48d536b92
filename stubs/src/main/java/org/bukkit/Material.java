// Stand-in for Bukkit's Material: the few materials used here, with their numeric ids.
package org.bukkit;

public enum Material {
	AIR(0), STONE(1), WOOL(35), TNT(46), FLINT_AND_STEEL(259), STICK(280), LAVA_BUCKET(327);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
