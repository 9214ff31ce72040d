import java.util.Vector;

import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;

///////////////////////////////////////////////////////////////////////////////
// A chain of transforms whose positions outline a polygon
///////////////////////////////////////////////////////////////////////////////

public class BoneChain implements ValueSource
{
	///////////////////////////////////////////////////////////////////////////
	// Members
	///////////////////////////////////////////////////////////////////////////

	// Chain of transforms
	public int markerIndex = -1;
	public Vector transforms = null;

	// Positions of the transforms
	public Vector3[] frames = null;
	public boolean reversed = false;

	public float epsilon = 0.1f;

	// Closest intersection point on an edge
	public final Vector3 hinge = new Vector3();
	public final Vector3 scratch = new Vector3();

	// When set, only test whether the position lies inside the polygon
	public boolean fixedTarget = false;

	///////////////////////////////////////////////////////////////////////////
	// Constructor
	///////////////////////////////////////////////////////////////////////////

	// Create from root group, adding the transforms whose IDs are the hash of prefix+i+"Transform"
	public BoneChain(String prefix, Object3D root)
	{
		// Create new chain
		if (prefix != null)
		{
			transforms = new Vector();

			// Compile list of IDs
			for (int i = 1; ; i++)
			{
				// Each ID is the hash of prefix + index + "Transform", counting from 1. The loop
				// stops at the first missing index, so a gap in the numbering ends the chain.
				Node node = (Node) root.find(GameUtils.hashString(prefix + i + "Transform"));
				if (node == null) break;

				transforms.addElement(node);
			}

			// Set up frames
			setTransforms(transforms);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Implementation of the ValueSource interface
	///////////////////////////////////////////////////////////////////////////

	public int valueAt(int frame)
	{
		// Positions are refreshed on every call, and the returned value is always 0.
		if (transforms != null)
		 captureFrames();

		return 0;
	}

	///////////////////////////////////////////////////////////////////////////
	// Chain methods
	///////////////////////////////////////////////////////////////////////////

	// Find the closest edge crossed by the player's movement and compute a target just off it
	public boolean pickClosestEdge(MovingNode player, Vector3 target)
	{
		try
		{
			// Autoselect?
			if (fixedTarget)
			{
				target.copyFrom(player.position);

				// In this mode the target is the player's own position, and the result only says
				// whether it lies inside the polygon.
				return GameUtils.isPointInPolygon(frames, target);
			}

			// Get current and previous position
			Vector3 lastPos = player.previousPosition;
			Vector3 currPos = player.position;

			// Circle through the edges
			int closestEdge = -1;
			float closestDist = -1;

			Vector3 prevPoint = frames[0];
			Vector3 nextPoint = null;

			// Edge i joins frames[i - 1] and frames[i % length], so the last pass wraps back to
			// frames[0] and closes the polygon. With 4 frames, edge 4 runs from frames[3] to
			// frames[0].
			for (int i = 1; i <= frames.length; ++i)
			{
				// Is it intersecting?
				nextPoint = frames[i % frames.length];

				// When reversed is set, the movement segment is passed end first.
				if (GameUtils.intersectSegments(reversed ? currPos : lastPos, reversed ? lastPos : currPos, prevPoint, nextPoint, target))
				{
					// Is it closer than the others?
					GameUtils.closestPointOnSegment(prevPoint, nextPoint, lastPos, target);

					// Distance is measured from the previous position, so the edge the move
					// reaches first wins.
					float dist = lastPos.distance(target);
					if (closestDist == -1 || dist < closestDist)
					{
						// Yes
						GameUtils.closestPointOnSegment(prevPoint, nextPoint, currPos, target);
						hinge.copyFrom(target);

						closestEdge = i;
						closestDist = dist;
					}
				}
				prevPoint = nextPoint;
			}
			if (closestEdge == -1)
			{
			// No intersectin edge found
			target.copyFrom(currPos);

			return false;
			}

			// Is the hinge on a corner point?
			if (hinge.equalsXY(frames[closestEdge - 1]))
			{
			 if (--closestEdge < 1)
				closestEdge = frames.length;
			}
			else if (hinge.equalsXY(frames[closestEdge % frames.length]))
			{
				 if (++closestEdge > frames.length)
					closestEdge = 1;
			}

			// Direction of the edge
			target.copyFrom(frames[closestEdge % frames.length]);
			target.subtract(frames[closestEdge - 1]);
			// Target holds the unit edge direction until it is turned into the perpendicular
			// offset below.
			target.normalize();

			// Is the hinge at the end of the edge?
			if (hinge.equalsXY(frames[closestEdge % frames.length]) || hinge.equalsXY(frames[closestEdge - 1]))
			{
				// Offset it by a smidgen
				scratch.copyFrom(target);
				// This nudges the hinge 0.005 along the edge, away from whichever corner it sits
				// on.
				scratch.scale(0.005f);

				if (hinge.equalsXY(frames[closestEdge - 1]))
					hinge.add(scratch);
				else
					hinge.subtract(scratch);
			}

			// Create target by extending perpendicular from hinge
			target.rotate90();
			// The perpendicular offset flips sign with reversed.
			target.scale(reversed ? -0.005f :
			0.005f);
			target.add(hinge);

			return true;
		}
		catch (Exception e)
		{
		}
		// A chain that cannot be read, such as one with no points, stops no movement.
		return false;
	}

	public void attachTo(BoneChain losingChain, Vector3 target)
	{
	}

	///////////////////////////////////////////////////////////////////////////
	// Helper methods
	///////////////////////////////////////////////////////////////////////////

	// Set a new list of transforms
	public final void setTransforms(Vector m_transforms)
	{
		// Only the first list is kept as transforms. Frames is sized from the argument while
		// captureFrames reads transforms, so both must have the same size.
		if (transforms == null)
			transforms = m_transforms;

		frames = new Vector3[m_transforms.size()];
		for (int i = 0; i < frames.length; ++i)
			frames[i] = new Vector3();

		captureFrames();
	}

	// Capture the current positions of all the transforms
	private final void captureFrames()
	{
		for (int i = transforms.size() - 1; i >= 0; --i)
			GameUtils.getNodePosition((Node) transforms.elementAt(i), frames[i]);
	}

}
