/*
 * Keeps the tuning values for one animation track and advances that track, scaling each step by
 * speed.
 */
import javax.microedition.m3g.Object3D;

public class SpinController
{   
        public AnimationPlayer target;
        public int reactionMove = -1;
        public float speed = 1;
        public float maxAngle = (float)Math.PI;
        public float reach;
        public int hitFrame;
        public float baseDamage;

        public SpinController(AnimationPlayer track, Object3D part)
        {
            this.reach = 0;
            this.hitFrame = 0;
            this.baseDamage = 0;
            this.target = track;
        }

        /**
         * Passes elapsed times speed to the track's playLooped or play, for example 0.04 times 1.5
         * gives 0.06.
         */
        public final void advance(float elapsed, boolean loop)
        {
            if (loop)
            {
                this.target.playLooped(elapsed * speed);
            }
            else
            {
                this.target.play(elapsed * speed);
            }
        }
    }
