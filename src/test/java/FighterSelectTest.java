/*
 * Moves the fighter-select cursor with UP and DOWN, confirms with FIRE, and checks that a locked
 * fighter or opponent leaves the screen's state unchanged. After both picks and the caption in
 * state 2, the fight scene starts with templates for fighters 0 and 1.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

// Pick a fighter, then an opponent; locked ones are refused; then the versus caption and the fight.
public class FighterSelectTest extends Player
{
    @Test
    public void lockedFightersAreRefusedAndTheFightStarts() throws Exception
    {
        toMainMenu();
        choose(41);
        waitState(2);
        SelectScreen select = (SelectScreen) game.currentScreen;
        waitFor("fighter select", () -> select.rendered);
        assertEquals(0, select.state);
        // DOWN from fighter 0 wraps round to the last index, 4, which is still locked.
        key(Canvas.DOWN);
        assertEquals(4, GameData.playerFighter);
        key(Canvas.FIRE);
        assertEquals("a fighter not yet opened", 0, select.state);
        key(Canvas.UP);
        assertEquals(0, GameData.playerFighter);
        key(Canvas.FIRE);
        // State 1 moves the cursor to the opponent, which starts at 1.
        assertEquals(1, select.state);

        assertEquals(1, GameData.opponentFighter);
        // UP raises the index to 2, which is locked, so FIRE is refused. DOWN goes back to 1.
        key(Canvas.UP);
        assertEquals(2, GameData.opponentFighter);
        key(Canvas.FIRE);
        assertEquals("an opponent not yet opened", 1, select.state);
        key(Canvas.DOWN);
        key(Canvas.FIRE);
        assertEquals(2, select.state);
        key(Canvas.FIRE);
        waitState(3);
        FightScene fight = (FightScene) game.currentScreen;
        assertSame(FightClub3DMIDlet.fighters[0], fight.leftFighterTemplate);
        assertSame(FightClub3DMIDlet.fighters[1], fight.rightFighterTemplate);
    }
}
