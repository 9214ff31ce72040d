/*
 * Starts the MIDlet cold and steps through each screen to the main menu. Along the way it checks
 * the first screen and strings, then the gate cutscene's two nodes and its running track.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

// Title splash, the two logo worlds, loading, the gate cutscene, then the main menu.
public class StartTest extends Player
{
    @Test
    public void startReachesTheMainMenu() throws Exception
    {
        start();
        assertEquals(8, game.state);
        assertEquals(0, ((SplashScreen) game.currentScreen).state);
        assertEquals("FIGHTER 3D", game.strings[74]);
        waitState(9);
        key(Canvas.FIRE);
        waitState(11);
        // GAME_B skips this screen, as FIRE does in toMainMenu.
        key(Canvas.GAME_B);
        waitState(6);
        SequenceScreen gate = (SequenceScreen) game.currentScreen;
        assertEquals(2, gate.nodes.length);
        waitFor("the gate track", () -> gate.tracks[0].active);
        tap(120, 160);
        SelectScene menu = waitMenu(0);
        assertEquals(7, menu.titleId);
    }
}
