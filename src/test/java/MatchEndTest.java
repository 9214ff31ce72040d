/*
 * Wins a one-arena match and checks the win message, the move to arena 2, opponent 1 marked as
 * beaten and the next fight. It then lets the player lose that fight. A loss deletes the saved
 * run, shows the score caption states 5 and 6, puts the score first in the table, and marks the
 * new entry in the table menu.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

// A won match shows its message and leads to the next opponent; a lost one shows its message,
// the score caption, the high-score insert and the score table with the new entry marked.
public class MatchEndTest extends Player
{
    @Test
    public void winLeadsToTheNextOpponentAndLossToTheScoreTable() throws Exception
    {
        toMainMenu();
        winMatch(1);
        SelectScreen message = (SelectScreen) game.currentScreen;
        assertEquals(3, message.state);
        assertTrue(GameData.matchGrade <= 2);
        assertEquals(2, GameData.stage);
        // -1 in opponentsLeft marks opponent 1 as beaten, so the next pick moves on to opponent 2.
        assertEquals(-1, GameData.opponentsLeft[1]);
        key(Canvas.FIRE);
        key(Canvas.FIRE);
        waitState(2);
        SelectScreen select = (SelectScreen) game.currentScreen;
        waitFor("fighter select", () -> select.rendered);
        assertEquals("the next arena's pick goes straight to the opponent", 1, select.state);
        assertEquals(2, GameData.opponentFighter);

        key(Canvas.FIRE);
        key(Canvas.FIRE);
        waitState(3);
        FightScene second = (FightScene) game.currentScreen;
        waitFor("the round", () -> second.state == 5, 30000);
        int score = GameData.score;
        // With the player at 1 health, the opponent's AI ends the match, with game state 5 for the
        // loss.
        second.leftFighter.health = 1;
        waitFor("the loss", () -> game.state == 5, 30000);
        assertTrue(GameData.matchGrade >= 3);
        // A lost match removes the saved run, so Continue is no longer offered.
        assertFalse(Vector3.recordStoreExists("gsta"));
        key(Canvas.FIRE);
        key(Canvas.FIRE);
        SelectScreen caption = (SelectScreen) game.currentScreen;
        assertEquals(5, caption.state);
        key(Canvas.FIRE);
        assertEquals(6, caption.state);
        // The table was empty, so the match's score takes first place.
        assertEquals(score, GameData.topScores[0]);
        waitState(13);
        // -2 in the table's first item value marks the row just inserted.
        assertEquals(-2, game.levels[8].itemValues[0]);
    }
}
