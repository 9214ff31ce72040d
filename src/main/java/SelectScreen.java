import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

///////////////////////////////////////////////////////////////////////////////
// Character selection screen.
// States:
// 0 = Selecting the character on the left
// 1 = Selecting the character on the right
// 2 = Selection done
// 3, 4 = Text panel
// 5, 6 = Caption display
///////////////////////////////////////////////////////////////////////////////

public class SelectScreen extends World3DScreen implements SelectListener
{
	///////////////////////////////////////////////////////////////////////////
	// Members
	///////////////////////////////////////////////////////////////////////////

	// Current screen state
	public int state = -1;

	// Character models
	public CharacterModel[] models;

	// Mounts
	public MovingNode leftSide, rightSide;

	// State timing
	public int lastTime = -1;
	public float stateTime = 0;

	// Stat bar roll-in progress
	public int rowOffset = 0;

	// Box size
	public float boxXRadius = 70;
	public float boxYRadius = 50;

	// Text progress
	public WordWrap menuList;
	public int progress = 0;

	// Rendered yet?
	public boolean rendered = false;

	// Highlight material
	public Material highlightMaterial = null;

	// Caption string
	public String caption;

	///////////////////////////////////////////////////////////////////////////
	// Constructor
	///////////////////////////////////////////////////////////////////////////

	// Create selection screen that can only select one character
	public SelectScreen(CharacterModel model, String initialMessage)
	{
		super(10);

		// Create selected model
		models = new CharacterModel[1];
		models[0] = model;

		// Create initial message
		menuList = new WordWrap(initialMessage, 89+4);
	}

	// Create selection screen that can select all characters
	public SelectScreen()
	{
		super(10);

		// Load all models
		models = new CharacterModel[FightClub3DMIDlet.fighterFiles.length];
		for (int i = 0; i < models.length; ++i)
			models[i] = FightClub3DMIDlet.loadFighter(i, false);
	}

	///////////////////////////////////////////////////////////////////////////
	// Utility methods
	///////////////////////////////////////////////////////////////////////////

	// Notification methods
	public final void onWorldLoaded()
	{
		// Build the scene
		buildScene();
	}

	private final void buildScene()
	{
		// Create mountpoints
		leftSide = new MovingNode(null, null, 425012670);
		leftSide.axis.set(0, 0, 1);
		rightSide = new MovingNode(null, null, 415180919);
		rightSide.axis.set(0, 0, 1);

		// Start idle animations
		Group main = (Group) world.find(927366896);
		// Both lists need at least six entries. The first five players run once and the sixth
		// loops.
		int[] idle0 = GameUtils.parseIntArray(GameUtils.getStringUserData(main, 819033484), ',');
		int[] idle1 = GameUtils.parseIntArray(GameUtils.getStringUserData(main, 1045762171), ',');

		for (int i = 0; i < 5; ++i)
			new AnimationPlayer(main, idle0[i], idle1[i]);
		// The last one loops
		new AnimationPlayer(main, idle0[5], idle1[5]).playLooped(1.0f);

		// Create highlight material
		highlightMaterial = new Material();
		highlightMaterial.setColor(Material.EMISSIVE, 0x00b4b4b4);
	}

	public void onSelect(AnimationPlayer part)
	{
	}

	public final void onWorldUnload()
	{
		// Stop all running part animations
		for (int i = 0; i < models.length; ++i)
			models[i].tickParts();

		// Remove child from sides
		if (((Group) leftSide.node).getChildCount() > 0)
			((Group) leftSide.node).removeChild(((Group) leftSide.node).getChild(0));
		if (((Group) rightSide.node).getChildCount() > 0)
			((Group) rightSide.node).removeChild(((Group) rightSide.node).getChild(0));
	}

	public final World createWorld() throws IOException
	{
		return (World) Loader.load("/select.m3g")[0];
	}

	public final void paint(Graphics g)
	{
		// The first paint only sets rendered. Update does nothing until then, so timing starts
		// after a frame is shown.
		if (rendered)
		{
			// BG
			g.setColor(0x000000);
			GameUtils.fillRect(g, 0, 0, 320, 240);

			// Render scene?
			if (state != 5 && state != 6)
			{

				graphics3D.bindTarget(g);
				// The viewport is inset 12 pixels on every side of the 320x240 screen.
				graphics3D.setViewport(0+12, 0+12, 320-24, 240-24);
				try
				{
					graphics3D.render(world);
				}
				finally
				{
					graphics3D.releaseTarget();
				}
			}

			// Draw the overlay
			drawOverlay(g);
		}
		rendered = true;
	}

