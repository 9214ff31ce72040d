// Stand-in for the JSR-184 (javax.microedition.m3g) engine: the result of a pick.
package javax.microedition.m3g;

public class RayIntersection
{
    Node intersected;
    float distance;

    public Node getIntersected()
    {
        return intersected;
    }

    public float getDistance()
    {
        return distance;
    }
}
