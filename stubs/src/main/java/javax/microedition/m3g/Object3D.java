// Stand-in for the JSR-184 (javax.microedition.m3g) engine, which no registry serves.
// A plain scene graph: objects keep their user data and references, nothing is drawn.
package javax.microedition.m3g;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

public abstract class Object3D implements Serializable
{
    private int userID;
    private Object userObject;
    private final Vector animationTracks = new Vector();

    public int getUserID()
    {
        return userID;
    }

    public void setUserID(int userID)
    {
        this.userID = userID;
    }

    public Object getUserObject()
    {
        return userObject;
    }

    public void setUserObject(Object userObject)
    {
        this.userObject = userObject;
    }

    public void addAnimationTrack(AnimationTrack animationTrack)
    {
        animationTracks.addElement(animationTrack);
    }

    public AnimationTrack getAnimationTrack(int index)
    {
        return (AnimationTrack) animationTracks.elementAt(index);
    }

    public int getAnimationTrackCount()
    {
        return animationTracks.size();
    }

    // No keyframes are applied: the stand-in has no geometry to move.
    public int animate(int time)
    {
        return Integer.MAX_VALUE;
    }

    // This object, or the first object with that ID reachable through its references.
    public Object3D find(int userID)
    {
        if (this.userID == userID)
            return this;
        Vector references = references();
        for (int i = 0; i < references.size(); i++)
        {
            Object3D reference = (Object3D) references.elementAt(i);
            Object3D found = reference == null ? null : reference.find(userID);
            if (found != null)
                return found;
        }
        return null;
    }

    // An independent copy of this object and all it references.
    public Object3D duplicate()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(this);
            out.close();
            return (Object3D) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e.toString());
        }
    }

    Vector references()
    {
        return (Vector) animationTracks.clone();
    }
}
