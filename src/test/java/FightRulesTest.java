/*
 * Runs one paused round shared by all tests and resets both fighters before each test. It drives
 * Fighter and FightScene by hand: applyHit, update with chosen times, button and key calls. This
 * checks damage scaling and guards, deferred grab damage, combos and power, super mode, escapes
 * from a hold, and dashes.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// The fight's damage, combo, power, escape and dash rules, on a paused round.
public class FightRulesTest extends Player
{
    static FightScene fight;
    static Fighter player, opponent;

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
        // A fixed seed keeps any random choice in hits and updates the same on every run.
        GameUtils.random.setSeed(7);
        player.chargeTime = opponent.chargeTime = 0;
        player.health = opponent.health = 100;
        player.power = opponent.power = 0;
        player.comboHits = 0;
        player.comboTimer = 0;
        player.won = false;
        player.state = Fighter.IDLE;
        opponent.state = Fighter.IDLE;
    }

    @Test
    public void damageScalesWithTheAttackersHealthAndGuardHalvesIt()
    {
        // Damage from an attacker below full health is scaled by this factor. At health 40 and a
        // defenseFactor of 0.5 it would be 0.5 + 0.5 * 0.4 = 0.7. At health 100 it is 1, as the
        // first hit shows.
        float factor = player.defenseFactor + (1 - player.defenseFactor) * 0.4f;
        int score = GameData.score;
        // applyHit returns the move's base damage of 9. Health falls by that times damageScale,
        // and the victim goes to FINISH.
        assertEquals(9, opponent.applyHit(player.moves[3]), 0);
        assertEquals(100 - 9 * player.damageScale, opponent.health, 1e-4);
        assertEquals(Fighter.FINISH, opponent.state);
        assertEquals("first-hit bonus and the punch", 5000, GameData.score - score);
        assertEquals(1, game.soundManager.currentTrack);

        player.health = 40;
        opponent.health = 100;
        opponent.state = Fighter.IDLE;
        opponent.applyHit(player.moves[3]);
        assertEquals(100 - factor * 9 * player.damageScale, opponent.health, 1e-4);

        opponent.health = 100;
        // A victim already in HIT takes the hit as guarded: the returned and applied damage are
        // halved, and the sound track becomes 0 instead of 1.
        opponent.state = Fighter.HIT;
        assertEquals("a guarded hit counts half", 4.5f, opponent.applyHit(player.moves[3]), 0);
        assertEquals(100 - factor * 9 * player.damageScale / 2, opponent.health, 1e-4);
        assertEquals(0, game.soundManager.currentTrack);

        opponent.health = 100;
        opponent.state = Fighter.IDLE;
        // Move 18 is a grab. It returns 0 and puts the victim in KO, keeping 15 scaled by factor
        // and damageScale in pendingDamage.
        assertEquals("a grab deals its damage later", 0, opponent.applyHit(player.moves[18]), 0);
        assertEquals(Fighter.KO, opponent.state);
        assertEquals(100, opponent.health, 0);
        assertEquals(factor * 15 * player.damageScale, opponent.pendingDamage, 1e-4);
    }

    @Test
    public void aGrabsDamageIsTakenOnceAtItsCountFrame()
    {
        opponent.applyHit(player.moves[18]);
        float grab = opponent.pendingDamage;
        knockedDown();
        assertEquals(100 - grab, opponent.health, 1e-4);

        opponent.state = Fighter.IDLE;
        opponent.applyHit(player.moves[8]);
        float afterSweep = opponent.health;
        knockedDown();
        assertEquals("a later knockdown takes no grab damage", afterSweep, opponent.health, 1e-4);
    }

    /**
     * The timeout fails the test if pickClosestEdge loops on a chain with no points instead of
     * returning false.
     */
    @Test(timeout = 10000)
    public void aChainWithNoPointsStopsNoMove()
    {
        BoneChain empty = new BoneChain(null, null);
        empty.setTransforms(new java.util.Vector());
        assertFalse(empty.pickClosestEdge(player, new Vector3()));
    }

    /**
     * Each landed hit adds a combo hit and 18 power. An idle update of 2.0 closes the combo: 36 +
     * 2 hits * 7.5 - 2.0 * 2 drain = 47. It also adds 2000 to the score for the two hits and sets
     * the left hit grade to 2.
     */
    @Test
    public void hitsInARowMakeACombo() throws Exception
    {
        land(player.moves[3]);
        assertEquals(1, player.comboHits);
        assertEquals(18, player.power, 1e-4);
        land(player.moves[3]);
        assertEquals(2, player.comboHits);
        assertEquals(36, player.power, 1e-4);

        int score = GameData.score;
        player.setState(Fighter.IDLE);
        player.update(0, 2.0f);
        assertEquals("the combo closes after its window", 0, player.comboHits);
        assertEquals(36 + 2 * 7.5f - 2 * 2.0f, player.power, 1e-4);
        assertEquals(2000, GameData.score - score);
        assertEquals(2, fight.leftHitGrade);
    }

    @Test
    public void fullPowerGivesSuperModeUntilItDrains() throws Exception
    {
        player.power = 90;
        land(player.moves[3]);
        assertTrue(player.superMode);
        assertEquals(1, player.damageScale, 0);
        assertEquals(1, player.moveSpeed, 0);
        assertEquals(player.superCooldown, player.cooldown, 0);
        land(player.moves[3]);
        assertEquals("no power from hits in super mode", 100, player.power, 0);

        player.setState(Fighter.IDLE);
        player.update(0, 17);
        assertFalse(player.superMode);
        assertEquals(player.model.statDamage, player.damageScale, 0);
        assertEquals(player.model.statRange, player.moveSpeed, 0);
        assertEquals(player.normalCooldown, player.cooldown, 0);
    }

    @Test
    public void mashingEscapesAHold()
    {
        player.setState(Fighter.PREFINISH);
        for (int i = 0; i < 4; i++)
            player.onAttackButton(4, true);
        assertEquals(Fighter.PREFINISH, player.state);
        assertEquals(80, player.counter, 0);
        player.onAttackButton(5, true);
        assertEquals(Fighter.GUARD, player.state);
        assertSame(player.moves[10], player.currentMove);
    }

    @Test
    public void aQuickSecondTapDashes()
    {
        player.blockTimer = -1;
        player.press(GameData.keyUp);
        assertEquals(Fighter.LEFT, player.state);
        player.release(GameData.keyUp);
        assertEquals(Fighter.IDLE, player.state);
        player.press(GameData.keyUp);
        assertEquals(Fighter.LEFT2, player.state);
        player.release(GameData.keyUp);

        player.tapTimer = 1;
        player.press(GameData.keyDown);
        assertEquals("one tap back steps back", Fighter.LEFT, player.state);
        player.release(GameData.keyDown);
        player.press(GameData.keyDown);
        assertEquals(Fighter.SPECIAL, player.state);
    }

    // The opponent's knockdown reaches its hit frame.
    static void knockedDown()
    {
        // Placing the move at its hit frame and updating with zero time makes the frame's effects
        // run without advancing the animation.
        opponent.currentMove.target.position = opponent.currentMove.hitFrame;
        opponent.update(0, 0);
    }

    // The player's move reaches its hit frame in reach of the opponent.
    static void land(SpinController move) throws Exception
    {
        // The opponent must be IDLE so the hit is not treated as guarded.
        opponent.state = Fighter.IDLE;
        player.currentMove = move;
        player.setState(Fighter.ATTACK);
        move.target.position = move.hitFrame;
        player.update(0, 0);
        assertTrue(player.moveDone);
    }
}
