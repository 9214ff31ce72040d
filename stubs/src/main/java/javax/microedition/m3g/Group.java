// Stand-in for the JSR-184 (javax.microedition.m3g) engine: a group of child nodes.
package javax.microedition.m3g;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Vector;

public class Group extends Node
{
    private final Vector children = new Vector();

    public void addChild(Node child)
    {
        // Unlike M3G, this does not reject a World or an ancestor of this group as the child.
        if (child == this || child.parent != null)
            throw new IllegalArgumentException("child is this group or has a parent");
        children.addElement(child);
        child.parent = this;
    }

    public void removeChild(Node child)
    {
        if (child != null && children.removeElement(child))
            child.parent = null;
    }

    public Node getChild(int index)
    {
        return (Node) children.elementAt(index);
    }

    public int getChildCount()
    {
        return children.size();
    }

    // There is no geometry to hit.
    public boolean pick(int scope, float ox, float oy, float oz, float dx, float dy, float dz, RayIntersection ri)
    {
        // A null ri throws here, while M3G accepts null.
        ri.intersected = null;
        ri.distance = 0;
        return false;
    }

    Vector references()
    {
        Vector references = super.references();
        for (int i = 0; i < children.size(); i++)
            references.addElement(children.elementAt(i));
        return references;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        for (int i = 0; i < children.size(); i++)
            ((Node) children.elementAt(i)).parent = this;
    }
}
