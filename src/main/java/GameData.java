/*
 * Each load method reads fields in exactly the order its save method writes them, using
 * DataInputStream over the bytes from Vector3.readRecord. Every failure in the four methods is
 * caught and ignored. The nested per-fighter arrays take their length from
 * FightClub3DMIDlet.fighterFiles, so a change in that count shifts every later field of a "gset"
 * record saved earlier. resetArrays clears unlock progress and then calls resetState, which alone
 * restarts the run. currentSpeed and insertScore read the run and difficulty fields, and padNumber
 * formats numbers with leading zeros.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;

/**
 * Static settings and run state, persisted in two records. "gset" holds settings, unlock and
 * finish tables and scores; "gsta" holds the current run.
 */
public class GameData
{
    /**
     * Defaults are MIDP game-action codes, the kind InputCanvas passes to components through
     * getGameAction; saveSettings stores all six.
     */
    public static int keyLeft = Canvas.LEFT;

    public static int keyRight = Canvas.RIGHT;

    public static int keyDown = Canvas.DOWN;

    public static int keyUp = Canvas.UP;

    public static int keyPunch = Canvas.GAME_A;

    public static int keyKick = Canvas.GAME_B;

    public static int SND_vol = 72;

    public static boolean SND_on = true;

    public static int language = 0;

    /**
     * Five rows of six ints. missWindows below has the same shape and the same first, second and
     * fifth rows.
     */
    public static final int[][] hitWindows = new int[][] {
			new int[] {3, 3, 3, 6, 6, 18},
			new int[] {3, 3, 3, 6, 6, 18},
			new int[] {18, 18, 18, 3, 3, 6},
			new int[] {18, 18, 18, 6, 6, 3},
			new int[] {3, 3, 3, 6, 8, 18}
			};

    public static final int[][] missWindows = new int[][] {
			new int[] {3, 3, 3, 6, 6, 18},
			new int[] {3, 3, 3, 6, 6, 18},
			new int[] {18, 18, 3, 3, 6, 6},
			new int[] {18, 3, 3, 3, 6, 6},
			new int[] {3, 3, 3, 6, 8, 18}
			};

    public static final float[] blockFactors = new float[] {0.8F, 0.85F, 0.6F, 0.8F, 0.9F};

    public static final float[] dodgeFactors = new float[] {0.7F, 0.65F, 0.9F, 0.8F, 0.7F};

    public static final float[] kickFactors = new float[] {0.75F, 0.8F, 0.6F, 0.6F, 0.9F};

    public static final float[] jumpFactors = new float[] {0.7F, 0.6F, 0.8F, 0.8F, 0.8F};

    /**
     * Rows are difficulty 0 to 2 and columns are stage 1 to 4, read through currentSpeed.
     */
    public static final float[][] opponentSpeeds = new float[][] {
			new float[] {0.5F, 0.54F, 0.58F, 0.61F},
			new float[] {0.55F, 0.61F, 0.66F, 0.7F},
			new float[] {0.66F, 0.7F, 0.74F, 0.78F}
			};

    public static int difficulty = 1;

    public static int roundsPerMatch = 3;

    /**
     * Three rows with one int per fighter file; resetArrays leaves only column 0 of each row set
     * to 1.
     */
    public static final int[][] unlockedOpponents = new int[3][FightClub3DMIDlet.fighterFiles.length];

    public static final int[][] finishedFighters = new int[3][FightClub3DMIDlet.fighterFiles.length];

    public static int stage = 0;

    public static int playerFighter = 0;

    public static int opponentFighter = 0;

    public static int playerRoundWins = 0;

    public static int opponentRoundWins = 0;

    public static int roundNumber = 0;

    public static int score = 0;

    /**
     * A parallel five-entry high-score table that insertScore keeps in descending score order; the
     * fighter and difficulty at the same index belong to that score.
     */
    public static int[] topScores = new int[5];

    public static int[] topFighters = new int[5];

    public static int[] topDifficulties = new int[5];

    /**
     * resetState fills it with 0, 1, 2 and so on, up to the fighter count minus one.
     */
    public static final int[] opponentsLeft = new int[FightClub3DMIDlet.fighterFiles.length];
	
    public static int matchGrade = 0;
    /**
     * The index insertScore last wrote to, or -1 when its last call placed nothing.
     */
    public static int lastTopScore = -1;

    public static final void resetArrays()
    {
        for(int i = 0; i < unlockedOpponents.length; i++)
        {
            // Only opponent 0 starts unlocked, and no fighter has finished.
            unlockedOpponents[i][0] = 1;
            finishedFighters[i][0] = 0;
            for(int j = 1; j < unlockedOpponents[i].length; j++)
            {
                unlockedOpponents[i][j] = (finishedFighters[i][j] = 0);
            }
        }
        // A full reset also discards the current run.
        resetState();
    }

