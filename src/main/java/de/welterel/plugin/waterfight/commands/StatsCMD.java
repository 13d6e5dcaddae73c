package de.welterel.plugin.waterfight.commands;

import de.welterel.plugin.waterfight.WaterFight;

import java.sql.SQLException;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * Handles /stats by printing each StatsCommand.chatOutput line with the sender's placeholders
 * filled in.
 */
public class StatsCMD implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        FileConfiguration config = WaterFight.getConf();
        if(sender instanceof Player) {
            Player player = (Player) sender;
            // Arguments do nothing: with one or more, only the usage text comes back.
            if(args.length < 1) {
                List<String> msg = (List<String>) config.getList("StatsCommand.chatOutput");
                for(String s : msg) {
                    try {
                        player.sendMessage(WaterFight.convertMessage(s, player, null));
                    } catch (SQLException e) {
                        throw new RuntimeException(e);
                    }
                }
                return true;
            }
        } else {
            // The console gets the message in the server log rather than as a chat reply.
            try {
                WaterFight.logInfo(WaterFight.getConfigMessage("Messages.canOnlyBeExecutedByPlayer", null, null));
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
        // Reached from the console or with arguments; returning false makes Bukkit print the
        // command's usage text from plugin.yml.
        return false;
    }
}
