/*
 * Sets every fighter except index 0 as finished on the current difficulty, then wins a four-arena
 * match so that all are finished. It checks that the credits sequence holds one node per fighter
 * file, moves from node 0 to node 1 with that node's part 15 active, and leads to state 12.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

// Once every fighter has finished, the credits roll over each fighter in turn.
public class AllCreditsTest extends Player
{
    @Test
    public void lastFighterToFinishRollsEveryFighter() throws Exception
    {
        toMainMenu();
        // Starting at 1 leaves index 0 unset, so the fighter the match is won with is the last one
        // to finish.
        for (int i = 1; i < FightClub3DMIDlet.fighterFiles.length; i++)
            GameData.finishedFighters[GameData.difficulty][i] = 1;
        winMatch(4);
        key(Canvas.FIRE);
        key(Canvas.FIRE);
        waitState(14);
        SequenceScreen credits = (SequenceScreen) game.currentScreen;
        assertEquals(FightClub3DMIDlet.fighterFiles.length, credits.nodes.length);
        assertEquals(0, credits.nodeIndex);
        waitFor("the next fighter", () -> credits.nodeIndex == 1);
        assertTrue(credits.nodes[1].parts[15].active);
        waitState(12);
    }
}
