/*
 * Inserts a score and opens the high-score menu, checking the format of the first line and that
 * there are five ranked lines. The cursor ends on index 5.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Five lines of rank, score, fighter and difficulty.
public class HighScoresTest extends Player
{
    @Test
    public void tableShowsFiveLines() throws Exception
    {
        toMainMenu();
        GameData.score = 51200;
        GameData.playerFighter = 2;
        GameData.difficulty = 2;
        assertTrue(GameData.insertScore());
        choose(27);
        SelectScene table = waitMenu(8);
        // The score is padded to seven digits and followed by the names from strings 69 and 84,
        // for fighter 2 and difficulty 2.
        assertEquals("1: 0051200 - " + game.strings[69] + " - " + game.strings[84], table.menu.getItemText(0));
        for (int i = 1; i < 5; i++)
            assertTrue(table.menu.getItemText(i).startsWith((i + 1) + ":"));
        // Index 5 is past the five score lines.
        assertEquals(5, table.menu.cursor);
    }
}
