/*
 * Runs the WaterFight plugin: onEnable loads locations.yml and stats.yml, registers the listener
 * and the two commands, copies config.yml if it is missing, reads the config and optionally
 * connects to MySQL. On a reload it then resets every online player and, if fight mode is enabled,
 * starts a repeating task. The task clears fight mode once a player's last hit is older than the
 * configured timeout. The static maps keyed by Player hold that fight state, shared between this
 * task and code elsewhere that fills lastAttack. The static helpers build chat text by
 * substituting placeholders with live stats from Stats and server counts.
 */
package de.welterel.plugin.waterfight;

import de.welterel.plugin.waterfight.commands.StatsCMD;
import de.welterel.plugin.waterfight.commands.WaterFightCMD;
import de.welterel.plugin.waterfight.data.Stats;
import de.welterel.plugin.waterfight.itemmanager.ConfigItems;
import de.welterel.plugin.waterfight.listener.MainL;
import de.welterel.plugin.waterfight.mysql.MySQL;
import de.welterel.plugin.waterfight.scoreboard.ScoreboardManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class WaterFight extends JavaPlugin {

    public static MySQL mysql;
    public static String chatPrefix = "";
    private static WaterFight instance;
    private static File locationsFile;
    private static File statsFile;
    public static Boolean mysqlEnabled = false;
    public static Boolean scoreboardEnabled = false;
    private static FileConfiguration locations;
    private static FileConfiguration stats;
    /**
     * Links a player to another player; the fight-mode task reads this entry for the leave
     * message, then removes it.
     */
    public static HashMap<Player, Player> attacker = new HashMap<>();
    /**
     * Time of each player's last hit in epoch milliseconds; 0 marks a player not in fight mode.
     */
    public static HashMap<Player, Long> lastAttack = new HashMap<>();
    public static HashMap<Player, Boolean> fightMode = new HashMap<>();
    /**
     * Assigned only when locations.yml holds SpawnLocation. Otherwise it keeps whatever an earlier
     * enable set, or null on the first one.
     */
    public static Location spawnLoc = null;

    /**
     * Player placeholders are filled only for a non-null player, and the second player's ones only
     * for a non-null second player. Each kills, deaths or kd value queries Stats again, so one
     * message can hit storage several times. Any placeholder left unmatched stays in the text.
     */
    public static String replacePlaceholder(Player player, Player attacker, String message) throws SQLException {
        if (player != null) {
            message = message.replace("%player%", player.getName());
            message = message.replace("%kills%", Stats.getKills(player).toString());
            message = message.replace("%deaths%", Stats.getDeaths(player).toString());
            message = message.replace("%kd%", getPlayerKD(player).toString());
        }
        if (attacker != null) {
            message = message.replace("%attacker%", attacker.getName());
            message = message.replace("%victim%", player.getName());
            message = message.replace("%attacker_kills%", Stats.getKills(attacker).toString());
            message = message.replace("%attacker_deaths%", Stats.getDeaths(attacker).toString());
            message = message.replace("%attacker_kd%", getPlayerKD(attacker).toString());
        }
        message = message.replace("%prefix%", ChatColor.translateAlternateColorCodes('&', getPlugin().getConfig().getString("Prefix")));
        message = message.replace("%server%", ChatColor.translateAlternateColorCodes('&', getPlugin().getConfig().getString("Server")));
        message = message.replace("%max_players%", String.valueOf(Bukkit.getServer().getMaxPlayers()));
        message = message.replace("%current_players%", String.valueOf(Bukkit.getOnlinePlayers().size()));
        return message;
    }

    /**
     * Substitutes first and translates & colour codes afterwards, so codes inside substituted
     * values such as names are coloured too. getConfigMessage does the reverse order.
     */
    public static String convertMessage(String message, Player player, Player attacker) throws SQLException {
        return ChatColor.translateAlternateColorCodes('&', replacePlaceholder(player, attacker, message));
    }

    /**
     * Zero deaths returns kills unchanged, avoiding division by zero. For example, 5 kills and 0
     * deaths give 5.0. Otherwise the ratio is rounded to two places: 7 kills and 3 deaths give
     * 2.333…, then round(233.33) = 233, so the result is 2.33. No kills, or any negative count,
     * gives 0.0.
     */
    public static Double getPlayerKD(Player p) throws SQLException {
        Integer kills = Stats.getKills(p);
        Integer deaths = Stats.getDeaths(p);

        Double kd = 0.0;
        if (kills == 0 && deaths == 0) {
            kd = 0.0;
        } else if (kills >= 1 && deaths == 0) {
            kd = Double.valueOf(kills);
        } else if (kills >= 1 && deaths >= 1) {
            kd = (double) kills / deaths;
            kd = Math.round(kd * 100.0) / 100.0;
        } else {
            kd = 0.0;
        }
        return kd;
    }

    @Override
    public void onEnable() {
        // Set first, because getPlugin() and the static helpers used later in this method rely on
        // it.
        instance = this;
        try {
            // locations.yml must load before the spawn lookup and the player loop below. An IO or
            // parse failure stops the enable here, before listeners and commands are registered.
            loadLocations();
            loadStats();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (InvalidConfigurationException e) {
            throw new RuntimeException(e);
        }
        // The listener and both executors are created here. WaterFightCMD reads getLocations()
        // while it is being built, so loadLocations must already have run.
        Bukkit.getPluginManager().registerEvents(new MainL(), this);
        getLogger().info("\n \n "
                + "__      __    _           ___ _      _   _   \n"
                + " \\ \\    / /_ _| |_ ___ _ _| __(_)__ _| |_| |_ \n"
                + "  \\ \\/\\/ / _` |  _/ -_) '_| _|| / _` | ' \\  _|\n"
                + "   \\_/\\_/\\__,_|\\__\\___|_| |_| |_\\__, |_||_\\__|\n"
                + "                                |___/ \n"
                + "     v2.0");

        getCommand("waterfight").setExecutor(new WaterFightCMD());
        getCommand("stats").setExecutor(new StatsCMD());

        File configFile;
        try {
            // Copies the bundled config.yml character by character when none exists, so
            // reloadConfig() below reads the bundled defaults.
            configFile = new File("plugins/" + getName() + "/config.yml");
            if(!configFile.exists()) {
                configFile.createNewFile();

                FileWriter writer = new FileWriter(configFile);

                InputStreamReader reader = new InputStreamReader(getResource("config.yml"), StandardCharsets.UTF_8);
                int i;
                while((i = reader.read()) != -1) {
                    writer.write(i);
                }
                reader.close();
                writer.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // Rereads the file, which now certainly exists, so the values below come from disk.
        reloadConfig();
        FileConfiguration config = getConfig();

        if ((locations.contains("SpawnLocation"))) {
            spawnLoc = (Location) locations.get("SpawnLocation");
        }

        chatPrefix = ChatColor.translateAlternateColorCodes('&', config.getString("Prefix"));

        mysqlEnabled = config.getBoolean("MySQL.enabled");

        scoreboardEnabled = config.getBoolean("Scoreboard.enabled");

        if (mysqlEnabled) {
            mysql = new MySQL(
                    config.getString("MySQL.host"),
                    config.getInt("MySQL.port"),
                    config.getString("MySQL.database"),
                    config.getString("MySQL.username"),
                    config.getString("MySQL.password")
            );

            // A failed connection switches MySQL back off, so the rest of the plugin sees
            // mysqlEnabled as false.
            if (mysql.hasConnection())
                Stats.initMySQL(mysql);
            else
                mysqlEnabled = false;
        }

        // Players are only online during enable when the plugin is re-enabled, for example by the
        // reload and setup commands. This loop gives them the state normally set on join.
        for (Player player : Bukkit.getOnlinePlayers()) {
            try {
                getLocations();
                Stats.insertDefaultIfNotExist(player);
                reloadSB(player);
                player.setFoodLevel(20);
                player.setHealth(20);
                // Only values 0–3 are passed to GameMode.getByValue; any other configured value
                // leaves each player's game mode unchanged.
                if(isSetupComplete() && (getConf().getInt("DefaultGamemode") == 0 || getConf().getInt("DefaultGamemode") == 1 || getConf().getInt("DefaultGamemode") == 2 || getConf().getInt("DefaultGamemode") == 3)) {
                    player.setGameMode(GameMode.getByValue(getConf().getInt("DefaultGamemode")));
                }
                player.setExp(0);
                player.setLevel(0);
                if(isSetupComplete()) {
                    // Teleporting only after isSetupComplete guarantees SpawnLocation is present.
                    player.teleport((Location) getLocations().get("SpawnLocation"));
                }

                ConfigItems.setInventoryItems(player);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }

        if (config.getBoolean("FightMode.enabled")) {
            // Runs every 10 ticks, which is twice a second at the normal 20 ticks per second.
            Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {

                @Override
                public void run() {
                    lastAttack.forEach((k, v) -> {
                        Integer seconds = config.getInt("FightMode.leaveAfterSeconds");
                        // With leaveAfterSeconds 10 and a last hit at time T, the player leaves
                        // fight mode on the first run after T + 10000 ms. The check v != 0 skips
                        // players already out of fight mode.
                        if (System.currentTimeMillis() > v + (seconds * 1000) && v != 0) {
                            // Putting into an existing key is not a structural change to the
                            // HashMap, so this is allowed inside lastAttack.forEach.
                            lastAttack.put(k, 0L);
                            fightMode.put(k, false);
                            try {
                                // The message is built before the entry is removed, so it can
                                // still name the other player.
                                k.sendMessage(getConfigMessage("Messages.leftFightMode", k, attacker.get(k)));
                            } catch (SQLException e) {
                                throw new RuntimeException(e);
                            }
                            attacker.remove(k);
                        }
                    });
                }
            }, 0, 10);
        }
    }

    /**
     * With scoreboards disabled, it actively deletes any existing board rather than leaving it
     * visible.
     */
    public static void reloadSB(Player player) throws SQLException {
        FileConfiguration config = getPlugin().getConfig();
        if (scoreboardEnabled)
            ScoreboardManager.setScoreboard(player, ChatColor.translateAlternateColorCodes('&', config.getString("Scoreboard.title")), config.getStringList("Scoreboard.lines"));
        else
            ScoreboardManager.deleteScoreboard(player);
    }

    /**
     * Colour codes are translated before substitution, so & codes inside player names stay
     * literal. The argument is a config key path, not message text.
     */
    public static String getConfigMessage(String message, Player player, Player attacker) throws SQLException {
        return replacePlaceholder(player, attacker, ChatColor.translateAlternateColorCodes('&', getPlugin().getConfig().getString(message)));
    }

    @Override
    public void onDisable() {

    }

    public static WaterFight getPlugin() {
        return WaterFight.instance;
    }

    public static void logWarn(String warn) {
        getPlugin(WaterFight.class).getLogger().warning(warn);
    }

    public static void logInfo(String info) {
        getPlugin(WaterFight.class).getLogger().info(info);
    }

    public static FileConfiguration getConf() {
        return WaterFight.getPlugin().getConfig();
    }

    public static void saveConf() {
        getPlugin(WaterFight.class).saveConfig();
    }

    /**
     * Setup counts as complete only when all three location keys exist, whatever their values; the
     * setup commands set each of them.
     */
    public static Boolean isSetupComplete() {
        FileConfiguration locationsConf = getLocations();
        if(locationsConf.contains("SpawnLocation") && locationsConf.contains("DeathHeight") && locationsConf.contains("MaxFightHeight")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A missing file is created empty, and an empty file loads as an empty configuration. mkdir
     * creates the plugin data folder on first start.
     */
    private void loadLocations() throws IOException, InvalidConfigurationException {
        locationsFile = new File(getDataFolder(), "locations.yml");
        if (!locationsFile.exists()) {
            locationsFile.getParentFile().mkdir();
            locationsFile.createNewFile();
        }
        locations = new YamlConfiguration();
        locations.load(locationsFile);
    }

    public static FileConfiguration getLocations() {
        return locations;
    }

    /**
     * Write failures are only printed, so callers continue as though the save worked.
     */
    public static void saveLocations() {
        try {
            locations.save(locationsFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadStats() throws IOException, InvalidConfigurationException {
        statsFile = new File(getDataFolder(), "stats.yml");
        if (!statsFile.exists()) {
            statsFile.getParentFile().mkdir();
            statsFile.createNewFile();
        }
        stats = new YamlConfiguration();
        stats.load(statsFile);
    }

    public static FileConfiguration getStats() {
        return stats;
    }

    public static void saveStats() {
        try {
            stats.save(statsFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