	public final int update(int t)
	{
		super.update(t);
		if (!rendered)
			return 0;

		// The first update after rendering gets a step of 0 instead of the whole time since
		// startup.
		if (lastTime == -1)
			lastTime = t;
		// The step is in seconds, and stateTime adds these steps up from the last setState.
		float d = (t - lastTime) / 1000.0f;
		lastTime = t;

		stateTime += d;

		// Update current state
		switch (state)
		{
			case 0: case 1:
			// Get current side
			MovingNode side = (state == 0 ? leftSide : rightSide);

			// Spin the model, or hold it at a fixed angle
			if (state == 0 || (state == 1 && GameData.opponentsLeft[GameData.opponentFighter] != -1))
			{
				// The model turns at 90 degrees per second. When the order entry is -1 it holds at
				// -35 degrees instead.
				side.angle += 90 * d;
			}
			else
			{
				side.angle = -35.0f;
			}

			break;

			case 2:
			// 4 secs?
			if (stateTime > 4)
				FightClub3DMIDlet.instance.onScreenResult(SelectScreen.this, 0);
			break;

			case 3: case 4:
			// Enlarge box?
			if (boxXRadius < 140)
			{
				// The box grows 100 units per second and is clamped. Starting from 70x50, the
				// width reaches 140 after 0.7 s and the height reaches 135 after 0.85 s.
				boxXRadius += d * 100;
				if (boxXRadius > 140)
					boxXRadius = 140;
			}
			if (boxYRadius < 135)
			{
				boxYRadius += d * 100;
				if (boxYRadius > 135)
					boxYRadius = 135;
			}

			// Box is enlarged - reveal the text
			if (boxXRadius == 140 && boxYRadius == 135 && progress != menuList.totalChars)
				++progress;
			break;

			case 5:
			// Wait
			if (stateTime > 2)
				finishSelection();
			break;

			case 6:
			// Caption on
			if (stateTime > 2)
			{
				FightClub3DMIDlet.instance.onScreenResult(SelectScreen.this, 2);
			}
			break;
		}

		// Update mounts
		leftSide.applyToNode();
		rightSide.applyToNode();

		return 0;
	}

	private final void finishSelection()
	{
		// A score that is inserted is saved and its caption shown in state 6. Otherwise the screen
		// ends straight away with result 2.
		if (GameData.insertScore())
		{
			GameData.saveSettings();

			// Show the saving caption
			caption = FightClub3DMIDlet.instance.strings[108];

			setState(6);
		}
		else
		{
			FightClub3DMIDlet.instance.onScreenResult(SelectScreen.this, 2);
		}
	}

