// Stand-in for the Bukkit/Spigot 1.8.8 API, not the real one (see README): written from WaterFight's calls.
package org.bukkit;

public enum GameMode {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    /** 0 to 3 in declaration order; any other value gives null. */
    public static GameMode getByValue(int value) {
        return value >= 0 && value < values().length ? values()[value] : null;
    }
}
