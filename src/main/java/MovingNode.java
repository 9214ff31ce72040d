/*
 * A BoneChain tied to a scene node found by user ID in the current world. It reads the node's
 * world position and orientation, keeps the previous position and can write both back. valueAt
 * turns world time into seconds since the last call for update, which subclasses override. Once
 * contacts exist, moveTo finds the collidable polygons holding the old and new positions and
 * reattaches the bones listed there.
 */
import java.util.Vector;

import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Transformable;

public class MovingNode extends BoneChain
{
   public Node node;
   public Vector3 position,previousPosition;
   
   public int lastTime=-1;
   //contact points for animated meshes
   public static Vector collidables;
   public Vector[] contacts=null;

   //Temporary, for calculations.
   public final Vector3 tmpPoint=new Vector3();
   
   //Orientation copying
   public float angle;
   public final float[] orientationBuf=new float[4];
   public Vector3 axis;
   
   public MovingNode(String name,Object3D geometry,int id)
   {
	super(name,geometry);
	node=(Node)((World3DScreen)FightClub3DMIDlet.instance.currentScreen).world.find(id);
    position=new Vector3();
    previousPosition=new Vector3();
    axis=new Vector3();
    syncFromNode();
    previousPosition.copyFrom(position);
   }
   
   public final void registerCollidable(BoneChain bone)
   {
	// contacts[i] lists, once each, the bones with at least one frame inside collidable i.
	if(contacts==null)
	  {
	   contacts=new Vector[collidables.size()];
	   for(int i=0;i<contacts.length;i++)
		   contacts[i]=new Vector();
	  }
	
	for(int f=0;f<bone.frames.length;f++)
      for(int i=0;i<contacts.length;i++)
	   {
	    if(GameUtils.isPointInPolygon(((BoneChain)collidables.elementAt(i)).frames,bone.frames[f]))
	      if(contacts[i].contains(bone)==false)
	    	contacts[i].addElement(bone);
	   } 
   }

   public final void moveTo(float x,float y,float z)
   {	
	previousPosition.copyFrom(position);
	position.set(x,y,z);
	if(contacts==null) return;
	 
	int indexOld=-1;
	int indexNew=-1;
	
	for(int i=0;i<contacts.length;i++)
	  {
	   Vector3[] tmpVertexes=((BoneChain)collidables.elementAt(i)).frames;
	   if(GameUtils.isPointInPolygon(tmpVertexes,previousPosition))
		 indexOld=i;
	   if(GameUtils.isPointInPolygon(tmpVertexes,position))
		 indexNew=i;
	  }

	// The previous position must lie inside some polygon, since indexOld indexes contacts
	// directly; with overlapping polygons the highest index wins.
	int size=contacts[indexOld].size();
	for(int i=0;i<size;i++)
	  {
       BoneChain bone=(BoneChain)contacts[indexOld].elementAt(i);	
       if(bone.pickClosestEdge(this,tmpPoint))
         {
          bone.attachTo(this,tmpPoint);
          attachTo(bone,tmpPoint);
         }
	  }
	// Bones of a newly entered polygon are attached too, except those already handled through the
	// old one.
	if(indexOld==indexNew || indexNew==-1) return;
	
	size=contacts[indexNew].size();
	for(int i=0;i<size;i++)
	{
	 BoneChain bone=(BoneChain)contacts[indexNew].elementAt(i);
     if(contacts[indexOld].contains(bone)==false)
       if(bone.pickClosestEdge(this,tmpPoint))
         {
          bone.attachTo(this,tmpPoint);
          attachTo(bone,tmpPoint);
         }
	  }
   }
   
   public void update(final int elapsedTime,final float deltaSeconds)
   {
	   
   }
   
   public void applyToNode()
   {
	((Transformable)node).setOrientation(angle, axis.x, axis.y, axis.z);    
	((Transformable)node).setTranslation(position.x, position.y, position.z);
   }
  
   public final void syncFromNode()
   {
	previousPosition.copyFrom(position);
	GameUtils.getNodePosition(node,position);
	((Transformable)node).getOrientation(orientationBuf);	
	angle=orientationBuf[0];
	axis.set(orientationBuf[1], orientationBuf[2], orientationBuf[3]);
  }
   
   public final int valueAt(final int worldTime)
   {
	super.valueAt(worldTime);
	// The first call sees 0 elapsed; later calls see the millisecond gap, so world times 1250 then
	// 1290 give 0.04 seconds. update gets the world time and that gap.
	if(lastTime==-1) lastTime=worldTime;
	final int tmpTime=worldTime-lastTime;
	lastTime=worldTime;
	final float elapsedTime=tmpTime/1000.f;
	    update(worldTime,elapsedTime);
	return 0;
   }
}