    public static final void resetState()
    {
        // A new run starts at stage 1, with fighter 0 against fighter 1 and no round wins.
        stage = 1;
        playerFighter = 0;
        opponentFighter = 1;
        playerRoundWins = 0;
        opponentRoundWins = 0;
        roundNumber = 1;
        score = 0;
        for(int i = 0; i < opponentsLeft.length; i++)
        {
            opponentsLeft[i] = i;
        }
    }

    public static final void saveSettings()
    {
        ByteArrayOutputStream bytearrayoutputstream = null;
        try
        {
            bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            // Layout: six key codes, volume, the sound flag as one byte, then language, difficulty
            // and rounds, 41 bytes in all. Next comes an unlocked/finished pair for each row and
            // column, then five scores, five fighters and five difficulties. With n fighter files
            // the record is 101 + 24n bytes.
            dataoutputstream.writeInt(GameData.keyLeft);
            dataoutputstream.writeInt(GameData.keyRight);
            dataoutputstream.writeInt(GameData.keyDown);
            dataoutputstream.writeInt(GameData.keyUp);
            dataoutputstream.writeInt(GameData.keyPunch);
            dataoutputstream.writeInt(GameData.keyKick);
            dataoutputstream.writeInt(GameData.SND_vol);
            dataoutputstream.writeBoolean(GameData.SND_on);
            dataoutputstream.writeInt(GameData.language);
            dataoutputstream.writeInt(GameData.difficulty);
            dataoutputstream.writeInt(GameData.roundsPerMatch);
            // The pairs are interleaved per column rather than written one table after the other,
            // and loadSettings depends on that order.
            for(int j = 0; j < GameData.unlockedOpponents.length; j++)
            {
                for(int i1 = 0; i1 < GameData.unlockedOpponents[j].length; i1++)
                {
                    dataoutputstream.writeInt(GameData.unlockedOpponents[j][i1]);
                    dataoutputstream.writeInt(GameData.finishedFighters[j][i1]);
                }
            }
            for(int k = 0; k < GameData.topScores.length; k++)
            {
                dataoutputstream.writeInt(GameData.topScores[k]);
            }
            for(int l = 0; l < GameData.topFighters.length; l++)
            {
                dataoutputstream.writeInt(GameData.topFighters[l]);
            }
            for(int i2 = 0; i2 < GameData.topDifficulties.length; i2++)
            {
                dataoutputstream.writeInt(GameData.topDifficulties[i2]);
            }
            // Any exception above is swallowed by the empty catch, so writeRecord is never reached
            // if serialising fails, and a failure inside writeRecord is ignored as well.
            Vector3.writeRecord("gset", bytearrayoutputstream.toByteArray());
        }
        catch(Exception exception) { }
        finally
        {
            if(bytearrayoutputstream != null)
            {
                try
                {
                    bytearrayoutputstream.close();
                }
                catch(Exception exception1) { }
            }
        }
    }

    public static final void loadSettings()
    {
        ByteArrayInputStream bytearrayinputstream = null;
        try
        {
            // If the record is missing or too short, the exception is swallowed: fields already
            // read keep their new values and the rest keep their old ones.
            bytearrayinputstream = new ByteArrayInputStream(Vector3.readRecord("gset"));
            DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
            GameData.keyLeft = datainputstream.readInt();
            GameData.keyRight = datainputstream.readInt();
            GameData.keyDown = datainputstream.readInt();
            GameData.keyUp = datainputstream.readInt();
            GameData.keyPunch = datainputstream.readInt();
            GameData.keyKick = datainputstream.readInt();
            GameData.SND_vol = datainputstream.readInt();
            GameData.SND_on = datainputstream.readBoolean();
            GameData.language = datainputstream.readInt();
            GameData.difficulty = datainputstream.readInt();
            GameData.roundsPerMatch = datainputstream.readInt();
            // Uses the same interleaved pair order as saveSettings; the current array dimensions
            // decide how many ints are read.
            for(int j = 0; j < GameData.unlockedOpponents.length; j++)
            {
                for(int i1 = 0; i1 < GameData.unlockedOpponents[j].length; i1++)
                {
                    GameData.unlockedOpponents[j][i1] = datainputstream.readInt();
                    GameData.finishedFighters[j][i1] = datainputstream.readInt();
                }
            }
            for(int k = 0; k < GameData.topScores.length; k++)
            {
                GameData.topScores[k] = datainputstream.readInt();
            }
            for(int l = 0; l < GameData.topFighters.length; l++)
            {
                GameData.topFighters[l] = datainputstream.readInt();
            }
            for(int i2 = 0; i2 < GameData.topDifficulties.length; i2++)
            {
                GameData.topDifficulties[i2] = datainputstream.readInt();
            }
        }
        catch(Exception exception) { }
        finally
        {
            if(bytearrayinputstream != null)
            {
                try
                {
                    bytearrayinputstream.close();
                }
                catch(Exception exception1) { }
            }
        }
    }