	// Draw the info from the overlay
	private final void drawOverlay(Graphics g)
	{
		// Backdrop box
		if (state != 5 && state != 6)
			FightClub3DMIDlet.instance.drawFrame(g, 106, 3, 3, 320-6, 240-6);

		switch (state)
		{
			case 0: case 1:
			{
			// Title caption
			String caption = FightClub3DMIDlet.instance.strings[64] + (state == 0 ? FightClub3DMIDlet.instance.strings[65] : FightClub3DMIDlet.instance.strings[66]);

			FightClub3DMIDlet.instance.drawTitleBox(g, 160, 15, caption, FightClub3DMIDlet.instance.measureString(caption, 66));

			if (GameData.language == 2 || (GameData.language == 0 && FightClub3DMIDlet.instance.getAppProperty("Default-Language").equals("sc")))
				GameUtils.drawImage(g, FightClub3DMIDlet.instance.images[31 + (GameData.stage - 1)], state == 0 ? 113 : 120, 2);
			else
				GameUtils.drawImage(g, FightClub3DMIDlet.instance.images[31 + (GameData.stage - 1)], state == 0 ? 95 : 86, 2);

			// Roll from sides?
			drawStatBars(g, state == 0 ? models[GameData.playerFighter] : models[GameData.opponentFighter], rowOffset, state == 0 ? 175 : 38, 105, state == 0);
			// RowOffset grows by 2 per paint up to 10, so the bars fill in over five paints.
			if (rowOffset < 10)
				rowOffset += 2;

			// Title
			FightClub3DMIDlet.instance.drawLocalizedText(g, state == 0 ? models[GameData.playerFighter].nameIndex : models[GameData.opponentFighter].nameIndex, state == 0 ? 201 : 111, 75, 0, 17, true, 0, true);

			// Cross-out
			if (state == 0 && GameData.playerFighter != 0 && GameData.finishedFighters[GameData.difficulty][GameData.playerFighter - 1] == 0 || state == 1 && GameData.unlockedOpponents[GameData.difficulty][GameData.opponentFighter] == 0 && GameData.opponentFighter != GameData.stage)
				GameUtils.drawImage(g, FightClub3DMIDlet.instance.images[130], state == 0 ? 43 : 230, 102);
			else if (state == 1 && GameData.opponentsLeft[GameData.opponentFighter] == -1)
				GameUtils.drawImage(g, FightClub3DMIDlet.instance.images[131], 230, 102);

			if (state == 0 && GameData.finishedFighters[GameData.difficulty][GameData.playerFighter] == 1)
				GameUtils.drawImage(g, FightClub3DMIDlet.instance.images[132], 196, 195);
			break;
			}

			case 2:
			FightClub3DMIDlet.instance.drawLocalizedText(g, 45, 156, 115, 0, 17, true, 0, false);
			break;

			case 3: case 4:
			// Draw text panel
			drawPanel(g, menuList, progress, 100, 123, (int) boxXRadius, (int) boxYRadius);
			break;

			case 5: case 6:
			// Draw header image and title
			GameUtils.drawImage(g, FightClub3DMIDlet.instance.images[127], 160 - (GameUtils.getImageWidth(FightClub3DMIDlet.instance.images[127]) >> 1), 24);
			FightClub3DMIDlet.instance.drawLocalizedText(g, 46, 160, 139, 0, 17, false, 0, false);

			// Draw caption
			FightClub3DMIDlet.instance.drawBoxedText(g, caption, 160, 197, 66, 17, false, 0, 0xffb600, 0xffffff);
			break;
		}
	}

	// Draw the stat bars
	private void drawStatBars(Graphics g, CharacterModel model, int rowOffset, int x, int y, boolean right)
	{
		int rowHeight = GameUtils.getImageHeight(FightClub3DMIDlet.instance.images[62]);
		int xSpacing = GameUtils.getImageWidth(FightClub3DMIDlet.instance.images[64]);

		// Loop through the rows
		for (int i = 0; i < 4; ++i, y += rowHeight + 4)
		{
			int xoffset = x;

			// Row start
			GameUtils.drawImage(g, FightClub3DMIDlet.instance.images[62], xoffset, y);
			xoffset += GameUtils.getImageWidth(FightClub3DMIDlet.instance.images[62]);

			// Determine row caption
			String caption = null;
			int rowVal = 0;

			switch (i)
			{
				case 0:
				caption = FightClub3DMIDlet.instance.strings[47];
				// Stats are scaled to a ten-segment bar: 0.7 gives 7 segments, and anything from
				// 1.0 up fills all 10.
				rowVal = (int) (model.statDamage * 10);
				break;

				case 1:
				caption = FightClub3DMIDlet.instance.strings[48];
				rowVal = (int) (model.statSpeed * 10);
				break;

				case 2:
				caption = FightClub3DMIDlet.instance.strings[49];
				rowVal = (int) (model.statRange * 10);
				break;

				case 3:
				caption = FightClub3DMIDlet.instance.strings[50];
				rowVal = (int) (model.statDefense * 10);
				break;
			}

			// Draw row
			for (int j = 0; j < 10; ++j, xoffset += xSpacing)
			{
				// Bar segment
				int img = j < rowVal && j < rowOffset ? 65 : 64;
				GameUtils.drawImage(g, FightClub3DMIDlet.instance.images[img], xoffset, y);
			}

			// Row end
			GameUtils.drawImage(g, FightClub3DMIDlet.instance.images[63], xoffset, y);

			// Display the caption
			if (right)
				FightClub3DMIDlet.instance.drawText(g, caption, x - (FightClub3DMIDlet.instance.measureString(caption, 66) + 4), y + (rowHeight >> 1), 66, 20, true, 0xffffff);
			else
				FightClub3DMIDlet.instance.drawText(g, caption, xoffset + 5, y + (rowHeight >> 1), 66, 20, true, 0xffffff);
		}
	}

