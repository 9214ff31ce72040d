/*
 * Changes difficulty and rounds per match on the options screen with the arrow keys. It shows that
 * loadSettings reads back the changed values straight away. Reopening the screen puts its option
 * rows at the saved values.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

// Difficulty and rounds per match on option rows, saved in "gset" and restored at the next start.
public class GameOptionsTest extends Player
{
    @Test
    public void optionsAreSavedAndRestored() throws Exception
    {
        toMainMenu();
        choose(1);
        waitMenu(1);
        choose(5);
        SelectScene options = waitMenu(4);
        // The cursor opens on row 1, the difficulty row, whose option index mirrors
        // GameData.difficulty.
        assertEquals(1, options.menu.cursor);
        assertEquals(GameData.difficulty, options.menu.optionIndex[1]);
        key(Canvas.UP);
        assertEquals(2, GameData.difficulty);
        // RIGHT moves to the rounds row, 3, and DOWN there sets one round per match.
        key(Canvas.RIGHT);
        assertEquals(3, options.menu.cursor);
        key(Canvas.DOWN);
        assertEquals(1, GameData.roundsPerMatch);

        // Overwriting the fields and then loading proves each key press saved the settings at
        // once.
        GameData.difficulty = 0;
        GameData.roundsPerMatch = 5;
        GameData.loadSettings();
        assertEquals(2, GameData.difficulty);
        assertEquals(1, GameData.roundsPerMatch);

        choose(23);
        waitMenu(1);
        choose(5);
        options = waitMenu(4);
        assertEquals(2, options.menu.optionIndex[1]);
        // One round per match shows as option index 0.
        assertEquals(0, options.menu.optionIndex[3]);
    }
}
