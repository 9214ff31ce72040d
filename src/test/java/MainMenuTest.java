import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

// The main menu slides in, the cursor moves over selectable rows, a tap plays the row's slot
// animation, the rows slide out and the row's command runs.
public class MainMenuTest extends Player
{
    @Test
    public void rowsSlideInMoveAndRunTheirCommand() throws Exception
    {
        SelectScene menu = toMainMenu();
        assertEquals(menu.itemTargets[0], (int) menu.itemOffsets[0]);
        assertEquals(game.measureString(game.strings[7], 66), (int) menu.scrollOffset);
        assertEquals(0, menu.menu.cursor);
        key(Canvas.LEFT);
        assertEquals(5, menu.menu.cursor);
        key(Canvas.RIGHT);
        key(Canvas.RIGHT);
        assertEquals(1, menu.menu.cursor);

        // A tap on the Options row (row 2, slot 0): the picture is rotated, so x runs down the rows.
        int row = 2;
        tap(12 + menu.itemTargets[row] + 5, 320 - menu.menu.centerX);
        assertEquals(row, menu.menu.cursor);
        assertEquals(2, menu.phase);
        assertTrue(menu.slots[0].active);
        waitFor("the rows to slide out", () -> menu.phase == 3);
        assertSame(menu, waitMenu(1));
    }
}
