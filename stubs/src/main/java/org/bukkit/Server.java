// Stand-in for the Bukkit server: loads the plug-in that plugin.yml names and runs console lines.
package org.bukkit;

import com.palmergames.bukkit.towny.object.Town;
import com.palmergames.bukkit.towny.object.TownyUniverse;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Bukkit's Server is an interface with no such loop; this class reads console lines that add
 * players, towns, regions and blocks, fake right-clicks and run commands, and it prints every
 * message and log record to one stream.
 */
public class Server {
	final Map<String, Player> players = new LinkedHashMap<>();
	final CommandSender console;
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final Logger logger = Logger.getAnonymousLogger();
	private final World world = new World("world");
	private final WorldGuardPlugin worldGuard = new WorldGuardPlugin();
	private PluginDescriptionFile description;
	private JavaPlugin plugin;

	private Server(PrintStream out) {
		this.out = out;
		console = new CommandSender("console", null, out);
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				out.println("[" + record.getLevel() + "] " + record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public Logger getLogger() {
		return logger;
	}

	public static void main(String[] args) throws Exception {
		run(new BufferedReader(new InputStreamReader(System.in)), System.out, new File(args.length > 0 ? args[0] : "plugins"));
	}

	public static void run(BufferedReader in, PrintStream out, File pluginsFolder) throws Exception {
		Server server = new Server(out);
		Bukkit.server = server;
		TownyUniverse.towns.clear();
		server.enable(pluginsFolder);
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (!line.isEmpty() && !line.startsWith("#")) {
				try {
					server.dispatch(line.split("\\s+"));
				} catch (Exception e) {
					out.println("[SEVERE] " + e);
				}
			}
		}
	}

	private void enable(File pluginsFolder) throws Exception {
		try (InputStream stream = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
			description = new PluginDescriptionFile(stream);
		}
		plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(description, new File(pluginsFolder, description.getName()));
		pluginManager.addPlugin(description.getName(), plugin);
		pluginManager.addPlugin("WorldGuard", worldGuard);
		pluginManager.addPlugin("HawkEye", new Plugin() {
		});
		plugin.onEnable();
	}

	private void dispatch(String[] words) throws Exception {
		switch (words[0]) {
		case "player":
			players.put(words[1], new Player(words[1], words[2], Arrays.asList(words).subList(3, words.length), new Location(world, 0, 0, 0), out));
			break;
		case "town":
			TownyUniverse.towns.add(new Town(words[1], number(words[2]), number(words[3]), number(words[4]), number(words[5]), Arrays.asList(words).subList(6, words.length)));
			break;
		case "region":
			worldGuard.getRegionManager(world).addRegion(new ProtectedRegion(words[1], number(words[2]), number(words[3]), number(words[4]), number(words[5]), number(words[6]), number(words[7])));
			break;
		case "block":
			Block block = world.getBlockAt(number(words[1]), number(words[2]), number(words[3]));
			block.setType(Material.valueOf(words[4]));
			block.setData(words.length > 5 ? Byte.parseByte(words[5]) : 0);
			break;
		case "click":
			Player player = players.get(words[1]);
			Block clicked = world.getBlockAt(number(words[3]), number(words[4]), number(words[5]));
			player.teleport(words.length > 8 ? new Location(world, number(words[6]), number(words[7]), number(words[8])) : clicked.getLocation());
			player.setSneaking(true);
			player.setItemInHand(new ItemStack(Material.valueOf(words[2])));
			PlayerInteractEvent event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, clicked);
			pluginManager.callEvent(event);
			out.println("[server] click " + (event.isCancelled() ? "cancelled" : "allowed"));
			break;
		case "as":
			command(players.get(words[1]), Arrays.copyOfRange(words, 2, words.length));
			break;
		default:
			command(console, words);
		}
	}

	private void command(CommandSender sender, String[] words) {
		// Unlike Bukkit, a permission given for the command in plugin.yml is never checked before
		// onCommand.
		Map<String, Object> entry = description.getCommands().get(words[0]);
		if (entry == null) {
			sender.sendMessage("Unknown command");
		} else if (!plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length))) {
			// Bukkit would replace <command> in the usage with the label and send each line
			// separately; here the text goes out as written.
			sender.sendMessage(String.valueOf(entry.get("usage")));
		}
	}

	private static int number(String text) {
		return Integer.parseInt(text);
	}
}
