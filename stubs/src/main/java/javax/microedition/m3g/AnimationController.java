// Stand-in for the JSR-184 (javax.microedition.m3g) engine: an animation's timing, for real.
package javax.microedition.m3g;

public class AnimationController extends Object3D
{
    private int activeIntervalStart, activeIntervalEnd;
    private float speed = 1;
    private float referenceSequenceTime;
    private int referenceWorldTime;

    public void setActiveInterval(int start, int end)
    {
        activeIntervalStart = start;
        activeIntervalEnd = end;
    }

    public void setPosition(float sequenceTime, int worldTime)
    {
        referenceSequenceTime = sequenceTime;
        referenceWorldTime = worldTime;
    }

    public float getPosition(int worldTime)
    {
        return referenceSequenceTime + speed * (worldTime - referenceWorldTime);
    }

    // The position at worldTime is kept; from there the sequence runs at the new speed.
    public void setSpeed(float speed, int worldTime)
    {
        referenceSequenceTime = getPosition(worldTime);
        referenceWorldTime = worldTime;
        this.speed = speed;
    }
}
