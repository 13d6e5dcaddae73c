// Stand-in for the Bukkit/Spigot 1.8.8 API, not the real one (see README): written from WaterFight's calls.
package org.bukkit.inventory;

/** The 36 slots of a player's inventory, numbered from 0. */
public class PlayerInventory {
    private final ItemStack[] items = new ItemStack[36];

    public void clear() {
        java.util.Arrays.fill(items, null);
    }

    public void setItem(int index, ItemStack item) {
        items[index] = item;
    }

    public ItemStack getItem(int index) {
        return items[index];
    }

    public int getSize() {
        return items.length;
    }
}
