/*
 * Static helpers: 2D geometry on the x and y of Vector3 points, random numbers from one shared
 * Random, string hashing and splitting, M3G user-parameter and node-position lookups, and MIDP
 * drawing wrappers with clipping and localized sprite lookup. The methods work independently, but
 * random, rayHit, tmpTransform and tmpVector are shared objects, so each use overwrites what the
 * previous one left there. getNodePosition needs tmpTransform to be assigned and the current
 * screen to be a World3DScreen.
 */
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.AnimationTrack;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.RayIntersection;
import javax.microedition.m3g.Transform;

public class GameUtils
{
	public static final Random random = new Random();
	public static final RayIntersection rayHit = new RayIntersection();

	/**
	 * Even-odd test: counts the edges crossed by a ray from the point towards +x and reports
	 * inside on an odd count. For the square (0,0),(1,0),(1,1),(0,1) and the point (0.5,0.5), only
	 * the edge at x=1 is crossed, so the result is true.
	 */
	public static final boolean isPointInPolygon(Vector3[] vertexes,Vector3 point)
	   {
		int counter=0;
		for(int i=0;i<vertexes.length;i++)
		  {
			int end=i+1;
			if(end==vertexes.length) end=0;
			// The half-open y range lets a ray through a shared vertex count only once, and
			// skipping horizontal edges keeps the divisor below nonzero.
			if(point.y>Math.min(vertexes[i].y, vertexes[end].y)
			   && point.y<=Math.max(vertexes[i].y, vertexes[end].y)
			   && point.x<=Math.max(vertexes[i].x, vertexes[end].x)
			   && vertexes[i].y!=vertexes[end].y)
			    {
				 float xinters=(point.y-vertexes[i].y)*(vertexes[end].x-vertexes[i].x)/(vertexes[end].y-vertexes[i].y)+vertexes[i].x;
				 if(vertexes[i].x==vertexes[end].x || point.x<=xinters)
				    counter++;
			    }
		  }
		if(counter%2==0) return false;
		else return true;
	   }

	/**
	 * Intersects p0-p1 with p2-p3 using cross products of u=p1-p0, v=p3-p2 and w=p0-p2, and writes
	 * dest only when returning true. A point lying on the other segment counts, as do collinear
	 * segments that meet at exactly one point; collinear segments sharing a longer stretch return
	 * false.
	 */
	public static final boolean intersectSegments(Vector3 p0, Vector3 p1,
			Vector3 p2, Vector3 p3, Vector3 dest) {
		Vector3 u = new Vector3(p1);
		u.subtract(p0);
		Vector3 v = new Vector3(p3);
		v.subtract(p2);
		Vector3 w = new Vector3(p0);
		w.subtract(p2);

		float D = u.cross(v);
		// When D is not positive this branch runs, and it returns false unless w is collinear with
		// both u and v.
		if (D <= 0) {
			if (u.cross(w) != 0 || v.cross(w) != 0) {
				return false; // they are NOT collinear
			}
			// they are collinear or degenerate
			// check if they are degenerate points
			float du = u.dot(u);
			float dv = v.dot(v);
			if (du == 0 && dv == 0) // both segments are points
			{
				if (p0.equalsXY(p2) == false) // they are distinct points
					return false;

				dest.copyFrom(p0);
				return true;

			}
			if (du == 0) // S1 is a single point
			{
				if (isBetween(p0, p2, p3) == false) // but is not in S2
					return false;

				dest.copyFrom(p0);
				return true;

			}
			if (dv == 0) // S2 a single point
			{
				if (isBetween(p2, p0, p1) == false) // but is not in S1
					return false;

				dest.copyFrom(p2);
				return true;

			}
			// they are collinear segments - get overlap (or not)
			float t0, t1; // endpoints of S1 in eqn for S2
			// t0 and t1 place p0 and p1 on S2 as fractions of v, using x unless S2 is vertical;
			// after sorting and clipping to [0,1] they bound the shared stretch.
			Vector3 w2 = new Vector3(p1);
			w2.subtract(p2);
			if (v.x != 0) {
				t0 = w.x / v.x;
				t1 = w2.x / v.x;
			} else {
				t0 = w.y / v.y;
				t1 = w2.y / v.y;
			}
			if (t0 > t1) { // must have t0 smaller than t1
				float t = t0;
				t0 = t1;
				t1 = t;
			}
			if (t0 > 1 || t1 < 0) {
				return false; // NO overlap
			}
			t0 = t0 < 0 ? 0 : t0; // clip to min 0
			t1 = t1 > 1 ? 1 : t1; // clip to max 1

			// check for a degenerate point intersection
			if (t0 == t1) { // intersect is a point
				dest.copyFrom(p2);
				v.scale(t0);
				dest.add(v);
				return true;

			}
			return false;
		}

		// the segments are skew
		// get the intersect parameter for S1
		float sI = v.cross(w) / D;
		// sI places the crossing on S1, with p0 at 0 and p1 at 1, and tI places it on S2; both
		// must lie in [0,1].
		if (sI < 0 || sI > 1) // no intersect with S1
			return false;

		// get the intersect parameter for S2
		float tI = u.cross(w) / D;
		if (tI < 0 || tI > 1) // no intersect with S2
			return false;

		dest.copyFrom(p0);
		u.scale(sI);
		dest.add(u); // compute S1 intersect point
		return true;
	}

