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
        GameData.SND_vol = 33;
        GameData.tutorialSeen = 2;
        GameData.roundLength = 8;
        GameData.currLevel = 2;
        GameData.currOpponent = 5;
        GameData.totalWins[2][3] = 1;
        GameData.totalLosses[1][4] = 1;
        GameData.topScores[4] = 1234;
        GameData.topOpponents[4] = 3;
        GameData.topLevels[4] = 2;
        GameData.saveSettings();
        GameData.resetArrays();
        GameData.SND_vol = 72;
        GameData.tutorialSeen = 0;
        GameData.roundLength = 9;
        GameData.currLevel = 1;
        GameData.currOpponent = 3;
        GameData.topScores[4] = 0;
        GameData.topOpponents[4] = 0;
        GameData.topLevels[4] = 0;

        GameData.loadSettings();
        assertEquals(33, GameData.SND_vol);
        assertEquals(2, GameData.tutorialSeen);
        assertEquals(8, GameData.roundLength);
        assertEquals(2, GameData.currLevel);
        assertEquals(5, GameData.currOpponent);
        assertEquals(1, GameData.totalWins[2][3]);
        assertEquals(1, GameData.totalLosses[1][4]);
        assertEquals(1234, GameData.topScores[4]);
        assertEquals(3, GameData.topOpponents[4]);
        assertEquals(2, GameData.topLevels[4]);
    }

    @Test
    public void runRoundTripsAndAMissingRecordChangesNothing() throws Exception
    {
        GameData.resetState();
        GameData.playerCombo = 3;
        GameData.fightIndex = 2;
        GameData.comboHits = 4;
        GameData.bestCombo = 1;
        GameData.timesDamaged = 1;
        GameData.timesThrown = 3;
        GameData.totalCombos = 98765;
        GameData.fightOpponents[1] = -1;
        GameData.saveProgress();
        assertTrue(Vector3.recordStoreExists("gsta"));
        GameData.resetState();
        GameData.loadProgress();
        assertEquals(3, GameData.playerCombo);
        assertEquals(2, GameData.fightIndex);
        assertEquals(4, GameData.comboHits);
        assertEquals(1, GameData.bestCombo);
        assertEquals(1, GameData.timesDamaged);
        assertEquals(3, GameData.timesThrown);
        assertEquals(98765, GameData.totalCombos);
        assertEquals(-1, GameData.fightOpponents[1]);

        RecordStore.deleteRecordStore("gsta");
        assertFalse(Vector3.recordStoreExists("gsta"));
        assertNull(Vector3.readRecord("gsta"));
        GameData.loadProgress();
        assertEquals(98765, GameData.totalCombos);
    }

    @Test
    public void scoresInsertInOrderWithTiesAboveOlderEntries()
    {
        GameData.topScores = new int[] {50, 30, 10, 0, 0};
        GameData.topOpponents = new int[] {0, 1, 2, 0, 0};
        GameData.topLevels = new int[] {1, 1, 1, 0, 0};
        GameData.totalCombos = 30;
        GameData.fightIndex = 4;
        GameData.currLevel = 2;
        assertTrue(GameData.insertScore());
        assertArrayEquals(new int[] {50, 30, 30, 10, 0}, GameData.topScores);
        assertArrayEquals(new int[] {0, 4, 1, 2, 0}, GameData.topOpponents);
        assertArrayEquals(new int[] {1, 2, 1, 1, 0}, GameData.topLevels);
        assertEquals(1, GameData.lastTopScore);

        GameData.totalCombos = 0;
        assertFalse("a zero score is never inserted", GameData.insertScore());
        assertEquals(-1, GameData.lastTopScore);
        GameData.totalCombos = 5;
        assertTrue(GameData.insertScore());
        assertEquals(4, GameData.lastTopScore);
        GameData.totalCombos = 1;
        assertFalse("below the whole table", GameData.insertScore());
    }

    @Test
    public void speedFollowsDifficultyAndArena()
    {
        GameData.currLevel = 0;
        GameData.playerCombo = 1;
        assertEquals(0.5f, GameData.currentSpeed(), 0);
        GameData.currLevel = 2;
        GameData.playerCombo = 3;
        assertEquals(0.74f, GameData.currentSpeed(), 0);
        GameData.playerCombo = 5;
        assertEquals(0.78f, GameData.currentSpeed(), 0);
        assertEquals("007", GameData.padNumber(7, 3));
        assertEquals("1234", GameData.padNumber(1234, 3));
    }
}
