// Stand-in for the JSR-184 (javax.microedition.m3g) engine: translation and orientation, kept.
package javax.microedition.m3g;

public abstract class Transformable extends Object3D
{
    private float tx, ty, tz;
    private float angle, ax, ay, az;

    public void setTranslation(float tx, float ty, float tz)
    {
        this.tx = tx;
        this.ty = ty;
        this.tz = tz;
    }

    // The angle is in degrees about the axis.
    public void setOrientation(float angle, float ax, float ay, float az)
    {
        this.angle = angle;
        this.ax = ax;
        this.ay = ay;
        this.az = az;
    }

    public void getOrientation(float[] angleAxis)
    {
        angleAxis[0] = angle;
        angleAxis[1] = ax;
        angleAxis[2] = ay;
        angleAxis[3] = az;
    }

    void postMultiplyLocal(Transform transform)
    {
        transform.postTranslate(tx, ty, tz);
        transform.postRotate(angle, ax, ay, az);
    }
}
