package de.welterel.plugin.waterfight.mysql;

import de.welterel.plugin.waterfight.WaterFight;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * JDBC connection to the MySQL database that holds the "stats" table; the driver comes from the
 * server.
 */
public class MySQL {

    private Connection connection;

    /**
     * Connects and creates the stats table when it is missing; when the server can't be reached, a
     * warning is logged and hasConnection() stays false.
     */
    public MySQL(String host, int port, String database, String username, String password) {
        try {
            connection = DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/" + database, username, password);
            // VARCHAR(36) holds a UUID in its hyphenated text form.
            update("CREATE TABLE IF NOT EXISTS `stats` (`UUID` VARCHAR(36) NOT NULL PRIMARY KEY, `name` VARCHAR(16) NOT NULL, `kills` INT NOT NULL DEFAULT 0, `deaths` INT NOT NULL DEFAULT 0)");
        } catch (SQLException e) {
            // Also reached when the connection opened but the table could not be created; clearing
            // the field makes hasConnection() report false.
            connection = null;
            WaterFight.logWarn("Could not connect to MySQL at " + host + ":" + port + "/" + database + ": " + e.getMessage());
        }
    }

    public boolean hasConnection() {
        return connection != null;
    }

    /**
     * Call only when hasConnection() is true; with no connection this throws NullPointerException.
     */
    public ResultSet query(String sql) throws SQLException {
        return connection.createStatement().executeQuery(sql);
    }

    public void update(String sql) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            statement.executeUpdate(sql);
        }
    }
}
