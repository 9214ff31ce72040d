import static org.junit.Assert.*;

import org.junit.Test;

// Exit, then Quit: the goodbye splash, then the MIDlet ends.
public class ExitTest extends Player
{
    @Test
    public void quitShowsGoodbyeAndEnds() throws Exception
    {
        toMainMenu();
        choose(4);
        waitMenu(2);
        choose(9);
        waitState(10);
        assertEquals(2, ((SplashScreen) game.currentScreen).state);
        assertFalse(game.destroyed);
        waitFor("the end", () -> !game.running);
        assertTrue(game.destroyed);
    }
}
