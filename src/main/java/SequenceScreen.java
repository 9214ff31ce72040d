/*
 * Plays scripted M3G sequences, with the mode chosen by the constructor. Mode 0 has two characters
 * whose part animations start at fixed times along a timeline track. Modes 1 and 4 scroll wrapped
 * text over one character, or over a set that rotates, and modes 2 and 3 each play a single track.
 * Setup runs in a fixed order: onWorldLoaded builds the animation players and looks up groups in
 * the world that createWorld loaded, then setState attaches characters, loads arena models and
 * starts tracks. update advances timers and triggers only after paint has run once, and it ends a
 * mode by reporting a result code to the shared MIDlet instance. onWorldUnload detaches the
 * characters again.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

public class SequenceScreen extends World3DScreen implements SelectListener
{
    public int state = -1;
   
    public CharacterModel nodes[] = null;
    /**
     * Slot 0 is the timeline that mode 0 checks against triggerTimes, slot 1 is played looped in
     * modes 1 and 4, and slots 2 and 3 belong to modes 2 and 3.
     */
    public AnimationPlayer tracks[] = new AnimationPlayer[4];
    
    //cutscene specific
    public AnimationPlayer glowTrack = null;
    /**
     * Row i belongs to character i. Each entry is the part index to start at that step: parts 0
     * and 1 are looped, and any other part is played once.
     */
    public final int triggerSteps[][] = {{0,1,3,0,7,8,0}, {0, 4, 0, 6, 0, 9}};
    /**
     * Paired by position with triggerSteps. Each row is ascending, so stepIndex walks it in order
     * against the timeline.
     */
    public final int triggerTimes[][] = {{0, 5201, 6501, 7801, 10801, 12701, 14001}, {0, 7151, 9101, 10001, 11801, 13101}};
    public int stepIndex[] = {0, 0};
    /**
     * Stays -1 until the first update after rendering begins, so the first elapsed time is 0
     * rather than the whole time value.
     */
    public int lastTime = -1;
    public boolean glowFired = false;
    
    public boolean rendered = false;
    /**
     * In seconds. In mode 0 a non-zero value is the countdown to the result, and in mode 4 it
     * counts up to the 2-second character change.
     */
    public float timer = 0;
    
    public Group trackGroup;
    public Group gateGroup;
    public Group gateGroupRight;

    //credits screen
    public int nodeIndex = -1;
    public WordWrap scroller;
    public float scrollY;
    
    /**
     * Makes sure a tap in mode 0 reports its result only once.
     */
    public boolean pressHandled = false;
    
        
    public SequenceScreen(int state)
    {
        super(10);
        this.state = state;
    }
    
    public SequenceScreen(CharacterModel knightOne, CharacterModel knightTwo)
    {
        super(10);
        this.nodes = new CharacterModel[2];
        this.nodes[0] = knightOne;
        this.nodes[1] = knightTwo;
        this.state = 0;
    }

    public SequenceScreen(CharacterModel knight)
    {
        super(10);
        this.nodes = new CharacterModel[1];
        this.nodes[0] = knight;
        this.nodes[0].resetColors();
        this.state = 1;
    }
        
    /**
     * Mode 4 cycles through every character in this array. advanceNode reads index 0 first, so the
     * array must not be empty.
     */
    public SequenceScreen(CharacterModel[] knights)
    {
        super(10);
        this.nodes = knights;
        for (int i = 0; i < this.nodes.length; i++)
        {
            this.nodes[i].resetColors();
        }
        this.state = 4;
    }

    public final void onWorldLoaded()
    {
        setupTracks();
    }
    
    /**
     * Only builds players and finds groups; it starts nothing. Modes 0, 1 and 4 share one world,
     * so these lookups must run before setState uses gateGroup, gateGroupRight or trackGroup.
     */
    private final void setupTracks()
    {
        switch (this.state)
        {
            case 0:
            case 1:
            case 4:
                tracks[1] = new AnimationPlayer(world, 676446889, 16001);
                tracks[1].listener = this;
                tracks[0] = new AnimationPlayer(world, 970319241, 18001);
                tracks[0].listener = this;                                
                trackGroup = (Group)world.find(1020115706);
                gateGroup = (Group)world.find(324931549);
                gateGroupRight = (Group)world.find(604911148);
                break;
            case 2:
                tracks[2] = new AnimationPlayer(world, 489216463, 3501);
                tracks[2].listener = this;
                break;
            case 3:
                tracks[3] = new AnimationPlayer(world, 537131749, 5001);
                tracks[3].listener = this;
                break;
        }
    }

    /**
     * Called back by the players registered above. In mode 0 it only arms a 2-second countdown for
     * update to finish. In modes 2 and 3 the state test is false, so result 7 is reported at once.
     */
    public void onSelect(AnimationPlayer track)
    {
         switch (this.state)
         {
            case 0:
                timer = 2;
                break;
            case 2:
            case 3:
                FightClub3DMIDlet.instance.onScreenResult(this, this.state == 0 ? 5 : 7);
                break;
        }
    }
    
    /**
     * Detaches each character root from the group it was added to; the child-count checks skip the
     * removal when a group is empty. Mode 4 removes only the character shown now, because
     * advanceNode has already detached the others.
     */
    public final void onWorldUnload()
    {
        switch (this.state)
        {
            case 0:
                if (gateGroup.getChildCount() > 0)
                {
                    gateGroup.removeChild((Node)nodes[0].root);
                }                
                if (gateGroupRight.getChildCount() > 0)
                {
                    gateGroupRight.removeChild((Node)nodes[1].root);
                }                
                this.nodes[0].tickParts();                    
                this.nodes[1].tickParts();                       
                break;
            case 1:
            {
                if (trackGroup.getChildCount() > 0)
                {
                    trackGroup.removeChild((Node)nodes[0].root);
                }   
                this.nodes[0].tickParts();
                break;
            }
            case 4:
            {
                if (trackGroup.getChildCount() > 0)
                {
                    trackGroup.removeChild((Node)nodes[nodeIndex].root);
                }   
                this.nodes[nodeIndex].tickParts();
                break;
            }
        }
    }
    
    /**
     * Modes 0, 1 and 4 load the same world, which is the one setupTracks searches for their ids.
     * Mode 2 and every other mode load a world of their own. Element 0 must be a World, or the
     * cast throws.
     */
    public final World createWorld() throws IOException
    {
        if (this.state == 0 || this.state == 1 || this.state == 4) 
        {
            return (World)Loader.load("/sequence.m3g")[0];
        }
        else if (this.state == 2)
        {
            return (World)Loader.load("/swerve_splash_320x240.m3g")[0];
        }
        else
        {
            return (World)Loader.load("/iomo.m3g")[0];
        }
    }
    
    public final void paint(Graphics g)
    {
        //  re  draw the world
        if (rendered == true)
        {                
            // bindTarget is paired with releaseTarget in the finally block, so a failing render
            // does not leave the Graphics bound.
            graphics3D.bindTarget(g);
            graphics3D.setViewport(0, 0, 320, 240);

            try
            {
                graphics3D.render(world);
            }
            finally
            {
                graphics3D.releaseTarget();
            }
            
            //  draw the screen specific stuff
            drawHud(g);
        }
        else
        {
            //  dont rerender on initial pass
            rendered = true;
        }
    }
    

    public final int update(int time)
    {
        //  run base update
        super.update(time);
        
        //  update the world
        if (rendered == true)
        {
            // Elapsed time is in seconds: calls at 1000 and then 1050 give 0.05.
            if (lastTime == -1)
            {
                lastTime = time;
            }
            float elapsed = (float)(time - lastTime)/1000f;
            lastTime = time;
            
            switch (this.state)
            {
                case 0:
                    // A zero timer means onSelect has not fired yet, so the triggers are still
                    // driven from the timeline.
                    if (timer == 0)
                    {
                        for (int i = 0; i  < nodes.length; i++)
                        {
                            // For example, character 0 at stepIndex 1 fires once tracks[0] reaches
                            // 5201 and starts part 1 looped, because triggerSteps[0][1] is 1.
                            if (stepIndex[i] < triggerSteps[i].length && tracks[0].position >= triggerTimes[i][stepIndex[i]])
                            {								
                                nodes[i].tickParts();
                                if (triggerSteps[i][stepIndex[i]] == 0 || triggerSteps[i][stepIndex[i]] == 1)
                                {
                                    nodes[i].parts[triggerSteps[i][stepIndex[i]]].playLooped(1);
                                }
                                else
                                {
                                    nodes[i].parts[triggerSteps[i][stepIndex[i]]].play(1);
                                }     
                                // The part is set to how far the timeline has passed the trigger,
                                // so a late start lines up: position 5301 against 5201 gives 100.
                                nodes[i].parts[triggerSteps[i][stepIndex[i]]].setFrame(tracks[0].position - triggerTimes[i][stepIndex[i]], time);
                                // At most one step fires per character per frame. If the timeline
                                // jumps past two trigger times, the second fires on the next frame
                                // with its own offset.
                                stepIndex[i]++;
                            }
                        }
                        
                        // glowFired keeps the glow from restarting on later frames.
                        if (tracks[0].position >= 14500 && !glowFired)
                        {
                            glowTrack.play(1.0f);
                            glowFired = true;
                        }
                    }
                    else
                    {
                        // The 2-second countdown takes about 40 frames at 0.05 seconds each, and
                        // then reports result 5.
                        timer -= elapsed;
                        if (timer <= 0)
                        {
                            FightClub3DMIDlet.instance.onScreenResult(this, 5);
                        }
                    }
                    break;
                case 1:
                case 4:
                    if (this.state == 4)
                    {
                        // Each time 2 seconds build up, the timer restarts from 0 and the next
                        // character is shown.
                        timer += elapsed;
                        if (timer >= 2.0f)
                        {
                            timer = 0;
                            advanceNode();
                        }
                    }
                    // Text moves up 20 pixels per second. The screen ends when scrollY drops below
                    // the text height at 15 per line: 30 lines give -450, which takes about 33.5
                    // seconds from a start of 220.
                    scrollY -= (20 * elapsed);
                    if (scrollY < -(scroller.lines.length * 15))
                    {
                        FightClub3DMIDlet.instance.onScreenResult(this, 6);
                    }
                    break;
            }
        }
        
        return 0;
    }
    
     private final void drawHud(Graphics g)
     {
        switch (this.state)
        {
            case 0:
            {
                // The string is drawn one character per call. The second coordinate starts at 235
                // minus the string length times the line height and steps by one line height, so
                // the last character ends at 235.
                int xPos = 235 - FightClub3DMIDlet.instance.strings[128].length() * FightClub3DMIDlet.instance.getLineHeight(66);
                
                for (int i = 0; i < FightClub3DMIDlet.instance.strings[128].length(); i++)
                {
                    FightClub3DMIDlet.instance.drawText(g, FightClub3DMIDlet.instance.strings[128].substring(i, i + 1), 308, xPos, 66, 17, false, 0xffffff);
                    xPos += FightClub3DMIDlet.instance.getLineHeight(66);
                }
                break;
            }            
            case 1:
            case 4:
            {                
                //  clip to the area above the label
                GameUtils.setClip(g, 0, 0, 320, 240 - FightClub3DMIDlet.instance.getLineHeight(0));

                // Lines are drawn from scrollY downward, and the clip hides any that reach the
                // label band.
                scroller.drawLines(g, 225, (int)scrollY, 17, 0, scroller.lines.length - 1, scroller.totalChars, 0xffffff);

                //  restore the full screen clip
                GameUtils.setClip(g, 0, 0, 320, 240);
                                
                //  draw back or skip label
                FightClub3DMIDlet.instance.drawLocalizedText(g, this.state == 1 ? 81 : 114, 160, 240 - FightClub3DMIDlet.instance.getLineHeight(0), 0, 17, false, 0x0, true);
                
                //  draw character icons, stopping at the first character not marked
                int x = 2;
                // Draws one icon per character, stopping at the first one that has not
                // finished.
                for (int i = 0; i < FightClub3DMIDlet.fighters.length && GameData.finishedFighters[GameData.difficulty][i] == 1; i++)
                {
                    // Each icon sits one image width plus 2 pixels to the right of the previous
                    // one, starting at x 2.
                    GameUtils.drawImage(g, FightClub3DMIDlet.instance.images[132], x, 2);
                    x += GameUtils.getImageWidth(FightClub3DMIDlet.instance.images[132]) +2;
                }
                break;
            }       
        }
    }
    
    /**
     * Must run after setupTracks, because it uses the groups and players found there. The state
     * field is assigned only after the mode's setup.
     */
    public final void setState(int state)
    {
        switch (state)
        {
            case 0:
            {
                // onWorldUnload removes these roots from the two gate groups again.
                gateGroup.addChild((Node)nodes[0].root);
                gateGroupRight.addChild((Node)nodes[1].root);
                loadModel(FightScene.arenaFiles[3], true, 1023966645);
                // update uses glowTrack in mode 0, so mode 0 must be set through here before
                // update runs.
                this.glowTrack = new AnimationPlayer(world.find(846832369), 837294785, 601);
                world.setActiveCamera((Camera)world.find(197724776));
                tracks[0].play(1.0f);
                break;
            }
            case 1:
            case 4:
            {
                this.scroller = new WordWrap(FightClub3DMIDlet.instance.strings[state == 1 ? 98 : 113], 140);
                // Text starts just above the bottom label and scrolls up from there.
                this.scrollY = 240 - FightClub3DMIDlet.instance.getLineHeight(0);
                loadModel(FightScene.arenaFiles[0], false, 1020115706);
                tracks[1].playLooped(1.0f);
                // The first call moves nodeIndex from -1 to 0 and attaches the first character.
                advanceNode();
                world.setActiveCamera((Camera)world.find(645099448));
                break;
            }
            case 2:
            {
                tracks[2].play(1.0f);
                break;
            }
            case 3:
            {
                tracks[3].play(1.0f);
                break;
            }
        }
        this.state = state;
    }
    
    public void onPointerPressed(int x, int y)
    {
        // Only mode 0 reacts to taps, and pressHandled limits it to one result however many taps
        // follow.
        if (!pressHandled)
        {
            switch (this.state)
            {
                case 0:
                pressHandled = true;
                FightClub3DMIDlet.instance.onScreenResult(this, 5);
                break;
            } 
        }
    }
    
    public void onKeyDown(int keyCode)
    {
        switch (this.state)
        {
            case 0:
            case 2:
            case 3:
            {
                switch (keyCode)
                {
                    // FIRE and GAME_B leave with result -1. Credits ignore keys here.
                    case Canvas.FIRE:
                    case Canvas.GAME_B:
                    {
                        FightClub3DMIDlet.instance.onScreenResult(this, -1);
                        break;
                    }
                }
                break;
            }
        }
    }
        
    public void onKeyUp(int keyCode)
    {
    
    }
    
    /**
     * Loads a model, takes the world background colour from its user data and attaches it under
     * the group with id index. With copyAnim it then visits children named object1Transform,
     * object2Transform and so on until one is missing. For each, it loads the file named in that
     * child's user data and attaches the result under it.
     */
    private final void loadModel(String file, boolean copyAnim, int index)
    {
        // Any exception ends loading without notice and leaves in place whatever was already
        // attached.
        try 
        {
            Object3D node = Loader.load(file)[0];
            world.getBackground().setColor(GameUtils.getIntUserData(node, 309343615));
            ((Group)world.find(index)).addChild((Node)node);
            
            if (copyAnim)
            {
                int j = 1;
                while (true)
                {
                    Group part = ((Group)node.find(GameUtils.hashString("object" +  (j++) + "Transform")));
                    
                    if (part == null)
                    {
                        break;
                    }

                    String loadFile = GameUtils.getStringUserData(part, 586360993);
                    Object3D part2 = Loader.load(new String("/" + loadFile))[0];
                    AnimationController controller = (AnimationController)part2.find(837294785);
                    
                    if (controller != null)
                    {
                        // Sets that controller's active interval to run from world time -1 to 0
                        // before the part is attached.
                        controller.setActiveInterval(-1, 0);
                    }
                
                    part.addChild((Node)part2);
                }
            }
        }
        catch (Exception e)
        {
        
        }
    }
    
    /**
     * Swaps the shown character. It stops part 15 of the current character and detaches its root,
     * then wraps the index, so three characters show in the order 0, 1, 2, 0. The new character's
     * part 15 is looped and set to the screen's elapsed time before its root is attached.
     */
    private final void advanceNode()
    {
        if (nodeIndex != -1)
        {
            nodes[nodeIndex].parts[15].stop(); 
            trackGroup.removeChild((Node)nodes[nodeIndex].root);
        }
        nodeIndex++;
        if (nodeIndex == nodes.length)
        {
            nodeIndex = 0;
        }
        nodes[nodeIndex].parts[15].playLooped(1.0f);
        nodes[nodeIndex].parts[15].valueAt(getElapsed());
        trackGroup.addChild((Node)nodes[nodeIndex].root);
    }
}
