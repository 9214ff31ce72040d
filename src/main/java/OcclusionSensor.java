/*
 * Each update re-enables the markers it hid last time, then casts two rays from its position
 * towards each fighter of the current FightScene. With autoRefresh it first rereads its position
 * from its node. The nearest marker each ray hits is hidden when it lies short of both the ray's
 * end and maxDistance.
 */
import java.util.Vector;

import javax.microedition.m3g.Node;

//Occlusion sensor: hides marker nodes lying between it and the fighters.
public class OcclusionSensor extends MovingNode
{
	public final Vector hiddenNodes = new Vector();
	public boolean autoRefresh;
	public float maxDistance = 1.0f;
	
	public final Vector3 rayEnd = new Vector3();
	public final Vector3 tempA = new Vector3();
	public final Vector3 tempB = new Vector3();
	
	public OcclusionSensor(int id,boolean autoRefresh)
	{
		super(null, null, id);
		this.autoRefresh = autoRefresh;
	}
	
	//Override of MovingNode's method.
	public final void update(final int elapsedTime,final float deltaSeconds)
	{
		if (autoRefresh)
			{ 
				syncFromNode(); 
			}
		
		for (int i = hiddenNodes.size() - 1; i >= 0; --i)
		{
			((Node) hiddenNodes.elementAt(i)).setRenderingEnable(true);	
		} 
		hiddenNodes.removeAllElements();
		
		scanAlong(position, ((FightScene)FightClub3DMIDlet.instance.currentScreen).leftFighter.position,((FightScene)FightClub3DMIDlet.instance.currentScreen).leftFighter.radius);	
		scanAlong(position, ((FightScene)FightClub3DMIDlet.instance.currentScreen).rightFighter.position,((FightScene)FightClub3DMIDlet.instance.currentScreen).rightFighter.radius);		
	}
	
	//Casts rays to both sides of the target, offset perpendicular to the line of sight.
	private final void scanAlong(Vector3 pos,Vector3 vec,float width)
	{	
		// The sideways offset is the direction to the target, normalized, turned 90 degrees and
		// scaled to width; rays aim at vec plus and minus it.
		tempA.copyFrom(vec);
		tempA.subtract(pos);
		tempA.normalize();
		tempA.rotate90();
		tempA.scale(width);
		
		tempB.copyFrom(tempA);
		tempB.add(vec);
		castRay(pos, tempB);
		
		tempA.negate();
		tempA.add(vec);
		castRay(pos, tempA);			
	}
	
	private final void castRay(Vector3 start,Vector3 end)
	{
		rayEnd.copyFrom(end);
		rayEnd.subtract(start);
		
		((FightScene)FightClub3DMIDlet.instance.currentScreen).markerGroup.pick(-1,start.x, 
				start.y, 
				start.z, 
				rayEnd.x, 
				rayEnd.y, 
				rayEnd.z, 
				GameUtils.rayHit);
		Node hitMesh = GameUtils.rayHit.getIntersected();
		float distToHit = GameUtils.rayHit.getDistance();
		 		
		if (hitMesh != null)
		{
			// The contains check keeps each hidden node in the list only once, so it is re-enabled
			// once.
			if (distToHit < start.distance(end) && distToHit < maxDistance)
			{		
				if (!hiddenNodes.contains(hitMesh))
				{
					hitMesh.setRenderingEnable(false);					
					hiddenNodes.addElement(hitMesh);
				}
			}
		}				
	}
}
