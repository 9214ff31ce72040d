/*
 * Plays a frame range of an M3G animation through one AnimationController, either a fresh one that
 * takes over matching tracks or one found in the scene graph. play registers the player as a
 * listener on the current World3DScreen and stop removes it. valueAt, given a world time, applies
 * the deferred speed and start frame, animates the root, and clamps or wraps the frame at either
 * end, notifying the SelectListener each time an end is passed.
 */
import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.AnimationTrack;
import javax.microedition.m3g.Object3D;

public class AnimationPlayer implements ValueSource {
    public Object3D root;
    public AnimationController controller = null;
    public int frameCount = -1;
    public int position = 0;
    public boolean active = false;
    public boolean looping = false;
    public SelectListener listener = null;
    public float speed = 0.0F;
    /**
     * play has no world time, so valueAt applies the speed and the stored position at its first
     * nonzero time.
     */
    public boolean restartPending = false;

    public AnimationPlayer(Object3D root, int controllerId, int[] trackOwnerIds, int frameCount) {
        this.frameCount = frameCount;
        // init has to come first, since bindTracks hands its new controller to the tracks.
        this.init(root, controllerId, true);
        this.bindTracks(root, controllerId, trackOwnerIds);
    }

    public AnimationPlayer(Object3D root, int controllerId, int frameCount) {
        this.frameCount = frameCount;
        this.init(root, controllerId, false);
    }

    private final void init(Object3D root, int controllerId, boolean createController) {
        if(createController) {
            this.controller = new AnimationController();
        } else {
            this.controller = (AnimationController)root.find(controllerId);
        }

        this.root = root;
        // In M3G an interval from -1 to 0 covers no positive world time, so the controller stays
        // inactive until play.
        this.controller.setActiveInterval(-1, 0);
    }

    public final void playLooped(float speed) {
        this.play(speed);
        // Set after play, because play clears it.
        this.looping = true;
    }

    public final void setFrame(int frame, int time) {
        this.position = frame;
        this.controller.setPosition((float)frame, time);
        this.root.animate(time);
    }

    public final void play(float speed) {
        if(this.active) {
            this.stop();
        }

        this.looping = false;
        this.speed = speed;
        this.restartPending = true;
        // Equal bounds make the controller active at every time.
        this.controller.setActiveInterval(0, 0);
        this.active = true;
        ((World3DScreen)FightClub3DMIDlet.instance.currentScreen).addListener(this);
    }

    public final void stop() {
        if(this.active) {
            this.controller.setActiveInterval(-1, 0);
            this.active = false;
            ((World3DScreen)FightClub3DMIDlet.instance.currentScreen).removeListener(this);
        }

    }

    public final int valueAt(int time) {
        if(time != 0 && this.active) {
            if(this.restartPending) {
                this.controller.setSpeed(this.speed, time);
                this.controller.setPosition((float)this.position, time);
                this.restartPending = false;
            }

            // The cast truncates toward zero, so a position of -0.5 reads as frame 0 and counts as
            // in range.
            int frame = (int)this.controller.getPosition(time);
            if(frame > this.frameCount - 1 || frame < 0) {
                if(!this.looping) {
                    // Clamps to the end that was crossed: with frameCount 20, frame 21 shows frame
                    // 19.
                    int lastFrame = frame < 0?0:this.frameCount - 1;
                    this.setFrame(lastFrame, time);
                    this.stop();
                } else {
                    // wrap around to the other end of the sequence
                    if(frame < 0) {
                        // With frameCount 20, frame -3 becomes 17 and frame 22 becomes 2.
                        frame = this.frameCount + frame;
                    } else {
                        frame -= this.frameCount;
                    }

                    this.controller.setPosition((float)frame, time);
                }

                if(this.listener != null) {
                    this.listener.onSelect(this);
                }

                // setFrame already animated the root, so a finished one-shot leaves here.
                if(!this.looping) {
                    return 0;
                }
            }

            this.root.animate(time);
            this.position = frame;
        }

        return 0;
    }

    private final void bindTracks(Object3D root, int controllerId, int[] trackOwnerIds) {
        // Only tracks whose current controller has controllerId as its user ID move to the new
        // controller.
        for(int i = trackOwnerIds.length - 1; i >= 0; --i) {
            Object3D owner = root.find(trackOwnerIds[i]);

            for(int j = owner.getAnimationTrackCount() - 1; j >= 0; --j) {
                AnimationTrack track = owner.getAnimationTrack(j);
                if(track.getController().getUserID() == controllerId) {
                    track.setController(this.controller);
                }
            }
        }

    }
}
