import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * A simple background task scheduler for games. It keeps
 * a list of tasks ordered by layer, updates and paints them,
 * and lets the tasks request a delay for the next update.
 */
public class GameMidlet extends MIDlet implements Runnable, CommandListener {
	public Command exitCommand = null;
	public Display display;
	public InputCanvas canvas;
	public volatile boolean wakePending;
	public Graphics graphics;
	public boolean paused = false;
	public Image backBuffer = null;
	public long startTime;
	public Vector tasks;
	public long pausedAt;
	public boolean destroyed;
	public int lastFrameTime = -1;
	public Object lock = new Object();
	
	public static GameMidlet instance;
	
	public void onDestroy() {
	
	}
	
	public InputCanvas createCanvas() {
		return null;
	}
	
	/**
	 * Adds an exit command to the canvas.
	 */
	public void addExitCommand() {
		exitCommand = new Command("Exit", Command.EXIT, 1);
		canvas.addCommand(exitCommand);
	}
	
	/**
	 * Allows developers to customize exit commands or
	 * add input commands for a game.
	 */
	public void onCommand(Command c) {
		if(c == exitCommand) {
			exit();
		}
	}
	
	/**
	 * Gets the number of tasks registered with the game
	 */
	public final int taskCount() {
		return tasks.size();
	}
	
	/**
	 * Adds a task to the game. It is shown on the next update.
	 */
	public final void addTask(Component task) {		
		tasks.addElement(task);
		tasksDirty = true;
	}

	public boolean tasksDirty;
	
	/**
	 * Marks a task for removal. It is hidden and removed
	 * on the next update.
	 */
	public final void removeTask(Component task) {
		task.layer = -1;
		tasksDirty = true;
	}
	
	/**
	 * Wakes the update engine from a delay.
	 */
	public final void wake() { 
		// Notifies at most once per pending wake, and never once destroyed or paused.
		if(!wakePending && !destroyed && 0 == pausedAt) {
			wakePending = true;
			synchronized(lock) { lock.notify(); }
		}
	}
	
