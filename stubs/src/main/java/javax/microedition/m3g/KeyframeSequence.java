// Stand-in for the JSR-184 (javax.microedition.m3g) engine: keyframes are not kept or applied.
package javax.microedition.m3g;

public class KeyframeSequence extends Object3D
{
    public KeyframeSequence(int numKeyframes, int numComponents, int interpolation)
    {
    }
}
