/*
 * Unit checks of GameUtils and Vector3 on simple shapes. They cover polygon containment by
 * counting edge crossings, segment intersection, clamped nearest points, angle differences and
 * wrapping, direction angles checked against Math.atan2, and string hashing, splitting, integer
 * lists and colour blending.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// The geometry and parsing the fight's walls, camera and scene data rest on.
public class GameUtilsTest
{
    /**
     * Builds a point in the z = 0 plane, since the checks here are two-dimensional.
     */
    static Vector3 v(float x, float y)
    {
        Vector3 v = new Vector3();
        v.set(x, y, 0);
        return v;
    }

    @Test
    public void pointInPolygonCountsEdgeCrossings()
    {
        Vector3[] square = {v(0, 0), v(4, 0), v(4, 4), v(0, 4)};
        assertTrue(GameUtils.isPointInPolygon(square, v(2, 2)));
        assertFalse(GameUtils.isPointInPolygon(square, v(5, 2)));
        assertFalse(GameUtils.isPointInPolygon(square, v(2, -1)));
        // The vertex at (3, 2) cuts a notch from the top. (3, 4) lies in the notch, while (1, 1)
        // is inside.
        Vector3[] concave = {v(0, 0), v(6, 0), v(6, 6), v(3, 2), v(0, 6)};
        assertFalse("the notch is outside", GameUtils.isPointInPolygon(concave, v(3, 4)));
        assertTrue(GameUtils.isPointInPolygon(concave, v(1, 1)));
        // An empty polygon has no edges to cross, so nothing is inside.
        assertFalse(GameUtils.isPointInPolygon(new Vector3[0], v(0, 0)));
    }

    @Test
    public void crossingSegmentsMeetAtTheirIntersection()
    {
        Vector3 at = new Vector3();
        assertTrue(GameUtils.intersectSegments(v(0, 0), v(4, 0), v(2, -1), v(2, 3), at));
        assertEquals(2, at.x, 1e-6);
        assertEquals(0, at.y, 1e-6);
        // Each segment is bounded at both ends: a segment that stops short, one that starts past
        // the other, or one lying on the same line but apart gives no intersection.
        assertFalse("too short to reach", GameUtils.intersectSegments(v(0, 0), v(1, 0), v(2, -1), v(2, 3), at));
        assertFalse("passes beyond the end", GameUtils.intersectSegments(v(0, 0), v(4, 0), v(2, 1), v(2, 3), at));
        assertFalse("in line but apart", GameUtils.intersectSegments(v(0, 0), v(1, 0), v(2, 0), v(3, 0), at));
    }

    @Test
    public void closestPointClampsToTheSegment()
    {
        Vector3 at = new Vector3();
        // (1, 3) projects to x = 1 on the segment. Points past either end clamp to that end: x 4
        // for (9, 3) and x 0 for (-2, 1).
        GameUtils.closestPointOnSegment(v(0, 0), v(4, 0), v(1, 3), at);
        assertEquals(1, at.x, 1e-6);
        assertEquals(0, at.y, 1e-6);
        GameUtils.closestPointOnSegment(v(0, 0), v(4, 0), v(9, 3), at);
        assertEquals(4, at.x, 1e-6);
        GameUtils.closestPointOnSegment(v(0, 0), v(4, 0), v(-2, 1), at);
        assertEquals(0, at.x, 1e-6);
    }

    @Test
    public void anglesTakeTheShortWayRound()
    {
        // The raw difference 6.0 - 0.5 = 5.5 is over pi, so subtracting 2pi gives the shorter
        // -0.783. Swapping the angles flips the sign.
        assertEquals(-0.783f, GameUtils.angleDelta(0.5f, 6.0f), 1e-3);
        assertEquals(0.783f, GameUtils.angleDelta(6.0f, 0.5f), 1e-3);
        assertEquals(1.0f, GameUtils.angleDelta(1.0f, 2.0f), 1e-6);
        // wrapAngle maps an angle into [0, 2pi): 1 + 2pi returns 1, and -1 becomes 2pi - 1.
        assertEquals(1.0f, GameUtils.wrapAngle(1.0f + 6.2831855f), 1e-5);
        assertEquals(6.2831855f - 1, GameUtils.wrapAngle(-1.0f), 1e-5);
    }

    @Test
    public void angleToFollowsTheQuadrants()
    {
        Vector3 origin = v(0, 0);
        // The cases cover the positive axes and every quadrant, with steep and shallow slopes, so
        // each branch of angleTo is reached.
        float[][] cases = {{1, 0}, {1, 1}, {0.5f, 2}, {0, 1}, {-1, 1}, {-1, -0.25f}, {0, -1}, {2, -1}, {1, -3}};
        for (int i = 0; i < cases.length; i++)
        {
            double expected = Math.atan2(cases[i][1], cases[i][0]);
            // atan2 gives (-pi, pi], so negative results are moved into [0, 2pi) to match
            // angleTo's range.
            if (expected < 0)
                expected += 2 * Math.PI;
            assertEquals("to " + cases[i][0] + "," + cases[i][1], expected, origin.angleTo(v(cases[i][0], cases[i][1])), 0.01);
        }
    }

    @Test
    public void hashesAndListsMatchTheSceneData()
    {
        // The expected hash is a fixed value the scene data's lookups must match.
        assertEquals(406049915, GameUtils.hashString("qm1Transform"));
        assertEquals(0, GameUtils.hashString(""));
        // splitString keeps empty fields, including a trailing one after the last comma.
        assertArrayEquals(new String[] {"a", "", "b", ""}, GameUtils.splitString("a,,b,", ','));
        assertArrayEquals(new int[] {3, -1, 18}, GameUtils.parseIntArray("3,-1,18", ','));
        // Half of 0xff blends to 0x7f. A factor above 1 is clamped to the target colour.
        assertEquals(0x7f0000, GameUtils.blendColor(0, 0xff0000, 0.5f));
        assertEquals(0xff0000, GameUtils.blendColor(0, 0xff0000, 3));
    }
}
