/*
 * Draws one of five full-screen states on a fixed 320 × 240 area and times the states that end on
 * their own. setState picks the state and restarts the clock, paint draws it, and update, given a
 * time in milliseconds, reports completion through FightClub3DMIDlet.instance.onScreenResult(this,
 * -1). State 3 shows an image with a bar whose counters refresh advances, and it never times out
 * here.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class SplashScreen extends Component
{
    public boolean drawn;
    public int state;
    public Font font;
    public int frames;
    public int progress;
    /**
     * Stays -1 until the first non-zero update time, which only seeds it.
     */
    public int lastTime = -1;
    public float elapsed = 0.0F;

    public SplashScreen()
    {
        super(10);
        this.drawn = false;
        this.frames = 0;
        this.progress = 0;
        // Face, style and size 0 are the MIDP system face, plain style and medium size.
        this.font = Font.getFont(0, 0, 0);
    }

    public final void setState(int newState)
    {
        switch(newState)
        {
        case 3:
            // There is no break here, so state 3 falls into default. Only state 3 clears the bar
            // counters, while every state restarts elapsed.
            this.frames = (this.progress = 0);
        default:
            this.elapsed = 0.0F;
            this.state = newState;
        }
    }

    public final void paint(Graphics graphics)
    {
        graphics.setFont(font);
        switch(state)
        {
        case 0:
            graphics.setColor(0);
            GameUtils.fillRect(graphics, 0, 0, 320, 240);
            graphics.setColor(11447982);
            // Anchor 17 is HCENTER | TOP, so x 160 centres each line on the 320-pixel width.
            graphics.drawString(FightClub3DMIDlet.instance.strings[74], 160, 90, 17);
            graphics.drawString(FightClub3DMIDlet.instance.strings[75], 160, 110, 17);
            graphics.drawString(FightClub3DMIDlet.instance.strings[76], 160, 130, 17);
            
            break;

        case 2:
            graphics.setColor(0);
            GameUtils.fillRect(graphics, 0, 0, 320, 240);
            graphics.setColor(11447982);
            graphics.drawString(FightClub3DMIDlet.instance.strings[78], 160, 110, 17);
            
            break;

        case 3:
            graphics.setColor(0);
            GameUtils.fillRect(graphics, 0, 0, 320, 240);
            int barW = GameUtils.getImageWidth(FightClub3DMIDlet.instance.images[127]);
            int barH = GameUtils.getImageHeight(FightClub3DMIDlet.instance.images[127]);
            int barX = 160-(barW>>1);
            // Lifts the image by 7 to make room for the bar below it: a 100 × 20 image sits at
            // (110, 103), and the 7-pixel bar starts at y 124.
            int barY = 120-((barH>>1)+7);
            GameUtils.drawImage(graphics, FightClub3DMIDlet.instance.images[127], barX, barY);
            if (progress > 0)
            {
                graphics.setColor(4854808);
                GameUtils.fillRect(graphics, barX, barY+barH+1, barW, 7);
                GameUtils.fillClippedRect(graphics, 11872330, frames, progress, barX, barY+barH+1, barW, 7, true, false);
            }
            break;

        case 4:
            graphics.setColor(16777215);
            GameUtils.fillRect(graphics, 0, 0, 320, 240);
            GameUtils.drawImage(graphics, FightClub3DMIDlet.instance.images[134], 160-(GameUtils.getImageWidth(FightClub3DMIDlet.instance.images[134])>>1), 120-(GameUtils.getImageHeight(FightClub3DMIDlet.instance.images[134])>>1));
            break;

        case 5:
            graphics.setColor(16777215);
            GameUtils.fillRect(graphics, 0, 0, 320, 240);
            GameUtils.drawImage(graphics, FightClub3DMIDlet.instance.images[135], 160-(GameUtils.getImageWidth(FightClub3DMIDlet.instance.images[135])>>1), 120-(GameUtils.getImageHeight(FightClub3DMIDlet.instance.images[135])>>1));
            break;
        }
        // Set after any paint, including states that have no case.
        this.drawn = true;
    }

    public final void refresh()
    {
        ++frames;
        FightClub3DMIDlet.instance.flush();
    }

    public final int update(int updateState)
    {
        // A time of 0 skips timing entirely.
        if (updateState != 0)
        {
            if (this.lastTime == -1)
            {
                this.lastTime = updateState;
            }
            float elapsedSec = (float)(updateState-this.lastTime)/1000.0F;
            this.lastTime = updateState;
            this.elapsed += elapsedSec;
            switch(state)
            {
            case 0:
            case 2:
            case 5:
                // Once past 2 seconds, onScreenResult is called again on every later update until
                // the state changes.
                if (elapsed >= 2.0F)
                {
                    FightClub3DMIDlet.instance.onScreenResult(this, -1);
                }
                break;

            case 4:
                if (elapsed >= 1.0F)
                {
                    FightClub3DMIDlet.instance.onScreenResult(this, -1);
                }
            }
        }
        // Returns 100 on every call, unlike Component's default.
        return 100;
    }
}
