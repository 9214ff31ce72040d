// Stand-in for the JSR-184 (javax.microedition.m3g) engine: the scene root with its camera.
package javax.microedition.m3g;

import java.util.Vector;

public class World extends Group
{
    private Camera activeCamera;
    private Background background;

    public void setActiveCamera(Camera camera)
    {
        // A null camera is kept here, while M3G throws NullPointerException.
        activeCamera = camera;
    }

    public void setBackground(Background background)
    {
        this.background = background;
    }

    public Background getBackground()
    {
        return background;
    }

    Vector references()
    {
        Vector references = super.references();
        references.addElement(activeCamera);
        references.addElement(background);
        return references;
    }
}
