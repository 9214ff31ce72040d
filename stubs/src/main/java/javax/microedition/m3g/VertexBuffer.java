// Stand-in for the JSR-184 (javax.microedition.m3g) engine: a vertex buffer's colours.
package javax.microedition.m3g;

import java.util.Vector;

public class VertexBuffer extends Object3D
{
    private VertexArray colors;

    public VertexArray getColors()
    {
        return colors;
    }

    public void setColors(VertexArray colors)
    {
        this.colors = colors;
    }

    Vector references()
    {
        Vector references = super.references();
        references.addElement(colors);
        return references;
    }
}
