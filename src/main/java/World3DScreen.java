import java.io.IOException;
import java.util.Vector;

import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.World;

/**
 * This view loads and controls a 3D world.
 *
 */
public class World3DScreen extends Component {	
	public Graphics3D graphics3D = Graphics3D.getInstance();
	public World world;
	public int startTime;
	public Vector listeners;
	public int elapsed;
	
	public World3DScreen(int layer) {
		super(layer);
	}
	
	/**
	 * Hooks into an event after the world has been
	 * loaded. Can be used for property initialization.
	 *
	 */
	public void onWorldLoaded() {
		
	}
	
	/**
	 * Hooks into an event before the world has been
	 * unloaded. Can be used for explicit resource 
	 * freeing.
	 *
	 */
	public void onWorldUnload() {
		
	}
	
	/**
	 * Override this function and provide a loading routine for the world
	 * which will be presented by this view.
	 * @return the newly loaded world, ready to be rendered
	 * @throws IOException if the world could not be loaded
	 */
	public World createWorld() throws IOException {
		return null;
	}
	
	/**
	 * Registers a value source that is updated with the elapsed time
	 * on every update. The list is recreated when the screen is shown.
	 */
	public final void addListener(ValueSource anim) {
		listeners.addElement(anim);
	}
	public final void removeListener(ValueSource anim) {
		listeners.removeElement(anim);
	}
	
	
	/**
	 * The world is reloaded, and its clock restarted, on every show. If loading fails, the error
	 * is only printed and world keeps its previous value.
	 */
	public void onShow() {
		startTime = 0;
		listeners = new Vector();
		new Vector();
		
		try {
			world = createWorld();
			onWorldLoaded();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onHide() {
		onWorldUnload();
	}
	
	public int update(int time) {
		int next = Integer.MAX_VALUE;
		// A startTime of 0 means unset, so the first update time becomes the zero point.
		if(0 == startTime) 
			startTime = time;
		
		time -= startTime;
		elapsed = time;
		// Returns the smallest interval any listener asks for, or Integer.MAX_VALUE when there are
		// no listeners.
		for(int i=listeners.size()-1;i>=0;i--) {
			int interval = ((ValueSource)listeners.elementAt(i)).valueAt(time);
			if(interval < next)
				next = interval;
		}
		return next;
	}
	
	public int getElapsed() {
		return elapsed;
	}
}
