import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

// Help, Training text, About, Credits and Version open scrolling popups; Back closes them.
public class InfoPopupsTest extends Player
{
    @Test
    public void popupsShowTheirTextAndScroll() throws Exception
    {
        toMainMenu();
        choose(2);
        waitMenu(7);
        choose(31);
        SelectScene help = waitMenu(9);
        assertTrue(help.popupVisible);
        assertSame(game.helpText, help.popupInfo);
        assertTrue("the help text overflows the popup", game.helpText.lines.length * 15 > help.popupHeight);

        // The first line is drawn in white on the popup's black at its top.
        waitFor("the first line", () -> whitePixels(help.popupLeft + 2, help.popupTop + 2, help.popupPad - 4, 15) > 0);
        assertEquals(0, whitePixels(help.popupLeft + 2, help.popupTop + help.popupHeight - 2, help.popupPad - 4, 2));

        press(Canvas.RIGHT);
        waitFor("scrolling down", () -> help.scrollPos > 1);
        release(Canvas.RIGHT);
        float scrolled = help.scrollPos;
        // A tap on the up arrow, right of the popup at its top (the picture is rotated).
        send(() -> host().pointerPressed(help.popupTop + 3, 320 - (help.popupLeft + help.popupPad + 6)));
        waitFor("scrolling up", () -> help.scrollPos < scrolled);
        send(() -> host().pointerReleased(0, 0));

        int[] commands = {36, 33, 3, 37};
        WordWrap[] texts = {game.trainingText, game.aboutText, game.creditsText, game.versionText};
        int[] menus = {9, 10, 6, 6};
        for (int i = 0; i < commands.length; i++)
        {
            key(Canvas.FIRE);
            waitMenu(7);
            choose(commands[i]);
            SelectScene popup = waitMenu(menus[i]);
            assertSame(texts[i], popup.popupInfo);
            assertEquals(0, popup.scrollPos, 0);
        }
        assertTrue(game.versionText.lines[0].startsWith("v1.0.17"));
        key(Canvas.FIRE);
        SelectScene more = waitMenu(7);
        assertFalse(more.popupVisible);
    }

    static int whitePixels(int x, int y, int w, int h)
    {
        int[] rgb = new int[w * h];
        game.backBuffer.getRGB(rgb, 0, w, x, y, w, h);
        int white = 0;
        for (int i = 0; i < rgb.length; i++)
            if ((rgb[i] & 0xffffff) == 0xffffff)
                white++;
        return white;
    }
}
