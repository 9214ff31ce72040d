/**
 * Keeps a camera circling the midpoint of the two fighters of the current FightScene. Each update
 * aims at that midpoint, sets the orbit radius (speed) from the fighters' distance and turns
 * heading toward the line perpendicular to them, then moves and rotates camNode. reset seeds
 * heading, radius and turnRate; without it turnRate stays 0, so the radius can grow but never
 * shrink. Both methods cast currentScreen to FightScene.
 */
public class ChaseCamera extends MovingNode
{
    public float speed;
    public float heading;
    public float turnRate = 0.0F;
    public float turnStep;
    public final Vector3 offset = new Vector3();
    public final Vector3 lookTarget = new Vector3();
    /**
     * -1 means no turn. Any other value shifts the target heading by that many radians, and 0 is
     * set back to -1 once the heading is within 0.6 rad.
     */
    public float turnDirection;
    public OcclusionSensor camNode;
    public boolean locked = false;
 
    public ChaseCamera(int roomId)
    {
        super(null, null, roomId);
        camNode = new OcclusionSensor(roomId, false);
        camNode.axis.set(0.0F, 0.0F, 1.0F);
    }

    public void reset()
    {
        turnRate = 3.1F * Math.max(((FightScene)FightClub3DMIDlet.instance.currentScreen).leftFighter.moveSpeed, ((FightScene)FightClub3DMIDlet.instance.currentScreen).rightFighter.moveSpeed);
        // Adding π/2 makes the heading perpendicular to the line between the fighters.
        heading = ((FightScene)FightClub3DMIDlet.instance.currentScreen).rightFighter.position.angleTo(((FightScene)FightClub3DMIDlet.instance.currentScreen).leftFighter.position) + 1.5707964F;
        speed = 3.15F;
        turnDirection = -1F;
    }

    public final void update(int state, float dt)
    {
        float fighterDist = ((FightScene)FightClub3DMIDlet.instance.currentScreen).rightFighter.position.distance(((FightScene)FightClub3DMIDlet.instance.currentScreen).leftFighter.position);
        float front2 = ((FightScene)FightClub3DMIDlet.instance.currentScreen).rightFighter.position.angleTo(((FightScene)FightClub3DMIDlet.instance.currentScreen).leftFighter.position) + 1.5707964F;
        float front = front2;
        float camSpeed = this.turnRate;
        // front is the desired angle to rotate to
        if(turnDirection != -1F)
        {
            front += turnDirection;
            turnStep = 1.6F;
        }
        else
        {
            turnStep = 0.8F;
        }
	
        // look target is the midpoint between the two fighters
        offset.copyFrom(((FightScene)FightClub3DMIDlet.instance.currentScreen).leftFighter.position);
        offset.subtract(((FightScene)FightClub3DMIDlet.instance.currentScreen).rightFighter.position);
        lookTarget.copyFrom(offset);
        lookTarget.scale(0.5F);
        lookTarget.add(((FightScene)FightClub3DMIDlet.instance.currentScreen).rightFighter.position);
     
        if(!locked)
        {
            float newSpeed = 0.0F;
            // The radius is 3.15 up to a distance of 2.2, then grows by 1.25 per extra unit: a
            // distance of 4.2 gives 3.15 + 2.5 = 5.65.
            if(fighterDist <= 2.2F)
            {
                newSpeed = 3.15F;
            }
            else
            {
                newSpeed = 3.15F + 1.25F * (fighterDist - 2.2F);
            }
            if(speed < newSpeed)
            {
                speed = newSpeed;
            }
            else
            {
                // The radius jumps up at once but only eases down. With turnRate 3.72, dt 0.05,
                // speed 6 and target 5.65, the step is 0.186 × 0.35 / 1.5 ≈ 0.043.
                float delta = camSpeed * dt;
                if(Math.abs(speed - newSpeed) <= 1.5F)
                {
                    // ease in as the current value approaches the target
                    delta *= Math.abs(speed - newSpeed) / 1.5F;
                }
                speed += speed > newSpeed ? -delta : delta;
            }
			// angleDelta is the signed distance from heading to front
			float angleDelta = GameUtils.angleDelta(heading, front);

			// During a turn the limit is measured from front2, so the heading may trail the
			// shifted target by more than a radian.
			if(
				(Math.abs(angleDelta) > 1F && turnDirection == -1F)
				||
				(Math.abs(GameUtils.angleDelta(heading, front2)) > 1F && turnDirection != -1F)
			   ) 
            {
				// too far off: snap to just inside one radian of the target
                heading = front2 + (angleDelta < 0F ? 0.995F : -0.995F);
            }
            else if(Math.abs(angleDelta) <= 0.6F)
            {
				// turn proportionally to the remaining angle
                heading += turnStep * dt * (angleDelta / 0.6F);
                if(turnDirection == 0.0F)
                {
                    turnDirection = -1F;
                }
            }
            else
            {
				// turn at full rate towards the target
                heading += angleDelta < 0.0F ? -(turnStep * dt) : turnStep * dt;
            }
        }
        heading = GameUtils.wrapAngle(heading);
        // moveTo below uses camNode's own z, so this method leaves the camera height as it is.
        offset.set((float)(Math.cos(heading) * speed), (float)(Math.sin(heading) * speed), offset.z);
        offset.add(lookTarget);
        camNode.moveTo(offset.x, offset.y, camNode.position.z);
        // heading points from the look target to the camera, so adding π turns camNode back toward
        // the target.
        camNode.angle = (float)Math.toDegrees(heading + 3.1415926535897931D);
        camNode.update(state, dt);
    }

    public final void applyToNode()
    {
        camNode.applyToNode();
    }

}
