/*
 * Forwards every key and pointer event from the canvas to the component list in
 * GameMidlet.instance.tasks. Each handler reads the list size, calls the matching hook on each
 * component whose active flag is set, then passes that count to GameMidlet.instance.updateTasks
 * and calls wake. The handlers are synchronized on the canvas, so no two dispatches interleave.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class InputCanvas extends GameCanvas
{
    public InputCanvas()
    {
        // Passing false keeps the keyPressed and keyReleased calls coming, instead of suppressing
        // them in favour of getKeyStates.
        super(false);
    }

    /**
     * Widens GameCanvas's protected getGraphics to public.
     */
    public Graphics getGraphics()
    {
        return super.getGraphics();
    }

    public synchronized void keyPressed(int keyCode)
    {
        // The size is read once, so components appended during dispatch wait for the next event.
        int count = GameMidlet.instance.tasks.size();
        for(int i = 0; i < count; i++)
        {
            Component comp = (Component)GameMidlet.instance.tasks.elementAt(i);
            if(comp.active)
            {
                // Components receive game-action codes such as Canvas.LEFT rather than raw key
                // codes, matching GameData's key defaults.
                comp.onKeyDown(getGameAction(keyCode));
            }
        }
        GameMidlet.instance.updateTasks(count);
        GameMidlet.instance.wake();
    }

    public synchronized void keyReleased(int keyCode)
    {
        int count = GameMidlet.instance.tasks.size();
        for(int i = 0; i < count; i++)
        {
            Component comp = (Component)GameMidlet.instance.tasks.elementAt(i);
            if(comp.active)
            {
                comp.onKeyUp(getGameAction(keyCode));
            }
        }
        GameMidlet.instance.updateTasks(count);
        GameMidlet.instance.wake();
    }

    public synchronized void pointerPressed(int x, int y)
    {
        // The pointer handlers follow the same pattern, passing raw screen coordinates.
        Vector tasks = GameMidlet.instance.tasks;
        int count = tasks.size();
        for(int i = 0; i < count; i++)
        {
            Component comp = (Component)tasks.elementAt(i);
            if(comp.active)
            {
                comp.onPointerPressed(x, y);
            }
        }
        GameMidlet.instance.updateTasks(count);
        GameMidlet.instance.wake();
    }

    public synchronized void pointerDragged(int x, int y)
    {
        Vector tasks = GameMidlet.instance.tasks;
        int count = tasks.size();
        for(int i = 0; i < count; i++)
        {
            Component comp = (Component)tasks.elementAt(i);
            if(comp.active)
            {
                comp.onPointerDragged(x, y);
            }
        }
        GameMidlet.instance.updateTasks(count);
        GameMidlet.instance.wake();
    }

    public synchronized void pointerReleased(int x, int y)
    {
        Vector tasks = GameMidlet.instance.tasks;
        int count = tasks.size();
        for(int i = 0; i < count; i++)
        {
            Component comp = (Component)tasks.elementAt(i);
            if(comp.active)
            {
                comp.onPointerReleased(x, y);
            }
        }
        GameMidlet.instance.updateTasks(count);
        GameMidlet.instance.wake();
    }
}
