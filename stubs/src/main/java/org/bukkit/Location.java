// Stand-in for the Bukkit/Spigot 1.8.8 API, not the real one (see README): written from WaterFight's calls.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;

/** A position in the one world, never changed once made; stored in YAML as a map tagged "==: org.bukkit.Location". */
public class Location {
    private final double x;
    private final double y;
    private final double z;

    public Location(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    /**
     * Unlike Bukkit's, writes the "==" tag but no world, yaw or pitch.
     */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("==", Location.class.getName());
        map.put("x", x);
        map.put("y", y);
        map.put("z", z);
        return map;
    }

    public static Location deserialize(Map<String, Object> map) {
        return new Location(((Number) map.get("x")).doubleValue(), ((Number) map.get("y")).doubleValue(), ((Number) map.get("z")).doubleValue());
    }

    @Override
    public String toString() {
        return x + " " + y + " " + z;
    }
}
