/*
 * Drives the WaterFight plug-in through the console server that ServerTest wraps, and checks three
 * things: the text each step prints, the YAML files the plug-in writes under plugins/WaterFight,
 * and, in one test, a MySQL table. Each test begins with no plugins folder, because ServerTest
 * deletes it first. setup() places the spawn, DeathHeight and MaxFightHeight, and fight() then
 * puts Admin and Bob into a fight, so most tests build on that state. Lines sent to a player come
 * back prefixed with the player's name in brackets, and console lines come back bare.
 */
package de.welterel.plugin.waterfight;

import static org.hamcrest.CoreMatchers.allOf;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Test;

/** One test for each job of shared/JOBS.md, in its order. */
public class JobsTest extends ServerTest {

    @Test
    public void enableCreatesFilesAndHandlesCommandsAndEvents() throws Exception {
        // start() returns everything printed while the plug-in is enabled, so the version must
        // show up in that output.
        assertThat(start(), containsString("v2.0"));
        // The bundled config.yml must be copied byte for byte, because the folder was deleted
        // before this test.
        assertArrayEquals(Files.readAllBytes(new File(getClass().getResource("/config.yml").toURI()).toPath()), Files.readAllBytes(new File(FOLDER, "config.yml").toPath()));
        assertEquals(true, new File(FOLDER, "locations.yml").exists() && new File(FOLDER, "stats.yml").exists());
        // A bare "/stats" comes from the console sender, so the command refuses it instead of
        // showing stats.
        assertThat(run("/stats"), containsString("\u00a79[\u00a7bWaterFight\u00a79] \u00a7cThis command can only be executed by a player."));
        // Weather changes are cancelled even before any setup has been done.
        assertEquals("cancelled\n", run("weather"));
    }

    @Test
    public void setupStoresLocationsAndRestartsForEveryone() {
        String out = setup();
        assertThat(out, containsString("Spawn location set."));
        assertThat(out, containsString("Death height set."));
        assertThat(out, containsString("Max fight height set."));
        // Only the text after the last setup message is searched, so the version found here proves
        // the plug-in was enabled a second time once the setup was complete.
        assertThat(out.substring(out.indexOf("Max fight height set.")), containsString("v2.0"));
        YamlConfiguration locations = file("locations.yml");
        assertEquals("10.0 64.0 10.0", ((Location) locations.get("SpawnLocation")).toString());
        assertEquals(5, locations.getInt("DeathHeight"));
        assertEquals(60, locations.getInt("MaxFightHeight"));
        // After the restart, Admin has been put at the stored spawn in ADVENTURE mode.
        assertThat(run("look Admin"), containsString("Admin at 10.0 64.0 10.0, ADVENTURE"));
    }

    @Test
    public void reloadAppliesEditedConfig() throws Exception {
        start();
        run("join Admin op");
        // config.yml is edited on disk while the server runs, so only the reload can make the new
        // prefix appear; "&6" comes out as a section-sign code.
        config("Prefix", "&6[Splash]");
        assertThat(run("Admin /waterfight reload"), containsString("\u00a76[Splash]\u00a77 \u00a7a\u00a7lDONE!"));
    }

    @Test
    public void helpListsSubcommands() {
        start();
        run("join Admin op");
        assertThat(run("Admin /waterfight"), containsString("Set Max Fight Height: /waterfight setmaxfightheight"));
        // An unknown subcommand such as "jump" also prints the help text.
        assertThat(run("Admin /waterfight jump"), containsString("Reload Plugin: /waterfight reload"));
    }

    @Test
    public void statsCommandSendsChatOutput() {
        start();
        run("join Admin op");
        String out = run("Admin /stats");
        assertThat(out, containsString("[Admin] \u00a79[\u00a7bWaterFight\u00a79] \u00a77Stats of \u00a7bAdmin"));
        // With no deaths, K/D is 0.0 here; killDeathRatio shows that zero deaths with kills gives
        // the kill count instead.
        assertThat(out, containsString("Kills: \u00a7a0 \u00a77Deaths: \u00a7c0 \u00a77K/D: \u00a7e0.0"));
    }

    @Test
    public void loginIsRefusedUntilSetupIsComplete() {
        start();
        assertThat(run("join Bob"), containsString("Bob was refused: An admin has to finish the WaterFight setup first."));
        // stop() comes first because setup() starts the server again itself.
        stop();
        setup();
        assertThat(run("join Bob"), containsString("Bob \u00a77joined the water fight."));
    }

