/*
 * Base for screen components. The hooks are empty defaults for subclasses to override, and the
 * focusable, visible and active flags can be queued through the pending fields and committed
 * together by applyPending.
 */
import javax.microedition.lcdui.Graphics;

public class Component
{
    public int layer;
    public boolean focusable;
    public boolean visible;
    public boolean active;
    public int pendingFocus;
    public int pendingVisible;
    public int pendingActive;

    public Component(int inlayer)
    {
        this.focusable = true;
        this.visible = true;
        this.active = true;
        this.layer = inlayer;
    }

    public void onShow()
    {
    }

    public void onHide()
    {
    }

    public int update(int nTime)
    {
        // The default is Integer.MAX_VALUE; SplashScreen's override returns 100.
        return 2147483647;
    }

    public void paint(Graphics graphics)
    {
    }

    public void onKeyDown(int key)
    {
    }

    public void onKeyUp(int key)
    {
    }

    public void onPointerPressed(int x, int y)
    {
    }

    public void onPointerDragged(int x, int y)
    {
    }

    public void onPointerReleased(int x, int y)
    {
    }

    /**
     * Codes are 0 to keep a flag, 1 to clear it and 2 to set it, and all three are reset to 0
     * afterwards. Example: pendingVisible = 1 alone hides the component and returns true.
     */
    public final boolean applyPending()
    {
        boolean flag = 0 != (this.pendingFocus + this.pendingVisible + this.pendingActive);
        if (flag)
        {
            focusable = 1 == pendingFocus ? false : (2 == pendingFocus ? true : focusable);
            visible   = 1 == pendingVisible ? false : (2 == pendingVisible ? true : visible);
            active    = 1 == pendingActive ? false : (2 == pendingActive ? true : active);
            pendingFocus = 0;
            pendingVisible = 0;
            pendingActive  = 0;
        }
        return flag;
    }
}
