package de.welterel.plugin.waterfight.data;

import de.welterel.plugin.waterfight.WaterFight;
import de.welterel.plugin.waterfight.mysql.MySQL;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.bukkit.entity.Player;

/**
 * Per-player kill and death counts, kept either in the MySQL "stats" table or, when MySQL is
 * disabled or unreachable, in the stats file keyed by "<uuid>.name/.kills/.deaths".
 */
public class Stats {
    private static MySQL mysql;

    /**
     * Must run before any MySQL-backed call; until then the static connection is null.
     */
    public static void initMySQL(MySQL database) {
        mysql = database;
    }

    /**
     * Doubles single quotes and backslashes so a player name can sit inside a quoted SQL literal;
     * null stays null.
     */
    private static String escapeLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Returns false when MySQL is enabled but has no connection, so callers will then try to
     * insert defaults on each call.
     */
    public static Boolean isInDatabase(Player player) throws SQLException {
        if (WaterFight.mysqlEnabled) {
            if (WaterFight.mysql.hasConnection()) {
                try  {
                    ResultSet rs = mysql.query("SELECT * FROM stats WHERE UUID= '" + player.getUniqueId().toString() + "'");
                    if(rs.next()) {
                        // A row was found; a SQL error falls through to the final false.
                        return rs.getString("UUID") != null;
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } else {
                return false;
            }
        } else {
            if (!WaterFight.getStats().contains(player.getUniqueId().toString())) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Both backends start a new player at 0 kills and 0 deaths.
     */
    public static void insertDefaultIfNotExist(Player player) throws SQLException {
        if (!(isInDatabase(player))){
            if (WaterFight.mysqlEnabled) {
                if (WaterFight.mysql.hasConnection()) {
                    // Only the name needs escaping; the UUID string holds just hex digits and
                    // dashes.
                    mysql.update("INSERT INTO `stats`(`UUID`, `name`, `kills`, `deaths`) VALUES ('" + player.getUniqueId() + "','" + escapeLiteral(player.getName()) + "','0','0')");
                }
            } else {
                WaterFight.getStats().set(player.getUniqueId().toString() + ".name", player.getName());
                WaterFight.getStats().set(player.getUniqueId().toString() + ".kills", 0);
                WaterFight.getStats().set(player.getUniqueId().toString() + ".deaths", 0);
                // Saved right away so the defaults persist even if the server stops before the
                // next save.
                WaterFight.saveStats();
            }
        }
    }

    public static Integer getKills(Player player) throws SQLException {
        // Ensures a row exists, so the read below normally finds one.
        insertDefaultIfNotExist(player);
        Integer kills = null;
        if (WaterFight.mysqlEnabled) {
            if (WaterFight.mysql.hasConnection()) {
                ResultSet rs = mysql.query("SELECT kills FROM stats WHERE UUID='" + player.getUniqueId().toString() + "';");
                rs.next();
                // What rs.next() returns is not checked, so with no row the driver throws instead
                // of returning 0.
                kills = rs.getInt("kills");
            }
        } else {
            // A missing path reads as 0 from the stats file.
            kills = WaterFight.getStats().getInt(player.getUniqueId().toString() + ".kills");
        }
        // Null only with MySQL enabled and no connection, which onEnable prevents by falling back
        // to the stats file.
        return kills;
    }

    public static Integer getDeaths(Player player) throws SQLException {
        insertDefaultIfNotExist(player);
         Integer deaths = null;
        if (WaterFight.mysqlEnabled) {
            if (WaterFight.mysql.hasConnection()) {
                ResultSet rs = mysql.query("SELECT deaths FROM stats WHERE UUID='" + player.getUniqueId().toString() + "';");
                rs.next();
                // What rs.next() returns is not checked, so with no row the driver throws instead
                // of returning 0.
                deaths = rs.getInt("deaths");
            }
        } else {
            deaths = WaterFight.getStats().getInt(player.getUniqueId().toString() + ".deaths");
        }
        // Null only with MySQL enabled and no connection, which onEnable prevents by falling back
        // to the stats file.
        return deaths;
    }

    public static void setKills(Player player, Integer kills) throws SQLException {
        insertDefaultIfNotExist(player);
        if (WaterFight.mysqlEnabled) {
            if (WaterFight.mysql.hasConnection()) {
                mysql.update("UPDATE stats SET kills='" + kills + "' WHERE UUID='" + player.getUniqueId().toString() + "';");
            }
        } else {
            WaterFight.getStats().set(player.getUniqueId().toString() + ".kills", kills);
            WaterFight.saveStats();
        }
        // Reload the Scoreboard:
        WaterFight.reloadSB(player);
    }

    public static void setDeaths(Player player, Integer deaths) throws SQLException {
        insertDefaultIfNotExist(player);
        if (WaterFight.mysqlEnabled) {
            if (WaterFight.mysql.hasConnection()) {
                mysql.update("UPDATE stats SET deaths='" + deaths + "' WHERE UUID='" + player.getUniqueId().toString() + "';");
            }
        } else {
            WaterFight.getStats().set(player.getUniqueId().toString() + ".deaths", deaths);
            WaterFight.saveStats();
        }
        // Reload the Scoreboard:
        WaterFight.reloadSB(player);
    }
}
