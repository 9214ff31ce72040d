/*
 * Checks that GameData's settings and run survive a save and load through RMS, and that loading
 * with no run record changes nothing. It also checks the ordering of the top-five score table, and
 * the speed and number-padding helpers.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

// The settings and run records in RMS, and the high-score table.
public class GameDataTest extends Player
{
    @BeforeClass
    public static void startGame() throws Exception
    {
        start();
    }

    @Test
    public void settingsRoundTripThroughTheRecordStore()
    {
        // Every value is set away from its default, so the later load can only match by reading
        // the record back.
        GameData.SND_vol = 33;
        GameData.language = 2;
        GameData.keyPunch = 8;
        GameData.difficulty = 2;
        GameData.roundsPerMatch = 5;
        GameData.unlockedOpponents[2][3] = 1;
        GameData.finishedFighters[1][4] = 1;
        GameData.topScores[4] = 1234;
        GameData.topFighters[4] = 3;
        GameData.topDifficulties[4] = 2;
        GameData.saveSettings();
        // resetArrays clears the tables, and the scalars are overwritten too, so every later
        // assertion proves a restore from the store.
        GameData.resetArrays();
        GameData.SND_vol = 72;
        GameData.language = 0;
        GameData.keyPunch = 9;
        GameData.difficulty = 1;
        GameData.roundsPerMatch = 3;
        GameData.topScores[4] = 0;
        GameData.topFighters[4] = 0;
        GameData.topDifficulties[4] = 0;

        GameData.loadSettings();
        assertEquals(33, GameData.SND_vol);
        assertEquals(2, GameData.language);
        assertEquals(8, GameData.keyPunch);
        assertEquals(2, GameData.difficulty);
        assertEquals(5, GameData.roundsPerMatch);
        assertEquals(1, GameData.unlockedOpponents[2][3]);
        assertEquals(1, GameData.finishedFighters[1][4]);
        assertEquals(1234, GameData.topScores[4]);
        assertEquals(3, GameData.topFighters[4]);
        assertEquals(2, GameData.topDifficulties[4]);
    }

    @Test
    public void runRoundTripsAndAMissingRecordChangesNothing() throws Exception
    {
        GameData.resetState();
        GameData.stage = 3;
        GameData.playerFighter = 2;
        GameData.opponentFighter = 4;
        GameData.playerRoundWins = 1;
        GameData.opponentRoundWins = 1;
        GameData.roundNumber = 3;
        GameData.score = 98765;
        GameData.opponentsLeft[1] = -1;
        // saveProgress creates the run store, and loadProgress restores each field after
        // resetState clears them.
        GameData.saveProgress();
        assertTrue(Vector3.recordStoreExists("gsta"));
        GameData.resetState();
        GameData.loadProgress();
        assertEquals(3, GameData.stage);
        assertEquals(2, GameData.playerFighter);
        assertEquals(4, GameData.opponentFighter);
        assertEquals(1, GameData.playerRoundWins);
        assertEquals(1, GameData.opponentRoundWins);
        assertEquals(3, GameData.roundNumber);
        assertEquals(98765, GameData.score);
        assertEquals(-1, GameData.opponentsLeft[1]);

        // With the store deleted, readRecord returns null and loadProgress leaves the current
        // values as they were: 98765 stays.
        RecordStore.deleteRecordStore("gsta");
        assertFalse(Vector3.recordStoreExists("gsta"));
        assertNull(Vector3.readRecord("gsta"));
        GameData.loadProgress();
        assertEquals(98765, GameData.score);
    }

    @Test
    public void scoresInsertInOrderWithTiesAboveOlderEntries()
    {
        GameData.topScores = new int[] {50, 30, 10, 0, 0};
        GameData.topFighters = new int[] {0, 1, 2, 0, 0};
        GameData.topDifficulties = new int[] {1, 1, 1, 0, 0};
        // A score of 30 equal to an existing 30 is placed above it, at index 1. The entries from
        // there down shift by one and the last 0 drops off. lastTopScore holds the insert
        // position.
        GameData.score = 30;
        GameData.playerFighter = 4;
        GameData.difficulty = 2;
        assertTrue(GameData.insertScore());
        assertArrayEquals(new int[] {50, 30, 30, 10, 0}, GameData.topScores);
        assertArrayEquals(new int[] {0, 4, 1, 2, 0}, GameData.topFighters);
        assertArrayEquals(new int[] {1, 2, 1, 1, 0}, GameData.topDifficulties);
        assertEquals(1, GameData.lastTopScore);

        // 0 is refused and lastTopScore becomes -1. 5 then takes the last slot, index 4. 1 is
        // below every entry, 5 included.
        GameData.score = 0;
        assertFalse("a zero score is never inserted", GameData.insertScore());
        assertEquals(-1, GameData.lastTopScore);
        GameData.score = 5;
        assertTrue(GameData.insertScore());
        assertEquals(4, GameData.lastTopScore);
        GameData.score = 1;
        assertFalse("below the whole table", GameData.insertScore());
    }

    @Test
    public void speedFollowsDifficultyAndArena()
    {
        // Difficulty 0 in arena 1 gives 0.5. At difficulty 2, arenas 3 and 5 give 0.74 and 0.78,
        // so each two arenas add 0.04.
        GameData.difficulty = 0;
        GameData.stage = 1;
        assertEquals(0.5f, GameData.currentSpeed(), 0);
        GameData.difficulty = 2;
        GameData.stage = 3;
        assertEquals(0.74f, GameData.currentSpeed(), 0);
        GameData.stage = 5;
        assertEquals(0.78f, GameData.currentSpeed(), 0);
        // padNumber adds leading zeros up to the width and leaves longer numbers as they are.
        assertEquals("007", GameData.padNumber(7, 3));
        assertEquals("1234", GameData.padNumber(1234, 3));
    }
}
