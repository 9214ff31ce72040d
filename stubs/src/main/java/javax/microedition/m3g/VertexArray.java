// Stand-in for the JSR-184 (javax.microedition.m3g) engine: per-vertex byte components, stored.
package javax.microedition.m3g;

public class VertexArray extends Object3D
{
    private final int numComponents;
    private final byte[] values;

    /**
     * The componentSize is ignored and no range is checked, unlike M3G.
     */
    public VertexArray(int numVertices, int numComponents, int componentSize)
    {
        this.numComponents = numComponents;
        this.values = new byte[numVertices * numComponents];
    }

    public void set(int firstVertex, int numVertices, byte[] values)
    {
        System.arraycopy(values, 0, this.values, firstVertex * numComponents, numVertices * numComponents);
    }
}