	/**
	 * Requests the MIDlet to stop.
	 */
	public final void exit() {
		try {
			destroyed = true;
			destroyApp(false);
			notifyDestroyed();
		}catch(Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Creates the back buffer and the canvas.
	 */
	 public GameMidlet() {
		 backBuffer = Image.createImage(320, 240);
		instance = this;
		display = Display.getDisplay(this);
		
		canvas = createCanvas();
		canvas.setCommandListener(this);
		graphics = canvas.getGraphics();
	}
	
	 public boolean running = true;
	 
	public void startApp() throws MIDletStateChangeException {
		// pausedAt is 0 only before the first start. On resume, startTime moves by the pause
		// length, so task time does not jump: a 3000 ms pause adds 3000.
		if(0 == pausedAt) {
			addExitCommand();
			startTime = System.currentTimeMillis();
			tasks = new Vector();	
			initApp();
			updateTasks(0);
			display.setCurrent(canvas);
			
			new Thread(this).start();
		} else {
			paused = false;
			startTime += (int) (System.currentTimeMillis() - pausedAt);
			pausedAt = 0;
			wake();
		}
	}
	
	public void initApp() {
	
	} 
	
	public final boolean isPaused() { 
		return paused;
	}
	
	// Canvas Lock
	public void pauseApp() {
		if(!paused) { 
			// Runs under the canvas lock so a pause never lands in the middle of a tick.
			synchronized(canvas) {
				wakePending = false;
				pausedAt = System.currentTimeMillis();
				paused = true;	
			}
		}
	}

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		running = false;
		onDestroy();
		int c = tasks.size();
		while(--c >= 0)
			((Component)tasks.elementAt(c)).onHide();
	}

	public void run() {
		while(running) {
			int time = (int) (System.currentTimeMillis() - startTime);
			// If the clock goes backwards, startTime is moved instead, so time never decreases.
			if(time < lastFrameTime) {
				startTime += lastFrameTime - time;
				time = lastFrameTime;
			}
			int delay = tick(time);
			lastFrameTime = time;
			synchronized(lock) {
				try {
					// Integer.MAX_VALUE means no task asked for an update, so the thread waits
					// until wake. tick leaves wakePending set only with a delay of 1 to 100; set
					// with any other delay, a wake came after tick and found no one waiting, so
					// the next tick comes at once.
					if(!wakePending || delay > 0 && delay <= 100)
						lock.wait(delay);
				} catch(InterruptedException e) { }
			}
		}
	}
	
	public int tick(int timeMillis) {
		int timeToNextTask = Integer.MAX_VALUE;
		synchronized(canvas) {
			int time = (int) System.currentTimeMillis();
			int c = tasks.size();
			wakePending = false;	
			for(int i=0;i<c;i++) {
				Component task = (Component) tasks.elementAt(i);
				// Only focusable tasks are updated, but every visible task is painted.
				if(task.focusable) {
					int nextTaskDelay = task.update(timeMillis);
					if(nextTaskDelay < timeToNextTask)
						timeToNextTask = nextTaskDelay;
				}
			}
			flush();
			// If the task list changed, the next tick comes after 1 ms.
			if(updateTasks(c))
				timeToNextTask = 1;
			time = (int) System.currentTimeMillis() - time;
			
			// Time spent in this tick is subtracted, with 1 ms as the minimum. Below 100 ms
			// wakePending stays set, so wake() skips the notify.
			if(Integer.MAX_VALUE != timeToNextTask && 0 == pausedAt) {
				timeToNextTask -= time;
				if(timeToNextTask < 1)
					timeToNextTask = 1;
				wakePending = timeToNextTask <= 100;	
			}
			return timeToNextTask;
		}
	}
		
	public final void flush() {
		int c,i;
		for(c=tasks.size(),i=0;i<c;i++) {
			Component task = (Component) tasks.elementAt(i);
			if(task.visible){
				task.paint(backBuffer.getGraphics());
			}
		}
		
		// The 320x240 back buffer is drawn rotated; pointer handling rotates coordinates back to
		// match.
		graphics.drawRegion(backBuffer, 0, 0, 320, 240, Sprite.TRANS_ROT270, 0, 0, Graphics.TOP | Graphics.LEFT);
		// A repaint, which GameCanvas serves from its off-screen buffer. flushGraphics would wait
		// for the host's event thread while tick holds the canvas lock, and that thread may itself
		// be waiting for the lock in an InputCanvas handler.
		canvas.repaint();
	}

	public void commandAction(Command command, Displayable displayable) {
		onCommand(command);
	}

	/**
	 * size is the count of tasks already placed; anything at index size or above is new. Each new
	 * task is inserted before the first placed task whose layer is not lower, then its old copy is
	 * removed. Example: [A1, B5, C3] with size 2 becomes [A1, C3, B5, C3], and then [A1, C3, B5].
	 */
	public boolean updateTasks(int size) {
		boolean sort = false;
		synchronized(canvas) {
			int c = size;
			int i = 0;
			if(tasksDirty) {
				tasksDirty = false;
				while(i < c) {
					Component task = (Component) tasks.elementAt(i);
					if(-1 == task.layer) {
						tasks.removeElementAt(i);
						task.onHide();
						c--;
						sort = true;
					} else { 
						i++;
					}
				} 
				while(i < tasks.size()) {
					Component task = (Component) tasks.elementAt(i);
					int j;
					for(j=0;j<c && ((Component)tasks.elementAt(j)).layer < task.layer;j++);
					task.onShow();
					tasks.insertElementAt(task, j);
					tasks.removeElementAt(++c);
					sort = true;
					i++;
				}
			}
			i = tasks.size();
			while(--i >= 0) {
				// A pending change in any task also forces a quick next tick.
				sort |= ((Component)tasks.elementAt(i)).applyPending();
			}
			return sort;
		}
	}
	
	
}
