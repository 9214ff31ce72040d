/*
 * Splits text into lines narrower than a pixel limit, measured with measureString(…, 66), and
 * draws a chosen range of them under a character budget that can cut the output short. The
 * constructor consumes nextToken pieces and starts a new line when the running width reaches the
 * limit or a '#' appears.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class WordWrap
{
    public String[] lines;
    public int totalChars = 0;

    public WordWrap(String s, int i)
    {
        if(s == null)
        {
            s = "";
        }
        Vector vector = new Vector();
        int j = 0;
        String s1 = "";
        String s2 = s;
        for(String s3 = nextToken(s2); s3 != null; s3 = nextToken(s2))
        {
            int k = FightClub3DMIDlet.instance.measureString(s3, 66);
            if(k >= i)
            {
                // A token at least as wide as the limit is cut to its longest prefix that fits, or
                // else to one character. The rest stays in s2 and returns as the next token.
                for(int j1 = s3.length(); j1 > 0; j1--)
                {
                    s3 = s3.substring(0, j1);
                    k = FightClub3DMIDlet.instance.measureString(s3, 66);
                    if(k < i)
                    {
                        break;
                    }
                }

            }
            s2 = s2.substring(s3.length(), s2.length());
            j += k;
            // The token that overflows opens the next line, carrying its width; a '#' ends the
            // line and is dropped. Only lines ended this way are trimmed.
            if(j >= i || s3.equals("#"))
            {
                String s4 = s1.trim();
                vector.addElement(s4);
                totalChars += s4.length();
                s1 = "";
                j = 0;
                if(s3.equals("#"))
                {
                    continue;
                }
                s1 = s1 + s3;
                j += k;
            } else
            {
                s1 = s1 + s3;
            }
        }

        if(!s1.equals(""))
        {
            vector.addElement(s1);
            totalChars += s1.length();
        }
        lines = new String[vector.size()];
        for(int l = 0; l < lines.length; l++)
        {
            lines[l] = (String)vector.elementAt(l);
        }
    }

    public void drawLines(Graphics graphics, int x, int y, int colIndex, int i, int j, int k, int imgIndex)
    {
        int ypos = y;
        int l = 0;
        for(int i1 = 0; i1 < lines.length; i1++)
        {
            // Lines before i still advance ypos, so line n always lands at y + 15n.
            if(i1 >= i && i1 <= j)
            {
                // k counts characters from the start of the whole text. For lines "Hello" and
                // "World" with k 7, the first line draws in full and the second as "Wo", then
                // drawing stops.
                if(l + lines[i1].length() >= k)
                {
                    String s = lines[i1].substring(0, Math.max(0, k - l));
                    FightClub3DMIDlet.instance.drawText(graphics, s, x, ypos, 66, colIndex, false, imgIndex);
                    return;
                }
                FightClub3DMIDlet.instance.drawText(graphics, lines[i1], x, ypos, 66, colIndex, false, imgIndex);
            }
            l += lines[i1].length();
            ypos += 15;
        }

    }

    private String nextToken(String s)
    {
        if(s.equals(""))
        {
            return null;
        }
        if(s.charAt(0) == ' ' || s.charAt(0) == '#')
        {
            // A space or '#' is a token on its own; otherwise the token runs up to the next one,
            // so "ab cd" gives "ab", " ", "cd".
            return "" + s.charAt(0);
        }
        String s1 = "";
        for(int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if(c == ' ' || c == '#')
            {
                break;
            }
            s1 = s1 + c;
        }

        return s1;
    }
}
