/*
 * Starts the app with the Distributor property set and checks that splash states 4 and 5 (game
 * states 16 and 17) run before state 8. The version text is then built with string 129 as its last
 * line.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// With the app property Distributor naming the distributor, two logo splashes come first.
public class DistributorStartTest extends Player
{
    @Test
    public void distributorLogosComeBeforeTheTitle() throws Exception
    {
        start("Distributor: kongzhong mobile");
        assertEquals(16, game.state);
        assertEquals(4, ((SplashScreen) game.currentScreen).state);
        waitState(17);
        assertEquals(5, ((SplashScreen) game.currentScreen).state);
        waitState(8);
        waitFor("the version text", () -> game.versionText != null);
        assertEquals(game.strings[129], game.versionText.lines[game.versionText.lines.length - 1]);
    }
}
