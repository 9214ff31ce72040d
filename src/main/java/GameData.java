import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Static settings and run state, persisted in two records. "gset" holds settings, win/loss tables
 * and scores; "gsta" holds the current run.
 */
public class GameData
{
    public static int maxLives = 2;

    public static int startLives = 5;

    public static int startBombs = 6;

    public static int startSpeed = 1;

    public static int roundLength = 9;

    public static int roundCount = 10;

    public static int SND_vol = 72;

    public static boolean SND_on = true;

    public static int tutorialSeen = 0;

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

    public static final float[][] staminaRecovery = new float[][] {
			new float[] {0.5F, 0.54F, 0.58F, 0.61F},
			new float[] {0.55F, 0.61F, 0.66F, 0.7F},
			new float[] {0.66F, 0.7F, 0.74F, 0.78F}
			};

    public static int currLevel = 1;

    public static int currOpponent = 3;

    /**
     * One column per entry of fighterFiles. Changing that array's length changes the size of the
     * "gset" record, and older records then read misaligned.
     */
    public static final int[][] totalWins = new int[3][FightClub3DMIDlet.fighterFiles.length];

    public static final int[][] totalLosses = new int[3][FightClub3DMIDlet.fighterFiles.length];

    public static int playerCombo = 0;

    public static int fightIndex = 0;

    public static int comboHits = 0;

    public static int bestCombo = 0;

    public static int timesDamaged = 0;

    public static int timesThrown = 0;

    public static int totalCombos = 0;

    public static int[] topScores = new int[5];

    public static int[] topOpponents = new int[5];

    public static int[] topLevels = new int[5];

    public static final int[] fightOpponents = new int[FightClub3DMIDlet.fighterFiles.length];
	
    public static int selectedIndex = 0;
    public static int lastTopScore = -1;

    public static final void resetArrays()
    {
        for(int i = 0; i < totalWins.length; i++)
        {
            // Column 0 of every row starts with one win; all other columns start with none.
            totalWins[i][0] = 1;
            totalLosses[i][0] = 0;
            for(int j = 1; j < totalWins[i].length; j++)
            {
                totalWins[i][j] = (totalLosses[i][j] = 0);
            }
        }
        resetState();
    }

    public static final void resetState()
    {
        playerCombo = 1;
        fightIndex = 0;
        comboHits = 1;
        bestCombo = 0;
        timesDamaged = 0;
        timesThrown = 1;
        totalCombos = 0;
        // Opponent order restarts as 0, 1, 2, and so on.
        for(int i = 0; i < fightOpponents.length; i++)
        {
            fightOpponents[i] = i;
        }
    }

