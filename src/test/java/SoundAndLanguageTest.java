import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

// The volume is saved and the menu music restarts at it; the language reloads the strings at
// once and is saved.
public class SoundAndLanguageTest extends Player
{
    @Test
    public void volumeAndLanguageApplyAtOnceAndAreSaved() throws Exception
    {
        toMainMenu();
        choose(1);
        waitMenu(1);
        choose(6);
        SelectScene sound = waitMenu(5);
        assertEquals(1, sound.menu.cursor);
        assertEquals("72 is the medium volume", 1, sound.menu.optionIndex[1]);
        key(Canvas.UP);
        assertEquals(33, GameData.SND_vol);
        assertEquals(3, game.soundManager.currentTrack);
        assertEquals(javax.microedition.media.Player.STARTED, game.soundManager.players[3].getState());

        key(Canvas.RIGHT);
        key(Canvas.UP);
        key(Canvas.UP);
        assertEquals(2, GameData.language);
        assertEquals("新游戏", game.strings[2]);

        GameData.SND_vol = 90;
        GameData.language = 0;
        GameData.loadSettings();
        assertEquals(33, GameData.SND_vol);
        assertEquals(2, GameData.language);

        // The option rows are rebuilt from the settings whenever the main menu is entered anew.
        choose(24);
        waitMenu(1);
        choose(8);
        waitMenu(0);
        choose(27);
        waitMenu(8);
        choose(28);
        waitMenu(0);
        choose(1);
        waitMenu(1);
        choose(6);
        sound = waitMenu(5);
        assertEquals(2, sound.menu.optionIndex[1]);
        assertEquals("the language row shows the saved language", 2, sound.menu.optionIndex[3]);
    }
}
