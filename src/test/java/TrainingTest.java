import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

// Training is a fight in tutorial mode where the opponent does nothing; its round's end
// returns to the main menu.
public class TrainingTest extends Player
{
    @Test
    public void opponentStandsStillAndTheRoundEndReturnsToTheMenu() throws Exception
    {
        toMainMenu();
        choose(35);
        waitState(15);
        FightScene fight = (FightScene) game.currentScreen;
        assertTrue(fight.isTutorial);
        waitFor("the round", () -> fight.state == 5, 30000);
        Thread.sleep(1500);
        assertEquals(0, fight.rightFighter.state);
        assertEquals(100, fight.leftFighter.health, 0);

        fight.rightFighter.health = 1;
        attackUntilRoundEnds(fight);
        assertSame(fight.leftFighter, fight.winner);
        assertEquals("training keeps no score", 0, GameData.playerRoundWins);
        waitMenu(0);
    }
}
