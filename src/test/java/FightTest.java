/*
 * Plays a full round through the UI. It follows the fight's state from the intro shots (0, then 2)
 * through the start banner (4, banner 56) to the round (5). There the player's keys and the
 * opponent's AI move the fighters. Setting the opponent to 1 health lets attacks end the round.
 * The test then checks the win, the saved run, the winner banner (7, banner 59), the results (9)
 * and round 2.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

// Intro shots, round panel, start banner, the player's and the opponent's moves, KO, the
// winner banner, the round results and the next round; progress is saved each round.
public class FightTest extends Player
{
    @Test
    public void roundRunsFromIntroToTheNextRound() throws Exception
    {
        toMainMenu();
        FightScene fight = toFight();
        waitFor("the intro shot on the player", () -> fight.state == 0 && fight.sceneReady);
        assertTrue(fight.showRoundPanel);
        assertTrue(fight.cameraShots[0].active);
        waitFor("the intro shot on the opponent", () -> fight.state == 2);
        waitFor("the start banner", () -> fight.state == 4 && fight.bannerId == 56);
        waitFor("the round", () -> fight.state == 5);

        Fighter player = fight.leftFighter;
        // GAME_A still punches here, giving move 3, since this test does not rebind the keys.
        key(Canvas.GAME_A);
        waitFor("a punch", () -> player.currentMove == player.moves[3]);
        press(Canvas.LEFT);
        waitFor("circling", () -> player.state == Fighter.RIGHT);
        release(Canvas.LEFT);
        waitFor("the opponent to act", () -> fight.rightFighter.state != 0);

        // At 1 health any landed attack ends the round.
        fight.rightFighter.health = 1;
        attackUntilRoundEnds(fight);
        assertSame(player, fight.winner);
        assertEquals(1, GameData.playerRoundWins);
        // The run record is written when the round ends.
        assertTrue(Vector3.recordStoreExists("gsta"));
        waitFor("the winner banner", () -> fight.state == 7 && fight.bannerId == 59);
        waitFor("the round results", () -> fight.state == 9);
        // Two FIRE presses dismiss the results screen and begin round 2.
        key(Canvas.FIRE);
        key(Canvas.FIRE);
        waitFor("round 2", () -> fight.state == 5 && GameData.roundNumber == 2);
        // Round 2 starts the opponent again at full health.
        assertEquals(100, fight.rightFighter.health, 0);
    }
}