	/**
	 * Projects p onto p1-p2 in x-y, clamped to the ends, with z set to 0; c1/(c1+c2) is the
	 * fraction along the segment. Example: p1=(0,0), p2=(4,0), p=(1,3) gives c1=4, c2=12, fraction
	 * 0.25, so dest is (1,0,0). Coinciding ends give c1=0, so p1 is returned before any division.
	 */
	public static final void closestPointOnSegment(Vector3 p1, Vector3 p2,
			Vector3 p, Vector3 dest) {
		float c1 = (p.x - p1.x) * (p2.x - p1.x) + (p.y - p1.y) * (p2.y - p1.y);
		if (c1 <= 0) {
			dest.set(p1.x, p1.y, 0.0f);
			return;
		}
		float c2 = (p.x - p2.x) * (p1.x - p2.x) + (p.y - p2.y) * (p1.y - p2.y);
		if (c2 <= 0) {
			dest.set(p2.x, p2.y, 0.0f);
			return;
		}

		dest.set(p1.x + (p2.x - p1.x) * c1 / (c1 + c2), p1.y + (p2.y - p1.y)
				* c1 / (c1 + c2), 0.0f);
	}

	/**
	 * Checks only the x range, or the y range for a vertical segment, so v must already be
	 * collinear with v0-v1.
	 */
	private static final boolean isBetween(Vector3 v, Vector3 v0, Vector3 v1) {
		if (v0.x != v1.x) // S is not vertical
		{
			if (v0.x <= v.x && v.x <= v1.x) {
				return true;
			}
			if (v0.x >= v.x && v.x >= v1.x) {
				return true;
			}
		} else { // S is vertical, so test y-coordinate
			if (v0.y <= v.y && v.y <= v1.y) {
				return true;
			}
			if (v0.y >= v.y && v.y >= v1.y) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Signed shortest turn from ang0 to ang1 for angles in [0, 2π): compares the direct gap with
	 * the gap wrapping through 2π, returns the smaller, positive when turning upward. Example:
	 * ang0 6.0, ang1 0.5 gives direct 5.5, wrapped about 0.78, so about +0.78.
	 */
	public static final float angleDelta(float ang0, float ang1) {
		if (ang0 < ang1) {
			float dd = ang1 - ang0;
			float d = (ang0 + (6.2831855f - ang1));
			if (d < dd) {
				d = -d;
			} else {
				d = dd;
			}
			return d;
		} else {
			float dd = ang0 - ang1;
			float d = (ang1 + (6.2831855f - ang0));
			if (d < dd) {
				d = d;
			} else {
				d = -dd;
			}
			return d;
		}
	}

	/**
	 * Corrects by one turn only. The result lies in [0, 2π) only for inputs within [-2π, 4π), so
	 * exactly 2π becomes 0, the bearing that angleTo gives.
	 */
	public static final float wrapAngle(float ang) {
		float delta = ang;

		if (delta >= 6.2831855f) {
			delta -= 6.2831855f;
		} else if (delta < 0) {
			delta += 6.2831855f;
		}

		return delta;
	}

	public static final boolean randomBoolean() {
		return randomFloat() < 0.5f;
	}

	public static final float randomFloat() {
		return Math.abs(random.nextInt()) / 2147483648.0f;
	}

	public static final int randomInt(int min, int max) {
		// The 0.99 makes max reachable: for min 1 and max 3 the span is 2.99, so a draw of 0.9
		// gives 1+(int)2.691=3.
		return min + (int) (randomFloat() * ((max - min) + 0.99f));
	}

	public static final int hashString(String str) {
		int h = 0;
		// Folds characters from last to first with a linear congruential step in long arithmetic,
		// truncated to int each round; the mask keeps 30 bits, so the result is never negative. An
		// empty string hashes to 0.
		for (int i = str.length(); --i >= 0;) {
			h = (int) (1664525L * h + 1013904223L + str.charAt(i));
		}

		return Math.abs(h) & 0x3fffffff;
	}

	/**
	 * Every id must exist in both trees. Source tracks whose controller user ID equals mask,
	 * compared for equality rather than as bits, are added themselves to the destination, so both
	 * trees share those track objects.
	 */
	public static final void copyAnimationTracks( int[] meshIds,Object3D srcRoot,Object3D dstRoot, int mask) {
		for (int i = meshIds.length - 1; i >= 0; --i) {
			Object3D src = srcRoot.find(meshIds[i]);
			Object3D dst = dstRoot.find(meshIds[i]);
			for (int t = src.getAnimationTrackCount(); --t >= 0;) {
				AnimationTrack srcTrack = src.getAnimationTrack(t);
				if (srcTrack.getController().getUserID() == mask) {
					dst.addAnimationTrack(srcTrack);
				}
			}
		}
	}      
    
	public static Transform tmpTransform;
	public final static float[] tmpVector = new float[4];
	
	public static final void getNodePosition(Node child, Vector3 dest) {
			child.getTransformTo(((World3DScreen)FightClub3DMIDlet.instance.currentScreen).world, tmpTransform);
			tmpVector[0] = tmpVector[1] = tmpVector[2] = 0;
			tmpVector[3] = 1;
			tmpTransform.transform(tmpVector);
			dest.set(tmpVector[0], tmpVector[1], tmpVector[2]);
	}	
	
	public static final int getIntUserData(Object3D obj,int key)
	{
	 // Expects the user object to be a Hashtable from Integer to byte arrays, as M3G loading
	 // produces for user parameters, and parses the bytes as decimal text. A missing key gives -1,
	 // the same as a stored -1.
	 Hashtable table=(Hashtable)obj.getUserObject();
	 byte[] data=(byte[])table.get(new Integer(key));
	 if(data!=null) return Integer.parseInt(new String(data));
	 else return -1;
	}

	public static final float getFloatUserData(Object3D obj,int key)
	{
	 Hashtable table=(Hashtable)obj.getUserObject();
	 byte[] data=(byte[])table.get(new Integer(key));
	 if(data!=null) return Float.parseFloat(new String(data));
	 else return -1;
	}

	public static final String getStringUserData(Object3D obj,int key)
	{
	 Hashtable table=(Hashtable)obj.getUserObject();
	 byte[] data=(byte[])table.get(new Integer(key));
	 if(data!=null) return new String(data);
	 else return null;
	}
	
	/**
	 * Reads an unsigned 16-bit length and then that many bytes of encoded image, so an image holds
	 * at most 65535 bytes; the MIF variant first skips two 16-bit fields. Read errors are
	 * swallowed.
	 */
	public static final Image readImage(DataInputStream in,boolean isMIFFormat)
	{
		int len = 0;
		byte[] data = null;
		try
		{
			if(isMIFFormat)
			{
				// skip the two-field header
				in.readUnsignedShort();
				in.readUnsignedShort();
			}
			
			len = in.readUnsignedShort();
			data = new byte[len];
			in.readFully(data);
		}
		catch (Exception e)
		{
		}

		return Image.createImage(data, 0, len);
	}

	public static final Image mirrorImage(Image source)
	{
		return flipImage(source,true);
	}

	/**
	 * Copies pixels one at a time straight into their mirrored slot of an ARGB buffer. horizontal
	 * mirrors columns and otherwise rows; with width 4, the pixel at x 0 lands in column 3.
	 */
	public static final Image flipImage(Image source,boolean horizontal)
	{
		int srcWidth = source.getWidth();
		int srcHeight = source.getHeight();
		int[] srcRgb = new int[srcWidth * srcHeight];

		for (int y = 0; y < srcHeight; y++)
		{
			for (int x = 0; x < srcWidth; x++)
			{
				if (horizontal)
				{
					source
							.getRGB(srcRgb, (y * srcWidth)
									+ ((srcWidth - 1) - x), srcWidth, x, y, 1, 1);
				}
				else
				{
					source
							.getRGB(srcRgb, ((srcHeight - 1 - y) * srcWidth)
									+ x, srcWidth, x, y, 1, 1);					
				}
			}
		}

		return Image.createRGBImage(srcRgb, srcWidth, srcHeight, true);		
	}	
	
	public static final int getImageWidth(Image image)
	{
		return image.getWidth();
	}
	
	public static final int getImageHeight(Image image)
	{
		return image.getHeight();
	}
	
	public static final void drawLine(Graphics g,int x0,int y0, int x1,int y1)
	{
		g.drawLine(x0, y0, x1, y1);
	}

	public static final void fillRect(Graphics g,int x, int y, int w, int h)
	{
		g.fillRect(x, y, w, h);
	}

	public static final void drawRect(Graphics g,int x, int y, int w, int h)
	{
		g.drawRect(x, y, w, h);
	}	
	
	public static final void drawSprite(Graphics g,int index,int x,int y)
	{
		int tmpIndex = localizeKey(index);
		final Image image = FightClub3DMIDlet.instance.images[tmpIndex];
		drawImage(g,image,x,y);
	}	
	
	/**
	 * Remaps some image indexes when language is 2, or when it is 0 and the Default-Language
	 * property equals "sc". Indexes 36..39 map to 155..158 in order.
	 */
	public final static int localizeKey(int key)
	{
		if 
		(
				   (GameData.language == 2)
				|| ((GameData.language == 0) && (FightClub3DMIDlet.instance.getAppProperty("Default-Language").equals("sc")))
		)
		{
			if (key == 133)
			{
			 key = 153;
			}
			else if ((key >= 36) && (key <= 39))
			{
			 key = (155 + (key - 36));
			}
			else if (key == 56)
			{
			 key = 154;	
			}
		}
		return key;
	}		
	
	public static final void drawImage(Graphics g,Image image,int x,int y)
	{
		g.drawImage(image,x,y,Graphics.LEFT | Graphics.TOP);
	}	
	
	public static final void setClip(Graphics g,int x, int y, int w, int h)
	{
		g.setClip(x, y, w, h);
	}
	
	public static final void fillClippedRect(Graphics g,int color,float percent,float width,int x,int y,int w,int h,boolean horizontal,boolean useRightSide)
	{
		setClipScaled(g,percent,width,x,y,w,h,horizontal,useRightSide);
		g.setColor(color);
		fillRect(g,x, y, w, h);
		setClip(g,0, 0, 320, 240);		
	}
	
	public static final void drawClippedImage(Graphics g,Image image,float percent,float width,int x,int y,int w,int h,boolean horizontal,boolean useRightSide)
	{
		setClipScaled(g,percent,width,x,y,w,h,horizontal,useRightSide);
		drawImage(g,image,x,y);
		setClip(g,0, 0, 320, 240);			
	}

	/**
	 * Clips to the fraction percent/width of the box. It runs along x when horizontal, anchored
	 * left, or right with useRightSide; otherwise it runs along y, anchored at the bottom.
	 * Example: w 100, percent 30, width 60 gives nw 50, starting 50 pixels in when right-anchored.
	 */
	private static final void setClipScaled(Graphics g,float percent,float width,int x,int y,int w,int h,boolean horizontal,boolean useRightSide)
	{
		int nw = (int) ((horizontal ? (float) w : h) * (percent / width));
		if (horizontal)
		{
			setClip(g,x + (useRightSide ? (w - nw) : 0), y, nw, h);		
		}
		else
		{
			setClip(g,x, (y + (h - nw)), w, nw);			
		}
	}	
	
	/**
	 * Blends each RGB channel linearly from srcColor at 0 to dstColor at 1, clamping value and
	 * truncating results; alpha is dropped. Example: black to 0xFF0000 at 0.5 gives red 127.5,
	 * truncated to 0x7F0000.
	 */
	public final static int blendColor(int srcColor,int dstColor,float value)
	{
		if (value < 0.0f) value = 0.0f;
		else if (value > 1.0f) value = 1.0f;
		int destR = (srcColor >> 16) & 0xFF;
		int destG = (srcColor >> 8) & 0xFF;
		int destB = srcColor & 0xFF;
		int r = (int) (destR + (value * (((dstColor >> 16) & 0xFF) - destR)));
		int g = (int) (destG + (value * (((dstColor >> 8) & 0xFF) - destG)));
		int b = (int) (destB + (value * ((dstColor & 0xFF) - destB)));
		return ((r << 16) | (g << 8) | b);
	}
	
	public final static int[] parseIntArray(String str,char separator) {
		final String[] values = splitString(str, separator);
		int[] array = new int[values.length];

		for (int i = 0; i < array.length; i++) {
			array[i] = Integer.valueOf(values[i]).intValue();
		}

		return array;
	}
	
	/**
	 * Keeps empty pieces, so n separators always give n+1 strings: "1,,2" gives "1", "", "2", and
	 * an empty input gives one empty string.
	 */
	public final static String[] splitString(String str,char separator) {
		Vector splitted = new Vector();
		int index = 0;
		while (true) {
			int next = str.indexOf(separator, index);
			if (next == -1) {
				break;
			}
			splitted.addElement(str.substring(index, next));
			index = next + 1;
		}
		splitted.addElement(str.substring(index, str.length()));

		String[] array = new String[splitted.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = (String) splitted.elementAt(i);
		}

		return array;
	}
}
