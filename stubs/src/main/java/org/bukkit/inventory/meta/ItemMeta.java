// Stand-in for the Bukkit/Spigot 1.8.8 API, not the real one (see README): written from WaterFight's calls.
package org.bukkit.inventory.meta;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public class ItemMeta {
    private final Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private final Spigot spigot = new Spigot();
    private String displayName;

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Ignores the restriction flag and keeps any level; Bukkit checks the level when the flag is
     * false.
     */
    public void addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        enchants.put(enchantment, level);
    }

    public Spigot spigot() {
        return spigot;
    }

    public static class Spigot {
        private boolean unbreakable;

        public void setUnbreakable(boolean unbreakable) {
            this.unbreakable = unbreakable;
        }
    }

    @Override
    public String toString() {
        return (displayName == null ? "" : " '" + displayName + "'") + (enchants.isEmpty() ? "" : " " + enchants) + (spigot.unbreakable ? " unbreakable" : "");
    }
}
