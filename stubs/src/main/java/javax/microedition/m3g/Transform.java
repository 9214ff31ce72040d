// Stand-in for the JSR-184 (javax.microedition.m3g) engine: a 4x4 matrix, for real.
package javax.microedition.m3g;

public class Transform
{
    // Row-major: element (row, column) is at row * 4 + column.
    private final float[] m = new float[16];

    public Transform()
    {
        setIdentity();
    }

    public void setIdentity()
    {
        for (int i = 0; i < 16; i++)
            m[i] = i % 5 == 0 ? 1 : 0;
    }

    public void postTranslate(float tx, float ty, float tz)
    {
        postMultiply(new float[] {1, 0, 0, tx, 0, 1, 0, ty, 0, 0, 1, tz, 0, 0, 0, 1});
    }

    // The angle is in degrees about the axis; a zero axis turns nothing.
    public void postRotate(float angle, float ax, float ay, float az)
    {
        float length = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        if (length == 0)
            return;
        float x = ax / length, y = ay / length, z = az / length;
        float c = (float) Math.cos(Math.toRadians(angle)), s = (float) Math.sin(Math.toRadians(angle)), t = 1 - c;
        postMultiply(new float[] {
                t * x * x + c, t * x * y - s * z, t * x * z + s * y, 0,
                t * x * y + s * z, t * y * y + c, t * y * z - s * x, 0,
                t * x * z - s * y, t * y * z + s * x, t * z * z + c, 0,
                0, 0, 0, 1});
    }

    // Multiplies each 4-vector of the array by this matrix, in place.
    public void transform(float[] vectors)
    {
        float[] v = new float[4];
        for (int i = 0; i + 3 < vectors.length; i += 4)
        {
            for (int row = 0; row < 4; row++)
                v[row] = m[row * 4] * vectors[i] + m[row * 4 + 1] * vectors[i + 1] + m[row * 4 + 2] * vectors[i + 2] + m[row * 4 + 3] * vectors[i + 3];
            System.arraycopy(v, 0, vectors, i, 4);
        }
    }

    private void postMultiply(float[] other)
    {
        float[] product = new float[16];
        for (int row = 0; row < 4; row++)
            for (int column = 0; column < 4; column++)
                for (int k = 0; k < 4; k++)
                    product[row * 4 + column] += m[row * 4 + k] * other[k * 4 + column];
        System.arraycopy(product, 0, m, 0, 16);
    }
}