    public static final void saveProgress()
    {
        ByteArrayOutputStream bytearrayoutputstream = null;
        try
        {
            bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            // Order must mirror loadProgress. stage is written after opponentRoundWins, not in
            // declaration order.
            dataoutputstream.writeInt(GameData.difficulty);
            dataoutputstream.writeInt(GameData.roundsPerMatch);
            dataoutputstream.writeInt(GameData.playerFighter);
            dataoutputstream.writeInt(GameData.opponentFighter);
            dataoutputstream.writeInt(GameData.playerRoundWins);
            dataoutputstream.writeInt(GameData.opponentRoundWins);
            dataoutputstream.writeInt(GameData.stage);
            dataoutputstream.writeInt(GameData.roundNumber);
            dataoutputstream.writeInt(GameData.score);
			for(int i = 0; i < GameData.opponentsLeft.length; i++)
			{
				dataoutputstream.writeInt(GameData.opponentsLeft[i]);
			}
            // Nine ints, then one per fighter file: 36 + 4n bytes.
            Vector3.writeRecord("gsta", bytearrayoutputstream.toByteArray());
        }
        catch(Exception exception) { }
        finally
        {
            if(bytearrayoutputstream != null)
            {
                try
                {
                    bytearrayoutputstream.close();
                }
                catch(Exception exception1) { }
            }
        }
    }

    public static final void loadProgress()
    {
        ByteArrayInputStream bytearrayinputstream = null;
        try
        {
            // A missing or short record is handled as in loadSettings, and reads done before the
            // failure stay in place.
            bytearrayinputstream = new ByteArrayInputStream(Vector3.readRecord("gsta"));
            DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
            // difficulty and roundsPerMatch are also stored in the settings record, so whichever
            // load runs later wins.
            GameData.difficulty = datainputstream.readInt();
            GameData.roundsPerMatch = datainputstream.readInt();
            GameData.playerFighter = datainputstream.readInt();
            GameData.opponentFighter = datainputstream.readInt();
            GameData.playerRoundWins = datainputstream.readInt();
            GameData.opponentRoundWins = datainputstream.readInt();
            GameData.stage = datainputstream.readInt();
            GameData.roundNumber = datainputstream.readInt();
            GameData.score = datainputstream.readInt();
			for(int i = 0; i < GameData.opponentsLeft.length; i++)
			{
				GameData.opponentsLeft[i] = datainputstream.readInt();
			}
        }
        catch(Exception exception) { }
        finally
        {
            if(bytearrayinputstream != null)
            {
                try
                {
                    bytearrayinputstream.close();
                }
                catch(Exception exception1) { }
            }
        }
    }

    /**
     * Clamps stage to 1..4 and picks that column from the difficulty row. For example,
     * stage 6 with difficulty 1 gives 0.7. difficulty must be 0, 1 or 2.
     */
    public static final float currentSpeed()
    {
        if(stage < 1)
        {
            return opponentSpeeds[difficulty][0];
        }
        if(stage > 4)
        {
            return opponentSpeeds[difficulty][3];
        }
        return opponentSpeeds[difficulty][stage - 1];
    }

    public static final boolean insertScore()
    {
        // Scans from the top and takes the first slot whose score is not greater. Ties therefore
        // rank above older equal scores, and a zero score is never stored. Example: {500, 300,
        // 200, 0, 0} with score 300 becomes {500, 300, 300, 200, 0}, and lastTopScore becomes 1.
        for(int i = 0; i < topScores.length; i++)
        {
            if(score >= topScores[i] && score != 0)
            {
                // Shifting from the end downward drops the lowest entry and moves all three
                // parallel arrays together.
                for(int j = topScores.length - 1; j > i; j--)
                {
                    topScores[j] = topScores[j - 1];
                    topFighters[j] = topFighters[j - 1];
                    topDifficulties[j] = topDifficulties[j - 1];
                }
                topScores[i] = score;
                topFighters[i] = playerFighter;
                topDifficulties[i] = difficulty;
                lastTopScore = i;
                return true;
            }
        }
        lastTopScore = -1;
        return false;
    }

    public static final String padNumber(int i, int j)
    {
        String s = "";
        int k = 10;
        // Each pass adds a zero while i is below the next power of ten, giving at least j digits.
        // padNumber(7, 3) gives "007", padNumber(42, 3) gives "042", and a j of 1 or less adds no
        // zeros.
        for(int l = 1; l < j; l++)
        {
            if(i < k)
            {
                s = s + "0";
            }
            k *= 10;
        }

        return s + String.valueOf(i);
    }

}
