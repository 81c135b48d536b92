// Stand-in for a Bukkit command sender; its messages print as "[<name>] <text>".
package org.bukkit.command;

import java.io.PrintStream;
import java.util.Collection;

public class CommandSender {
	private final String name;
	private final Collection<String> permissions;
	private final PrintStream out;

	public CommandSender(String name, Collection<String> permissions, PrintStream out) {
		this.name = name;
		this.permissions = permissions;
		this.out = out;
	}

	public String getName() {
		return name;
	}

	public boolean hasPermission(String permission) {
		// Only listed names count here; Bukkit also applies plugin.yml permission defaults.
		return permissions == null || permissions.contains(permission);
	}

	public void sendMessage(String message) {
		out.println("[" + name + "] " + message);
	}
}
