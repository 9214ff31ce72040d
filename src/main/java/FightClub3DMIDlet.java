/*
 * Loads the localized strings and a packed image resource, builds the tree of MenuModel menu
 * levels, and drives the game as a numbered state machine. setState builds the screen for a state
 * and swaps it in through setScreen. tick applies a deferred pending state once per frame, and
 * onScreenResult turns a finished screen's result into the next state. handleCommand reacts to
 * menu commands: it enters other menu levels, changes and saves GameData settings, or starts
 * loads. State 0 is a loading SplashScreen whose stateArg names the state to enter once the splash
 * has been drawn. The drawing helpers at the end render bitmap-font text, title boxes, framed
 * panels and a scrolling text box from the shared images and strings arrays.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

public class FightClub3DMIDlet extends GameMidlet
{
    /**
     * Set by the constructor. handleCommand reads strings and measureString through it.
     */
    public static FightClub3DMIDlet instance;

    /**
     * startApp fills indices 0 to 160 in a fixed order. The last slot holds the mirror of image
     * 159.
     */
    static final int IMAGES_LENGTH = 161;
    /**
     * loadStrings reads exactly this many UTF entries. refreshOptionStrings later overwrites
     * entries 134 to 138 with score lines.
     */
    static final int STRINGS_LENGTH = 139;

    /**
     * The array index is the fighter kind used by GameData.playerFighter, GameData.opponentFighter
     * and loadFighter. The array length sets the size of fighters.
     */
    public static final String[] fighterFiles =
    {
        "/jack.m3g", "/angelface.m3g", "/fatbob.m3g", 
        "/irvin.m3g", "/tyler.m3g"
    };

    /**
     * Filled lazily by loadFighter and shared statically. An entry stays null until its fighter is
     * first loaded, and setState counts those nulls to size the loading progress.
     */
    public static CharacterModel[] fighters;
    /**
     * Eleven menu levels built in startApp. handleCommand and setState pick them by fixed index,
     * so the index of each level must not change.
     */
    public MenuModel[] levels;

    public WordWrap helpText;

    /**
     * The drawing helpers use hard-coded indices into this array: 0 to 30 for the bitmap font, 28
     * and 29 as its end caps, 114 to 116 for the title box, 136 to 152 for pre-rendered labels,
     * and 159 and 160 as label brackets.
     */
    public final Image[] images;
    public final String[] strings;

	/**
     * The MIDlet's constructor.
     */
    public FightClub3DMIDlet()
    {
        super();

        images = new Image[IMAGES_LENGTH];
        strings = new String[STRINGS_LENGTH];
        // The instance is published here, before startApp runs.
        instance = this;
    }

    /**
     * Holds -1 until the first setState. setState only records it after the new screen is
     * installed.
     */
    public int state = -1;
    /**
     * For state 0 this is the state to enter once the loading splash has been drawn.
     */
    public int stateArg = -1;
    /**
     * -1 means that no change is queued. tick applies a queued change at the start of the next
     * frame.
     */
    public int pendingState = -1;

    /**
     * Stays null until startApp runs. measureString and drawText use it for every font id other
     * than 0.
     */
    public Font font = null;

    public SplashScreen menuScreen;
    public SoundManager soundManager;

    /**
     * Command 11 sets this before loading into state 3. setState(3) then calls endRound on the new
     * fight and clears the flag.
     */
    public boolean resumeBattle = false;

    /**
     * Non-null only while a fight is paused. startApp also tests it to skip all setup when the app
     * resumes with the pause menu still shown.
     */
    public MenuScreen pauseScreen;

    /**
     * Holds the single screen task. Many commands cast it to SelectScene, so those commands assume
     * a menu scene is current.
     */
    public Component currentScreen = null;

    /**
     * These wrapped popup texts are built lazily. loadStrings sets them all to null, so they are
     * rebuilt from the strings of the new language.
     */
    public WordWrap trainingText;
    public WordWrap aboutText;
    public WordWrap creditsText;
    public WordWrap versionText;

	/**
	 * Called when the MIDlet is started.
	 */
	public final void startApp() throws MIDletStateChangeException
	{
        // If the app resumes while a pause menu is open, both the setup and super.startApp are
        // skipped. Only the sound notification at the end runs.
        if (pauseScreen == null)
        {
			// Performs first time initialisation
            if (0 == super.pausedAt)
            {
                // A shared scratch transform. destroyApp sets it back to null.
                GameUtils.tmpTransform = new Transform();

                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

                // GameData arrays are reset before the saved settings are read into GameData.
                GameData.resetArrays();
                GameData.loadSettings();
                
                // This must follow loadSettings, because the language file is chosen from
                // GameData.language. It must also come before the image loading, which reads
                // frame widths from strings[0] and strings[1].
                loadStrings();

                // data.dat is one stream of images that is read strictly in sequence. Each load
                // call below takes the next images, so the order of the calls must follow the
                // file's layout. Moving or removing any call shifts every image after it.
                InputStream is = getClass().getResourceAsStream("/data.dat");

                DataInputStream dis = new DataInputStream(is);
                // The first strip holds 31 glyph frames of varying width. The widths are parsed
                // from strings[0], using the first character of strings[1] as the separator.
                // glyphIndex maps letters to 0 to 25, '!' to 26, '?' to 27 and space to 30.
                loadImageStrip(0, 31, GameUtils.parseIntArray(strings[0], strings[1].charAt(0)), dis, true);
                // A null width list splits the strip into 5 equal frames, which fill slots 31 to
                // 35.
                loadImageStrip(31, 5, null, dis, true);
                loadImageRange(36, 40, dis, true);
                // Mirrored and flipped copies are made in memory and take no data from the stream.
                images[41] = GameUtils.mirrorImage(images[40]);
                loadImageRange(42, 43, dis, true);
                images[44] = GameUtils.mirrorImage(images[43]);
                loadImageRange(45, 45, dis, true);
                loadImageStrip(46, 10, null, dis, true);
                loadImageRange(56, 62, dis, true);
                images[63] = GameUtils.mirrorImage(images[62]);
                loadImageRange(64, 65, dis, true);
                loadImageStrip(66, 40, null, dis, true);
                loadImageRange(106, 107, dis, true);
                // Slot 108 mirrors image 106, not the 107 read just before it.
                images[108] = GameUtils.mirrorImage(images[106]);
                loadImageRange(109, 109, dis, true);
                images[110] = GameUtils.mirrorImage(images[109]);
                loadImageRange(111, 112, dis, true);
                images[113] = GameUtils.mirrorImage(images[111]);
                loadImageRange(114, 115, dis, true);
                images[116] = GameUtils.mirrorImage(images[114]);
                loadImageRange(117, 120, dis, true);
                images[121] = GameUtils.mirrorImage(images[120]);
                loadImageRange(122, 122, dis, true);
                // Slot 123 is a flipped copy of image 118, made with a false flag.
                images[123] = GameUtils.flipImage(images[118], false);
                loadImageRange(124, 125, dis, true);
                // Slot 126 is built in two steps. It is first set to the mirror of 125, then
                // replaced by a flipped copy of that mirror.
                images[126] = GameUtils.mirrorImage(images[125]);
                images[126] = GameUtils.flipImage(images[126], false);
                // This is the only image read with sharePalette set to false.
                loadImageRange(127, 127, dis, false);
                // Slots 136 to 152 in this range are the pre-rendered labels that mapGlyphIndex
                // returns. Slot 159 and its mirror in 160 bracket those labels in
                // drawLocalizedText.
                loadImageRange(128, 159, dis, true);
                images[160] = GameUtils.mirrorImage(images[159]);

                // A failure to close the stream is ignored. Every image has already been read at
                // this point.
                try
                {
                    is.close();
                } catch (Exception err)
                {
                }
                is = null;

                // Created only after the images are loaded. handlePause checks this field for
                // null, because it can be called before this point.
                soundManager = new SoundManager();

                // All eleven slots are filled below, though not in index order.
                levels = new MenuModel[11];

                // Each item in a level is described by four parallel arrays of the same length.
                // For levels[0], the item values 41, 35, 1, 27, 2 and 4 match case labels in
                // handleCommand.
                int[] itemIds = new int[]
                {
                    2, 123, 3, 107, 4, 6
                };
                int[] itemValues = new int[]
                {
                    41, 35, 1, 27, 2, 4
                };
                int[] slotIndices = new int[]
                {
                    3, 3, 0, 2, -1, 1
                };
                boolean[] insertAtTop = new boolean[]
                {
                    true, true, true, true, false, true
                };
                levels[0] = new MenuModel(7, itemIds, itemValues, slotIndices, insertAtTop, null, null, null, 203, 31);

                itemIds = new int[]
                {
                    9, -1, 130, -1, 13
                };
                itemValues = new int[]
                {
                    -1, 0, -1, 0, 24
                };
                slotIndices = new int[]
                {
                    -1, -1, -1, -1, -1
                };
                insertAtTop = new boolean[]
                {
                    true, true, true, true, true
                };
                int[] languageNames;
                int[] languageCommands;
                // Chinese locales leave out the third language entry
                if (System.getProperty("microedition.locale").endsWith("cn"))
                {
                    // The position of each entry equals the GameData.language code it selects.
                    // Commands 38, 39 and 40 set language 0, 1 and 2, and refreshOptionStrings
                    // uses the language value directly as the option position.
                    languageNames = new int[] { 131, 132 };
                    languageCommands = new int[] { 38, 39 };
                } else
                {
                    languageNames = new int[]
                    {
                        131, 132, 133
                    };
                    languageCommands = new int[] { 38, 39, 40 };
                }
                // Item 1 holds four volume choices. Their commands 13, 29, 30 and 14 set SND_vol
                // to 90, 72, 33 and 0, and refreshOptionStrings maps those values back to
                // positions 0 to 3.
                int[][] optionIds = new int[][] { null, new int[] { 118, 117, 116, 86 }, null, languageNames, null };
                int[][] optionCommands = new int[][] { null, new int[] { 13, 29, 30, 14 }, null, languageCommands, null };
                levels[5] = new MenuModel(3, itemIds, itemValues, slotIndices, insertAtTop, optionIds, optionCommands, null, 115, -1);

                itemIds = new int[]
                {
                    8, -1, 11, -1, 12, 13
                };
                itemValues = new int[]
                {
                    -1, 0, -1, 0, 7, 23
                };
                slotIndices = new int[]
                {
                    -1, -1, -1, -1, -1, -1
                };
                insertAtTop = new boolean[]
                {
                    true, true, true, true, true, true
                };
                // Item 1 lists the difficulty choices, which commands 18 to 20 set to 0 to 2. Item
                // 3 lists the round counts, which commands 15 to 17 set to 1, 3 and 5.
                optionIds = new int[][]
                {
                    null, 
                    new int[] { 82, 83, 84 }, null, 
                    new int[] { 87, 88, 89 }, null, null
                };
                optionCommands = new int[][]
                {
                    null, 
                    new int[] { 18, 19, 20 }, null, 
                    new int[] { 15, 16, 17 }, null
                };
                levels[4] = new MenuModel(3, itemIds, itemValues, slotIndices, insertAtTop, optionIds, optionCommands, null, 115, -1);
                
                itemIds = 
                    new int[] { 91, 92, 13 };
                itemValues = 
                    new int[] { 5, 6, 8 };
                slotIndices = new int[] { -1, -1, 0 };
                insertAtTop = new boolean[] { true, true, false };
                
                // The item values 5, 6 and 8 match the handleCommand cases that open levels[4],
                // open levels[5] and return to levels[0].
                levels[1] = new MenuModel(3, itemIds, itemValues, slotIndices, insertAtTop, null, null, null, 115, -1);

                itemIds = new int[] { 6, 13 };
                itemValues = new int[] { 9, 10 };
                slotIndices = new int[] { -1, 1 };
                insertAtTop = new boolean[] { true, false };
                levels[2] = new MenuModel(14, itemIds, itemValues, slotIndices, insertAtTop, null, null, null, 160, 172);

                itemIds = new int[] { 72, 73 };
                itemValues = new int[] { 11, 12 };
                slotIndices = new int[]
                {
                    -1, -1
                };
                insertAtTop = new boolean[]
                {
                    true, true
                };
                // The items here, with values 11 and 12, are the level that command 41 opens when
                // the saved record store exists. Command 11 resumes the saved progress and command
                // 12 deletes it.
                levels[3] = new MenuModel(2, itemIds, itemValues, slotIndices, insertAtTop, null, null, null, 160, -1);

                itemIds = new int[]
                {
                    13
                };
                itemValues = new int[]
                {
                    25
                };
                slotIndices = new int[]
                {
                    4
                };
                insertAtTop = new boolean[]
                {
                    false
                };
                // Command 3 enters this level with the credits popup, and command 37 enters it
                // with the version popup.
                levels[6] = new MenuModel(5, itemIds, itemValues, slotIndices, insertAtTop, null, null, null, 283, 15);

                itemIds = new int[]
                {
                    13
                };
                itemValues = new int[]
                {
                    32
                };
                slotIndices = new int[]
                {
                    2
                };
                insertAtTop = new boolean[]
                {
                    false
                };
                // Command 31 enters this level with the help popup, and command 36 enters it with
                // the training popup.
                levels[9] = new MenuModel(120, itemIds, itemValues, slotIndices, insertAtTop, null, null, null, 282, -1);

                // Item ids 134 to 138 are the score lines that refreshOptionStrings writes into
                // strings.
                itemIds = new int[]
                {
                    134, 135, 136, 137, 138, 13
                };
                itemValues = new int[]
                {
                    -1, -1, -1, -1, -1, 28
                };
                slotIndices = new int[]
                {
                    -1, -1, -1, -1, -1, 2
                };
                insertAtTop = new boolean[]
                {
                    false, false, false, false, false, false
                };
                levels[8] = new MenuModel(107, itemIds, itemValues, slotIndices, insertAtTop, null, null, null, 160, -1);

                itemIds = new int[]
                {
                    120, 127, 119, 5, 126, 13
                };
                itemValues = new int[]
                {
                    31, 36, 33, 3, 37, 26
                };
                slotIndices = new int[]
                {
                    2, 2, 2, 4, 4, -1
                };
                insertAtTop = new boolean[]
                {
                    true, true, true, true, true, false
                };
                // The item values 31, 36, 33, 3 and 37 are the commands that open the help,
                // training, about, credits and version popups.
                levels[7] = new MenuModel(4, itemIds, itemValues, slotIndices, insertAtTop, null, null, null, 203, -1);

                itemIds = new int[]
                {
                    13
                };
                itemValues = new int[]
                {
                    34
                };
                slotIndices = new int[]
                {
                    2
                };
                insertAtTop = new boolean[]
                {
                    false
                };
                levels[10] = new MenuModel(119, itemIds, itemValues, slotIndices, insertAtTop, null, null, null, 283, 15);

                // One slot for each fighter file. All slots start as null until loadFighter fills
                // them.
                fighters = new CharacterModel[fighterFiles.length];

                try
                {
                    // The moves file is loaded only to read three comma-separated integer lists
                    // stored as user data on one object. If any step throws, the exception is
                    // dropped and the CharacterModel arrays keep their previous contents.
                    World movesR = (World) Loader.load("/moves.m3g")[0];

                    Object3D bodyMovesRoot = movesR.find(112073728);
                    CharacterModel.partTransformIds = GameUtils.parseIntArray(GameUtils.getStringUserData(bodyMovesRoot,
                            819033484), ',');

                    CharacterModel.partMeshIds = GameUtils.parseIntArray(GameUtils.getStringUserData(bodyMovesRoot,
                            1045762171), ',');
                    CharacterModel.workBuffer = GameUtils.parseIntArray(GameUtils.getStringUserData(bodyMovesRoot, 594939711), ',');
                } catch (Exception err)
                {
                }
            }
            // This runs on the first launch and on any resume that has no pause menu open.
            super.startApp();
        }

        // Runs on every start, including a resume that skipped all the setup above.
        soundManager.playerUpdate(null, "deviceAvailable", null);
	}

    private final void loadStrings()
    {
        // Language 0 follows this property when it is "en" or "sc". Otherwise a locale starting
        // with "zh" picks sc.dat and any other locale picks en.dat. Language 1 always reads en.dat
        // and language 2 always reads sc.dat.
        String string = getAppProperty("Default-Language");
        if (string == null)
            string = "";
        StringBuffer languageFile = new StringBuffer();
        if (0 == GameData.language)
        {
            if ((string.equals("en")) || (string.equals("sc")))
                languageFile.append(string).append(".dat");
            else if (System.getProperty("microedition.locale").startsWith("zh"))
                languageFile.append("sc.dat");
            else
                languageFile.append("en.dat");
        } else if (GameData.language == 1)
            languageFile.append("en.dat");
        else
            languageFile.append("sc.dat");
        InputStream s = getClass().getResourceAsStream(languageFile.toString());

        DataInputStream dis = new DataInputStream(s);
        // Every entry is attempted. A read that fails leaves that slot with its previous string
        // and the loop moves on.
        for (int i = 0; i < STRINGS_LENGTH; i++)
            try
            {
                strings[i] = dis.readUTF();
            } catch (Exception err)
            {
            }
        try
        {
            s.close();
        } catch (Exception err)
        {
        }
        dis = null;
        s = null;
        languageFile = null;

        // The wrapped texts were built from the old strings. Clearing them makes tick and
        // handleCommand rebuild them in the new language.
        versionText = null;
        helpText = null;
        trainingText = null;
        aboutText = null;
        creditsText = null;
    }
    
    public void refreshOptionStrings()
    {
        int optionIdx = 0;
        if(GameData.roundsPerMatch == 1)
        {
            optionIdx = 0;
        } else if(GameData.roundsPerMatch == 3)
            optionIdx = 1;
        else
            optionIdx = 2;

        // Index 3 follows commands 15, 16 and 17, which store 1, 3 and 5 rounds; any other
        // count shows position 2. Index 1 is the difficulty stored by commands 18 to 20.
        levels[4].optionIndex = new int[]
        {
            0, GameData.difficulty, 0, optionIdx, 0, 0
        };

        // Volumes 90, 72 and 33 map to positions 0, 1 and 2. Any other value, including the 0 set
        // by command 14, shows position 3.
        optionIdx = 3;
        if(GameData.SND_vol == 90)
        {
            optionIdx = 0;
        } else if(GameData.SND_vol == 72)
        {
            optionIdx = 1;
        } else if(GameData.SND_vol == 33)
            optionIdx = 2;

        levels[5].optionIndex = new int[]
        {
            0, optionIdx, 0, GameData.language, 0
        };

        for(int i = 0; i < 5; i++)
        {
            // Resets the item value that state 13 may have set to -2. setState(13) calls this
            // method before it marks the newest score again.
            levels[8].itemValues[i] = -1;
            // A filled line holds the rank, the score padded to 7 digits, the fighter name (string
            // 67 + fighter) and the difficulty name (string 82 + difficulty). A score of 0 marks an
            // empty slot.
            if(GameData.topScores[i] != 0)
                strings[(134 + i)] = (new StringBuffer()).append(i + 1).append(": ").append(GameData.padNumber(GameData.topScores[i], 7)).append(" - ").append(strings[(67 + GameData.topFighters[i])]).append(" - ").append(strings[(82 + GameData.topDifficulties[i])]).toString();
            else
                strings[(134 + i)] = (new StringBuffer()).append(i + 1).append(":        -         -       ").toString();
        }
    }

    public InputCanvas createCanvas()
    {
        // Full-screen mode leaves the whole display to the game's own drawing.
        InputCanvas ic = new InputCanvas();
        ic.setFullScreenMode(true);
        return ic;
    }

    /**
     * With all set to true, parts 0 to 22 are requested; otherwise only part 0 is requested.
     */
    public static final CharacterModel loadFighter(int kindIndex, boolean all)
    {
        int[] fighterParts;
        if (all)
        {
            fighterParts = new int[23];
            for (int i = 0; i < fighterParts.length; i++)
                fighterParts[i] = i;
        } else
        {
            fighterParts = new int[]
            {
                0
            };
        }
        return loadFighter(kindIndex, fighterParts);
    }

    /**
     * Reloads the moves file on each call. The model is created on first use with string id 67
     * plus the kind, and only parts that are still null are attached, so repeated calls only add
     * missing parts. Any exception is dropped, so the returned model may be null or have only some
     * of its parts.
     */
    public static final CharacterModel loadFighter(int kindIndex, int[] fighterParts)
    {
        try
        {
            World movesR = (World) Loader.load("/moves.m3g")[0];

            Object3D bodyMovesRoot = movesR.find(112073728);
            if (fighters[kindIndex] == null)
                fighters[kindIndex] = new CharacterModel(fighterFiles[kindIndex], 67 + kindIndex);
            for (int i = 0; i < fighterParts.length; i++)
                if (fighters[kindIndex].parts[fighterParts[i]] == null)
                    fighters[kindIndex].attachPart(bodyMovesRoot, fighterParts[i]);
        } catch (Exception err)
        {
        }

        return fighters[kindIndex];
    }

    public final void initApp()
    {
        // A Distributor property containing that substring starts at splash state 16, which leads
        // through 17 to 8. Otherwise the app starts directly at the title splash, state 8.
        if((getAppProperty("Distributor") != null) && (getAppProperty("Distributor").indexOf("kongzhong") != -1))
            setPendingState(16);
        else
            setPendingState(8);
    }

    public void setPendingState(int pendingState)
    {
        // The change is deferred, so a screen can request it from inside its own callbacks. tick
        // applies it at the start of the next frame.
        this.pendingState = pendingState;
    }

    public void setState(int state)
    {
        setState(state, -1);
    }

    public void setState(int state, int stateArg)
    {
        // Each case installs the new screen before the state fields are updated at the end. Within
        // the switch, currentScreen may still be the previous screen, and states 4 and 5 rely on
        // this.
        switch(state)
        {
        case 0:
            menuScreen = new SplashScreen();
            menuScreen.setState(3);

            // Adds the loading steps still needed for the following state
            switch(stateArg)
            {
            // Counts one load step for each fighter not yet created. The progress then matches the
            // per-fighter loads that the next state performs.
            case 2:
                for (int i = 0; i < fighters.length; i++)
                    if (fighters[i] == null)
                        menuScreen.progress += 1;
                break;
            case 3:
            case 15:
                if ((fighters[GameData.playerFighter] == null) || (fighters[GameData.playerFighter].parts[1] == null))
                {
                    // A fighter that lacks part 1 needs every part but the first attached. Each
                    // such fighter adds the length of the part list minus one.
                    menuScreen.progress += CharacterModel.partTransformIds.length - 1;
                }
                if ((fighters[GameData.opponentFighter] == null) || (fighters[GameData.opponentFighter].parts[1] == null))
                {
                    menuScreen.progress += CharacterModel.partTransformIds.length - 1;
                }
                break;
            case 6:
                // The shift doubles the count for the two fighters that state 6 loads. For
                // example, a list of 10 ids gives (10 - 1) << 1 = 18 steps.
                menuScreen.progress += (CharacterModel.partTransformIds.length - 1 << 1);
                break;
            case 14:
                // Counts the fighters that lack part 15. State 14 attaches that part to each of
                // them.
                for (int i = 0; i < fighters.length; i++)
                    if ((fighters[i] == null) || (fighters[i].parts[15] == null))
                    {
                        menuScreen.progress += 1;
                    }
                break;
            default:
                break;
            }
            // No tracks are loaded while the splash is shown.
            soundManager.loadTracks(null);
            setScreen(menuScreen);
            break;
        case 1:
        case 13:
        {
            int[] tracks = { 3 };
            soundManager.loadTracks(tracks);
            GameData.resetState();
            SelectScene selectScene = new SelectScene();
            refreshOptionStrings();
            selectScene.enterMenu(state == 1 ? levels[0] : levels[8]);
            
            // The high-score view hides the 3D scene. It marks the entry of the latest top score
            // with -2 after refreshOptionStrings has reset all five to -1.
            if (state == 13)
            {
                ((Node) selectScene.sceneModel.root).setRenderingEnable(false);
                if (GameData.lastTopScore != -1)
                    levels[8].itemValues[GameData.lastTopScore] = -2;
            }
            setScreen(selectScene);
            soundManager.playLoop(3);
            break;
        }
        case 2:
        {
            int[] tracks = { 2 };
            soundManager.loadTracks(tracks);
            SelectScreen handicaps = new SelectScreen();
            setScreen(handicaps);
            // Stage 1 opens the selection screen in mode 0, and any later stage opens it in mode
            // 1.
            if (GameData.stage == 1)
            {
                handicaps.setState(0);
                break;
            }
            handicaps.setState(1);
            break;
        }
        case 3:
        {
            int[] tracks = { 0, 1 };
            soundManager.loadTracks(tracks);

            setScreen(new FightScene(GameData.playerFighter, GameData.opponentFighter));
            // The resumed fight skips straight to the end of its round, after which the flag is
            // cleared for the next fight.
            if (resumeBattle)
            {
                ((FightScene) currentScreen).endRound();
                
                resumeBattle = false;
            }

            break;
        }
        case 4:
        case 5:
        {
            int[] tracks = { 2 };
            soundManager.loadTracks(tracks);

            // The screen is built before setScreen, so the rightFighterTemplate it reads belongs
            // to the FightScene that has just finished. These states therefore have to be entered
            // while a fight is current.
            int messageIndex = GameUtils.randomInt(0, 4);
            // There are five messages for each grade, so grade 2 picks from strings 25 onward.
            SelectScreen messageScreen = new SelectScreen(((FightScene) currentScreen).rightFighterTemplate, strings[(15 + GameData.matchGrade * 5 + messageIndex)]);
            
            setScreen(messageScreen);
            messageScreen.setState(state == 4 ? 3 : 4);
            break;
        }
        case 6:
        {
            // The second fighter is the next kind, wrapping around. With five files, a first of 4
            // gives a second of 0.
            int first = GameUtils.randomInt(0, fighterFiles.length - 1);
            int second = (first + 1) % fighterFiles.length;
            SequenceScreen sc = new SequenceScreen(loadFighter(first, true), loadFighter(second, true));
            int[] tracks = { 3 };
            soundManager.loadTracks(tracks);
            setScreen(sc);
            sc.setState(0);
            soundManager.play(3);
            break;
        }
        case 7:
        case 14:
        {
            int[] tracks = { 3 };
            soundManager.loadTracks(tracks);

            SequenceScreen sc;
            if (state == 7)
            {
                CharacterModel fighterModel = loadFighter(GameData.playerFighter, true);
                sc = new SequenceScreen(fighterModel);
            } else
            {
                // Only part 15 is attached to the fighters that lack it, which the state-0 loading
                // progress counted beforehand.
                for (int i = 0; i < fighters.length; i++)
                    if ((fighters[i] == null) || (fighters[i].parts[15] == null))
                    {
                        int[] fighterParts = { 15 };
                        fighters[i] = loadFighter(i, fighterParts);
                    }
                sc = new SequenceScreen(fighters);
            }
            setScreen(sc);
            sc.setState(state == 7 ? 1 : 4);
            soundManager.playLoop(3);
            break;
        }
        case 8:
            menuScreen = new SplashScreen();
            menuScreen.setState(0);
            setScreen(menuScreen);
            break;
        case 9:
        {
            SequenceScreen sc = new SequenceScreen(3);
            setScreen(sc);
            sc.setState(3);
            break;
        }
        case 10:
            menuScreen = new SplashScreen();
            menuScreen.setState(2);
            setScreen(menuScreen);
            break;
        case 11:
        {
            SequenceScreen sc = new SequenceScreen(2);
            setScreen(sc);
            sc.setState(2);
            break;
        }
        case 12:
        {
            soundManager.loadTracks(null);

            SelectScreen tutorial = new SelectScreen();
            setScreen(tutorial);
            tutorial.setState(5);
            break;
        }
        case 15:
        {
            int[] tracks = { 0, 1 };
            soundManager.loadTracks(tracks);
            setScreen(new FightScene(GameData.playerFighter, GameData.opponentFighter));
            // Both fighters are assumed to be loaded already, which the loading path through state
            // 0 with argument 15 ensures.
            fighters[GameData.playerFighter].resetColors();
            fighters[GameData.opponentFighter].resetColors();
            ((FightScene) currentScreen).isTutorial = true;
            break;
        }
        case 16:
            menuScreen = new SplashScreen();
            menuScreen.setState(4);
            setScreen(menuScreen);
            break;
        case 17:
            menuScreen = new SplashScreen();
            menuScreen.setState(5);
            setScreen(menuScreen);
            break;
        default:
            break;
        }
        // The state is stored only after the new screen is in place, so tick and onScreenResult
        // see it from now on.
        this.state = state;
        this.stateArg = stateArg;
    }

	/**
	 * Called when the MIDlet is terminated.
	 *
	 * @param unconditional if this parameter is false, the
     * application has the option of throwing
     * MIDletStateChangeException to indicate it does not
     * want to be destroyed at the moment
	 */
	public final void destroyApp(boolean unconditional) throws MIDletStateChangeException
	{
        // The shared statics are cleared and no sound tracks are kept loaded before the superclass
        // shuts down.
        MovingNode.collidables = null;
        GameUtils.tmpTransform = null;
        soundManager.loadTracks(null);
        super.destroyApp(unconditional);
	}

	/**
	 * Called when the MIDlet is paused.
	 */
	public final void pauseApp()
	{
        super.pauseApp();
        // Runs after the superclass pause, so a fight in progress gets its pause menu.
        handlePause(true);
	}

    public final void handlePause(boolean p)
    {
        // Only a fight gets a pause menu. Pausing opens one if none exists, and unpausing removes
        // an open one and reactivates the fight. Other screens get only the sound notification.
        if (currentScreen instanceof FightScene)
        {

            if (p && (pauseScreen == null))
            {
                currentScreen.active = false;
                pauseScreen = new MenuScreen();
                addTask(pauseScreen);
                // flush runs right after the pause menu is added as a task.
                flush();
            } else if ((!p) && (pauseScreen != null))
            {
                removeTask(pauseScreen);
                pauseScreen = null;
                currentScreen.active = true;
            }
        }
        // Sent on every call once the sound manager exists, for both pausing and unpausing.
        if (soundManager != null)
            soundManager.playerUpdate(null, "deviceUnavailable", null);
    }

    public final void handleCommand(int command)
    {
        // Most commands cast currentScreen to SelectScene, so they are valid only while a menu
        // scene is current. Any unknown command returns to the main menu level.
        switch(command)
        {
        case 1:
        case 23:
        case 24:
            ((SelectScene) currentScreen).enterMenu(levels[1]);
            break;
        case 2:
        case 25:
        case 32:
        case 34:
            ((SelectScene) currentScreen).enterMenu(levels[7]);
            break;
        case 3:
            // The popup text is wrapped once at width 168 and reused after that, until loadStrings
            // clears it.
            if(creditsText == null)
                creditsText = new WordWrap(strings[99], 168);
            ((SelectScene) currentScreen).enterMenu(levels[6]);

            ((SelectScene) currentScreen).showPopup(creditsText, 23, 36, 188, 180);
            break;
        case 4:
            ((SelectScene) currentScreen).enterMenu(levels[2]);
            break;
        case 5:
            ((SelectScene) currentScreen).enterMenu(levels[4]);
            break;
        case 6:
            ((SelectScene) currentScreen).enterMenu(levels[5]);
            break;
        case 7:
            ((SelectScene) currentScreen).setPhase(4);
            break;
        case 28:
            // Rebuilds the option and score strings, then falls through to return to the main
            // menu.
            refreshOptionStrings();
            // falls through
        case 8:
        case 10:
        case 26:
            ((SelectScene) currentScreen).enterMenu(levels[0]);
            break;
        case 9:
            // State 10 is the splash whose result makes onScreenResult exit the app.
            setPendingState(10);
            break;
        case 11:
            // With 5 rounds per match, a count reaching (5 >> 1) + 1 = 3 also counts as finished
            // and starts a new selection.
            GameData.loadProgress();

            // A fresh record (both counts 0) goes to state 2, as does either count reaching
            // (roundsPerMatch >> 1) + 1, which is 2 for 3 rounds. Otherwise the saved fight
            // resumes and ends its round.
            if ((GameData.playerRoundWins == 0) && (GameData.opponentRoundWins == 0) || ((GameData.playerRoundWins == (GameData.roundsPerMatch >> 1) + 1) || (GameData.opponentRoundWins == (GameData.roundsPerMatch >> 1) + 1)))
                setPendingState(2);
            else
            {
                // Goes straight to the loading splash for state 3. The flag is set afterwards and
                // read only when state 3 is built on a later tick.
                setState(0, 3);
                resumeBattle = true;
            }
            break;
        case 12:
            try
            {
                // This is the same record store that command 41 checks for. A failed delete is
                // ignored, and a fresh selection loads either way.
                RecordStore.deleteRecordStore("gsta");
            } catch (Exception err)
            {
            }

            setState(0, 2);

            break;
        case 13:
        case 14:
        case 29:
        case 30:
        {
            switch(command)
            {
            case 13:
                GameData.SND_vol = 90;
                break;
            case 14:
                GameData.SND_vol = 0;
                break;
            case 29:
                GameData.SND_vol = 72;
                break;
            case 30:
                GameData.SND_vol = 33;
                break;
            default:
                break;
            }
            // The new volume is saved, then track 3 is loaded again and looped.
            GameData.saveSettings();
            int[] tracks = { 3 };
            soundManager.loadTracks(tracks);
            soundManager.playLoop(3);
            break;
        }
        case 15:
            GameData.roundsPerMatch = 1;
            GameData.saveSettings();
            break;
        case 16:
            GameData.roundsPerMatch = 3;
            GameData.saveSettings();
            break;
        case 17:
            GameData.roundsPerMatch = 5;
            GameData.saveSettings();
            break;
        case 18:
        case 19:
        case 20:
            // Commands 18, 19 and 20 give difficulty 0, 1 and 2. For example, command 19 gives 19
            // - 18 = 1.
            GameData.difficulty = command - 18;

            GameData.saveSettings();
            break;
        case 21:
        case 22:
            // Command 21 turns sound on and command 22 turns it off.
            GameData.SND_on = command == 21;
            GameData.saveSettings();
            break;
        case 27:
            refreshOptionStrings();
            ((SelectScene) currentScreen).enterMenu(levels[8]);
            break;
        case 31:
            if(helpText == null)
                helpText = new WordWrap(strings[125], 205);
            ((SelectScene) currentScreen).enterMenu(levels[9]);
            ((SelectScene) currentScreen).showPopup(helpText, 23, 36, 225, 180);
            break;
        case 33:
            if(aboutText == null)
                aboutText = new WordWrap(strings[121], 250);
            ((SelectScene) currentScreen).enterMenu(levels[10]);
            ((SelectScene) currentScreen).showPopup(aboutText, 23, 105, 270, 111);
            break;
        case 35:
            setState(0, 15);
            break;
        case 36:
            if(trainingText == null)
                trainingText = new WordWrap(strings[100], 205);
            ((SelectScene) currentScreen).enterMenuAt(levels[9], 127);
            ((SelectScene) currentScreen).showPopup(trainingText, 23, 36, 225, 180);
            break;
        case 37:
            if(versionText == null)
            {
                // The version text is only built here if tick has not already built it.
                String str = "v1.0.17##" + strings[124];
                if((getAppProperty("Distributor") != null) && (getAppProperty("Distributor").indexOf("kongzhong") != -1))
                    str = str + "##" + strings[129];
                versionText = new WordWrap(str, 168);
            }
            ((SelectScene) currentScreen).enterMenuAt(levels[6], 126);
            ((SelectScene) currentScreen).showPopup(versionText, 23, 36, 188, 180);
            break;
        case 38:
            GameData.language = 0;
            // Reloads all strings in the chosen language. The title width is measured again with
            // font id 66, which is not 0, so the system-font branch of measureString applies.
            loadStrings();
            ((SelectScene) currentScreen).scrollOffset = instance.measureString(instance.strings[((SelectScene) currentScreen).titleId], 66);

            GameData.saveSettings();
            break;
        case 39:
            GameData.language = 1;
            loadStrings();
            ((SelectScene) currentScreen).scrollOffset = instance.measureString(instance.strings[((SelectScene) currentScreen).titleId], 66);
            GameData.saveSettings();
            break;
        case 40:
            GameData.language = 2;
            loadStrings();
            ((SelectScene) currentScreen).scrollOffset = instance.measureString(instance.strings[((SelectScene) currentScreen).titleId], 66);
            GameData.saveSettings();
            break;
        case 41:
            // With saved progress present, the continue-or-restart level is offered. Without it, a
            // new selection loads at once.
            if(Vector3.recordStoreExists("gsta"))
                ((SelectScene) currentScreen).enterMenu(levels[3]);
            else
                setState(0, 2);
            break;
        default:
            ((SelectScene) currentScreen).enterMenu(levels[0]);
            break;
        }
    }

    public int tick(int msTime)
    {
        // A queued change is applied before this frame's state handling, so screens change at the
        // start of a frame and not inside a screen callback.
        if(pendingState != -1)
        {
            setState(pendingState);
            pendingState = -1;
        }
        switch(state)
        {
        case 0:
            // The target state is queued only after the loading splash has been drawn once. Its
            // load runs on the next tick, with the splash still on screen.
            if (((SplashScreen) currentScreen).drawn)
                setPendingState(stateArg);
            break;
        case 8:
            // Prepares the popup texts once the title screen has been drawn
            if((((SplashScreen) currentScreen).drawn) && (helpText == null))
            {
                aboutText = new WordWrap(strings[121], 250);
                helpText = new WordWrap(strings[125], 205);
                trainingText = new WordWrap(strings[100], 205);
                String str = "v1.0.17##" + strings[124];
                if((getAppProperty("Distributor") != null) && (getAppProperty("Distributor").indexOf("kongzhong") != -1))
                    str = str + "##" + strings[129];
                versionText = new WordWrap(str, 168);
                creditsText = new WordWrap(strings[99], 168);
            }
            break;
        default:
            break;
        }
        return super.tick(msTime);
    }

    // Reads one image and cuts it into frames side by side
    private final void loadImageStrip(int index, int frames, int[] frameWidths, DataInputStream dis, boolean sharePalette)
    {
        Image img = GameUtils.readImage(dis, sharePalette);
        int imgHeight = GameUtils.getImageHeight(img);

        int startX = 0;
        for (int i = 0; i < frames; i++)
        {
            // Without a width list, each frame gets an equal share of the image. For example, 100
            // pixels and 5 frames gives 20 each, and integer division drops any remainder.
            int w = frameWidths == null ? GameUtils.getImageWidth(img) / frames : frameWidths[i];
            int[] pixels = new int[w * imgHeight];
            // A scan length of w packs the frame's pixels tightly, starting at its x offset in the
            // strip.
            img.getRGB(pixels, 0, w, startX, 0, w, imgHeight);
            // Passing true to createRGBImage keeps the alpha channel, so transparent pixels stay
            // transparent.
            images[(index + i)] = Image.createRGBImage(pixels, w, imgHeight, true);
            pixels = null;

            startX += w;
        }
        img = null;
    }

    private final void loadImageRange(int startIdx, int endIdx, DataInputStream dis, boolean sharePalette)
    {
        // Both ends are inclusive, so a range from 45 to 45 reads exactly one image.
        for (int idx = startIdx; idx <= endIdx; idx++)
            images[idx] = GameUtils.readImage(dis, sharePalette);
    }

    public void setScreen(Component screen)
    {
        // Each change records the task count before it and passes that count to updateTasks. The
        // old screen is removed before the new one is added.
        if (currentScreen != null)
        {
            int count = super.taskCount();
            super.removeTask(currentScreen);
            super.updateTasks(count);
        }
        currentScreen = screen;
        int count = super.taskCount();
        super.addTask(currentScreen);
        super.updateTasks(count);
    }

    public void onScreenResult(Component screen, int data)
    {
        // Each case reads a result value that only has meaning for the screen of that state.
        // Values not handled by a case are ignored.
        switch (state)
        {
            case 2:
            case 4:
            case 5:
            case 12:
                // A result of 0 starts a new match, with both win counts reset and the round set
                // to 1, and loads the fight through the splash.
                if (data == 0)
                {
                    GameData.playerRoundWins = 0;
                    GameData.opponentRoundWins = 0;
                    GameData.roundNumber = 1;
                    setState(0, 3);
                } else if (data == 1)
                {
                    if (GameData.stage < 5)
                        setPendingState(2);
                    else
                    {
                        // Once stage reaches 5, any fighter that has not finished at the
                        // current difficulty leads to state 7, returning at the first match.
                        // Otherwise the loading screen leads to state 14.
                        for (int i = 0; i < fighters.length; i++)
                            if (GameData.finishedFighters[GameData.difficulty][i] == 0)
                            {
                                setPendingState(7);
                                return;
                            }
                        setState(0, 14);
                    }
                } else if (data == 2)
                    setPendingState(13);
                else
                    setPendingState(1);
                break;
            case 3:
                // A finished fight reports 3 or 4, which chooses message state 4 or 5. Any other
                // value is ignored.
                if (data == 3)
                    setPendingState(4);
                else if (data == 4)
                    setPendingState(5);
                break;
            case 6:
                setPendingState(1);
                break;
            case 7:
            case 14:
                setPendingState(12);
                break;
            case 8:
                // The intro screens chain 8, 9 and 11, then load state 6, which leads to the main
                // menu in state 1.
                setPendingState(9);
                break;
            case 9:
                setPendingState(11);
                break;
            case 10:
                // State 10 is reached only through command 9, so its result ends the app.
                exit();
                break;
            case 11:
                setState(0, 6);
                break;
            case 15:
                setPendingState(1);
                break;
            case 16:
                setPendingState(17);
                break;
            case 17:
                setPendingState(8);
                break;
            default:
                break;
        }
    }

    public final void drawTitleBox(Graphics g, int xPos, int yPos, String title, int w)
    {
        // The left cap sits just left of the centered middle section. For example, xPos 160, w 100
        // and a 10-pixel cap give x = 160 - 50 - 10 = 100, a middle from 110 to 210, and a right
        // cap at 210.
        int x = xPos - (w >> 1) - GameUtils.getImageWidth(images[114]);
        int y = yPos - (GameUtils.getImageHeight(images[114]) >> 1);
        GameUtils.drawImage(g, images[114], x, y);

        x += GameUtils.getImageWidth(images[114]);

        // The clip trims the last middle tile to exactly w pixels.
        GameUtils.setClip(g, x, y, w, GameUtils.getImageHeight(images[114]));

        int startX = x;
        while (x < startX + w)
        {
            GameUtils.drawImage(g, images[115], x, y);
            x += GameUtils.getImageWidth(images[115]);
        }

        // Font id 66 is not 0, so the title is drawn with the system font and a shadow, centered
        // vertically on yPos.
        drawText(g, title, xPos, yPos, 66, Graphics.HCENTER | Graphics.TOP, true, 16777215);

        // Resets the clip to the full 320 by 240 screen before drawing the right cap outside the
        // middle section.
        GameUtils.setClip(g, 0, 0, 320, 240);
        GameUtils.drawImage(g, images[116], startX + w, y);
    }


    /**
     * Draws a frame from eight images starting at cornerStart: +0 top-left, +1 top edge, +2
     * top-right, +3 left edge, +4 right edge, +5 bottom-left, +6 bottom edge and +7 bottom-right.
     */
    public final void drawFrame(Graphics g, int cornerStart, int x, int y, int w, int h)
    {
        int cornerWidth = GameUtils.getImageWidth(images[cornerStart]);
        int cornerHeight = GameUtils.getImageHeight(images[cornerStart]);
        int borderHeight = GameUtils.getImageHeight(images[cornerStart + 3]);
        int borderWidth = GameUtils.getImageWidth(images[cornerStart + 3]);
        int beamHeight = GameUtils.getImageHeight(images[cornerStart + 1]);
        int beamWidth = GameUtils.getImageWidth(images[cornerStart + 1]);
        int inY = h - (cornerHeight << 1);
        int inX = w - (cornerWidth << 1);

        // The edges are tiled without a clip, so the last tile can run past the inner span. The
        // corners are drawn last so they cover any overrun.
        for (int iy = 0; iy < inY; iy += borderHeight)
        {
            GameUtils.drawImage(g, images[(cornerStart + 3)], x, y + cornerHeight + iy);
            GameUtils.drawImage(g, images[(cornerStart + 4)], x + (w - borderWidth), y + cornerHeight + iy);
        }

        for (int ix = 0; ix < inX; ix += beamWidth)
        {
            GameUtils.drawImage(g, images[(cornerStart + 1)], x + cornerWidth + ix, y);
            GameUtils.drawImage(g, images[(cornerStart + 6)], x + cornerWidth + ix, y + (h - beamHeight));
        }

        GameUtils.drawImage(g, images[cornerStart], x, y);
        GameUtils.drawImage(g, images[(cornerStart + 5)], x, y + (h - cornerHeight));
        GameUtils.drawImage(g, images[(cornerStart + 2)], x + (w - cornerWidth), y);
        GameUtils.drawImage(g, images[(cornerStart + 7)], x + (w - cornerWidth), y + (h - cornerHeight));
    }

    public final int getLocalizedWidth(int itemIndex, int y)
    {
        // Chinese text, whether chosen explicitly or by default, is measured by the width of its
        // pre-rendered label image. Other text uses bitmap font 0.
        if((GameData.language == 2) || ((GameData.language == 0) && ("sc".equals(getAppProperty("Default-Language")))))
            return GameUtils.getImageWidth(images[mapGlyphIndex(itemIndex, 2)]);

        return measureString(strings[itemIndex], 0);
    }

    // Maps a string index to its pre-rendered image for font 2
    public final int mapGlyphIndex(int itemIndex, int fontId)
    {
        // Only font id 2 has labels. Any other font, or a string index not listed, gives -1.
        int result = -1;
        if(fontId == 2)
            switch(itemIndex)
        {
        case 45:
            result = 143;
            break;
        case 46:
            result = 146;
            break;
        case 56:
            result = 137;
            break;
        case 57:
            result = 138;
            break;
        case 58:
            result = 139;
            break;
        case 59:
            result = 140;
            break;
        case 60:
            result = 141;
            break;
        case 61:
            result = 142;
            break;
        case 67:
            result = 149;
            break;
        case 68:
            result = 147;
            break;
        case 69:
            result = 148;
            break;
        case 70:
            result = 151;
            break;
        case 71:
            result = 150;
            break;
        case 81:
            result = 144;
            break;
        case 90:
            result = 136;
            break;
        case 109:
            result = 152;
            break;
        case 114:
            result = 145;
            break;
        default:
            break;
        }

        return result;
    }

    public final int measureString(String str, int fontId)
    {
        int w = 0;
        if(fontId == 0)
        {
            // Characters that glyphIndex does not know add no width.
            for(int j = 0; j < str.length(); j++)
            {
                int c = glyphIndex(fontId, str.charAt(j));
                if (c != -1)
                    w += GameUtils.getImageWidth(images[c]);
            }

            // Each glyph overlaps the next by 9 pixels, and the two end caps are added. For
            // example, "ab" with 20-pixel glyphs and 10-pixel caps gives 40 - 27 + 20 = 33, which
            // matches the width that drawText covers.
            return w + (-((str.length() + 1) * 9) + GameUtils.getImageWidth(images[28]) + GameUtils.getImageWidth(images[29]));
        }

        // For the system font, the width starts at -1 and adds each character's width.
        w = -1;
        for(int i = 0; i < str.length(); i++)
        {
            char c = str.charAt(i);
            w += font.charWidth(c);
        }

        return w;
    }

    public final int getLineHeight(int fontId)
    {
        if(fontId == 0)
            return GameUtils.getImageHeight(images[fontId]);

        return 13;
    }

    public final void drawBoxedText(Graphics g, String str, int x, int y, int fontId, int lineAlign, boolean vCenter, int textColor, int borderColor, int fgColor)
    {
        int mx = x;
        int my = y;

        int w = measureString(str, fontId);
        int h = getLineHeight(fontId);

        // Alignment is applied to the box position here. drawText receives the original x and y
        // and applies the alignment again itself.
        if((lineAlign & Graphics.HCENTER) > 0)
            mx -= w >> 1;
        else if((lineAlign & Graphics.RIGHT) > 0)
            mx -= w;
        if(vCenter)
            my -= h >> 1;

        // A border color of -1 skips the outline. The outline sits 3 pixels above and below the
        // text and 2 pixels to each side.
        if(borderColor != -1)
        {
            g.setColor(borderColor);
            GameUtils.drawLine(g, mx - 1, my - 3, mx + w + 2, my - 3);
            GameUtils.drawLine(g, mx - 1, my + h + 3, mx + w + 2, my + h + 3);

            GameUtils.drawLine(g, mx - 2, my - 2, mx - 2, my + h + 2);
            GameUtils.drawLine(g, mx + w + 3, my - 2, mx + w + 3, my + h + 2);
        }
        // The textColor argument fills the box background. A value of -1 leaves the background
        // unpainted.
        if(textColor != -1)
        {
            g.setColor(textColor);
            GameUtils.fillRect(g, mx - 1, my - 2, w + 4, h + 5);
        }

        drawText(g, str, x, y, fontId, lineAlign, vCenter, fgColor);
    }

    public final void drawLocalizedText(Graphics g, int itemIndex, int x, int y, int fontId, int lineAlign, boolean vCenter, int color, boolean blink)
    {
        // English text uses bitmap font 0. Chinese text uses a pre-rendered label with bracket
        // images on both sides. If language is 0 and Default-Language is neither "en" nor "sc",
        // nothing is drawn.
        if((GameData.language == 1) || ((GameData.language == 0) && ("en".equals(getAppProperty("Default-Language")))))
        {
            drawText(g, strings[itemIndex], x, y, 0, lineAlign, vCenter, 0);
        }
        else if((GameData.language == 2) || ((GameData.language == 0) && ("sc".equals(getAppProperty("Default-Language")))))
        {
            int i = mapGlyphIndex(itemIndex, 2);
            int mx = x;
            if((lineAlign & Graphics.HCENTER) > 0)
                mx -= GameUtils.getImageWidth(images[i]) >> 1;
            else if((lineAlign & Graphics.RIGHT) > 0)
                mx -= GameUtils.getImageWidth(images[i]);

            int my = y;
            if(vCenter)
                my -= getLineHeight(0) >> 1;
            GameUtils.drawImage(g, images[159], mx - GameUtils.getImageWidth(images[159]), my);
            GameUtils.drawImage(g, images[i], mx, my);
            GameUtils.drawImage(g, images[160], mx + GameUtils.getImageWidth(images[i]), my);
        }
    }

    public final void drawText(Graphics g, String str, int x, int y, int fontId, int lineAlign, boolean vCenter, int color)
    {

        int height = getLineHeight(fontId);
        if (vCenter)
        {
            y -= (height >> 1);
        }
        if (fontId == 0)
        {
            String s = str;
            int w = measureString(s, fontId);

            // For font 0, only horizontal centering shifts x. The left cap is drawn first and the
            // glyphs start 9 pixels inside its right edge.
            if ((lineAlign & Graphics.HCENTER) > 0)
                x -= w >> 1;
            GameUtils.drawImage(g, images[28], x, y);

            x += GameUtils.getImageWidth(images[28]) - 9;

            int length = s.length();
            for (int j = 0; j < length; j++)
            {
                char c = s.charAt(j);
                int index = glyphIndex(fontId, c);

                int cw = 0;
                if (index != -1)
                {
                    GameUtils.drawImage(g, images[index], x, y);
                    cw = GameUtils.getImageWidth(images[index]);
                    if (fontId == 0)
                    {
                        cw -= 9;
                    }
                }
                x += cw;
            }
            GameUtils.drawImage(g, images[29], x, y);
        } else
        {
            // For other fonts, a shadow is drawn one pixel down and to the right, then the text in
            // the given color. Both are raised 3 pixels.
            g.setFont(font);
            g.setColor(7105644);
            g.drawString(str, x + 1, y - 3 + 1, lineAlign);

            g.setColor(color);
            g.drawString(str, x, y - 3, lineAlign);
        }
    }

    private final int glyphIndex(int fontId, char c)
    {
        int result = -1;
        // Letters are case-insensitive and map to offsets 0 to 25 added to fontId. For example,
        // 'C' with font 0 gives 2. '{' and '[' follow 'z' and 'Z', so they bound the ranges.
        if(c >= 'a' && c < '{')
            result = fontId + (c - 'a');
        else if(c >= 'A' && c < '[')
            result = fontId + (c - 'A');
        else if(c == '!')
            result = fontId + 26;
        else if(c == '?')
            result = fontId + 27;
        else if(c == ' ')
            result = fontId + 30;

        return result;
    }

    public static final void drawProgressBar(Graphics g, WordWrap text, int x, int y, int w, int h, float progress)
    {
        // The text is drawn inside a 2-pixel margin, scrolled up 15 pixels per whole line of
        // progress. The integer part of progress and that value plus 11 are passed to drawLines.
        g.setColor(0);
        GameUtils.fillRect(g, x, y, w, h);

        g.setColor(16777215);
        GameUtils.drawRect(g, x, y, w, h);

        GameUtils.setClip(g, x + 2, y + 2, w - 4, h - 4);
        text.drawLines(g, x + (w >> 1), y + 2 + 6 - (int) progress * 15, 17, (int) progress, (int) progress + 11, text.totalChars, 16777215);
        GameUtils.setClip(g, 0, 0, 320, 240);

        g.setColor(16777024);
        // The upper arrow appears once the text has scrolled at all.
        if(progress > 0.0F)
            g.fillTriangle(x + w + 4 + 3, y, x + w + 4, y + 6, x + w + 4 + 6, y + 6);
        // The lower arrow appears while the remaining lines are taller than the inner box. For
        // example, 20 lines, progress 5 and h 100 give (20 - 5) * 15 = 225, which is greater than
        // 96.
        if((text.lines.length - progress) * 15.0F > h - 4)
            g.fillTriangle(x + w + 4 + 3, y + h, x + w + 4, y + h - 6, x + w + 4 + 6, y + h - 6);
    }

}
