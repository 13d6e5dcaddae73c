// Stand-in for the Bukkit/Spigot 1.8.8 API, not the real one (see README): written from WaterFight's calls.
package org.bukkit.command;

/** A command from plugin.yml; as on a server, an executor that returns false makes it send its usage. */
public class Command {
    private final String usage;
    private CommandExecutor executor;

    public Command(String usage) {
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void execute(CommandSender sender, String label, String[] args) {
        // Throws with no executor set; Bukkit then uses the plugin.
        if (!executor.onCommand(sender, this, label, args)) {
            sender.sendMessage(usage.replace("<command>", label));
        }
    }
}
