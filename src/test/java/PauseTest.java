/*
 * Pauses a running round with a tap and checks that the fight clock stands still. It then resumes,
 * walks the pause menu's rows with keys, and leaves the fight.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

// A tap in a fight pauses it under the pause menu: Resume, About, Quit with a confirm.
public class PauseTest extends Player
{
    @Test
    public void pauseMenuResumesShowsAboutAndQuits() throws Exception
    {
        toMainMenu();
        FightScene fight = toRound();
        tap(120, 160);
        MenuScreen pause = game.pauseScreen;
        assertNotNull(pause);
        assertTrue(game.isPaused());
        assertFalse(fight.active);
        // The clock is read twice, 300 ms apart; any tick in between would change it.
        Thread.sleep(100);
        int elapsed = fight.getElapsed();
        Thread.sleep(300);
        assertEquals("the fight stands still", elapsed, fight.getElapsed());

        // FIRE on the first row resumes.
        key(Canvas.FIRE);
        assertNull(game.pauseScreen);
        assertFalse(game.isPaused());
        assertTrue(fight.active);
        waitFor("the fight to go on", () -> fight.getElapsed() > elapsed);

        tap(120, 160);
        MenuScreen menu = game.pauseScreen;
        // One RIGHT reaches About, whose page is state 2.
        key(Canvas.RIGHT);
        key(Canvas.FIRE);
        assertEquals(2, menu.state);
        assertFalse("input comes back once the page is drawn", menu.locked);
        key(Canvas.FIRE);
        assertEquals(0, menu.state);

        key(Canvas.LEFT);
        assertEquals(2, menu.selected);
        key(Canvas.FIRE);
        assertEquals(1, menu.state);
        key(Canvas.FIRE);
        assertEquals("No goes back", 0, menu.state);
        // Quit and Yes from the pause menu, still open after No, end on the main menu.
        quitFight();
        assertNull(game.pauseScreen);
    }
}
