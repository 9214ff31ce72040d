// Stand-in for the JSR-184 (javax.microedition.m3g) engine: the renderer, which draws nothing.
package javax.microedition.m3g;

public class Graphics3D
{
    private static final Graphics3D instance = new Graphics3D();

    public static Graphics3D getInstance()
    {
        return instance;
    }

    public void bindTarget(Object target)
    {
    }

    public void setViewport(int x, int y, int width, int height)
    {
    }

    public void render(World world)
    {
    }

    public void releaseTarget()
    {
    }
}
