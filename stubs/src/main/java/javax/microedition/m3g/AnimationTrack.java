// Stand-in for the JSR-184 (javax.microedition.m3g) engine: a track and its controller.
package javax.microedition.m3g;

import java.util.Vector;

public class AnimationTrack extends Object3D
{
    private final KeyframeSequence sequence;
    private final int property;
    private AnimationController controller;

    /**
     * Nothing is checked here; JSR-184 throws on a null sequence or an invalid property.
     */
    public AnimationTrack(KeyframeSequence sequence, int property)
    {
        this.sequence = sequence;
        this.property = property;
    }

    public AnimationController getController()
    {
        return controller;
    }

    public void setController(AnimationController controller)
    {
        this.controller = controller;
    }

    Vector references()
    {
        Vector references = super.references();
        references.addElement(sequence);
        references.addElement(controller);
        return references;
    }
}