    @Test
    public void joinPreparesPlayer() {
        start();
        String out = run("join Admin op");
        // Before setup, an op who joins is warned once for each of the three missing locations.
        assertThat(out, containsString("Spawn location is not set"));
        assertThat(out, containsString("Death height is not set"));
        assertThat(out, containsString("Max fight height is not set"));
        stop();
        setup();
        assertThat(run("join Bob"), containsString("\u00a7aBob \u00a77joined the water fight."));
        // A joining player is reset: put at the spawn in adventure mode, health and food at 20,
        // level and exp at 0, and the stick in slot 1.
        assertThat(run("look Bob"), containsString("Bob at 10.0 64.0 10.0, ADVENTURE, health 20.0, food 20, level 0, exp 0.0\nslot 1: STICK"));
        // The stats.yml entry is created at join, with kills at 0.
        assertEquals(0, file("stats.yml").getInt(uuid("Bob") + ".kills"));
        // Admin's sidebar counts both players online, against the stub server's maximum of 20.
        assertThat(run("look Admin"), containsString("Online: \u00a7f2/20"));
    }

    @Test
    public void lobbyRulesCancelActions() {
        // After setup, Admin's last move was to y 60, and Bob joins at the spawn at y 64, so both
        // are in the lobby, which is not below MaxFightHeight.
        setup();
        run("join Bob");
        for (String action : new String[] {"drop", "bed", "bucket", "pickup", "place", "break", "interact", "interactentity", "interactat", "catch", "eat"}) {
            // The action name is the failure message, so a failure names the action that got
            // through.
            assertEquals(action, "cancelled\n", run("do Bob " + action));
        }
        // Casting a line is allowed, but catching a fish ("catch") was cancelled in the loop
        // above.
        assertEquals("allowed\n", run("do Bob fish"));
        assertEquals("cancelled\n", run("weather"));
        assertEquals("cancelled\n", run("fall Bob"));
    }

    @Test
    public void hitBelowMaxFightHeightIsAllowedWithoutDamage() {
        setup();
        // Both players are at y 40, below 60, so the hit is allowed, but its damage is set to 0.0
        // so that only the knockback remains.
        assertThat(fight(), containsString("allowed, damage 0.0"));
        // "move" prints nothing, so the single "cancelled" belongs to the hit once Bob is at y 61.
        assertEquals("cancelled\n", run("move Bob 0 61 0", "hit Admin Bob"));
    }

    @Test
    public void deathAfterHitGivesAttackerTheKill() {
        setup();
        fight();
        // y 3 is below DeathHeight 5, so Bob dies, and Admin's earlier hit makes it a kill for
        // Admin; the "(§a1" is the start of Admin's new kill count.
        String out = run("move Bob 0 3 0");
        assertThat(out, containsString("[Admin] \u00a79[\u00a7bWaterFight\u00a79] \u00a77You pushed \u00a7bBob \u00a77into the water. \u00a78(\u00a7a1"));
        assertThat(out, containsString("[Bob] \u00a79[\u00a7bWaterFight\u00a79] \u00a7bAdmin \u00a77pushed you into the water."));
        assertThat(out, containsString("[Admin] hears SUCCESSFUL_HIT"));
        assertThat(out, containsString("[Bob] hears BLAZE_HIT"));
        assertThat(run("look Bob"), containsString("Bob at 10.0 64.0 10.0"));
        assertEquals(1, file("stats.yml").getInt(uuid("Admin") + ".kills"));
        assertEquals(1, file("stats.yml").getInt(uuid("Bob") + ".deaths"));
        // Bob was sent back to the spawn and the hit was used up, so his second fall has no
        // attacker and counts as a plain fall.
        assertThat(run("move Bob 0 3 0"), containsString("[Bob] \u00a79[\u00a7bWaterFight\u00a79] \u00a77You fell into the water."));
    }

    @Test
    public void fightModeEndsAfterTimeout() throws Exception {
        config("FightMode.leaveAfterSeconds", 1);
        setup();
        fight();
        // "wait 2" runs 40 ticks, which is past the one-second timeout set above.
        String out = run("wait 2");
        assertThat(out, containsString("[Admin] \u00a79[\u00a7bWaterFight\u00a79] \u00a77You left fight mode."));
        assertThat(out, containsString("[Bob] \u00a79[\u00a7bWaterFight\u00a79] \u00a77You left fight mode."));
        // After the timeout, Bob's death is reported as a plain fall, so Admin's hit from fight()
        // no longer counts.
        assertThat(run("hit Bob Admin", "move Bob 0 3 0"), containsString("You fell into the water."));
    }

