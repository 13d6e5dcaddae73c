/*
 * Checks the edge cases under the jobs. These are K/D rounding, items given by name or number,
 * repeated scoreboard lines, the exact bounds of both heights, who may run setup, lobby rules that
 * depend on setup and config, and the fallback to stats.yml when MySQL can't be reached. Several
 * tests write config.yml or stats.yml before start() so the plug-in reads them when it is enabled.
 */
package de.welterel.plugin.waterfight;

import static de.welterel.plugin.waterfight.JobsTest.uuid;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;

import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Test;

/** The rules, branches and error paths that the jobs rest on. */
public class RulesTest extends ServerTest {

    @Test
    public void killDeathRatio() throws Exception {
        YamlConfiguration stats = new YamlConfiguration();
        // Each row holds a name, kills, deaths and the expected K/D. 7/3 = 2.333… shows as 2.33,
        // zero deaths shows the kill count, and zero kills shows 0.0.
        String[][] players = {{"Ann", "5", "0", "5.0"}, {"Ben", "7", "3", "2.33"}, {"Cid", "0", "3", "0.0"}};
        for (String[] player : players) {
            stats.set(uuid(player[0]) + ".kills", Integer.parseInt(player[1]));
            stats.set(uuid(player[0]) + ".deaths", Integer.parseInt(player[2]));
        }
        // The folder has to be created here, because it was deleted before the test and stats.yml
        // must exist before start().
        FOLDER.mkdirs();
        stats.save(new File(FOLDER, "stats.yml"));
        start();
        for (String[] player : players) {
            run("join " + player[0] + " op");
            // The "\n" makes sure no more digits follow the expected ratio.
            assertThat(run(player[0] + " /stats"), containsString("K/D: \u00a7e" + player[3] + "\n"));
        }
    }

    @Test
    public void itemsByIdOrNameWithDamageAmountAndEnchantment() throws Exception {
        // Setting "Items" to null first clears the bundled items, so only a and b are given. Their
        // materials are a name and a number, each with a damage value after the colon, and b's
        // amount is set to 5.
        config("Items", null, "Items.a.materialID", "STICK:3", "Items.a.defaultSlot", 1, "Items.a.enchantments.k.enchantID", "KNOCKBACK",
                "Items.a.enchantments.k.level", 1, "Items.b.materialID", "332:2", "Items.b.amount", 5, "Items.b.defaultSlot", 9);
        start();
        run("join Admin op");
        // An item without an amount gives one, and defaultSlot matches the slot number that "look"
        // prints.
        assertThat(run("look Admin"), containsString("slot 1: STICK:3 x1 {KNOCKBACK=1}\nslot 9: SNOW_BALL:2 x5\n"));
    }

    @Test
    public void repeatedScoreboardLinesStayApartAndReloadWithScoreboardOffClearsIt() throws Exception {
        config("Scoreboard.lines", Arrays.asList("x", "x", "x"));
        start();
        run("join Admin op");
        // Identical lines get one more "§r" for each earlier copy, so the three stay apart as
        // separate scores.
        assertThat(run("look Admin"), containsString("  3 x\n  2 x\u00a7r\n  1 x\u00a7r\u00a7r\n"));
        config("Scoreboard.enabled", false);
        run("Admin /waterfight reload");
        // Reloading with the scoreboard turned off takes the sidebar away from a player who is
        // already online.
        assertThat(run("look Admin"), containsString("no sidebar"));
    }

    @Test
    public void fightOnlyBelowMaxFightHeight() {
        setup();
        // At y 59 both players are below MaxFightHeight 60, so the hit is allowed.
        assertThat(run("join Bob", "move Admin 0 59 0", "move Bob 0 59 0", "hit Admin Bob"), containsString("allowed, damage 0.0"));
        assertEquals("allowed\nallowed\nallowed\n", run("do Bob interact", "do Bob interactentity", "do Bob interactat"));
        // At y 60, which equals MaxFightHeight, Bob counts as being in the lobby, so both the hit
        // on him and his interaction are cancelled.
        assertEquals("cancelled\ncancelled\n", run("move Bob 0 60 0", "hit Admin Bob", "do Bob interact"));
        // Bob at y 60 is also stopped from hitting Admin at y 59, so the attacker's height is
        // checked as well as the victim's.
        assertEquals("cancelled\n", run("hit Bob Admin"));
    }

    @Test
    public void deathAtDeathHeightNotAbove() {
        setup();
        // Once the join message is removed, nothing may be left: at y 6, just above DeathHeight 5,
        // nothing happens.
        assertEquals("", run("join Bob", "move Bob 0 6 0").replaceAll(".*joined the water fight.\n", ""));
        // y 5 equals DeathHeight and already counts as a death.
        assertThat(run("move Bob 0 5 0"), containsString("[Bob] \u00a79[\u00a7bWaterFight\u00a79] \u00a77You fell into the water."));
        assertEquals(1, file("stats.yml").getInt(uuid("Bob") + ".deaths"));
    }

    @Test
    public void setupNeedsPermissionAndAPlayer() {
        setup();
        run("join Bob", "move Bob 0 30 0");
        // A player who is not an op gets only the usage line, and the stored spawn stays the same.
        assertEquals("[Bob] /waterfight [setspawn|setdeathheight|setmaxfightheight|reload]\n", run("Bob /waterfight setspawn"));
        assertEquals("10.0 64.0 10.0", ((Location) file("locations.yml").get("SpawnLocation")).toString());
        // For the console, the refusal goes through the plug-in's logger, which adds the "[INFO]
        // [WaterFight]" prefix.
        assertThat(run("/waterfight setspawn"), containsString("[INFO] [WaterFight] \u00a79[\u00a7bWaterFight\u00a79] \u00a7cThis command can only be executed by a player."));
    }

    @Test
    public void lobbyRulesFollowSetupAndGameBehaviour() throws Exception {
        start();
        run("join Admin op");
        // Before setup, none of the lobby rules apply, even for a player who has joined.
        assertEquals("allowed\nallowed\nallowed\nallowed\n", run("do Admin drop", "do Admin bed", "do Admin bucket", "do Admin interact"));
        stop();
        config("GameBehaviour.canPickupItems", true, "GameBehaviour.canPlaceBlocks", true, "GameBehaviour.canBreakBlocks", true);
        setup();
        // With these GameBehaviour flags on, pickup, place and break are allowed in the lobby
        // after setup.
        assertEquals("allowed\nallowed\nallowed\n", run("do Admin pickup", "do Admin place", "do Admin break"));
    }

    @Test
    public void unreachableMySQLFallsBackToStatsFile() throws Exception {
        int port;
        // The port from a socket bound to port 0 is free, and it is closed again before the
        // plug-in tries it, so the connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        config("MySQL.enabled", true, "MySQL.port", port);
        assertThat(start(), containsString("[WARNING] [WaterFight] Could not connect to MySQL"));
        run("join Admin op");
        assertThat(run("Admin /stats"), containsString("Kills: \u00a7a0 \u00a77Deaths: \u00a7c0"));
        // The plug-in goes on using stats.yml and still records the player's name there.
        assertEquals("Admin", file("stats.yml").getString(uuid("Admin") + ".name"));
    }
}
