// Stand-in for HawkEye's API: an entry it records is printed on the console.
package uk.co.oliwali.HawkEye.util;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class HawkEyeAPI {
	public static void addCustomEntry(Plugin plugin, String action, Player player, Location location, String data) {
		Bukkit.getServer().getLogger().info("HawkEye: " + action + " " + player.getName() + " " + location.getWorld().getName() + " " + location.getBlockX() + "," + location.getBlockY() + "," + location.getBlockZ() + " " + data);
	}
}