    @Test
    public void quitInFightGivesAttackerTheKill() {
        setup();
        fight();
        String out = run("quit Bob");
        assertThat(out, containsString("\u00a7cBob \u00a77left the water fight."));
        assertThat(out, containsString("[Admin] \u00a79[\u00a7bWaterFight\u00a79] \u00a77You pushed \u00a7bBob"));
        assertEquals(1, file("stats.yml").getInt(uuid("Admin") + ".kills"));
        // Once Bob is gone, only Admin is counted as online.
        assertThat(run("look Admin"), containsString("Online: \u00a7f1/20"));
        // "look" still finds Bob after he quits, and shows him at the spawn with an empty
        // inventory.
        assertThat(run("look Bob"), allOf(containsString("Bob at 10.0 64.0 10.0"), not(containsString("slot"))));
    }

    @Test
    public void statsFileKeepsCountsAcrossRestart() {
        setup();
        fight();
        run("move Bob 0 3 0");
        stop();
        start();
        run("join Bob");
        // The counts are read back from stats.yml after a restart: no kills and the one death.
        assertThat(run("Bob /stats"), containsString("Kills: \u00a7a0 \u00a77Deaths: \u00a7c1"));
        assertEquals("Bob", file("stats.yml").getString(uuid("Bob") + ".name"));
    }

    @Test
    public void statsInMySQL() throws Exception {
        config("MySQL.enabled", true);
        start();
        try (Connection db = DriverManager.getConnection("jdbc:mysql://localhost:3306/waterfight", "waterfight", "waterfight")) {
            // The delete runs after start(), because connecting creates the stats table when it is
            // missing. Removing the rows for both names makes the counts start at zero.
            PreparedStatement delete = db.prepareStatement("DELETE FROM stats WHERE name IN (?, ?)");
            delete.setString(1, "Admin");
            delete.setString(2, "Bob");
            delete.executeUpdate();
            stop();
            setup();
            fight();
            run("move Bob 0 3 0");
            PreparedStatement select = db.prepareStatement("SELECT kills, deaths FROM stats WHERE name = ?");
            select.setString(1, "Bob");
            ResultSet bob = select.executeQuery();
            assertEquals(true, bob.next());
            assertEquals(1, bob.getInt("deaths"));
            stop();
            start();
            run("join Admin op");
            // Admin's kill comes back from the database after the restart, on the /stats command
            // and on the sidebar.
            assertThat(run("Admin /stats"), containsString("Kills: \u00a7a1 \u00a77Deaths: \u00a7c0"));
            assertThat(run("look Admin"), containsString("Kills: \u00a7a1"));
            // With MySQL in use, nothing is written for Admin in stats.yml.
            assertEquals(false, file("stats.yml").contains(uuid("Admin")));
        }
    }

    @Test
    public void scoreboardShowsConfiguredLines() {
        start();
        run("join Admin op");
        // Sidebar scores count down from 7 to 1, one for each configured line, and blank lines are
        // kept apart with " " and "§r".
        assertThat(run("look Admin"), containsString("sidebar: \u00a7b\u00a7lWaterFight\n  7 \n  6 \u00a77Kills: \u00a7a0\n  5 \u00a77Deaths: \u00a7c0\n"
                + "  4 \u00a77K/D: \u00a7e0.0\n  3 \u00a7r\n  2 \u00a77Online: \u00a7f1/20\n  1 \u00a7bmy.server.net\n"));
    }

    @Test
    public void itemsComeFromConfig() {
        start();
        run("join Admin op");
        // The item text comes from config.yml: name, enchantment level and unbreakable flag on the
        // stick, and 16 snowballs in slot 2.
        assertThat(run("look Admin"), containsString("slot 1: STICK:0 x1 '\u00a7bWater Stick' {KNOCKBACK=2} unbreakable\nslot 2: SNOW_BALL:0 x16\n"));
    }

    @Test
    public void placeholdersAreFilled() throws Exception {
        config("Messages.deathMessageVictim", "%player%|%kills%|%deaths%|%kd%|%attacker%|%victim%|%attacker_kills%|%attacker_deaths%|%attacker_kd%|%prefix%|%server%|%max_players%|%current_players%");
        setup();
        fight();
        // Bob has 0 kills and 1 death, so his K/D is 0.0. Admin has 1 kill and 0 deaths, so his is
        // 1.0, and 2 players are online.
        assertThat(run("move Bob 0 3 0"), containsString("[Bob] Bob|0|1|0.0|Admin|Bob|1|0|1.0|\u00a79[\u00a7bWaterFight\u00a79]|my.server.net|20|2\n"));
    }

    /**
     * The stats.yml keys are read with this UUID, so the tests depend on a Player built from the
     * same name having the UUID that the server's player had.
     */
    static String uuid(String name) {
        return new org.bukkit.entity.Player(name, false).getUniqueId().toString();
    }
}
