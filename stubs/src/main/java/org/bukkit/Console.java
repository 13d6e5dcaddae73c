// Stand-in for a Minecraft server, not a real one (see README): a console that loads the plug-in named by
// plugin.yml, turns typed lines into commands and events, and runs the scheduler.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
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
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;

/** Reads lines until "stop" or the end of input; README lists the verbs. */
public final class Console {
    private static final CommandSender CONSOLE = System.out::println;
    /** Each name's player as last seen, kept after they quit as a server keeps player data. */
    private static final Map<String, Player> lastSeen = new HashMap<>();
    private static JavaPlugin plugin;

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            run(line);
        }
        stop();
    }

    /** Builds the main class that plugin.yml names and enables it. */
    public static void start() throws ReflectiveOperationException {
        new File("plugins").mkdir();
        String main = YamlConfiguration.loadConfiguration(new InputStreamReader(Console.class.getClassLoader().getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8)).getString("main");
        plugin = (JavaPlugin) Class.forName(main).getConstructor().newInstance();
        Bukkit.getPluginManager().enablePlugin(plugin);
    }

    /** Disables the plug-in; everyone online is gone with the server. */
    public static void stop() {
        Bukkit.getPluginManager().disablePlugin(plugin);
        Bukkit.getOnlinePlayers().clear();
    }

    /** Carries out one typed line, then lets one tick pass; an exception is printed and the server goes on. */
    public static void run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            if (words[0].startsWith("/")) {
                command(CONSOLE, words);
            } else if (words.length > 1 && words[1].startsWith("/")) {
                command(player(words[0]), Arrays.copyOfRange(words, 1, words.length));
            } else {
                verb(words);
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
        // One tick passes for each typed line, instead of the steady 20 ticks a second of a
        // Minecraft server, so timed tasks only move forward as lines are run.
        Bukkit.getScheduler().tick();
    }

    private static void command(CommandSender sender, String[] words) {
        String label = words[0].substring(1);
        Command command = plugin.getCommand(label);
        if (command == null) {
            sender.sendMessage("Unknown command.");
        } else {
            command.execute(sender, label, Arrays.copyOfRange(words, 1, words.length));
        }
    }

    private static void verb(String[] words) throws InterruptedException {
        switch (words[0]) {
            case "join": {
                Player player = new Player(words[1], words.length > 2 && words[2].equals("op"));
                PlayerLoginEvent login = new PlayerLoginEvent(player);
                call(login);
                if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
                    System.out.println(player.getName() + " was refused: " + login.getKickMessage());
                    return;
                }
                Bukkit.getOnlinePlayers().add(player);
                lastSeen.put(player.getName(), player);
                PlayerJoinEvent join = new PlayerJoinEvent(player, player.getName() + " joined the game");
                call(join);
                System.out.println(join.getJoinMessage());
                return;
            }
            case "quit": {
                Player player = player(words[1]);
                PlayerQuitEvent quit = new PlayerQuitEvent(player, player.getName() + " left the game");
                call(quit);
                Bukkit.getOnlinePlayers().remove(player);
                System.out.println(quit.getQuitMessage());
                return;
            }
            case "move": {
                Player player = player(words[1]);
                // The player is moved before PlayerMoveEvent is fired, and the event carries no
                // from or to. Bukkit's move event has both, and cancelling it keeps the player at
                // from.
                player.teleport(new Location(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
                call(new PlayerMoveEvent(player));
                return;
            }
            case "hit":
                // Every hit deals a fixed 1 point of damage, whatever the attacker holds.
                print(call(new EntityDamageByEntityEvent(player(words[1]), player(words[2]), 1)));
                return;
            case "fall":
                print(call(new EntityDamageEvent(player(words[1]), EntityDamageEvent.DamageCause.FALL, 3)));
                return;
            case "do":
                print(call(action(player(words[1]), words[2])));
                return;
            case "weather":
                print(call(new WeatherChangeEvent()));
                return;
            case "wait":
                for (long tick = Math.round(Double.parseDouble(words[1]) * 20); tick > 0; tick--) {
                    Thread.sleep(50);
                    Bukkit.getScheduler().tick();
                }
                return;
            case "look":
                look(lastSeen.get(words[1]));
                return;
            default:
                System.out.println("Unknown verb: " + words[0]);
        }
    }

    private static Event action(Player player, String action) {
        switch (action) {
            case "drop": return new PlayerDropItemEvent(player);
            case "bed": return new PlayerBedEnterEvent(player);
            case "bucket": return new PlayerBucketFillEvent(player);
            case "fish": return new PlayerFishEvent(player, PlayerFishEvent.State.FISHING);
            case "catch": return new PlayerFishEvent(player, PlayerFishEvent.State.CAUGHT_FISH);
            case "pickup": return new PlayerPickupItemEvent(player);
            case "place": return new BlockPlaceEvent();
            case "break": return new BlockBreakEvent();
            case "interact": return new PlayerInteractEvent(player);
            case "interactentity": return new PlayerInteractEntityEvent(player);
            case "interactat": return new PlayerInteractAtEntityEvent(player);
            case "eat": return new FoodLevelChangeEvent(player);
            default: throw new IllegalArgumentException("Unknown action: " + action);
        }
    }

    private static Event call(Event event) {
        Bukkit.getPluginManager().callEvent(event);
        return event;
    }

    private static void print(Event event) {
        if (event.isCancelled()) {
            System.out.println("cancelled");
        } else if (event instanceof EntityDamageEvent) {
            System.out.println("allowed, damage " + ((EntityDamageEvent) event).getDamage());
        } else {
            System.out.println("allowed");
        }
    }

    private static void look(Player player) {
        System.out.println(player.getName() + " at " + player.getLocation() + ", " + player.getGameMode() + ", health " + player.getHealth()
                + ", food " + player.getFoodLevel() + ", level " + player.getLevel() + ", exp " + player.getExp());
        for (int slot = 0; slot < player.getInventory().getSize(); slot++) {
            if (player.getInventory().getItem(slot) != null) {
                System.out.println("slot " + (slot + 1) + ": " + player.getInventory().getItem(slot));
            }
        }
        Objective sidebar = player.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
        if (sidebar == null) {
            System.out.println("no sidebar");
            return;
        }
        System.out.println("sidebar: " + sidebar.getDisplayName());
        sidebar.getScores().entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .forEach(score -> System.out.println("  " + score.getValue() + " " + score.getKey()));
    }

    private static Player player(String name) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getName().equals(name)) {
                return player;
            }
        }
        throw new IllegalArgumentException(name + " is not online");
    }
}