	public final void setState(int newState)
	{
		// Reset models
		if (newState == 0 || newState == 1)
		{
			// Both selection states start from the untouched vertex colours of every model.
			for (int i = 0; i < models.length; ++i)
				models[i].resetColors();
		}

		// Setup new state
		switch (newState)
		{
			case 0:
			// Start with the first character
			GameData.playerFighter = 0;
			selectModel(GameData.playerFighter, true);
			rowOffset = 0;
			break;

			case 1:
			// Clear the left side and pick the first other matching character
			if (((Group) leftSide.node).getChildCount() != 0)
				((Group) leftSide.node).removeChild(((Group) leftSide.node).getChild(0));

			for (int i = 0; i < FightClub3DMIDlet.fighterFiles.length; ++i)
			{
				if (i != GameData.playerFighter && GameData.opponentsLeft[i] == i)
				{
					selectModel(i, false);
					break;
				}
			}

			rowOffset = 0;
			break;

			case 2:
			// The left side was emptied on entering state 1, so this only reattaches the chosen
			// model.
			selectModel(GameData.playerFighter, true);

			// Face the models
			leftSide.angle = 0;
			rightSide.angle = 180;
			break;

			case 3: case 4:
			// Show the single model on the right side
			((Group) rightSide.node).addChild((Node) models[0].root);
			models[0].setHighlight(null);

			rightSide.angle = -35;

			// Play the state's animation
			models[0].parts[newState == 3 ? 21 : 15].playLooped(1.0f);

			world.setActiveCamera((Camera) world.find(124296655));
			break;

			case 5:
			// Set new caption
			caption = FightClub3DMIDlet.instance.strings[106] + " " + GameData.padNumber(GameData.score, 7);
			break;
		}

		// Reset state timer
		stateTime = 0;

		// Goto to new state
		state = newState;
	}

	public void onKeyDown(int key)
	{
		switch (state)
		{
			case 0:
			switch (key)
			{
				case Canvas.UP: case Canvas.DOWN:
				// Play sound
				FightClub3DMIDlet.instance.soundManager.play(2);

				// Move up/down the selection one at a time
				int newIndex = GameData.playerFighter;

				if (key == Canvas.DOWN)
				{
					// DOWN steps back and UP steps forward, wrapping at both ends.
					if (--newIndex < 0)
						newIndex = FightClub3DMIDlet.fighterFiles.length - 1;
				}
				else if (key == Canvas.UP)
				{
					if (++newIndex == FightClub3DMIDlet.fighterFiles.length)
						newIndex = 0;
				}

				// Pick new model
				selectModel(newIndex, true);

				rowOffset = 0;
				break;

				case Canvas.FIRE: case Canvas.GAME_B:
				// Accept only a selectable character
				if (GameData.playerFighter == 0 || GameData.finishedFighters[GameData.difficulty][GameData.playerFighter - 1] == 1)
				{
					FightClub3DMIDlet.instance.soundManager.play(2);

					// Move to stage two
					setState(1);
				}
				break;
			}
			break;

			case 1:
			switch (key)
			{
				case Canvas.UP: case Canvas.DOWN:
				// Play sound
				FightClub3DMIDlet.instance.soundManager.play(2);

				// Move up/down the selection one at a time
				int newIndex = GameData.opponentFighter;

				if (key == Canvas.DOWN)
				{
					// Both loops skip the current opponent. They need at least two fighters, or they
					// never end.
					do
					{
						if (--newIndex < 0)
							newIndex = FightClub3DMIDlet.fighterFiles.length - 1;
					}
					while (newIndex == GameData.playerFighter);
				}
				else if (key == Canvas.UP)
				{
					do
					{
						if (++newIndex == FightClub3DMIDlet.fighterFiles.length)
							newIndex = 0;
					}
					while (newIndex == GameData.playerFighter);
				}

				// Pick new model
				if (newIndex != GameData.opponentFighter)
				{
					selectModel(newIndex, false);
					rowOffset = 0;
				}
				break;

				case Canvas.FIRE: case Canvas.GAME_B:
				// Check if the selection is valid and finalize it
				if (GameData.opponentsLeft[GameData.opponentFighter] != -1 && (GameData.opponentFighter == GameData.stage || GameData.unlockedOpponents[GameData.difficulty][GameData.opponentFighter] != 0))
				{
					FightClub3DMIDlet.instance.soundManager.play(2);

					// Go on with the game
					setState(2);
				}
				break;
			}
			break;

			case 2:
			switch (key)
			{
				case Canvas.FIRE: case Canvas.GAME_B:
				FightClub3DMIDlet.instance.onScreenResult(SelectScreen.this, 0);
				break;
			}
			break;

			case 3: case 4:
			switch (key)
			{
				case Canvas.FIRE: case Canvas.GAME_B:
				// Fully revealed?
				if (boxXRadius == 140 && boxYRadius == 135 && progress == menuList.totalChars)
				{
					if (state == 3)
						FightClub3DMIDlet.instance.onScreenResult(SelectScreen.this, 1);
					else
						setState(5);
				}
				else
				{
					// Snap to opened state
					boxXRadius = 140;
					boxYRadius = 135;
					progress = menuList.totalChars;
				}
				break;
			}
			break;

			case 5:
			switch (key)
			{
				case Canvas.FIRE: case Canvas.GAME_B:
				finishSelection();
				break;
			}
			break;

			// Any key ends the caption.
			case 6:
			// Move on
			FightClub3DMIDlet.instance.onScreenResult(SelectScreen.this, 2);
			break;
		}
	}

