/*
 * A base for the tests that runs the plug-in on the console server in this process and returns
 * everything each step prints. The plug-in, its listeners, its tasks and the online players all
 * sit in static fields of the console stubs. Each test therefore begins by deleting the plugins
 * folder and ends by stopping a server that is still running. config() and file() read and write
 * the YAML files directly, and start(), stop() and run() capture System.out around console calls.
 */
package de.welterel.plugin.waterfight;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.bukkit.Console;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.After;
import org.junit.Before;

/** Runs the console server in the test's working folder and returns what each step prints. */
public abstract class ServerTest {
    /**
     * This path is relative to the working folder, which is the same place the console creates
     * plugins/ when it starts.
     */
    protected static final File FOLDER = new File("plugins/WaterFight");
    private boolean running;

    @Before
    public void deletePlugins() throws IOException {
        if (new File("plugins").exists()) {
            try (Stream<Path> paths = Files.walk(new File("plugins").toPath())) {
                // Paths are deleted in reverse order, so children come before their folders;
                // File.delete can't remove a folder that still has files in it.
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
    }

    @After
    public void stopServer() {
        // A test that leaves the server running would otherwise leave its listeners, tasks and
        // online players behind for the next test.
        if (running) {
            stop();
        }
    }

    /** Writes plugins/WaterFight/config.yml: the bundled one with each path set to the value after it. */
    protected static void config(Object... pathsAndValues) throws IOException {
        File file = new File(FOLDER, "config.yml");
        // An existing file is kept, so several calls add up. Without one, the values start from
        // the bundled config.yml.
        YamlConfiguration config = file.exists() ? YamlConfiguration.loadConfiguration(file)
                : YamlConfiguration.loadConfiguration(new InputStreamReader(ServerTest.class.getResourceAsStream("/config.yml"), StandardCharsets.UTF_8));
        // Paths and values come in pairs, in order, so a path set to null can be followed by new
        // entries under it. An odd count of arguments throws an index error.
        for (int i = 0; i < pathsAndValues.length; i += 2) {
            config.set((String) pathsAndValues[i], pathsAndValues[i + 1]);
        }
        FOLDER.mkdirs();
        config.save(file);
    }

    protected static YamlConfiguration file(String name) {
        return YamlConfiguration.loadConfiguration(new File(FOLDER, name));
    }

    protected String start() {
        // The flag is set before starting, so @After still stops the server if Console.start fails
        // after enabling has begun.
        running = true;
        return capture(() -> {
            try {
                Console.start();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    protected String stop() {
        running = false;
        return capture(Console::stop);
    }

    protected static String run(String... lines) {
        // Each line is a separate Console.run, so one scheduler tick passes after every line.
        return capture(() -> Stream.of(lines).forEach(Console::run));
    }

    /** Starts the server; Admin, an op, sets the spawn at 10 64 10, DeathHeight 5 and MaxFightHeight 60. */
    protected String setup() {
        // The setspawn, setdeathheight and setmaxfightheight commands take Admin's position at
        // that moment, which is why each one follows a move.
        return start() + run("join Admin op", "move Admin 10 64 10", "Admin /waterfight setspawn", "move Admin 0 5 0",
                "Admin /waterfight setdeathheight", "move Admin 0 60 0", "Admin /waterfight setmaxfightheight");
    }

    /** After setup: Bob joins and Admin hits him below MaxFightHeight. */
    protected static String fight() {
        // y 40 lies between DeathHeight 5 and MaxFightHeight 60, so both players can fight without
        // dying.
        return run("join Bob", "move Admin 0 40 0", "move Bob 0 40 0", "hit Admin Bob");
    }

    private static String capture(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            // autoflush is on, so everything printed has reached the byte buffer by the time it is
            // read.
            System.setOut(new PrintStream(bytes, true, "UTF-8"));
            action.run();
            return bytes.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } finally {
            // System.out is restored even if the action throws, so later output still reaches the
            // real console.
            System.setOut(out);
        }
    }
}
