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

        game.pauseApp();
        assertTrue(game.isPaused());
        assertNotEquals(javax.microedition.media.Player.STARTED, sound.players[3].getState());
        assertNull("no pause menu outside a fight", game.pauseScreen);
        game.startApp();
        assertFalse(game.isPaused());
        assertEquals(javax.microedition.media.Player.STARTED, sound.players[3].getState());

        FightScene fight = toRound();
        game.pauseApp();
        assertNotNull(game.pauseScreen);
        assertFalse(fight.active);
        game.startApp();
        assertTrue("the pause menu stays until Resume", game.isPaused());
    }
}