	public void onKeyUp(int key)
	{
	}

	public void selectModel(int index, boolean left)
	{
		// Get the proper side
		Group side = (left ? (Group) leftSide.node : (Group) rightSide.node);

		// Remove currently attached model
		if (side.getChildCount() > 0)
		{
			// The old model is found through the current GameData index, which is updated only at
			// the end of this method.
			CharacterModel oldModel = (left ? models[GameData.playerFighter] : models[GameData.opponentFighter]);

			// A running idle part is stopped before its model is detached.
			if (oldModel.parts[0].active)
				oldModel.parts[0].stop();

			side.removeChild(side.getChild(0));
		}

		// Grab current model
		CharacterModel model = models[index];

		// Select new model
		side.addChild((Node) model.root);

		// Add idle animation
		if (!left)
		{
			// A model with order -1 is highlighted and loops part 21. That part is loaded from
			// moves.m3g the first time and reused afterwards.
			if (GameData.opponentsLeft[index] == -1)
			{
				model.setHighlight(highlightMaterial);

				// Load the part on demand
				if (model.parts[21] == null)
				{
					try
					{
						model.attachPart(((World) Loader.load("/moves.m3g")[0]).find(112073728), 21);
					} catch (Exception e) {}
				}

				model.parts[21].playLooped(1.0f);
			}
			else if (GameData.unlockedOpponents[GameData.difficulty][index] != 0 || index == GameData.stage)
			{
				model.setHighlight(null);
				model.parts[0].playLooped(1.0f);
			}
			else
			{
				model.setHighlight(highlightMaterial);
				model.parts[0].playLooped(1.0f);
			}

			// This is updated after the old model is removed, because the removal reads the
			// previous value.
			GameData.opponentFighter = index;
		}
		else
		{
			// Highlight when the previous character has not finished
			if (index != 0 && GameData.finishedFighters[GameData.difficulty][index - 1] == 0)
				model.setHighlight(highlightMaterial);
			else
				model.setHighlight(null);

			model.parts[0].playLooped(1.0f);
			GameData.playerFighter = index;
		}
	}

