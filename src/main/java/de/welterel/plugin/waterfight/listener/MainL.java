/*
 * Bukkit listener that runs the water-fight arena rules. It prepares players on login and join,
 * blocks most world interactions once setup is complete, and tracks combat. A hit between two
 * players who are both below MaxFightHeight records the victim's attacker and puts both players
 * into fight mode in WaterFight's shared maps. Falling to DeathHeight (onMove), or quitting while
 * in fight mode, then credits a kill to the recorded attacker through Stats. Login is refused to
 * players without the setup permission until SpawnLocation, DeathHeight and MaxFightHeight are all
 * stored.
 */
package de.welterel.plugin.waterfight.listener;

import de.welterel.plugin.waterfight.WaterFight;
import de.welterel.plugin.waterfight.data.Stats;
import de.welterel.plugin.waterfight.itemmanager.ConfigItems;

import java.sql.SQLException;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.weather.WeatherChangeEvent;

public class MainL implements Listener {

    /**
     * This is fetched once when the listener is constructed, and the handlers read heights from
     * this object. onJoin, however, fetches WaterFight.getLocations() again for its teleport.
     */
    private FileConfiguration locationsConf = WaterFight.getLocations();

    // Prepare Player on join
    @EventHandler
    public void onJoin(final PlayerJoinEvent event) throws SQLException {
        final Player player = event.getPlayer();
        // Set custom join message:
        if (WaterFight.getConf().getBoolean("CustomJoinQuitMessage.enabled")) {
            event.setJoinMessage(WaterFight.getConfigMessage("CustomJoinQuitMessage.joinMessage", player, null));
        }

        // Setup warnings go only to holders of the fixed permission waterfight.setup.
        // onPlayerLogin instead checks the permission name read from the config.
        if (event.getPlayer().hasPermission("waterfight.setup")) {
            if (!locationsConf.contains("SpawnLocation")) {
                player.sendMessage(WaterFight.getConfigMessage("Messages.Setup.spawnLocNotSet", player, null));
            }

            if (!locationsConf.contains("DeathHeight")) {
                player.sendMessage(WaterFight.getConfigMessage("Messages.Setup.deathHeightNotSet", null, null));
            }

            if (!locationsConf.contains("MaxFightHeight")) {
                player.sendMessage(WaterFight.getConfigMessage("Messages.Setup.maxFightHeightNotSet", null, null));
            }
        }

        // The stats entry is created before any scoreboard reload, so a first-time player already
        // has zero kills and zero deaths stored.
        Stats.insertDefaultIfNotExist(player);
        WaterFight.reloadSB(player);

        // Every online player's scoreboard is rebuilt so the new player appears on it. This
        // includes the joining player a second time.
        for (Player p : Bukkit.getOnlinePlayers()) {
            WaterFight.reloadSB(p);
        }

        //Set hunger & health to the max
        player.setFoodLevel(20);
        // 20 is a full food bar and full health at the default maximum health.
        player.setHealth(20.0);

        // Set default gamemode
        if (WaterFight.isSetupComplete() && (WaterFight.getConf().getInt("DefaultGamemode") == 0 || WaterFight.getConf().getInt("DefaultGamemode") == 1 || WaterFight.getConf().getInt("DefaultGamemode") == 2 || WaterFight.getConf().getInt("DefaultGamemode") == 3))
            player.setGameMode(GameMode.getByValue(WaterFight.getConf().getInt("DefaultGamemode")));

        player.setExp(0);
        player.setLevel(0);

        //Teleport player to spawnLocation
        if (WaterFight.isSetupComplete()) {
            // The spawn point is stored as a Location object in the locations file and is cast
            // back here.
            player.teleport((Location) WaterFight.getLocations().get("SpawnLocation"));
        }

        //Set inventory items
        ConfigItems.setInventoryItems(player);
    }
    // Disable Items-drop
    @EventHandler
    public void onDrop(final PlayerDropItemEvent event) {
        // Dropping, sleeping and filling buckets are blocked only after setup is complete, so they
        // stay allowed while an admin is still setting up.
        if (WaterFight.isSetupComplete()) {
            event.setCancelled(true);
        }
    }

    // Disable bed-enter
    @EventHandler
    public void onBedEnter(final PlayerBedEnterEvent event) {
        if (WaterFight.isSetupComplete()) {
            event.setCancelled(true);
        }
    }

    // Disable bucket-fill
    @EventHandler
    public void onBucketFill(final PlayerBucketFillEvent event) {
        if (WaterFight.isSetupComplete()) {
            event.setCancelled(true);
        }
    }

    // Disable Fish
    @EventHandler
    public void onFish(final PlayerFishEvent event) {
        // Only the catch is blocked; casting the rod still works. This applies whether or not
        // setup is complete.
        if (event.getState() == PlayerFishEvent.State.CAUGHT_FISH) {
            event.setCancelled(true);
        }
    }

