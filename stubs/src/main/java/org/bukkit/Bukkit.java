// Stand-in for the Bukkit/Spigot 1.8.8 API and server, not the real one (see README): written from WaterFight's calls.
package org.bukkit;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Scoreboard;

/** The one server: its online players, plug-in manager, scheduler and scoreboards. */
public final class Bukkit {
    private static final List<Player> players = new ArrayList<>();
    private static final Server server = new Server();
    private static final PluginManager pluginManager = new PluginManager();
    private static final Scheduler scheduler = new Scheduler();

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    /** The players online; the console adds a player before PlayerJoinEvent and removes them after PlayerQuitEvent. */
    public static List<Player> getOnlinePlayers() {
        return players;
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static Scheduler getScheduler() {
        return scheduler;
    }

    public static ScoreboardManager getScoreboardManager() {
        return new ScoreboardManager();
    }

    public static class Server {
        /**
         * Always 20 in this stub; Bukkit returns the server's configured player limit.
         */
        public int getMaxPlayers() {
            return 20;
        }
    }

    public static class ScoreboardManager {
        public Scoreboard getNewScoreboard() {
            return new Scoreboard();
        }
    }

    public static class PluginManager {
        private final List<Handler> handlers = new ArrayList<>();

        /** Each @EventHandler method of the listener gets every event that its parameter type accepts. */
        public void registerEvents(Listener listener, JavaPlugin plugin) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class)) {
                    handlers.add(new Handler(plugin, listener, method));
                }
            }
        }

        /** An exception from a handler is printed, and the other handlers still run. */
        public void callEvent(Event event) {
            // Handlers run in registration order and also get cancelled events: this stub ignores
            // EventHandler priority and ignoreCancelled, which Bukkit honours.
            for (Handler handler : new ArrayList<>(handlers)) {
                if (handler.method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        handler.method.invoke(handler.listener, event);
                    } catch (InvocationTargetException e) {
                        System.out.println("Could not pass " + event.getClass().getSimpleName() + " to " + handler.method.getName() + ":");
                        e.getCause().printStackTrace(System.out);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }

        /** Calls onDisable, then drops the plug-in's listeners and cancels its tasks. */
        public void disablePlugin(JavaPlugin plugin) {
            plugin.onDisable();
            handlers.removeIf(handler -> handler.plugin == plugin);
            scheduler.tasks.removeIf(task -> task.plugin == plugin);
        }

        public void enablePlugin(JavaPlugin plugin) {
            plugin.onEnable();
        }

        private static class Handler {
            final JavaPlugin plugin;
            final Listener listener;
            final Method method;

            Handler(JavaPlugin plugin, Listener listener, Method method) {
                this.plugin = plugin;
                this.listener = listener;
                this.method = method;
            }
        }
    }

    /** Runs tasks on the ticks that the console gives it, 20 ticks to a second. */
    public static class Scheduler {
        private final List<Task> tasks = new ArrayList<>();
        private long currentTick;

        public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable runnable, long delay) {
            scheduleSyncRepeatingTask(plugin, runnable, delay, 0);
        }

        /** A delay below one tick runs the task on the next tick; a period of 0 runs it once. */
        public void scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable runnable, long delay, long period) {
            tasks.add(new Task(plugin, runnable, currentTick + Math.max(delay, 1), period));
        }

        /** An exception from a task is printed, and the other tasks still run. */
        public void tick() {
            currentTick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (task.nextTick <= currentTick && tasks.contains(task)) {
                    if (task.period > 0) {
                        task.nextTick += task.period;
                    } else {
                        tasks.remove(task);
                    }
                    try {
                        task.runnable.run();
                    } catch (RuntimeException e) {
                        e.printStackTrace(System.out);
                    }
                }
            }
        }

        private static class Task {
            final JavaPlugin plugin;
            final Runnable runnable;
            final long period;
            long nextTick;

            Task(JavaPlugin plugin, Runnable runnable, long nextTick, long period) {
                this.plugin = plugin;
                this.runnable = runnable;
                this.nextTick = nextTick;
                this.period = period;
            }
        }
    }
}
