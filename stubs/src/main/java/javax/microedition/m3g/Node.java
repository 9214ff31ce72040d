// Stand-in for the JSR-184 (javax.microedition.m3g) engine: a node with one parent at most.
package javax.microedition.m3g;

public abstract class Node extends Transformable
{
    transient Node parent;
    private boolean renderingEnabled = true;

    public void setRenderingEnable(boolean enable)
    {
        renderingEnabled = enable;
    }

    // Composes the translations and orientations from this node up to the ancestor target.
    public boolean getTransformTo(Node target, Transform transform)
    {
        int depth = 0;
        for (Node n = this; n != target; n = n.parent, depth++)
            if (n == null)
                return false;
        Node[] chain = new Node[depth];
        Node n = this;
        for (int i = depth - 1; i >= 0; i--, n = n.parent)
            chain[i] = n;
        transform.setIdentity();
        for (int i = 0; i < depth; i++)
            chain[i].postMultiplyLocal(transform);
        return true;
    }
}