    // Disable ItemPickup
    @EventHandler
    public void onPickupItem(PlayerPickupItemEvent event) {
        // Item pickup, block placing and block breaking each follow their own GameBehaviour flag.
        // An action is cancelled only when setup is complete and its flag is false.
        if (WaterFight.isSetupComplete() && !WaterFight.getConf().getBoolean("GameBehaviour.canPickupItems")) {
            event.setCancelled(true);
        }
    }

    // Disable Blockplace
    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        if (WaterFight.isSetupComplete() && !WaterFight.getConf().getBoolean("GameBehaviour.canPlaceBlocks")) {
            event.setCancelled(true);
        }
    }

    // Disable Blockbreak
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        if (WaterFight.isSetupComplete() && !WaterFight.getConf().getBoolean("GameBehaviour.canBreakBlocks")) {
            event.setCancelled(true);
        }
    }


    // Disable interact when player is at or above the max fight height
    @EventHandler
    public void onInteract(final PlayerInteractEvent event) {
        if (WaterFight.isSetupComplete()) {
            Player player = event.getPlayer();
            // This uses the same boundary as onDamageByPlayer. With MaxFightHeight 60, a player at
            // block y 60 cannot interact, while one at y 59 can.
            if (player.getLocation().getBlockY() >= locationsConf.getInt("MaxFightHeight")) {
                event.setCancelled(true);
            }
        }
    }

    // Disable interact when player is at or above the max fight height
    @EventHandler
    public void onInteract(final PlayerInteractAtEntityEvent event) {
        if (WaterFight.isSetupComplete()) {
            Player player = event.getPlayer();
            if (player.getLocation().getBlockY() >= locationsConf.getInt("MaxFightHeight")) {
                event.setCancelled(true);
            }
        }
    }


    // Disable interact when player is at or above the max fight height
    @EventHandler
    public void onInteract(final PlayerInteractEntityEvent event) {
        if (WaterFight.isSetupComplete()) {
            Player player = event.getPlayer();
            if (player.getLocation().getBlockY() >= locationsConf.getInt("MaxFightHeight")) {
                event.setCancelled(true);
            }
        }
    }

    // Disable weather-change
    @EventHandler
    public void onWeatherChange(WeatherChangeEvent event) {
        // Weather changes are always cancelled, even before setup is complete.
        event.setCancelled(true);
    }

    // Player quit
    @EventHandler
    public void onQuit(final PlayerQuitEvent event) throws SQLException {
        final Player player = event.getPlayer();

        // Check if custom quit-message is enabled
        if (WaterFight.getConf().getBoolean("CustomJoinQuitMessage.enabled")) {
            event.setQuitMessage(WaterFight.getConfigMessage("CustomJoinQuitMessage.quitMessage", player, null));
        }

        // Award the kill to the attacker if the player quits during a fight
        if (WaterFight.fightMode.containsKey(player)) {
            if (WaterFight.fightMode.get(player)) {
                if (WaterFight.attacker.containsKey(player)) {
                    // getKills also creates the attacker's stats entry if it is missing, and
                    // setKills reloads the attacker's scoreboard.
                    Stats.setKills(WaterFight.attacker.get(player), Stats.getKills(WaterFight.attacker.get(player)) + 1);
                    WaterFight.attacker.get(player).sendMessage(WaterFight.getConfigMessage("Messages.deathMessageAttacker", player, WaterFight.attacker.get(player)));
                    ConfigItems.setInventoryItems(WaterFight.attacker.get(player));
                }
            }
        }

        // Clear player's inventory
        player.getInventory().clear();

        // Teleport player to spawn
        if (WaterFight.spawnLoc != null)
            player.teleport(WaterFight.spawnLoc);

        // Reload the scoreboard of all players
        Bukkit.getScheduler().scheduleSyncDelayedTask(WaterFight.getPlugin(), new Runnable() {
            @Override
            public void run() {
                // The scoreboard reload is scheduled with delay 0, so it runs on a later server
                // tick instead of inside the quit event.
                for (Player p : Bukkit.getOnlinePlayers()) {
                    try {
                        WaterFight.reloadSB(p);
                    } catch (SQLException e) {
                        // Runnable.run cannot throw checked exceptions, so the SQLException is
                        // wrapped in an unchecked one.
                        throw new RuntimeException(e);
                    }
                }
            }
        }, 0);
    }

    @EventHandler
    public void onPlayerLogin(final PlayerLoginEvent event) throws SQLException {
        FileConfiguration config = WaterFight.getPlugin().getConfig();
        if (!(event.getPlayer().hasPermission(config.getString("Permissions.setup")))) {
            // A login is refused if any one of the three setup keys is missing.
            if (!locationsConf.contains("SpawnLocation") || !locationsConf.contains("DeathHeight") || !locationsConf.contains("MaxFightHeight")) {
                event.disallow(PlayerLoginEvent.Result.KICK_OTHER, WaterFight.getConfigMessage("Messages.Setup.adminHasToFinishSetup", null, null));
            }
        }
    }

    // Check if player is falling out of the world:
    @EventHandler
    public void onMove(final PlayerMoveEvent event) throws SQLException {
        Player player = event.getPlayer();
        // The boundary is inclusive. With DeathHeight 40, a player reaching block y 40 counts as
        // dead.
        if (WaterFight.isSetupComplete() && player.getLocation().getBlockY() <= locationsConf.getInt("DeathHeight")) {
            // The player is sent back to spawn, one death is added, and the inventory is refilled
            // from the config before the kill is handled.
            player.teleport((Location) locationsConf.get("SpawnLocation"));
            // Set deaths ++:
            Stats.setDeaths(player, Stats.getDeaths(player) + 1);

            ConfigItems.setInventoryItems(player);
            // Play the death sound 1 tick later, once the player is back at spawn:
            Bukkit.getScheduler().scheduleSyncDelayedTask(WaterFight.getPlugin(), new Runnable() {
                @Override
                public void run() {
                    // Blaze-hit sound at normal volume, with the pitch raised to 1.3.
                    player.playSound(player.getLocation(), Sound.BLAZE_HIT, 1, 1.3f);
                }
            }, 1);

            // Check if player has attacker
            if (WaterFight.attacker.containsKey(player)) {
                // Check if player has a fightmode variable
                if (WaterFight.fightMode.containsKey(player)) {
                    // Check if player's fightmode is true
                    if (WaterFight.fightMode.get(player)) {
                        // A kill is credited only when the victim has a recorded attacker and the
                        // victim's fight mode is true.
                        Player attacker = WaterFight.attacker.get(player);
                        // Set kills ++ of the attacker
                        Stats.setKills(attacker, Stats.getKills(attacker) + 1);
                        // Send attacker death message:
                        attacker.sendMessage(WaterFight.getConfigMessage("Messages.deathMessageAttacker", player, attacker));
                        // Send victim death message:
                        player.sendMessage(WaterFight.getConfigMessage("Messages.deathMessageVictim", player, attacker));

                        // Restore killer's items:
                        ConfigItems.setInventoryItems(WaterFight.attacker.get(player));

                        // Play kill-sound to killer
                        attacker.playSound(attacker.getLocation(), Sound.SUCCESSFUL_HIT, 1, 1);

                        // Reload Scoreboard of attacker
                        WaterFight.reloadSB(attacker);

                        // Remove attacker from Map
                        WaterFight.attacker.remove(player);
                    } else {
                        // Fight mode is off, so the fall counts as a plain death and no kill is
                        // credited.
                        player.sendMessage(WaterFight.getConfigMessage("Messages.deathMessage", player, null));
                    }
                } else {
                    // No fight-mode entry exists, so no kill is credited.
                    player.sendMessage(WaterFight.getConfigMessage("Messages.deathMessage", player, null));
                }
            } else {
                // No attacker was ever recorded for this player.
                player.sendMessage(WaterFight.getConfigMessage("Messages.deathMessage", player, null));
            }
        }
    }

    // Disable damage
    @EventHandler
    public void onDamage(final EntityDamageEvent event) {
        if (event.getEntity() instanceof Player) {
            // Damage to players is always set to zero, so health never drops. Fall damage is
            // cancelled outright.
            event.setDamage(0);
            if (event.getCause() == EntityDamageEvent.DamageCause.FALL) {
                event.setCancelled(true);
            }
        }
    }

    // Disable damage by player & set attacker and stuff...
    @EventHandler
    public void onDamageByPlayer(final EntityDamageByEntityEvent event) {
        // Only player-on-player hits are tracked here. Other damage to players is zeroed in
        // onDamage.
        if (event.getDamager() instanceof Player && event.getEntity() instanceof Player) {
            final Player attacker = (Player) event.getDamager();
            final Player victim = (Player) event.getEntity();

            // Check if hit was made above or below the limit
            if (victim.getLocation().getBlockY() < locationsConf.getInt("MaxFightHeight") && attacker.getLocation().getBlockY() < locationsConf.getInt("MaxFightHeight")) {
                // Set victim's attacker variable:
                WaterFight.attacker.put(victim, attacker);

                // Set last attack time
                WaterFight.lastAttack.put(attacker, System.currentTimeMillis());
                // Both players get a fresh last-attack timestamp for this hit.
                WaterFight.lastAttack.put(victim, System.currentTimeMillis());

                // Set Fightmode True
                WaterFight.fightMode.put(victim, true);
                // Both the attacker and the victim enter fight mode. This is what lets a later
                // fall or quit by either player count as a kill.
                WaterFight.fightMode.put(attacker, true);

                // The event is not cancelled, so the hit still lands, just with no damage.
                event.setDamage(0);
            } else {
                // If either player is at or above MaxFightHeight, the hit is cancelled and nothing
                // is recorded.
                event.setCancelled(true);
            }
        }
    }

    // Disable hunger
    @EventHandler
    public void onHunger(FoodLevelChangeEvent event) {
        event.setCancelled(true);
        // Besides cancelling the hunger change, the food level is forced back to full.
        Player player = (Player)event.getEntity();
        player.setFoodLevel(20);
    }
}
