// Stand-in for Bukkit's static access to the running server.
package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
	static Server server;

	public static Server getServer() {
		return server;
	}

	public static PluginManager getPluginManager() {
		return server.getPluginManager();
	}

	/**
	 * Returns nothing here; Bukkit's broadcast returns the recipient count.
	 */
	public static void broadcast(String message, String permission) {
		for (CommandSender sender : server.players.values()) {
			if (sender.hasPermission(permission)) {
				sender.sendMessage(message);
			}
		}
		server.console.sendMessage(message);
	}
}
