/*
 * Handles /waterfight for players holding the configured setup permission. It writes the spawn
 * location, death height and maximum fight height into the shared locations configuration and
 * saves it. It also runs a timed reload, or prints help. Each setup subcommand re-enables the
 * plugin once all three keys exist, so onEnable reruns and applies the finished setup to online
 * players. Senders without permission and console senders get the false return.
 */
package de.welterel.plugin.waterfight.commands;

import de.welterel.plugin.waterfight.WaterFight;

import java.sql.SQLException;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class WaterFightCMD implements CommandExecutor {

    /**
     * Both references are captured once, when onEnable builds this executor. Any disable/enable
     * cycle reruns onEnable, which registers a fresh executor holding fresh references.
     */
    private FileConfiguration locationsConf = WaterFight.getLocations();
    private FileConfiguration config = WaterFight.getPlugin().getConfig();

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
       // A player without the permission skips every branch and reaches return false, so Bukkit
       // shows the usage text.
       if(sender instanceof Player) {
           Player player = (Player) sender;
           if(player.hasPermission(config.getString("Permissions.setup"))) {
               if(args.length > 0) {
                   // Subcommand names are matched case-sensitively; any other spelling falls to
                   // the help branch.
                   if(args[0].equals("setspawn")) {
                       // Stores the full Location, including world, position and facing, which
                       // onEnable later casts back to Location.
                       locationsConf.set("SpawnLocation", player.getLocation());
                       WaterFight.saveLocations();
                       try {
                           player.sendMessage(WaterFight.getConfigMessage("Messages.Setup.spawnLocSet", player, null));
                           // Re-enabling reruns onEnable, which rereads spawnLoc and teleports all
                           // online players to spawn. This happens after every set command once
                           // all three keys exist, not only the first time.
                           if(WaterFight.isSetupComplete()) {
                               Bukkit.getPluginManager().disablePlugin(WaterFight.getPlugin());
                               Bukkit.getPluginManager().enablePlugin(WaterFight.getPlugin());
                           }
                       } catch (SQLException e) {
                           throw new RuntimeException(e);
                       }
                   } else if(args[0].equals("setdeathheight")) {
                       // Only the block Y is kept, as an int.
                       locationsConf.set("DeathHeight", player.getLocation().getBlockY());
                       WaterFight.saveLocations();
                       try {
                           player.sendMessage(WaterFight.getConfigMessage("Messages.Setup.deathHeightSet", player, null));
                           if(WaterFight.isSetupComplete()) {
                               Bukkit.getPluginManager().disablePlugin(WaterFight.getPlugin());
                               Bukkit.getPluginManager().enablePlugin(WaterFight.getPlugin());
                           }
                       } catch (SQLException e) {
                           throw new RuntimeException(e);
                       }
                   } else if(args[0].equals("setmaxfightheight")) {
                       locationsConf.set("MaxFightHeight", player.getLocation().getBlockY());
                       WaterFight.saveLocations();
                       try {
                           player.sendMessage(WaterFight.getConfigMessage("Messages.Setup.maxFightHeightSet", player, null));
                           if(WaterFight.isSetupComplete()) {
                               Bukkit.getPluginManager().disablePlugin(WaterFight.getPlugin());
                               Bukkit.getPluginManager().enablePlugin(WaterFight.getPlugin());
                           }
                       } catch (SQLException e) {
                           throw new RuntimeException(e);
                       }
                   } else if(args[0].equals("reload")) {
                       // The elapsed time covers a full disable and enable, including file loading
                       // and any MySQL connection.
                       Long startTime = System.currentTimeMillis();
                       player.sendMessage(WaterFight.chatPrefix + "§7 Reloading WaterFight Plugin...");
                       Bukkit.getPluginManager().disablePlugin(WaterFight.getPlugin());
                       Bukkit.getPluginManager().enablePlugin(WaterFight.getPlugin());
                       player.sendMessage(WaterFight.chatPrefix + "§7 §a§lDONE! §8(§7" + (System.currentTimeMillis()-startTime) + "ms§8)");
                   } else {
                       player.sendMessage(WaterFight.chatPrefix + " §f§lWaterfight Help");
                       player.sendMessage(WaterFight.chatPrefix + " Reload Plugin: /waterfight reload");
                       player.sendMessage(WaterFight.chatPrefix + " Set Spawn: /waterfight setspawn");
                       player.sendMessage(WaterFight.chatPrefix + " Set Death Height: /waterfight setdeathheight");
                       player.sendMessage(WaterFight.chatPrefix + " Set Max Fight Height: /waterfight setmaxfightheight");
                   }
               } else {
                   player.sendMessage(WaterFight.chatPrefix + " §f§lWaterfight Help");
                   player.sendMessage(WaterFight.chatPrefix + " Reload Plugin: /waterfight reload");
                   player.sendMessage(WaterFight.chatPrefix + " Set Spawn: /waterfight setspawn");
                   player.sendMessage(WaterFight.chatPrefix + " Set Death Height: /waterfight setdeathheight");
                   player.sendMessage(WaterFight.chatPrefix + " Set Max Fight Height: /waterfight setmaxfightheight");
               }
               return true;
           }
       } else {
           try {
               WaterFight.logInfo(WaterFight.getConfigMessage("Messages.canOnlyBeExecutedByPlayer", null, null));
           } catch (SQLException e) {
               throw new RuntimeException(e);
           }
       }
        return false;
    }
}
