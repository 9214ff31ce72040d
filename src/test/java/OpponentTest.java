/*
 * Drives one paused round's opponent by hand. The class sets the round up once. Each test resets
 * both fighters and reseeds the shared random generator, so the AI's random draws repeat. step
 * advances a clock the test owns and calls the opponent's update with it, since the pause stops
 * the game's own ticks.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// The computer opponent's choices, on a paused round: it mashes out of a hold, defends against a
// blow in reach, and closes in from afar; in training it does nothing.
public class OpponentTest extends Player
{
    static FightScene fight;
    static Fighter player;
    static FighterAI opponent;
    /**
     * Game time in milliseconds handed to update; it only grows, carrying over from one test to
     * the next.
     */
    static int time;

    @BeforeClass
    public static void pauseARound() throws Exception
    {
        fight = pausedRound();
        player = fight.leftFighter;
        opponent = fight.rightFighter;
    }

    @Before
    public void fresh()
    {
        GameUtils.random.setSeed(7);
        player.state = Fighter.IDLE;
        opponent.health = 100;
        opponent.chargeTime = 0;
        ((Fighter) opponent).setState(Fighter.IDLE);
        // Cleared after setState, so each test starts with opponent.state at 0.
        opponent.state = 0;
    }

    static void step(float seconds)
    {
        time += (int) (seconds * 1000);
        opponent.update(time, seconds);
    }

    @Test
    public void heldItMashesItsWayOut()
    {
        ((Fighter) opponent).setState(Fighter.PREFINISH);
        step(0.25f);
        // After one 250 ms step of being held, the state read through FighterAI is 1, while the
        // loop below reads the Fighter state through the cast.
        assertEquals(1, opponent.state);
        // At most 60 steps, 15 s of game time, before the pose must have turned to GUARD.
        for (int i = 0; i < 60 && ((Fighter) opponent).state == Fighter.PREFINISH; i++)
            step(0.25f);
        assertEquals(Fighter.GUARD, ((Fighter) opponent).state);
    }

    @Test
    public void aBlowInReachIsDefended()
    {
        player.currentMove = player.moves[6];
        player.state = Fighter.ATTACK;
        player.moveDone = false;
        step(0.05f);
        assertTrue("it backs off or waits the blow out", opponent.state == 6 || opponent.state == 7);
        // Only state 6 must come with the hit pose; the seed set in fresh makes the outcome repeat
        // from run to run.
        if (opponent.state == 6)
            assertEquals(Fighter.HIT, ((Fighter) opponent).state);
    }

    @Test
    public void fromAfarItClosesIn()
    {
        opponent.position.copyFrom(player.position);
        opponent.position.x += 6;
        opponent.heading = 6.0f; // its turn to bearing 0 ends on 2π
        float start = player.position.distance(opponent.position);
        // Up to 600 steps of 50 ms, 30 s of game time, stopping once radius is under 3.5.
        for (int i = 0; i < 600 && opponent.radius > 3.5f; i++)
            step(0.05f);
        assertTrue(opponent.radius < 3.5f && opponent.radius < start);
    }

    @Test
    public void inTrainingItDoesNothing()
    {
        // The fight is shared by every test here, so the flag is put back at the end.
        fight.isTutorial = true;
        opponent.position.copyFrom(player.position);
        opponent.position.x += 6;
        for (int i = 0; i < 100; i++)
            step(0.05f);
        assertEquals(0, opponent.state);
        assertEquals(6, opponent.radius, 0.01f);
        fight.isTutorial = false;
    }
}
