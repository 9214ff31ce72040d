import static org.junit.Assert.*;

import org.junit.Test;

// New game goes to fighter select, or, with a saved run, to Continue/New.
public class NewGameTest extends Player
{
    @Test
    public void savedRunOffersContinueOrNew() throws Exception
    {
        toMainMenu();
        assertFalse(Vector3.recordStoreExists("gsta"));

        // A run saved after the player took the first round of a three-round match.
        GameData.roundNumber = 2;
        GameData.playerRoundWins = 1;
        GameData.saveProgress();
        choose(41);
        waitMenu(3);
        choose(11);
        waitState(3);
        FightScene fight = (FightScene) game.currentScreen;
        assertEquals(1, GameData.playerRoundWins);
        waitFor("round 2", () -> fight.state == 10 && GameData.roundNumber == 3);

        // Back to the menu through the pause menu's Quit, then New deletes the run.
        tap(120, 160);
        quitFight();
        choose(41);
        waitMenu(3);
        choose(12);
        waitState(2);
        assertFalse(Vector3.recordStoreExists("gsta"));
    }
}
