/*
 * Builds item stacks from the "Items" section of the plugin config and places them in a player's
 * inventory. getConfigItem reads a materialID of the form "id" or "id:damage" and uses onlyDigits
 * to choose between a numeric id lookup and a material-name lookup. It then applies the optional
 * amount, display name, unbreakable flag and enchantments stored under the same path.
 * setInventoryItems clears the inventory and puts each configured item into its defaultSlot.
 */
package de.welterel.plugin.waterfight.itemmanager;

import de.welterel.plugin.waterfight.WaterFight;

import java.sql.SQLException;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ConfigItems {

    /**
     * Get a ItemStack out of the config.yml (from "Items:")
     *
     * @param path Items-item in config.yml
     * @return the itemStack
     * @throws SQLException
     */
    public static ItemStack getConfigItem(String path) throws SQLException {
        FileConfiguration config = WaterFight.getPlugin().getConfig();
        // materialID is split on ':'. For example, "351:4" gives id "351" and damage "4", while
        // "STONE" gives id "STONE" and leaves damage at "0".
        String id = config.getString("Items." + path + ".materialID").split(":")[0]; //ItemID
        String damage = "0";
        if (config.getString("Items." + path + ".materialID").split(":").length > 1)
            damage = config.getString("Items." + path + ".materialID").split(":")[1];


        ItemStack item;
        // An id made only of digits is looked up as a numeric material id, and anything else is
        // looked up by material name. In both cases the damage string is parsed and cast to a
        // short.
        if (onlyDigits(id, id.length())) {
            // Without an amount key the stack size is 1.
            if (config.contains("Items." + path + ".amount")) {
                item = new ItemStack(Material.getMaterial(Integer.parseInt(id)), config.getInt("Items." + path + ".amount"), (short) Integer.parseInt(damage));
            } else {
                item = new ItemStack(Material.getMaterial(Integer.parseInt(id)), 1, (short) Integer.parseInt(damage));
            }
        } else {
            if (config.contains("Items." + path + ".amount")) {
                item = new ItemStack(Material.getMaterial(id), config.getInt("Items." + path + ".amount"), (short) Integer.parseInt(damage));
            } else {
                item = new ItemStack(Material.getMaterial(id), 1, (short) Integer.parseInt(damage));
            }
        }


        ItemMeta itemMeta = item.getItemMeta();

        // Displayname:
        if (config.contains("Items." + path + ".name")) {
            // The display name is built by getConfigMessage with no players passed, the same
            // formatting used for the other configured messages.
            itemMeta.setDisplayName(WaterFight.getConfigMessage("Items." + path + ".name", null, null));
        }

        // UNBREAKABLE:
        if (config.contains("Items." + path + ".unbreakable")) {
            itemMeta.spigot().setUnbreakable(config.getBoolean("Items." + path + ".unbreakable"));
        }

        if (config.contains("Items." + path + ".enchantments")) {
            // Each child key under enchantments holds an enchantID and a level. Passing true to
            // addEnchant lets the level go past the enchantment's normal maximum.
            for (String key : config.getConfigurationSection("Items." + path + ".enchantments").getKeys(false)) {
                // An all-digit enchantID is resolved by numeric id, and any other value is
                // resolved by enchantment name.
                if (onlyDigits(config.getString("Items." + path + ".enchantments." + key + ".enchantID"), config.getString("Items." + path + ".enchantments." + key + ".enchantID").length())) {
                    itemMeta.addEnchant(Enchantment.getById(Integer.parseInt(config.getString("Items." + path + ".enchantments." + key + ".enchantID"))), config.getInt("Items." + path + ".enchantments." + key + ".level"), true);
                } else {
                    itemMeta.addEnchant(Enchantment.getByName(config.getString("Items." + path + ".enchantments." + key + ".enchantID")), config.getInt("Items." + path + ".enchantments." + key + ".level"), true);
                }
            }
        }
        // The meta has to be written back, because getItemMeta hands out a copy and the earlier
        // changes do not reach the item otherwise.
        item.setItemMeta(itemMeta);
        return item;
    }

    /**
     * Get items in inventory-slots according to configuration
     *
     * @param player The player who get the ConfigItems
     * @throws SQLException
     */
    public static void setInventoryItems(Player player) throws SQLException {
        FileConfiguration config = WaterFight.getPlugin().getConfig();
        // The inventory is cleared first, so anything that is not configured is removed.
        player.getInventory().clear();
        // getKeys(false) lists only the direct children of Items, so each item name gets one slot.
        // defaultSlot is 1-based: a defaultSlot of 1 goes into inventory index 0.
        for (String key : config.getConfigurationSection("Items").getKeys(false)) {
            player.getInventory().setItem(config.getInt("Items." + key + ".defaultSlot") - 1, getConfigItem(key));
        }
    }

    /**
     * Check if String only contains digits
     *
     * @param text Text to be checked
     * @param length Length of the checked String
     * @return true if text only contains digits
     */
    public static boolean onlyDigits(String text, int length) {
        // Only the first length characters are checked. With a length of 0 the loop never runs and
        // the method returns true.
        for(int i=0; i<length; i++) {
            final char ch = text.charAt(i);
            if(!Character.isDigit(ch)) {
                return false;
            }
        }
        return true;
    }
}
