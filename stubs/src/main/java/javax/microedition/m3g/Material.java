// Stand-in for the JSR-184 (javax.microedition.m3g) engine: a material's emissive colour, kept.
package javax.microedition.m3g;

public class Material extends Object3D
{
    public static final int EMISSIVE = 4096;

    private int emissive;

    public void setColor(int target, int ARGB)
    {
        if ((target & EMISSIVE) != 0)
            emissive = ARGB;
    }
}
