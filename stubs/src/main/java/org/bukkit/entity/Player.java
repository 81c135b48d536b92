// Stand-in for a Bukkit player: a command sender with an address, a location and a held item.
package org.bukkit.entity;

import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.Collection;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;

public class Player extends CommandSender {
	private final InetSocketAddress address;
	private Location location;
	private boolean sneaking;
	private ItemStack itemInHand;

	public Player(String name, String ip, Collection<String> permissions, Location location, PrintStream out) {
		super(name, permissions, out);
		this.address = new InetSocketAddress(ip, 0);
		this.location = location;
	}

	public InetSocketAddress getAddress() {
		return address;
	}

	public Location getLocation() {
		return location;
	}

	/**
	 * This returns nothing and always succeeds; Bukkit's teleport reports success as a boolean.
	 */
	public void teleport(Location location) {
		this.location = location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public boolean isSneaking() {
		return sneaking;
	}

	public void setSneaking(boolean sneaking) {
		this.sneaking = sneaking;
	}

	public ItemStack getItemInHand() {
		return itemInHand;
	}

	public void setItemInHand(ItemStack itemInHand) {
		this.itemInHand = itemInHand;
	}
}