    public static final void saveSettings()
    {
        ByteArrayOutputStream bytearrayoutputstream = null;
        try
        {
            bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            // Field order must match loadSettings exactly, because the record has no version or
            // length header.
            dataoutputstream.writeInt(GameData.maxLives);
            dataoutputstream.writeInt(GameData.startLives);
            dataoutputstream.writeInt(GameData.startBombs);
            dataoutputstream.writeInt(GameData.startSpeed);
            dataoutputstream.writeInt(GameData.roundLength);
            dataoutputstream.writeInt(GameData.roundCount);
            dataoutputstream.writeInt(GameData.SND_vol);
            dataoutputstream.writeBoolean(GameData.SND_on);
            dataoutputstream.writeInt(GameData.tutorialSeen);
            dataoutputstream.writeInt(GameData.currLevel);
            dataoutputstream.writeInt(GameData.currOpponent);
            for(int j = 0; j < GameData.totalWins.length; j++)
            {
                for(int i1 = 0; i1 < GameData.totalWins[j].length; i1++)
                {
                    dataoutputstream.writeInt(GameData.totalWins[j][i1]);
                    dataoutputstream.writeInt(GameData.totalLosses[j][i1]);
                }
            }
            for(int k = 0; k < GameData.topScores.length; k++)
            {
                dataoutputstream.writeInt(GameData.topScores[k]);
            }
            for(int l = 0; l < GameData.topOpponents.length; l++)
            {
                dataoutputstream.writeInt(GameData.topOpponents[l]);
            }
            for(int i2 = 0; i2 < GameData.topLevels.length; i2++)
            {
                dataoutputstream.writeInt(GameData.topLevels[i2]);
            }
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
            // Any exception is swallowed, including one from a missing or short record. Fields
            // read before the failure keep their new values, and the rest keep their current ones.
            bytearrayinputstream = new ByteArrayInputStream(Vector3.readRecord("gset"));
            DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
            GameData.maxLives = datainputstream.readInt();
            GameData.startLives = datainputstream.readInt();
            GameData.startBombs = datainputstream.readInt();
            GameData.startSpeed = datainputstream.readInt();
            GameData.roundLength = datainputstream.readInt();
            GameData.roundCount = datainputstream.readInt();
            GameData.SND_vol = datainputstream.readInt();
            GameData.SND_on = datainputstream.readBoolean();
            GameData.tutorialSeen = datainputstream.readInt();
            GameData.currLevel = datainputstream.readInt();
            GameData.currOpponent = datainputstream.readInt();
            for(int j = 0; j < GameData.totalWins.length; j++)
            {
                for(int i1 = 0; i1 < GameData.totalWins[j].length; i1++)
                {
                    GameData.totalWins[j][i1] = datainputstream.readInt();
                    GameData.totalLosses[j][i1] = datainputstream.readInt();
                }
            }
            for(int k = 0; k < GameData.topScores.length; k++)
            {
                GameData.topScores[k] = datainputstream.readInt();
            }
            for(int l = 0; l < GameData.topOpponents.length; l++)
            {
                GameData.topOpponents[l] = datainputstream.readInt();
            }
            for(int i2 = 0; i2 < GameData.topLevels.length; i2++)
            {
                GameData.topLevels[i2] = datainputstream.readInt();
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
            // Order must mirror loadProgress. playerCombo is written after timesDamaged, not in
            // declaration order.
            dataoutputstream.writeInt(GameData.currLevel);
            dataoutputstream.writeInt(GameData.currOpponent);
            dataoutputstream.writeInt(GameData.fightIndex);
            dataoutputstream.writeInt(GameData.comboHits);
            dataoutputstream.writeInt(GameData.bestCombo);
            dataoutputstream.writeInt(GameData.timesDamaged);
            dataoutputstream.writeInt(GameData.playerCombo);
            dataoutputstream.writeInt(GameData.timesThrown);
            dataoutputstream.writeInt(GameData.totalCombos);
			for(int i = 0; i < GameData.fightOpponents.length; i++)
			{
				dataoutputstream.writeInt(GameData.fightOpponents[i]);
			}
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
            // A failed or short read leaves the remaining fields at their current values.
            bytearrayinputstream = new ByteArrayInputStream(Vector3.readRecord("gsta"));
            DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
            GameData.currLevel = datainputstream.readInt();
            GameData.currOpponent = datainputstream.readInt();
            GameData.fightIndex = datainputstream.readInt();
            GameData.comboHits = datainputstream.readInt();
            GameData.bestCombo = datainputstream.readInt();
            GameData.timesDamaged = datainputstream.readInt();
            GameData.playerCombo = datainputstream.readInt();
            GameData.timesThrown = datainputstream.readInt();
            GameData.totalCombos = datainputstream.readInt();
			for(int i = 0; i < GameData.fightOpponents.length; i++)
			{
				GameData.fightOpponents[i] = datainputstream.readInt();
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
     * Clamps playerCombo to 1..4 and picks that column from the currLevel row. For example,
     * playerCombo 6 with currLevel 1 gives 0.7. currLevel must be 0, 1 or 2.
     */
    public static final float currentSpeed()
    {
        if(playerCombo < 1)
        {
            return staminaRecovery[currLevel][0];
        }
        if(playerCombo > 4)
        {
            return staminaRecovery[currLevel][3];
        }
        return staminaRecovery[currLevel][playerCombo - 1];
    }

    /**
     * Keeps topScores in descending order. A run goes into the first slot it equals or beats, so
     * ties rank above older entries; lower rows shift down and the last one drops off. A zero
     * score is never inserted. For example, {50,30,10,0,0} with 30 becomes {50,30,30,10,0}, and
     * lastTopScore becomes 1.
     */
    public static final boolean insertScore()
    {
        for(int i = 0; i < topScores.length; i++)
        {
            if(totalCombos >= topScores[i] && totalCombos != 0)
            {
                for(int j = topScores.length - 1; j > i; j--)
                {
                    topScores[j] = topScores[j - 1];
                    topOpponents[j] = topOpponents[j - 1];
                    topLevels[j] = topLevels[j - 1];
                }
                topScores[i] = totalCombos;
                topOpponents[i] = fightIndex;
                topLevels[i] = currLevel;
                lastTopScore = i;
                return true;
            }
        }
        lastTopScore = -1;
        return false;
    }

    /**
     * Left-pads i with zeros to j digits: padNumber(7, 3) gives "007". Longer numbers are never
     * cut, so padNumber(1234, 3) gives "1234".
     */
    public static final String padNumber(int i, int j)
    {
        String s = "";
        int k = 10;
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
