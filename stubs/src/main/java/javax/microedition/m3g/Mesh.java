// Stand-in for the JSR-184 (javax.microedition.m3g) engine: a mesh's buffers and appearances.
package javax.microedition.m3g;

import java.util.Vector;

public class Mesh extends Node
{
    private final VertexBuffer vertices;
    private final IndexBuffer[] submeshes;
    private final Appearance[] appearances;

    /**
     * Nothing is checked here, while M3G rejects empty submeshes or fewer appearances than
     * submeshes.
     */
    public Mesh(VertexBuffer vertices, IndexBuffer[] submeshes, Appearance[] appearances)
    {
        this.vertices = vertices;
        this.submeshes = submeshes;
        this.appearances = appearances;
    }

    public VertexBuffer getVertexBuffer()
    {
        return vertices;
    }

    public int getSubmeshCount()
    {
        return submeshes.length;
    }

    public Appearance getAppearance(int index)
    {
        return appearances[index];
    }

    Vector references()
    {
        Vector references = super.references();
        references.addElement(vertices);
        for (int i = 0; i < appearances.length; i++)
            references.addElement(appearances[i]);
        return references;
    }
}
