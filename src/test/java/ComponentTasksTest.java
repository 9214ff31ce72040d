/*
 * Runs GameMidlet's task list on a private Vector while the app is paused, and puts the original
 * list back afterwards. Tasks given to addTask or removeTask only take effect on the next
 * updateTasks call. That call returns true when it changed something. It fires onShow or onHide
 * and turns each task's pending flag codes into its visible, active and focusable fields.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

// GameMidlet's task list: new tasks go in by layer and are shown, removed ones are hidden, and
// pending flag codes apply on the next update.
public class ComponentTasksTest extends Player
{
    /**
     * A component that counts its onShow and onHide calls, so the test can check that each insert
     * and removal notifies the task exactly once.
     */
    static class Task extends Component
    {
        int shown, hidden;

        Task(int layer)
        {
            super(layer);
        }

        public void onShow()
        {
            shown++;
        }

        public void onHide()
        {
            hidden++;
        }
    }

    @Test
    public void tasksSortByLayerAndPendingFlagsApply() throws Exception
    {
        toMainMenu();
        game.pauseApp();
        Thread.sleep(200);
        // The game's own list is kept here and restored in the finally block, so later tests in
        // the same process see their tasks again even if an assertion fails.
        Vector saved = game.tasks;
        try
        {
            game.tasks = new Vector();
            Task a = new Task(1), b = new Task(5), c = new Task(3), d = new Task(5);
            game.addTask(a);
            game.addTask(b);
            // b only joins the list when this call applies the pending add, so true here shows
            // that the list changed.
            assertTrue(game.updateTasks(0));
            game.addTask(c);
            game.addTask(d);
            assertTrue(game.updateTasks(2));
            // Tasks are ordered by layer: a at 1, c at 3, then both at 5. d, added in a later call
            // with the same layer as b, ends up ahead of b.
            assertEquals("[a, c, d, b]", order(a, b, c, d));
            assertEquals(1, c.shown);
            // With no pending adds, removals or flags, updateTasks reports no change.
            assertFalse("nothing changed", game.updateTasks(4));

            game.removeTask(c);
            assertTrue(game.updateTasks(4));
            assertEquals("[a, d, b]", order(a, b, c, d));
            assertEquals(1, c.hidden);

            // Each code is applied and then cleared: visible code 1 gives false, active code 2
            // turns a false active into true, and focus code 7 gives focusable true.
            b.pendingVisible = 1;
            b.pendingActive = 2;
            b.pendingFocus = 7;
            b.active = false;
            assertTrue(game.updateTasks(3));
            assertFalse(b.visible);
            assertTrue(b.active);
            assertTrue(b.focusable);
            assertEquals(0, b.pendingVisible + b.pendingActive + b.pendingFocus);
            // Once the codes are back to 0, a second update has nothing to apply.
            assertFalse(game.updateTasks(3));
        }
        finally
        {
            game.tasks = saved;
        }
    }

    /**
     * Names each list entry by identity with a, b, c or d. Any task that is not a, b or c prints
     * as d.
     */
    static String order(Task a, Task b, Task c, Task d)
    {
        StringBuffer s = new StringBuffer("[");
        for (int i = 0; i < game.tasks.size(); i++)
        {
            Object t = game.tasks.elementAt(i);
            s.append(i == 0 ? "" : ", ").append(t == a ? "a" : t == b ? "b" : t == c ? "c" : "d");
        }
        return s.append("]").toString();
    }
}
