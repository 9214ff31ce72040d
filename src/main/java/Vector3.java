/*
 * A mutable three-float vector whose operations change it in place, mostly on the x-y plane;
 * angleTo mixes float math with 16.16 fixed-point math through FixedMath. The static helpers
 * persist one byte array per MIDP record store, catching every exception and closing each store
 * they open.
 */
import javax.microedition.rms.RecordStore;

/**
 * Float vector; cross, dot, distance, negate and the methods named XY ignore z. The static
 * helpers keep one byte array per record store, always in record ID 1.
 */
public class Vector3 {
    public float x;
    public float y;
    public float z;

    public Vector3() {
        this.x = 0.0F;
        this.y = 0.0F;
        this.z = 0.0F;
    }

    public Vector3(Vector3 other) {
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
    }

    public void copyFrom(Vector3 other) {
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public boolean equalsXY(Vector3 other) {
        return this.x == other.x && this.y == other.y;
    }

    /**
     * Divides by the full 3D length, so (3, 4, 0) becomes (0.6, 0.8, 0).
     */
    public final void normalize() {
        float length = (float)Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);
        this.x /= length;
        this.y /= length;
        this.z /= length;
    }

    public final void add(Vector3 other) {
        this.x += other.x;
        this.y += other.y;
        this.z += other.z;
    }

    public final void subtract(Vector3 other) {
        this.x -= other.x;
        this.y -= other.y;
        this.z -= other.z;
    }

    public final void scale(float factor) {
        this.x *= factor;
        this.y *= factor;
        this.z *= factor;
    }

    public final float dot(Vector3 other) {
        return this.x * other.x + this.y * other.y;
    }

    /**
     * The z part of the planar cross product, positive when other lies counterclockwise of this:
     * (1, 0) with (0, 1) gives 1.
     */
    public float cross(Vector3 other) {
        return this.x * other.y - this.y * other.x;
    }

    /**
     * For example, (0, 0) to (3, 4) gives 5.
     */
    public final float distance(Vector3 other) {
        return (float)Math.sqrt((other.x - this.x) * (other.x - this.x) + (other.y - this.y) * (other.y - this.y));
    }

    public final void negate() {
        this.x = -this.x;
        this.y = -this.y;
    }

    /**
     * A quarter turn counterclockwise: (1, 0) becomes (0, 1), and z is untouched.
     */
    public final void rotate90() {
        float oldX = this.x;
        this.x = -this.y;
        this.y = oldX;
    }

    /**
     * Angle in radians of the step from this to other. Exact axis directions are returned
     * directly, so straight down gives 4.712389 without any fixed-point work.
     */
    public final float angleTo(Vector3 other) {
        float dx = other.x - this.x;
        float dy = other.y - this.y;
        float angle = 0.0F;
        if(dx == 0.0F) {
            if(dy == 0.0F) {
                angle = 0.0F;
            } else if(dy > 0.0F) {
                angle = 1.5707964F;
            } else {
                angle = 4.712389F;
            }
        } else if(dy == 0.0F) {
            if(dx > 0.0F) {
                angle = 0.0F;
            } else {
                angle = 3.1415927F;
            }
        } else {
            float slope = dy / dx;
            // The slope times 65536, truncated: a slope of 0.5 gives 32768.
            int fixedSlope = (int)((dy / dx) * 65536.0F);
            float baseAngle;
            // 16.16 fixed point; slopes outside [-1, 1] go through the reciprocal
            if(slope > 1.0F) {
                // Steep slopes pass 1/slope to inverseSqrt, formed in 16.16 as divideFixed(1 <<
                // 16, fixedSlope), and offset the result by a constant term.
                baseAngle = (FixedMath.divideFixed(205887, 2 << 16) - FixedMath.inverseSqrt(FixedMath
                        .divideFixed(1 << 16, fixedSlope))) / 65536.0F;
            } else if(slope < -1.0F) {
                baseAngle = (-FixedMath.divideFixed(205887, 2 << 16) - FixedMath.inverseSqrt(FixedMath
                        .divideFixed(1 << 16, fixedSlope))) / 65536.0F;
            } else {
                baseAngle = FixedMath.inverseSqrt(fixedSlope) / 65536.0F;
            }

            // Steps to the left add 3.1415927 to the base angle, and steps right and down add
            // 6.2831855.
            if(dx < 0.0D) {
                angle = 3.1415927F + baseAngle;
            } else if(dy < 0.0D) {
                angle = 6.2831855F + baseAngle;
            } else {
                angle = baseAngle;
            }
        }

        return angle;
    }

    /**
     * Only record 1 is used. If it cannot be read, an empty record is added first, which in a new
     * store gets ID 1, so setRecord has a target. Returns true only when setRecord succeeds; a
     * null array fails there and yields false.
     */
    public static boolean writeRecord(String name, byte[] data) {
        RecordStore store = null;
        boolean saved = false;

        try {
            store = RecordStore.openRecordStore(name, true);

            try {
                store.getRecord(1);
            } catch (Exception e) {
                try {
                    store.addRecord((byte[])null, 0, 0);
                } catch (Exception e1) {
                }
            }

            try {
                store.setRecord(1, data, 0, data.length);
                saved = true;
            } catch (Exception e) {
            }
        } catch (Exception e) {
        } finally {
            if(store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                }
            }

        }

        return saved;
    }

    /**
     * Returns null when the store does not exist, since it is not created here, or when record 1
     * cannot be read.
     */
    public static final byte[] readRecord(String name) {
        byte[] data = null;
        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore(name, false);
            data = store.getRecord(1);
        } catch (Exception e) {
        } finally {
            if(store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                }
            }

        }

        return data;
    }

    /**
     * Opens without creating, to test whether the store exists, then closes again, because MIDP
     * keeps a store open until each open is matched by a close.
     */
    public static final boolean recordStoreExists(String name) {
        RecordStore store;

        try {
            store = RecordStore.openRecordStore(name, false);
        } catch (Exception e) {
            return false;
        }

        try {
            store.closeRecordStore();
        } catch (Exception e) {
        }

        return true;
    }

    static {
        new Vector3();
        new Vector3();
    }
}
