/*
 * Checks WordWrap's line breaking against the game's own text measure. It checks drawLines' line
 * range and character budget by counting white pixels in an off-screen image.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

// Wrapping the popup, panel and credits texts, and drawing a range of their lines.
public class WordWrapTest extends Player
{
    @BeforeClass
    public static void startGame() throws Exception
    {
        // One MIDlet for the whole class, since measureString needs the running game.
        start();
    }

    @Test
    public void linesBreakAtTheWidthAndAtHashes()
    {
        WordWrap wrap = new WordWrap("one two#three##four", 1000);
        assertArrayEquals(new String[] {"one two", "three", "", "four"}, wrap.lines);
        // 7 + 5 + 0 + 4 characters; the hashes themselves are not counted.
        assertEquals(16, wrap.totalChars);

        // One pixel wider than "aaaa bbbb", so two words fit on a line and the third starts a new
        // one.
        int width = game.measureString("aaaa bbbb", 66) + 1;
        wrap = new WordWrap("aaaa bbbb cccc dddd", width);
        assertArrayEquals(new String[] {"aaaa bbbb", "cccc dddd"}, wrap.lines);
        for (int i = 0; i < wrap.lines.length; i++)
            assertTrue(game.measureString(wrap.lines[i], 66) < width);

        wrap = new WordWrap("abcdefghijklmnop", game.measureString("abcdef", 66) + 1);
        assertEquals("a word wider than the width is cut", "abcdef", wrap.lines[0]);
        // Cut pieces lose no letters: the three lines together give the word back.
        assertEquals("abcdefghijklmnop", wrap.lines[0] + wrap.lines[1] + wrap.lines[2]);
        assertArrayEquals(new String[0], new WordWrap(null, 100).lines);
    }

    @Test
    public void drawnLinesStepFifteenPixelsAndStopAtTheBudget()
    {
        WordWrap wrap = new WordWrap("MMMM#MMMM#MMMM#MMMM", 1000);
        int[] rows = rowsDrawn(wrap, 1, 2, wrap.totalChars);
        assertEquals("line 0 is skipped", 0, rows[0]);
        assertTrue(rows[1] > 0);
        assertTrue(rows[2] > 0);
        assertEquals("line 3 is past the range", 0, rows[3]);

        rows = rowsDrawn(wrap, 0, 3, 6);
        assertTrue(rows[0] > rows[1]);
        assertTrue("two characters of line 1", rows[1] > 0);
        assertEquals("nothing after the budget", 0, rows[2]);
        assertArrayEquals("the budget spent before the range", new int[4], rowsDrawn(wrap, 2, 3, 6));
    }

    // White pixels in each 15-pixel line band after drawing lines first to last.
    static int[] rowsDrawn(WordWrap wrap, int first, int last, int budget)
    {
        // A black 200 by 60 image makes four 15-pixel bands.
        Image image = Image.createImage(200, 60);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 200, 60);
        wrap.drawLines(g, 4, 0, Graphics.LEFT | Graphics.TOP, first, last, budget, 0xffffff);
        int[] rgb = new int[200 * 60];
        image.getRGB(rgb, 0, 200, 0, 0, 200, 60);
        int[] rows = new int[4];
        for (int i = 0; i < rgb.length; i++)
            if ((rgb[i] & 0xffffff) == 0xffffff)
                rows[Math.min(3, (i / 200 + 3) / 15)]++;
        return rows;
    }
}
