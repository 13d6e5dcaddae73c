/*
 * Builds a new sidebar scoreboard for one player from a title and a list of text lines,
 * translating '&' colour codes in each line and filling in placeholders, then shows it to that
 * player; deleteScoreboard removes the sidebar again.
 */
package de.welterel.plugin.waterfight.scoreboard;

import de.welterel.plugin.waterfight.WaterFight;

import java.sql.SQLException;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

public class ScoreboardManager
{
    public static void setScoreboard(final Player player, String title, List<String> lines) throws SQLException
    {
        Scoreboard board = Bukkit.getScoreboardManager().getNewScoreboard();
        Objective obj = board.registerNewObjective("stats", "dummy");
        obj.setDisplaySlot(DisplaySlot.SIDEBAR);
        obj.setDisplayName(WaterFight.replacePlaceholder(player, null, title));
        // Scores count down from the line count, so the first line ranks highest and shows at the
        // top; three lines get 3, 2, 1.
        Integer count = lines.size();
        String lineMergeFix = "§r";
        for (String s : lines)
        {
            s = ChatColor.translateAlternateColorCodes('&', s);
            s = WaterFight.replacePlaceholder(player, null, s);
            Boolean alreadyThere = false;
            // Entries are keyed by their text, so a repeated line would overwrite the earlier
            // score; appending one more "§r" per repeat keeps each copy distinct.
            if (board.getEntries().contains(s))
            {
                obj.getScore(s + lineMergeFix).setScore(count--);
                alreadyThere = true;
                /* Part of the fix for the line merge problem */
            } else {
                obj.getScore(s).setScore(count--);
            }
            /* Part of the fix for the line merge problem */
            if (alreadyThere)
            {
                lineMergeFix += "§r";
            }
        }
        player.setScoreboard(board);
    }

    public static void deleteScoreboard(Player player)
    {
        // This clears only the sidebar slot of whatever scoreboard the player currently has.
        player.getScoreboard().clearSlot(DisplaySlot.SIDEBAR);
    }
}
