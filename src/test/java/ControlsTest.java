/*
 * Opens the controls screen through the options menus and binds the punch and kick keys by
 * pressing them. It checks that a direction key and a repeat of the punch key are refused, then
 * starts a fight. It confirms that FIRE now plays move 3 (the punch) and GAME_A plays move 6 (the
 * kick).
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

// The punch key, then the kick key; directions and a repeat are refused; the fight uses them.
public class ControlsTest extends Player
{
    @Test
    public void chosenKeysPunchAndKick() throws Exception
    {
        toMainMenu();
        // Main menu item 1 opens menu 1, item 5 opens the options menu 4, and item 7 starts key
        // capture.
        choose(1);
        waitMenu(1);
        choose(5);
        waitMenu(4);
        choose(7);
        SelectScene controls = (SelectScene) game.currentScreen;
        waitFor("the key prompt", () -> controls.phase == 4);
        key(Canvas.UP);
        // A refused key starts the countdown and leaves subState at 0, so it still waits for the
        // punch key.
        assertTrue("a direction is refused", controls.countdown > 0);
        assertEquals(0, controls.subState);
        key(Canvas.FIRE);
        assertEquals(Canvas.FIRE, GameData.keyPunch);
        assertEquals(1, controls.subState);
        key(Canvas.FIRE);
        assertEquals("a repeat is refused", 1, controls.subState);
        key(Canvas.GAME_A);
        assertEquals(Canvas.GAME_A, GameData.keyKick);
        // The second accepted key ends capture: phase 5, then back to menu 4.
        assertEquals(5, controls.phase);
        waitMenu(4);

        // Items 23 and 8 back out to menu 0, and item 35 starts a fight in state 15.
        choose(23);
        waitMenu(1);
        choose(8);
        waitMenu(0);
        choose(35);
        waitState(15);
        FightScene fight = (FightScene) game.currentScreen;
        waitFor("the round", () -> fight.state == 5, 30000);
        Fighter player = fight.leftFighter;
        // keyUntil presses again until the move starts, because a single press can fall outside
        // the round's input window.
        keyUntil(Canvas.FIRE, "a punch", () -> player.currentMove == player.moves[3]);
        keyUntil(Canvas.GAME_A, "a kick", () -> player.currentMove == player.moves[6]);
    }
}
