// Stand-in for the Bukkit/Spigot 1.8.8 API, not the real one (see README): written from WaterFight's calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/** A plug-in described by the plugin.yml on its classpath; its files live in plugins/<name>/. */
public abstract class JavaPlugin {
    private static final Map<Class<?>, JavaPlugin> plugins = new HashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final Logger logger = Logger.getAnonymousLogger();
    private final String name;
    private FileConfiguration config;

    protected JavaPlugin() {
        FileConfiguration description = YamlConfiguration.loadConfiguration(new InputStreamReader(getResource("plugin.yml"), StandardCharsets.UTF_8));
        name = description.getString("name");
        ConfigurationSection section = description.getConfigurationSection("commands");
        // Expects a commands section in plugin.yml, while Bukkit also loads plugins that declare
        // none.
        for (String command : section.getKeys(false)) {
            commands.put(command, new Command(section.getString(command + ".usage")));
        }
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                System.out.println("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        // The server's plugin loader makes the plugins in Bukkit; here each constructed plugin
        // registers itself by its exact class.
        plugins.put(getClass(), this);
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends JavaPlugin> T getPlugin(Class<T> type) {
        // Gives null when no plugin of exactly this class was made, where Bukkit throws.
        return (T) plugins.get(type);
    }

    public String getName() {
        return name;
    }

    public Logger getLogger() {
        return logger;
    }

    /** The command of that name in plugin.yml, or null. */
    public Command getCommand(String name) {
        return commands.get(name);
    }

    public InputStream getResource(String filename) {
        return getClass().getClassLoader().getResourceAsStream(filename);
    }

    public File getDataFolder() {
        return new File("plugins", name);
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /** Reads plugins/<name>/config.yml, with the bundled config.yml for whatever it lacks. */
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
        config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(getResource("config.yml"), StandardCharsets.UTF_8)));
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(getDataFolder(), "config.yml"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
