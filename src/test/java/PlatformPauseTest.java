import static org.junit.Assert.*;

import org.junit.Test;

// J16: pauseApp stops the music (and in a fight shows the pause menu); startApp resumes it.
public class PlatformPauseTest extends Player
{
    @Test
    public void pauseStopsAndResumeRestartsTheMusic() throws Exception
    {
        toMainMenu();
        SoundManager sound = game.gameEngine;
        assertEquals(3, sound.currentTrack);
        assertEquals(javax.microedition.media.Player.STARTED, sound.players[3].getState());

        for (int call = 0; call < 3; call++) // each pause must stop the looping track for good
        {
            game.pauseApp();
            assertTrue(game.isPaused());
            for (int i = 0; i < 10; i++)
            {
                assertNotEquals(javax.microedition.media.Player.STARTED, sound.players[3].getState());
                Thread.sleep(50);
            }
            assertNull("no pause menu outside a fight", game.pauseScreen);
            game.startApp();
            assertFalse(game.isPaused());
            assertEquals(javax.microedition.media.Player.STARTED, sound.players[3].getState());
        }

        FightScene fight = toRound();
        game.pauseApp();
        assertNotNull(game.pauseScreen);
        assertFalse(fight.active);
        game.startApp();
        assertTrue("the pause menu stays until Resume", game.isPaused());
    }
}