	// Draw a framed text panel
	public final void drawPanel(Graphics g, WordWrap caption, int progress, int cX, int cY, int boxWidth, int boxHeight)
	{
		// The box is centred on cX, cY.
		int xStart = cX - (boxWidth >> 1);
		int yStart = cY - (boxHeight >> 1);

		// Sizes
		int imgTopLeftWidth = GameUtils.getImageWidth(FightClub3DMIDlet.instance.images[117]);
		int imgTopLeftHeight = GameUtils.getImageHeight(FightClub3DMIDlet.instance.images[117]);
		int imgTopWidth = GameUtils.getImageWidth(FightClub3DMIDlet.instance.images[118]);
		int imgTopHeight = GameUtils.getImageHeight(FightClub3DMIDlet.instance.images[118]);
		int imgTopRightWidth = GameUtils.getImageWidth(FightClub3DMIDlet.instance.images[119]);
		int imgTopRightHeight = GameUtils.getImageHeight(FightClub3DMIDlet.instance.images[119]);
		int imgLeftWidth = GameUtils.getImageWidth(FightClub3DMIDlet.instance.images[120]);
		int imgLeftHeight = GameUtils.getImageHeight(FightClub3DMIDlet.instance.images[120]);
		int imgA = GameUtils.getImageWidth(FightClub3DMIDlet.instance.images[122]);
		int imgB = GameUtils.getImageHeight(FightClub3DMIDlet.instance.images[122]);
		int imgC = GameUtils.getImageWidth(FightClub3DMIDlet.instance.images[124]);
		int imgD = GameUtils.getImageHeight(FightClub3DMIDlet.instance.images[124]);

		int leftAreaHeight = boxHeight - (imgTopLeftHeight + imgD);
		int topAreaWidth = boxWidth - (imgTopLeftWidth + imgTopRightWidth);
		int bottomAreaWidth = boxWidth - (imgA + imgC);

		// Left/right pieces
		GameUtils.setClip(g, xStart, yStart + imgTopLeftHeight, boxWidth, boxHeight - (imgTopLeftHeight << 1));
		for (int y = 0; y < leftAreaHeight; y += imgLeftHeight)
		{
			// Left
			GameUtils.drawImage(g, FightClub3DMIDlet.instance.images[120], xStart, yStart + imgTopLeftHeight + y);

			// Right
			GameUtils.drawImage(g, FightClub3DMIDlet.instance.images[121], xStart + (boxWidth - imgLeftWidth), yStart + imgTopLeftHeight + y);
		}

		// Upper/lower pieces
		GameUtils.setClip(g, xStart + imgTopLeftWidth, yStart, topAreaWidth, imgTopHeight);
		for (int x = 0; x < topAreaWidth; x += imgTopWidth)
		{
			// Top
			GameUtils.drawImage(g, FightClub3DMIDlet.instance.images[118], xStart + imgTopLeftWidth + x, yStart);
		}

		GameUtils.setClip(g, xStart + imgA, yStart + boxHeight - imgTopHeight, bottomAreaWidth, imgTopHeight);
		for (int x = 0; x < bottomAreaWidth; x += imgTopWidth)
		{
			// Bottom
			GameUtils.drawImage(g, FightClub3DMIDlet.instance.images[123], xStart + imgA + x, yStart + boxHeight - imgTopHeight);
		}

		// The clip is reset to the whole screen so the corners draw unclipped.
		GameUtils.setClip(g, 0, 0, 320, 240);

		// Corners
		GameUtils.drawImage(g, FightClub3DMIDlet.instance.images[117], xStart, yStart); // Top-left
		GameUtils.drawImage(g, FightClub3DMIDlet.instance.images[122], xStart, yStart + (boxHeight - imgTopLeftHeight)); // Bottom-left
		// The top-right corner is raised by its extra height so that its bottom lines up with the
		// top-left corner.
		GameUtils.drawImage(g, FightClub3DMIDlet.instance.images[119], xStart + (boxWidth - imgTopRightWidth), yStart - (imgTopRightHeight - imgTopLeftHeight)); // Top-right
		GameUtils.drawImage(g, FightClub3DMIDlet.instance.images[124], xStart + (boxWidth - imgC), yStart + (boxHeight - imgD)); // Bottom-right


		// Draw the inner box
		g.setColor(0x666655);
		GameUtils.fillRect(g, xStart + imgLeftWidth, yStart + imgTopHeight, boxWidth - (imgLeftWidth << 1), boxHeight - (imgTopHeight << 1));

		// Are we printing words?
		if (progress != 0)
		{
			boolean done = (progress == caption.totalChars);

			// Draw them
			xStart += 12;
			yStart += 20;

			// Draw the leading image
			GameUtils.drawImage(g, FightClub3DMIDlet.instance.images[125], xStart, yStart);

			// Show content
			xStart += (GameUtils.getImageWidth(FightClub3DMIDlet.instance.images[125]) + 4);
			caption.drawLines(g, xStart, yStart, 20, 0, caption.lines.length - 1, progress, 0xffffff);

			// Add ornaments
			if (done)
			{
				// Draw an end marker after the last line
				GameUtils.drawImage(g, FightClub3DMIDlet.instance.images[126], xStart + FightClub3DMIDlet.instance.measureString(caption.lines[caption.lines.length - 1], 66) + 4, yStart + (caption.lines.length - 1) * 15);
			}
		}
	}
}
