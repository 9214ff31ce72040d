/*
 * Checks the platform's pause and resume calls against the music and the game's tick thread.
 * Repeated pauses keep the looping menu track stopped. A resume timed to land between a paused
 * tick and the thread's next wait still wakes it. In a fight, a resume leaves the pause menu up.
 * Test threads hold the canvas and the game's lock to stop the tick thread at chosen points.
 */
import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;

// PauseApp stops the music (and in a fight shows the pause menu); startApp resumes it.
public class PlatformPauseTest extends Player
{
    @Test
    public void pauseStopsAndResumeRestartsTheMusic() throws Exception
    {
        toMainMenu();
        SoundManager sound = game.soundManager;
        assertEquals(3, sound.currentTrack);
        assertEquals(javax.microedition.media.Player.STARTED, sound.players[3].getState());

        for (int call = 0; call < 3; call++) // each pause must stop the looping track for good
        {
            game.pauseApp();
            assertTrue(game.isPaused());
            // Ten checks over about half a second, so a restart soon after the pause is caught.
            for (int i = 0; i < 10; i++)
            {
                assertNotEquals(javax.microedition.media.Player.STARTED, sound.players[3].getState());
                Thread.sleep(50);
            }
            assertNull("no pause menu outside a fight", game.pauseScreen);
            game.startApp();
            assertFalse(game.isPaused());
            assertEquals(javax.microedition.media.Player.STARTED, sound.players[3].getState());
        }

        // A resume that comes after a paused tick, before the game's thread waits, still wakes it.
        game.pauseApp();
        Thread ticker = null;
        // The tick thread is the one with a GameMidlet.run frame on its stack.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            for (StackTraceElement frame : thread.getStackTrace())
                if (frame.getClassName().equals("GameMidlet") && frame.getMethodName().equals("run"))
                    ticker = thread;
        Thread worker = ticker;
        waitFor("the paused game to sleep", () -> worker.getState() == Thread.State.WAITING);
        CountDownLatch tickDone = new CountDownLatch(1);
        // Holds the canvas monitor so the next tick blocks on it.
        Thread holder = new Thread(() -> {
            synchronized (game.canvas)
            {
                try { tickDone.await(); } catch (InterruptedException e) { }
            }
        });
        holder.start();
        waitFor("the canvas held", () -> holder.getState() == Thread.State.WAITING);
        // Wakes the paused thread for one tick while the game stays paused.
        synchronized (game.lock) { game.lock.notify(); }
        waitFor("a tick", () -> worker.getState() == Thread.State.BLOCKED && !worker.getStackTrace()[0].getMethodName().equals("wait"));
        SelectScene menu = (SelectScene) game.currentScreen;
        // While this lock is held, the tick thread finishes its tick once the canvas is free and
        // then blocks re-entering the lock in run. startApp therefore lands before the thread can
        // wait again.
        synchronized (game.lock)
        {
            tickDone.countDown();
            waitFor("the tick's end", () -> worker.getState() == Thread.State.BLOCKED && worker.getStackTrace()[0].getMethodName().equals("run"));
            game.startApp();
        }
        int elapsed = menu.getElapsed();
        waitFor("the menu to move on", () -> menu.getElapsed() > elapsed);

        FightScene fight = toRound();
        game.pauseApp();
        assertNotNull(game.pauseScreen);
        assertFalse(fight.active);
        game.startApp();
        assertTrue("the pause menu stays until Resume", game.isPaused());
    }
}
