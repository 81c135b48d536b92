/*
 * Bukkit plugin that watches sneaking right-clicks on blocks made while holding an item whose
 * numeric id is configured under "ids" with action "src". It checks whether the clicked block lies
 * in a Towny town or in a WorldGuard region listed under "regions", may cancel the click, and
 * reports it. onEnable loads the config and sets the WorldGuard and HawkEye flags that later
 * handlers read. onPlayerInteract classifies the location with townOrWorldG, then hands the
 * collected fields to log. log fills the message templates, broadcasts, and may append to a
 * per-item file and record a HawkEye entry. The /tag command edits entries under "ids" and saves
 * the config.
 */
package net.ng.gaming;

import com.palmergames.bukkit.towny.exceptions.NotRegisteredException;
import com.palmergames.bukkit.towny.object.Resident;
import com.palmergames.bukkit.towny.object.Town;
import com.palmergames.bukkit.towny.object.TownyUniverse;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

import uk.co.oliwali.HawkEye.util.HawkEyeAPI;

public final class townyantigrief extends JavaPlugin implements Listener{
	/**
	 * Set only in onEnable, when "logHawkeye" is true and a HawkEye plugin is loaded; log checks
	 * it before calling HawkEyeAPI.
	 */
	private boolean hawkEye = false;
	/**
	 * Set in onEnable only when "worldGuard" is true and getWorldGuard finds the plugin;
	 * townOrWorldG tests it first, so the region helpers, which dereference getWorldGuard without
	 * a null check, run only when it is set.
	 */
	private boolean worldGuard = false;
	private WorldGuardPlugin getWorldGuard() {
	    Plugin plugin = getServer().getPluginManager().getPlugin("WorldGuard");
	    if (plugin == null || !(plugin instanceof WorldGuardPlugin)) {
	        return null;
	    }
	    return (WorldGuardPlugin) plugin;
	}
	/**
	 * A new formatter is built on every call, so a changed "FormatDate" applies at the next click
	 * after a reload; an invalid pattern makes SimpleDateFormat throw IllegalArgumentException.
	 */
	private String getDate(){
		DateFormat dateformat;
		if (getConfig().getString("FormatDate") != null){
			dateformat = new SimpleDateFormat(getConfig().getString("FormatDate"));
		}
		else{
		    dateformat = new SimpleDateFormat("[hh:mm:ss a MM/dd/yyyy]");
		}
		return dateformat.format(new Date());
	}
	/**
	 * Towns win over regions: a block inside both a town and a WorldGuard region yields "t". "n"
	 * means neither, or WorldGuard is off.
	 */
	private String townOrWorldG(Player p, World w, Location l){
		if (IsInTown(p, l)){
			return "t";
		}
		else{
			if (worldGuard && IsInRegion(p,w,l)){
				return "w";
			}
		}
		return "n";
	}
	/**
	 * Each top-level key under "ids" is appended after ", ", so keys 276 and 280 give "IDS: , 276,
	 * 280"; onEnable creates the section first so there is something to iterate.
	 */
	public String idSt(){
		StringBuilder s = new StringBuilder();
		s.append("IDS: ");
		for (String key : getConfig().getConfigurationSection("ids").getKeys(false)){
			s.append(", ").append(key);
		}
		return s.toString();
	}
	public void onEnable(){
		//Config
		PluginDescriptionFile pdf = this.getDescription();
		String version = pdf.getVersion();
		if (!new File(getDataFolder() + "config.yml").exists()){
			// saveDefaultConfig copies the bundled config.yml without overwriting an existing one.
			saveDefaultConfig();
		}
		getLogger().info("Towny Anti-Grief v" + version + "loaded");
		FileConfiguration config = getConfig();
		ConfigurationSection ids = config.getConfigurationSection("ids");
		if (ids == null){
			// The created section lives only in memory and is not saved here.
			ids = config.createSection("ids");
		}
		getLogger().info(this.idSt());
		//Register Events
		Bukkit.getPluginManager().registerEvents(this, this);
		//Soft Depends
		if (this.getConfig().getBoolean("worldGuard")){
			if (getWorldGuard() != null){
				worldGuard = true;
				this.getLogger().info("WorldGuard Found. Using");
			}
			
		}
		if (this.getConfig().getBoolean("logHawkeye")){
			if (getServer().getPluginManager().getPlugin("HawkEye") != null){
			hawkEye = true;
			this.getLogger().info("HawkEye Found. Using");
			}
		}
	}
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String lbl, String[] args) {
		// One to four arguments are accepted; anything else returns false, so Bukkit shows the
		// command usage.
		if (cmd.getName().equalsIgnoreCase("tag") && args.length > 0 && args.length <= 4){
			// Only reload and set need "tag.command"; the "info" branch below sits outside this
			// check, so any sender can run it.
			if (sender.hasPermission("tag.command")){
				//Reload Command
				if (args[0].equalsIgnoreCase("reload")){
					// A sender without "tag.reload" gets true back and no message.
					if (sender.hasPermission("tag.reload") ){
						if (!new File(getDataFolder() + "config.yml").exists()){
							saveDefaultConfig();
						}
						reloadConfig(); 
						String prefix = getConfig().getString("prefix");
						// Only players holding "tag.recieve" see this broadcast, the same
						// permission log uses.
						Bukkit.broadcast(ChatColor.AQUA + prefix + " reloaded", "tag.recieve");
						getLogger().info("Towny Anti-Grief re-loaded");
						getLogger().info(this.idSt());
						return true;
					}
					else{return true;}
				}
				else if (args[0].equalsIgnoreCase("set")){
					if (args.length > 4){
						sender.sendMessage(ChatColor.AQUA + "/tag set <id> <option> <value>");
						return true;
					}
					if (args.length == 4){
						String id = args[1]; 
						String action = args[2];
						String what = args[3];
						// The id must already exist under "ids"; set only changes existing entries
						// and never creates one.
						if (getConfig().getString("ids." + id) != null){
							if (action.equalsIgnoreCase("name")){
								getConfig().set("ids." + id + ".name", what);
								sender.sendMessage("Updated ID: " + id + " name to " + what);
								this.saveConfig();
								return true;
							}
							else if	(action.equalsIgnoreCase("block")){
								if (what.equalsIgnoreCase("true") || what.equalsIgnoreCase("false")){
									// Boolean.valueOf ignores case, so "TRUE" is stored as true.
									getConfig().set("ids." + id + ".block", Boolean.valueOf(what));
									sender.sendMessage("Updated ID: " + id + " block to " + what);
									this.saveConfig();
									return true;
								}
								else{
									sender.sendMessage(ChatColor.AQUA + "/tag set " + id + " block <true|false>");
									return true;
								}
							}
							else if (action.equalsIgnoreCase("logname")){
								if (what.equalsIgnoreCase("true") || what.equalsIgnoreCase("false")){
									// Stored under "logName", the key logToFile reads when picking
									// a file name.
									getConfig().set("ids." + id + ".logName", Boolean.valueOf(what));
									sender.sendMessage("Updated ID: " + id + " logname to " + what);
									this.saveConfig();
									return true;
								}
								else{
									sender.sendMessage(ChatColor.AQUA + "/tag set " + id + " logname <true|false>");
									return true;
								}
							}
							else{
								sender.sendMessage(ChatColor.AQUA + "/tag set " + id + " <name|block|logname>");
								return true;
							}
						}
						else{
							sender.sendMessage("Error - ID not found. Run /tag make " + id + " to make it");
							return true;
						}
					}
					else{
						sender.sendMessage(ChatColor.AQUA + "/tag set <id> <option> <value>");
						return true;
					}
				}
			}
			if(args[0].equalsIgnoreCase("info")){
				PluginDescriptionFile pdf = this.getDescription();
				String version = pdf.getVersion();
				sender.sendMessage(ChatColor.AQUA + "TownyAntiGrief Version: " + version + " by PluginAuthor");
				return true;
			}
		}
		return false;
	}
	/**
	 * "__global__" covers the whole world, so it is skipped; any other applicable region returns
	 * true.
	 */
	public boolean IsInRegion(Player p, World world, Location location ){
		ApplicableRegionSet set = getWorldGuard().getRegionManager(world).getApplicableRegions(location);
		//Any region other than the global one counts
		for (ProtectedRegion ps : set){
			if ("__global__".equals(ps.getId())){
				continue;
			}
			return true;
		}
		return false;	
	}
	/**
	 * Returns the first configured name that matches an applicable region, in region-set order and
	 * then list order; "NULL" is the result when nothing matches, including when "regions" is
	 * absent and getStringList returns an empty list.
	 */
	public String inRegion(Player p, World w, Location l){
		if (getConfig().getStringList("regions") != null  ){
			List<String> region = getConfig().getStringList("regions");
			ApplicableRegionSet set = getWorldGuard().getRegionManager(w).getApplicableRegions(l);
			for (ProtectedRegion ps : set){
				for (int y = 0; y <= (region.size() -1); y++){
					if (ps.getId().equals(region.get(y))){
						return region.get(y);
					}		
				}
			}
		}
		else{
			return "NULL";
		}
		return "NULL";
	}
	/**
	 * Uses the same matching as inRegion but returns whether a match exists.
	 */
	public boolean regionBlock(Player p, World w, Location l){
		if (getConfig().getStringList("regions") != null  ){
			List<String> region = getConfig().getStringList("regions");
			ApplicableRegionSet set = getWorldGuard().getRegionManager(w).getApplicableRegions(l);
			for (ProtectedRegion ps : set){
				for (int y = 0; y <= (region.size() -1); y++){
					if (ps.getId().equals(region.get(y))){
						return true;
					}		
				}
			}
		}
		else{
			return false;
		}
		return false;
	}
	public boolean IsInTown(Player p, Location loc){
		// Towny returns null here for a location outside every town.
		String towny = TownyUniverse.getTownName(loc);
		if (towny != null){
			return true;
		}
		return false;
	}
	public String getTownName(Player p, Location loc){
		String towny = TownyUniverse.getTownName(loc);
		if (towny != null){
			return towny;
		}
		else{
			// onPlayerInteract calls this only after IsInTown was true, so it gets the town name
			// there.
			return "Broken";
		}
	}
	/**
	 * Appends one line to <data folder>/<logFolderName>/<fileName>.log, creating the folders and
	 * the file as needed.
	 */
	public void logToFile(String s, int item){
		try{
		//Set directory folder
		File dataFolder = getDataFolder();
        if(!dataFolder.exists()){
            dataFolder.mkdir();
        }  
		//Set and create log path
        String logFolderName = getConfig().getString("logFolderName");
            File logFolder = new File(getDataFolder() + File.separator + logFolderName);
            if(!logFolder.exists()){
             // These names are checked only when the folder does not exist yet; an existing folder
             // is reused whatever its name.
             List<String> badFolderNames = Arrays.asList("", " ", "..", ";", "<", ">", "!", "%", ".", "/"); //Rejects unsuitable folder names from the config
             if (badFolderNames.contains(logFolderName)){
            	 // The replacement name is also used for the file path below, so the file goes
            	 // into "logs".
            	 logFolderName = "logs";
            	 logFolder = new File(getDataFolder() + File.separator + "logs");
            	 getLogger().warning("Unnaceptable Log Folder... Used default 'logs'");
             }
             logFolder.mkdir();
            }  
        //Set name of file
        String fileName = "";
        // Example: item 276 with name "Sword" and logName true writes to "Sword.log"; otherwise to
        // "276.log".
        if (getConfig().getString("ids." + item + ".name") != null && getConfig().getBoolean("ids." + item + ".logName") == true){
        	fileName =  getConfig().getString("ids." + item + ".name");
        }
        else{
            fileName = Integer.toString(item);
        }
        File saveTo = new File(getDataFolder() + File.separator + logFolderName, fileName + ".log");       
        //Create File
        if (!saveTo.exists()){
            try{
                saveTo.createNewFile();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        // Append mode keeps earlier entries; closing pw flushes and closes fw.
        FileWriter fw = new FileWriter(saveTo, true);
        PrintWriter pw = new PrintWriter(fw);
        pw.println(s);
        pw.close();
    }catch (IOException ex){
            // Write failures are only logged, so the click still finishes normally.
            this.getLogger().severe(ex.toString());
        }
	}
	@SuppressWarnings("deprecation")
	public void log(String prefix, String name, String myTown, String today, String ipOfPlayer,String items,String itemname, int xC , int yC , int zC, String victim, Player p, Location loc, String type){
		Block block = loc.getBlock();
		int blockData = block.getData();
		String blockName = block.getType().name();
		// Adds the data value only when non-zero; wool with data 14 gives "WOOL:14", while plain
		// stone stays "STONE".
		if (blockData != 0){
			blockName = blockName + ":" + blockData;
		}
		//Broadcast
	    String bM = getConfig().getString("broadcastMessage");
	    //prefix
	    bM = bM.replace("<prefix>",prefix);
	    //player
	    bM = bM.replace("<player>", name);
	    //town
	    bM = bM.replace("<town>",myTown);
	    //date
	    bM = bM.replace("<date>", today);
	    //ip
	    bM = bM.replace("<ip>", ipOfPlayer);
	    //item
	    bM = bM.replace("<itemid>", items);
	    bM = bM.replace("<itemname>", itemname);
	    //block
	    bM = bM.replace("<block>", blockName);
	    bM = bM.replace("<x>", "" + xC);
	    bM = bM.replace("<y>", "" + yC);
	    bM = bM.replace("<z>", "" + zC);
	    bM = bM.replace("<victim>", victim);
	    // Color codes written with '&' are translated for the broadcast only.
	    bM = ChatColor.translateAlternateColorCodes('&', bM);
	    Bukkit.broadcast(bM,"tag.recieve");
		//Log report
		if (getConfig().getBoolean("toLog") == true){
			// The file line gets no <block> replacement and keeps raw '&' codes.
			String lM = getConfig().getString("logMessage");
			//prefix
		    lM = lM.replace("<prefix>",prefix);
		    //player
		    lM = lM.replace("<player>", name);
		    //town
		    lM = lM.replace("<town>",myTown);
		    //date
		    lM = lM.replace("<date>", today);
		    //ip
		    lM = lM.replace("<ip>", ipOfPlayer);
		    //item
		    lM = lM.replace("<itemid>", items);
		    lM = lM.replace("<itemname>", itemname);
		    lM = lM.replace("<x>", "" + xC);
		    lM = lM.replace("<y>", "" + yC);
		    lM = lM.replace("<z>", "" + zC);
		    lM = lM.replace("<victim>", victim);
			// items is the numeric id string built in onPlayerInteract, so parseInt succeeds and
			// picks that id's file.
			this.logToFile(lM, Integer.parseInt(items));	
		}
		if (hawkEye == true){
			// The id's "hawk" value becomes the HawkEye action name and the item id its data.
			HawkEyeAPI.addCustomEntry(this, type, p, loc, items);
		}
	}
	/**
	 * LOW runs before NORMAL handlers, so later listeners already see the cancellation.
	 */
	@EventHandler(priority = EventPriority.LOW)
	@SuppressWarnings("deprecation")
	public void onPlayerInteract(PlayerInteractEvent event) {
	  //Right Click && Sneaking
		  if (event.getAction() == Action.RIGHT_CLICK_BLOCK && event.getPlayer().isSneaking()){
			  Player p = event.getPlayer(); 
			  // Players with "tag.ignore" skip both blocking and logging.
			  if (p.hasPermission("tag.ignore")){
				  return;
			  } 
			  //If id set in config file
			  Integer item = p.getItemInHand().getType().getId(); 
			  String itemname = "";
			  String cItem = item.toString();
			  // A configured id without a name stops here; an id that is not configured leaves the
			  // action null and stops at the "src" check, so only named ids with action "src" go
			  // on.
			  if (getConfig().isSet("ids." + cItem )){
				  //If name is null skip
				  if (getConfig().getString("ids." + cItem+ ".name") == null){
					  return;
				  }
				  else{
					  itemname = getConfig().getString("ids." + cItem+ ".name");
				  }
			  }
			  //gets action type for item
			  String action = getConfig().getString("ids." + cItem+ ".action");
			  if (!("src".equals(action))){
				  return;
			  }
			  //gets town 
			  String myTown = "";
			  // A player who is not a resident, or has no town, throws NotRegisteredException and
			  // keeps an empty town, which never equals a town name, so that player is blocked in
			  // every town where the id blocks.
			  try{
			        Resident resident = TownyUniverse.getDataSource().getResident(p.getName()); 
			        Town  town = resident.getTown();
			        myTown = town.toString();
			  }
			  catch (NotRegisteredException e){
				  myTown = "";
			  }
			  String ipOfPlayer = p.getAddress().getAddress().getHostAddress();
			  Location loc = event.getClickedBlock().getLocation();
			  int xC = loc.getBlockX();
			  int yC = loc.getBlockY();
			  int zC = loc.getBlockZ();
			  String name = p.getName();
			  String prefix = getConfig().getString("prefix");
			  World world = p.getWorld();
			  // "n" ends at the final else with no blocking and no log.
			  String tOW = this.townOrWorldG(p, world ,loc);
			  String type = getConfig().getString("ids." + cItem + ".hawk");
			  // In a town, blocking happens only when the player's own town differs from the one
			  // the clicked block is in. The click is logged in both cases.
			  if (tOW.equals("t")){
				  //Do town
				  String inTown = this.getTownName(p, loc);
				  //Check for town match
				  if (!(myTown.equalsIgnoreCase(inTown))){
					  //Check Block - else skip block
					  if (getConfig().getBoolean("ids." + cItem + ".block") == true){
						  //Cancel Event
						  event.setCancelled(true);
						  //Get Block Message
						  String cancelmessage = ChatColor.translateAlternateColorCodes('&', getConfig().getString("blockMessage"));
						  p.sendMessage(cancelmessage);
					  }
				  }
				  // Same-town clicks skip blocking but are still logged.
				  this.log(prefix, name, myTown, this.getDate(), ipOfPlayer, cItem, itemname, xC, yC, zC, "Town: " + inTown, p , loc , type);
			  }
			  else if(tOW.equals("w")){
				  //DO World Guard 
				  String insRegion = this.inRegion(p, world ,loc);
				  // Only regions listed under "regions" count; clicks in other regions are neither
				  // blocked nor logged.
				  if (!(insRegion == "NULL")){
					  //Check Block - else skip block
					  if (this.regionBlock(p, world, loc) == true){
						  // Unlike the town branch, there is no ownership check, so anyone in a
						  // listed region is blocked when the id's "block" flag is true.
						  if (getConfig().getBoolean("ids." + cItem + ".block") == true){
							  //Cancel Event
							  event.setCancelled(true);
							  //Get Block Message
							  String cancelmessage = ChatColor.translateAlternateColorCodes('&', getConfig().getString("blockMessage"));
							  p.sendMessage(cancelmessage);
						  }
					  }
					  this.log(prefix, name, myTown, this.getDate(), ipOfPlayer, cItem, itemname, xC, yC, zC, "Region: " + insRegion, p , loc , type);
				  }
			  }
			  else{
				  return;
			  }
			  return;
		  }
	  }
}
