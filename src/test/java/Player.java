import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Plays the game as a person would: MicroEmulator's Headless creates the MIDlet and calls
 * startApp, and keys and taps reach its InputCanvas as the host sends them. Each test class runs
 * in a JVM of its own, so each starts one MIDlet.
 */
public class Player
{
    static FightClub3DMIDlet game;

    // Starts the MIDlet with the JAD's properties plus any extra "Name: value" lines.
    static void start(String... extraProperties) throws Exception
    {
        File jad = new File("target/test.jad");
        FileWriter out = new FileWriter(jad);
        out.write(new String(Files.readAllBytes(new File("src/main/jad/fighter3d.jad").toPath()), "UTF-8"));
        for (int i = 0; i < extraProperties.length; i++)
            out.write(extraProperties[i] + "\n");
        out.close();
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--propertiesjad", jad.getPath(),
                "--resizableDevice", "240", "320", "FightClub3DMIDlet"});
        waitFor("the MIDlet", () -> FightClub3DMIDlet.instance != null && FightClub3DMIDlet.instance.state != -1);
        game = FightClub3DMIDlet.instance;
    }

    // From a fresh start to the main menu, skipping what a player may skip.
    static SelectScene toMainMenu() throws Exception
    {
        start();
        waitState(9);
        key(Canvas.FIRE);
        waitState(11);
        key(Canvas.FIRE);
        waitState(6);
        tap(120, 160);
        return waitMenu(0);
    }

    // New game from the main menu: the first fighter against the first opponent, into the fight.
    static FightScene toFight() throws Exception
    {
        choose(41);
        waitState(2);
        waitFor("fighter select", () -> ((SelectScreen) game.currentScreen).rendered);
        key(Canvas.FIRE);
        key(Canvas.FIRE);
        key(Canvas.FIRE);
        waitState(3);
        return (FightScene) game.currentScreen;
    }

    static FightScene toRound() throws Exception
    {
        FightScene fight = toFight();
        waitFor("the round", () -> fight.state == 5, 30000);
        return fight;
    }

    // Wins a one-round match in the given arena (1 to 4): the opponent is left one health point
    // and the player kicks it down; then past the round results to the message (state 4).
    static FightScene winMatch(int arena) throws Exception
    {
        GameData.roundsPerMatch = 1;
        FightScene fight = toRound();
        GameData.stage = arena;
        fight.rightFighter.health = 1;
        attackUntilRoundEnds(fight);
        waitFor("the round results", () -> fight.state == 9);
        key(Canvas.FIRE);
        key(Canvas.FIRE);
        waitState(4);
        return fight;
    }

    // Pause menu: Quit, then Yes.
    static void quitFight() throws Exception
    {
        key(Canvas.RIGHT);
        key(Canvas.RIGHT);
        key(Canvas.FIRE);
        key(Canvas.RIGHT);
        key(Canvas.FIRE);
        waitMenu(0);
    }

    // A round frozen by the platform's pause, so a test can drive the fighters itself. The player
    // stands one unit from the opponent, facing it.
    static FightScene pausedRound() throws Exception
    {
        toMainMenu();
        FightScene fight = toRound();
        game.pauseApp();
        Thread.sleep(200);
        Fighter player = fight.leftFighter;
        player.position.copyFrom(fight.rightFighter.position);
        player.position.x += 1;
        player.heading = 0;
        player.bearing = 0;
        player.radius = 1;
        return fight;
    }

    // Kicks, stepping in, until the round ends or the time is up.
    static void attackUntilRoundEnds(FightScene fight) throws Exception
    {
        long end = System.currentTimeMillis() + 30000;
        while (fight.state == 5 && System.currentTimeMillis() < end)
        {
            press(Canvas.UP);
            Thread.sleep(50);
            release(Canvas.UP);
            key(Canvas.GAME_B);
            Thread.sleep(100);
        }
    }

    // Waits until the main-menu scene shows levels[index] and takes input.
    static SelectScene waitMenu(int index) throws Exception
    {
        waitFor("menu " + index, () -> game.currentScreen instanceof SelectScene && ((SelectScene) game.currentScreen).menu == game.levels[index]
                && ((SelectScene) game.currentScreen).phase == 1);
        return (SelectScene) game.currentScreen;
    }

    // Moves the cursor with RIGHT to the row that runs command, and confirms it.
    static void choose(int command) throws Exception
    {
        SelectScene scene = (SelectScene) game.currentScreen;
        for (int i = 0; i < scene.menu.itemValues.length && scene.menu.itemValues[scene.menu.cursor] != command; i++)
            key(Canvas.RIGHT);
        if (scene.menu.itemValues[scene.menu.cursor] != command)
            throw new AssertionError("no row runs command " + command);
        key(Canvas.FIRE);
    }

    // Presses the key again every 100 ms until the condition holds, as a player does between
    // attack cool-downs.
    static void keyUntil(int gameAction, String what, Condition condition) throws Exception
    {
        long end = System.currentTimeMillis() + 20000;
        for (int i = 0; !condition.holds(); i++)
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            if (i % 10 == 0)
                key(gameAction);
            Thread.sleep(10);
        }
    }

    static void key(int gameAction) throws Exception
    {
        press(gameAction);
        release(gameAction);
    }

    static void press(int gameAction) throws Exception
    {
        send(() -> host().keyPressed(game.canvas.getKeyCode(gameAction)));
    }

    static void release(int gameAction) throws Exception
    {
        send(() -> host().keyReleased(game.canvas.getKeyCode(gameAction)));
    }

    static void tap(int x, int y) throws Exception
    {
        send(() -> host().pointerPressed(x, y));
        send(() -> host().pointerReleased(x, y));
    }

    static DisplayAccess host()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    // Posts an event to the host's event thread and waits until that thread has handled it.
    static void send(Runnable post) throws Exception
    {
        CountDownLatch handled = new CountDownLatch(1);
        post.run();
        game.display.callSerially(handled::countDown);
        if (!handled.await(20, TimeUnit.SECONDS))
            throw new AssertionError("the host's event thread is stuck (state " + game.state + ")");
    }

    static void waitState(int state) throws Exception
    {
        waitFor("state " + state, () -> game.state == state && game.pendingState == -1);
    }

    static void waitFor(String what, Condition condition) throws Exception
    {
        waitFor(what, condition, 20000);
    }

    static void waitFor(String what, Condition condition, long millis) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds())
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what + (game == null ? "" : " (state " + game.state + ")"));
            Thread.sleep(10);
        }
    }

    interface Condition
    {
        boolean holds() throws Exception;
    }
}
