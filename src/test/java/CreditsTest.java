import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

// After a fighter's fourth arena win the credits roll over that fighter, then the final score
// caption and the table.
public class CreditsTest extends Player
{
    @Test
    public void fourthArenaWinRollsTheCredits() throws Exception
    {
        toMainMenu();
        winMatch(4);
        assertEquals(1, GameData.finishedFighters[GameData.difficulty][0]);
        key(Canvas.FIRE);
        key(Canvas.FIRE);
        waitState(7);
        SequenceScreen credits = (SequenceScreen) game.currentScreen;
        assertEquals(1, credits.nodes.length);
        assertSame(FightClub3DMIDlet.fighters[0], credits.nodes[0]);
        waitFor("the text to scroll up", () -> credits.scrollY < 200);
        waitState(12);
        waitFor("the score saved caption", () -> ((SelectScreen) game.currentScreen).state == 6, 30000);
        waitState(13);
    }
}
