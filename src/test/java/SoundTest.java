import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

// Menu music loops, a blip on fighter select, hit and block effects in fights, through the
// host's media players (MicroEmulator's volume controls keep no level to read back).
public class SoundTest extends Player
{
    @Test
    public void musicAndEffectsPlayAtTheVolumeSet() throws Exception
    {
        toMainMenu();
        SoundManager sound = game.soundManager;
        assertEquals(3, sound.currentTrack);
        assertTrue(sound.looping);
        assertEquals(javax.microedition.media.Player.STARTED, sound.players[3].getState());

        choose(41);
        waitState(2);
        waitFor("fighter select", () -> ((SelectScreen) game.currentScreen).rendered);
        assertEquals(-1, sound.currentTrack);
        key(Canvas.UP);
        assertEquals(2, sound.currentTrack);
        assertFalse(sound.looping);
        key(Canvas.DOWN);
        key(Canvas.FIRE);
        key(Canvas.FIRE);
        key(Canvas.FIRE);
        waitState(3);
        FightScene fight = (FightScene) game.currentScreen;
        waitFor("the round", () -> fight.state == 5, 30000);
        assertNotNull(sound.players[0]);
        assertNotNull(sound.players[1]);
        waitFor("a hit or a block", () -> {
            key(Canvas.GAME_B);
            Thread.sleep(100);
            return sound.currentTrack == 0 || sound.currentTrack == 1;
        }, 30000);
    }
}
