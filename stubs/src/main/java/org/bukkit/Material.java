// Stand-in for the Bukkit/Spigot 1.8.8 API, not the real one (see README): written from WaterFight's calls.
package org.bukkit;

/** AIR and the materials that config.yml names, with their 1.8 ids. */
public enum Material {
    AIR(0), STICK(280), SNOW_BALL(332);

    private final int id;

    Material(int id) {
        this.id = id;
    }

    public static Material getMaterial(int id) {
        for (Material material : values()) {
            if (material.id == id) {
                return material;
            }
        }
        // Any unlisted id gives null, though Bukkit knows it.
        return null;
    }

    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) {
                return material;
            }
        }
        return null;
    }
}
