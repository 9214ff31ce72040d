// Stand-in for the JSR-184 (javax.microedition.m3g) engine: the background colour, kept.
package javax.microedition.m3g;

public class Background extends Object3D
{
    private int color;

    public void setColor(int ARGB)
    {
        color = ARGB;
    }
}
