/*
 * Runs one fight between the player's fighter and an AI opponent as a 3D scene, driven by the
 * numbered step held in state. setState does the entry work for a step, such as starting a camera
 * shot, a banner or the round. update advances timers and moves on when a step times out, while
 * onSelect (a camera shot has ended) and onBannerDone (a banner has left the screen) handle steps
 * that wait on an animation. The usual order is 0, 1, 2, 3 (intro shots and pauses), 10 (setup), 4
 * (start banner), 5 (fighting), then 6, 7 or 8, and 9 (results), after which endRound either
 * reports the match result or rebuilds the fighters for the next round. Scores and round wins live
 * in GameData's static fields and are saved whenever a non-tutorial round finishes.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;
import javax.microedition.rms.RecordStore;

/**
 * Implements SelectListener so that each camera shot player reports the end of its frame range to
 * onSelect.
 */
public class FightScene extends World3DScreen implements SelectListener
{
	/**
	 * Player-controlled fighter. resetRound replaces it with a new instance every round, so no
	 * reference to it should be kept across rounds.
	 */
	public Fighter leftFighter;

	public FighterAI rightFighter;

	public ChaseCamera cameraRig;

	public MovingNode stage;

	/**
	 * Only advanced while a camera shot is running (states 0, 2, 6 and 7).
	 */
	public OcclusionSensor clock;

	public Group sceneRoot;

	public Group markerGroup;

	/**
	 * Elapsed round time scaled by 1.5 per second. The HUD shows 99 minus this value, so the round
	 * timer reaches zero after 66 real seconds.
	 */
	public int countdown;

	public int state = 0;

	/**
	 * Stays -1 until the first update after sceneReady. It also drives HUD blinking, where
	 * lastTime % 500 < 250 is the visible half of each 500 ms period.
	 */
	public int lastTime = -1;

	public float stateTime = 0.0F;

	/**
	 * Cycles 0, 1, 2, 3, 0 every 0.05 s while either fighter is in super mode, and is added to
	 * sprite 36 to animate the super indicator.
	 */
	public int flashFrame = 0;

	public float flashTimer = 0.0F;

	/**
	 * Combo count of the left fighter's last hit, shown as a rising popup, or -1 for no popup.
	 * leftHitAnim is how far it has risen, at 60 px per second.
	 */
	public int leftHitGrade = -1;

	public float leftHitAnim = 0.0F;

	public int rightHitGrade = -1;

	public float rightHitAnim = 0.0F;

	public int pointsGained;

	public boolean hasBonus;

	/**
	 * -1 when no score popup is shown. Otherwise it is the number of pixels the popup has risen.
	 */
	public float popupTimer = -1.0F;

	/**
	 * Seconds the score popup has been held in place. It starts rising after 0.75 s.
	 */
	public float popupDelay = 0.0F;

	/**
	 * Localized text id of the sliding banner, or -1 when no banner is shown.
	 */
	public int bannerId = -1;

	/**
	 * Horizontal centre of the banner in screen pixels.
	 */
	public float bannerX = 0.0F;

	/**
	 * Negative while the banner slides. Otherwise it is the seconds left to hold the banner at the
	 * screen centre.
	 */
	public float bannerTimer = -1.0F;

	public boolean bannerEntering = true;

	public boolean showRoundPanel = false;

	/**
	 * Left edge of the stage-name panel. It slides from minus its text width to x = 25.
	 */
	public float roundPanelX;

	public boolean roundPanelSliding = true;

	/**
	 * Seconds left to hold the panel at x = 25. Negative while it is sliding.
	 */
	public float roundPanelHold = -1.0F;

	/**
	 * Set by finishRound and cleared by resetRound. States 6, 7 and 9 rely on it being non-null.
	 */
	public Fighter winner = null;

	/**
	 * Five frame ranges of the stage node's animation: 0 is the player intro, 1 the opponent
	 * intro, 2 and 3 the two knockout shots on the loser, and 4 the winner shot.
	 */
	public AnimationPlayer[] cameraShots;

	/**
	 * Set to one second by onHit. While it runs, the camera keeps the turn direction it had before
	 * the freeze.
	 */
	public float hitFreezeTimer = 0.0F;

	public CharacterModel leftFighterTemplate;

	public CharacterModel rightFighterTemplate;

	/**
	 * False until paint has been called once since setup or resetRound. Both paint and update skip
	 * all scene work until it is true.
	 */
	public boolean sceneReady = false;

	/**
	 * Indexed by GameData.stage - 1, so stage must be 1..4 when an arena is loaded.
	 */
	public static final String[] arenaFiles = { "/loustavern.m3g",
			"/ugcarpark.m3g", "/toxicdump.m3g", "/ltexternal.m3g" };

	/**
	 * Left fighter's position as it was on first setup. Later rounds are restored to it, so every
	 * round starts from the same spot.
	 */
	public Vector3 leftView = null;

	public Vector3 rightView = null;

	/**
	 * Left fighter's angle captured together with leftView.
	 */
	public float leftSavedZoom;

	public float rightSavedZoom;

	/**
	 * Round results computed by finishRound and shown step by step in state 9.
	 */
	public int perfectBonus;

	public int hitPoints;

	public int timeBonus;

	public int roundScore;

	/**
	 * Arena object groups that setFightersVisible hides and shows together with the fighters.
	 */
	public Vector animatedGroups;

	public boolean isTutorial = false;

	/**
	 * Only the character templates are loaded here. The fighters are built later in setUpFighters,
	 * once the world exists.
	 */
	public FightScene(int leftTemplate, int rightTemplate)
	{
		super(0);
		new Vector3();
		leftFighterTemplate = FightClub3DMIDlet.loadFighter(leftTemplate, true);
		rightFighterTemplate = FightClub3DMIDlet.loadFighter(rightTemplate, true);
	}

	/**
	 * setUpStage must come first, because setUpFighters calls cameraRig.reset on the rig that
	 * setUpStage creates.
	 */
	public final void onWorldLoaded()
	{
		setUpStage();
		setUpFighters();
		setState(0);
	}

	/**
	 * Builds new fighters, links each to the other as opponent, restores their starting poses and
	 * loads the arena. It is called on world load and again by resetRound for every later round.
	 */
	private final void setUpFighters()
	{
		leftFighter = new Fighter(425012670, leftFighterTemplate);
		rightFighter = new FighterAI(415180919, rightFighterTemplate);

		leftFighter.opponent = rightFighter;
		leftFighter.dodgeChance = 0.75F;
		leftFighter.superCooldown = 0.05F;
		leftFighter.normalCooldown = 0.16F;
		rightFighter.opponent = leftFighter;

		if (leftView == null)
		{
			// The first call records the starting pose that later rounds restore.
			leftView = new Vector3(leftFighter.position);
			leftSavedZoom = leftFighter.angle;
		}
		else
		{
			leftFighter.position.copyFrom(leftView);
			leftFighter.angle = leftSavedZoom;
			leftFighter.applyToNode();
		}

		if (rightView == null)
		{
			rightView = new Vector3(rightFighter.position);
			rightSavedZoom = rightFighter.angle;
		}
		else
		{
			rightFighter.position.copyFrom(rightView);
			rightFighter.angle = rightSavedZoom;
			rightFighter.applyToNode();
		}

		// These render nodes, not the fighters' own nodes, are what setFightersVisible toggles.
		leftFighter.renderNode = (Node)world.find(427378072);
		rightFighter.renderNode = (Node)world.find(552637887);

		// loadArena registers collidables on both fighters, so it must run after they are created.
		// GameData.stage must be 1..4 here.
		loadArena(arenaFiles[GameData.stage - 1]);

		// Fighters are activated only after loadArena has registered their collidables.
		leftFighter.activate();
		rightFighter.activate();

		cameraRig.reset();
	}

	private final void setUpStage()
	{
		cameraRig = new ChaseCamera(769302342);
		stage = new MovingNode(null, world, 17233577);

		clock = new OcclusionSensor(92491738, true);
		clock.maxDistance = 1.0F;

		// The stage node's user data holds comma-separated start and end frame lists. At least
		// five entries each are needed, one per shot, or the loop below fails.
		int[] startFrames = GameUtils.parseIntArray(GameUtils.getStringUserData(stage.node, 819033484), ',');
		int[] endFrames = GameUtils.parseIntArray(GameUtils.getStringUserData(stage.node, 1045762171), ',');

		cameraShots = new AnimationPlayer[5];
		for (int i = 0; i < cameraShots.length; i++)
		{
			cameraShots[i] = new AnimationPlayer(stage.node, startFrames[i], endFrames[i]);
			// Routes the end of every shot to onSelect, which decides the next step from the
			// current state.
			cameraShots[i].listener = this;
		}
	}

	/**
	 * Called when a camera shot reaches its end. The same shot can end in different states, so the
	 * transition depends on state as well as on which player finished.
	 */
	public void onSelect(AnimationPlayer player)
	{
		switch (state)
		{
		case 0:
			// The player intro shot has ended, so hold for one second in state 1 before the
			// opponent shot.
			setState(1);
			break;

		case 2:
			setState(3);
			break;

		case 6:
			// knockout camera sequence
			if (player == cameraShots[2])
			{
				setFightersVisible(false);

				// hide the fighters and switch to the next shot on the loser
				moveCameraTo(winner.opponent, cameraShots[3], 1.0F);
			}
			else
			{
				// The second knockout shot (3) has ended, so move on to the winner animation.
				setState(7);
			}
			break;

		case 7:
			// winner animation finished
			if (player == cameraShots[4])
			{
				if (isTutorial)
				{
					// The tutorial reports its result at once and skips the results screen.
					FightClub3DMIDlet.instance.onScreenResult(this, -1);
				}
				else
				{
					setState(9);
				}
			}
			break;
		}
	}

	public final void onWorldUnload()
	{
		leftFighter.detach();
		rightFighter.detach();
	}

	public final World createWorld() throws IOException
	{
		return (World)Loader.load("/game.m3g")[0];
	}

	/**
	 * The first call after setup only sets sceneReady, so one frame passes before the world is
	 * drawn.
	 */
	public final void paint(Graphics g)
	{
		if (sceneReady)
		{
			g.setColor(0x000000);
			GameUtils.fillRect(g, 0, 0, 320, 240);

			graphics3D.bindTarget(g);
			// The 3D view is inset 12 px inside the 320x240 screen. The HUD clips to the same
			// rectangle before drawFrame covers the border.
			graphics3D.setViewport(12, 12, 296, 216);

			try
			{
				graphics3D.render(world);
			}
			finally
			{
				// Releasing in finally keeps the Graphics from staying bound to Graphics3D if
				// render throws.
				graphics3D.releaseTarget();
			}

			paintHud(g);
		}
		sceneReady = true;
	}

	/**
	 * Advances timers and the state machine by the time since the previous call, then poses the
	 * fighters and camera and animates the scene. Always returns 0.
	 */
	public final int update(int time)
	{
		super.update(time);

		if (sceneReady)
		{
			if (lastTime == -1)
			{
				lastTime = time;
			}

			// Time is in milliseconds. For example, calls at 1000 and 1033 give dt = 0.033 s, and
			// the very first call gives 0.
			float dt = (time - lastTime) / 1000.0F;
			lastTime = time;

			stateTime += dt;

			switch (state)
			{
			// camera shots running
			case 0:
			case 2:
			case 6:
			case 7:
				clock.valueAt(time);
				break;

			// intro of characters
			case 1:
			case 3:
				if (stateTime > 1.0F)
				{
					// State 1 leads to the opponent intro (2). State 3 leads to the round setup
					// (10).
					setState(state == 1 ? 2 : 10);
				}
				break;

			// round
			case 5:
				// For example, stateTime 20 s gives countdown 30, shown as 69.
				countdown = (int)(stateTime * 1.5F);
				if (countdown >= 99)
				{
					if (leftFighter.health == rightFighter.health)
					{
						setState(8);
						// Returning at once skips the rest of this frame's updates, including
						// posing the fighters.
						return 0;
					}
					else if (leftFighter.health > rightFighter.health)
					{
						rightFighter.onKo(rightFighter);
					}
					else
					{
						leftFighter.onKo(leftFighter);
					}
				}

				if (leftFighter.superMode | rightFighter.superMode)
				{
					flashTimer += dt;
					if (flashTimer >= 0.05F)
					{
						flashTimer = 0;
						// Steps 0 to 3, then wraps back to 0.
						flashFrame += (flashFrame != 3) ? 1 : -3;
					}
				}

				// Divisor that halves the camera turn for combos of two or three hits.
				int longHit = 2;

				// camera
				if (hitFreezeTimer == 0)
				{
					cameraRig.turnDirection = 0.995F;

					if (leftFighter.comboHits > 1 && leftFighter.comboHits < 4)
					{
						cameraRig.turnDirection = -cameraRig.turnDirection / longHit;
					}
					else if (leftFighter.comboHits > 3)
					{
						cameraRig.turnDirection = -cameraRig.turnDirection;
					}
					else if (rightFighter.comboHits > 1 && rightFighter.comboHits < 4)
					{
						cameraRig.turnDirection = (cameraRig.turnDirection / longHit);
					}
					else if (rightFighter.comboHits > 3)
					{
						cameraRig.turnDirection = (cameraRig.turnDirection);
					}
					else
					{
						cameraRig.turnDirection = -1;
					}
				}

				if (hitFreezeTimer > 0)
				{
					hitFreezeTimer -= dt;
					// When the freeze runs out, the direction is reset to -1 and the timer is
					// clamped to 0 so the combo check above runs again next frame.
					if (hitFreezeTimer <= 0)
					{
						cameraRig.turnDirection = -1;
						hitFreezeTimer = 0;
					}
				}

				if (leftHitGrade != -1)
				{
					leftHitAnim += dt * 60;
					// The popup is drawn at 67 - leftHitAnim - image height. Once it has risen by
					// the height plus 67, it is fully above the screen and can be cleared.
					if (leftHitAnim >= GameUtils.getImageHeight(FightClub3DMIDlet.instance.images[56]) + 67)
					{
						leftHitGrade = -1;
					}
				}

				if (rightHitGrade != -1)
				{
					rightHitAnim += dt * 60;
					if (rightHitAnim >= GameUtils.getImageHeight(FightClub3DMIDlet.instance.images[56]) + 67)
					{
						rightHitGrade = -1;
					}
				}

				if (popupTimer != -1.0F)
				{
					// The score popup holds for 0.75 s, then rises at 30 px per second until it
					// has risen 13 px, about 0.43 s later. That is the height of its clip band in
					// paintHud.
					if (popupDelay < 0.75F)
					{
						popupDelay += dt;
					}
					else
					{
						popupTimer += dt * 30.0f;
						if (popupTimer >= 13.0f)
						{
							popupTimer = -1.0F;
						}
					}
				}
				break;

			case 9:
				// The results step ends here only when the left fighter did not win. Otherwise it
				// waits for a key in onKeyDown.
				if (winner != leftFighter)
				{
					endRound();
				}
				break;

			case 10:
				if (stateTime > 1.0f)
				{
					setState(4);
				}
				break;
			}

			// The stage-name panel slides right at 70 px per second to x = 25, holds for 2 s, then
			// slides back until it is fully off the left edge.
			if (showRoundPanel)
			{
				if (roundPanelHold < 0)
				{
					if (roundPanelSliding)
					{
						if (roundPanelX < 25)
						{
							roundPanelX += 70 * dt;
							if (roundPanelX >= 25)
							{
								roundPanelHold = 2;
								roundPanelX = 25;
								roundPanelSliding = false;
							}
						}
					}
					else
					{
						roundPanelX -= 70 * dt;
						if (roundPanelX < -FightClub3DMIDlet.instance.measureString(FightClub3DMIDlet.instance.strings[51 + GameData.stage - 1], 66))
						{
							showRoundPanel = false;
						}
					}
				}
				else
				{
					roundPanelHold -= dt;
				}
			}

			// The banner moves left at 960 px per second, stops centred at x = 160 for 0.7 s, then
			// carries on until bannerX plus its width is below zero. For example, a 200 px banner
			// starts at 420 and reaches the centre in about 0.27 s.
			if (bannerId != -1)
			{
				if (bannerTimer < 0)
				{
					bannerX -= dt * 960;

					if (bannerEntering && bannerX <= 160)
					{
						bannerX = 160;
						bannerTimer = 0.7F;
					}
					else if (!bannerEntering && (bannerX + FightClub3DMIDlet.instance.getLocalizedWidth(bannerId, 0)) < 0)
					{
						// This may change state, for example from 4 to 5 or from 8 to 9.
						onBannerDone(bannerId);
						bannerId = -1;
					}
				}
				else
				{
					bannerTimer -= dt;
					if (bannerTimer < 0)
					{
						bannerEntering = false;
					}
				}
			}

			// Each mover computes its pose for this time before the poses are written to the
			// nodes. The scene is animated last, so rendering sees the updated nodes.
			leftFighter.valueAt(time);
			rightFighter.valueAt(time);
			cameraRig.valueAt(time);

			leftFighter.applyToNode();
			rightFighter.applyToNode();
			cameraRig.applyToNode();

			sceneRoot.animate(time);
		}
		return 0;
	}

	public void addScore(int points)
	{
		addScore(points, false);
	}

	/**
	 * The points go into GameData.score at once. The popup only displays them, with "!" appended
	 * for bonus points.
	 */
	public void addScore(int points, boolean bonus)
	{
		GameData.score += points;

		popupTimer = 0.0F;
		popupDelay = 0;
		pointsGained = points;
		hasBonus = bonus;
	}

	/**
	 * Called for a fighter landing a hit. Only the left fighter scores, and only for combos of 2
	 * to 5 hits. For example, a 5-hit combo adds 8000. Single hits and longer combos add nothing,
	 * but both sides still show the hit popup.
	 */
	public void onHit(Fighter fighter)
	{
		hitFreezeTimer = 1.0F;

		if (fighter == leftFighter)
		{
			switch (fighter.comboHits)
			{
			case 2:
				addScore(2000, true);
				break;
			case 3:
				addScore(3000, true);
				break;
			case 4:
				addScore(4000, true);
				break;
			case 5:
				addScore(8000, true);
				break;
			}

			leftHitGrade = fighter.comboHits;
			leftHitAnim = 0;
		}
		else
		{
			rightHitGrade = fighter.comboHits;
			rightHitAnim = 0;
		}
	}

	/**
	 * Called with the fighter that lost the round, so the winner is its opponent. For a player win
	 * with countdown 30 and health 100: time bonus (99 - 30) * 200 = 13800, hit points 100 * 200 +
	 * 10000 = 30000, and round score 6000.
	 */
	public void finishRound(Fighter fighter)
	{
		winner = fighter.opponent;

		if (isTutorial)
		{
			setState(6);
		}
		else
		{
			if (winner == leftFighter)
			{
				timeBonus = (99 - countdown) * 200;
				if (timeBonus < 0)
				{
					timeBonus = 0;
				}
				roundScore += 6000;
				perfectBonus = (leftFighter.health == 100) ? 10000 : 0;
				hitPoints = (int)(leftFighter.health * 200.0F) + perfectBonus;

				// Time bonus and hit points are added here. roundScore, including any match bonus,
				// is added separately below.
				GameData.score += timeBonus + hitPoints;

				GameData.playerRoundWins++;
			}
			else
			{
				GameData.opponentRoundWins++;
			}

			// Wins needed for the match are (roundsPerMatch >> 1) + 1. For example, 5 rounds
			// need 3. playerRoundWins counts the player's round wins and opponentRoundWins the
			// opponent's.
			if (winner == leftFighter && GameData.playerRoundWins == (GameData.roundsPerMatch >> 1) + 1)
			{
				roundScore += 40000;
				GameData.opponentsLeft[GameData.opponentFighter] = -1;
				GameData.unlockedOpponents[GameData.difficulty][GameData.stage] = 1;

				if (GameData.stage == 4)
				{
					GameData.finishedFighters[GameData.difficulty][GameData.playerFighter] = 1;
				}

				// The stage picks both the arena file and the round-panel string, so it must
				// stay in 1..4 while fights continue. Reaching 5 ends the run below.
				GameData.stage++;
			}

			GameData.score += roundScore;

			GameData.saveProgress();
			GameData.saveSettings();

			if ((winner == rightFighter && GameData.opponentRoundWins == (GameData.roundsPerMatch >> 1) + 1) || GameData.stage == 5)
			{
				// combat completed
				try
				{
					// The store is deleted once the match is lost or the last stage is passed.
					// Exceptions are ignored, for example when the store does not exist.
					RecordStore.deleteRecordStore("gsta");
				}
				catch (Exception e)
				{
				}
			}

			// Both fighters still having health means the round ended on time, so the knockout
			// shots are skipped.
			if (leftFighter.health > 0 && rightFighter.health > 0)
			{
				// hide the loser fighter
				winner.opponent.node.setRenderingEnable(false);

				// play the winner animation
				setState(7);
			}
			else
			{
				// knockout camera sequence
				setState(6);
			}
		}
	}

	/**
	 * Draws the 2D overlay on top of the rendered world. Most of it appears only during the round
	 * (state 5), the results (state 9) or the setup blink (state 10).
	 */
	private final void paintHud(Graphics g)
	{
		if (showRoundPanel)
		{
			// The clip keeps sliding text inside the 3D viewport, so it never draws over the
			// frame.
			GameUtils.setClip(g, 12, 12, 296, 216);
			FightClub3DMIDlet.instance.drawBoxedText(g, FightClub3DMIDlet.instance.strings[51 + GameData.stage - 1], (int)roundPanelX, 205, 66, 20, false, 0x000000, 0xFFB600, 0xffffff);
			GameUtils.setClip(g, 0, 0, 320, 240);
		}

		if (bannerId != -1)
		{
			GameUtils.setClip(g, 12, 12, 296, 216);
			FightClub3DMIDlet.instance.drawLocalizedText(g, bannerId, (int)bannerX - (FightClub3DMIDlet.instance.getLocalizedWidth(bannerId, 0) >> 1), 120, 0, 20, true, 0x000000, false);
			GameUtils.setClip(g, 0, 0, 320, 240);
		}

		FightClub3DMIDlet.instance.drawFrame(g, 106, 3, 3, 314, 234);

		int length;

		switch (state)
		{
		case 5:

			if (popupTimer != -1.0F)
			{
				int color;
				if (popupDelay == 0)
				{
					color = 0xffffff;
				}
				else
				{
					color = 0xefc239;
				}

				// A 13-pixel band just below image 45 hides the popup as it rises 13 px out of it.
				GameUtils.setClip(g, 0, 2 + GameUtils.getImageHeight(FightClub3DMIDlet.instance.images[45]), 320, 13);
				// The popup is white only while popupDelay is still 0, that is, until the next
				// update adds time.
				FightClub3DMIDlet.instance.drawText(g, pointsGained + (hasBonus ? "!" : ""), 160, 35 - (int)popupTimer, 66, 17, false, color);
				GameUtils.setClip(g, 0, 0, 320, 240);
			}

			if (leftFighter.comboHits > 1)
			{
				// The image is chosen by combo count, so a 2-hit combo uses image 32.
				GameUtils.drawImage(g, FightClub3DMIDlet.instance.images[31 + leftFighter.comboHits - 1], 6, 37);
				GameUtils.drawSprite(g, 56, 28, 67 - GameUtils.getImageHeight(FightClub3DMIDlet.instance.images[GameUtils.localizeKey(56)]));
			}

			if (leftHitGrade != -1)
			{
				GameUtils.drawImage(g, FightClub3DMIDlet.instance.images[31 + leftHitGrade - 1], 6, 37 - (int)leftHitAnim);
				GameUtils.drawSprite(g, 56, 28, 67 - (int)leftHitAnim - GameUtils.getImageHeight(FightClub3DMIDlet.instance.images[GameUtils.localizeKey(56)]));
			}

			if (rightFighter.comboHits > 1)
			{
				GameUtils.drawImage(g, FightClub3DMIDlet.instance.images[31 + rightFighter.comboHits - 1], 239, 37);
				GameUtils.drawSprite(g, 56, 261, 67 - GameUtils.getImageHeight(FightClub3DMIDlet.instance.images[GameUtils.localizeKey(56)]));
			}

			if (rightHitGrade != -1)
			{
				GameUtils.drawImage(g, FightClub3DMIDlet.instance.images[31 + rightHitGrade - 1], 239, 37 - (int)rightHitAnim);
				GameUtils.drawSprite(g, 56, 261, 67 - (int)rightHitAnim - GameUtils.getImageHeight(FightClub3DMIDlet.instance.images[GameUtils.localizeKey(56)]));
			}

			GameUtils.drawImage(g, FightClub3DMIDlet.instance.images[40], 6, 3);
			GameUtils.drawImage(g, FightClub3DMIDlet.instance.images[41], 185, 3);

			// Once chargeTime reaches 5, the health bar and text 56 take turns, each showing
			// during the first 250 ms of every 500 ms.
			if ((leftFighter.chargeTime >= 5.0F && lastTime % 500 < 250) || leftFighter.chargeTime < 5.0F)
			{
				GameUtils.drawClippedImage(g, FightClub3DMIDlet.instance.images[42], leftFighter.health, 100, 10, 7, 120, 7, true, true);
			}

			if (leftFighter.chargeTime >= 5.0F && lastTime % 500 < 250)
			{
				FightClub3DMIDlet.instance.drawLocalizedText(g, 56, 160, 83, 0, 17, true, 0x000000, false);
			}

			GameUtils.drawClippedImage(g, FightClub3DMIDlet.instance.images[42], rightFighter.health, 100, 192, 7, 120, 7, true, false);
			GameUtils.drawClippedImage(g, FightClub3DMIDlet.instance.images[43], leftFighter.power, 100, 68, 16, 65, 7, true, true);
			GameUtils.drawClippedImage(g, FightClub3DMIDlet.instance.images[44], rightFighter.power, 100, 189, 16, 65, 7, true, false);

			FightClub3DMIDlet.instance.drawBoxedText(g, leftFighter.model.getName(), 33, 25, 66, 17, true, 0xFF000000, 0xFF000000, 0xffffff);
			FightClub3DMIDlet.instance.drawBoxedText(g, rightFighter.model.getName(), 284, 25, 66, 17, true, 0xFF000000, 0xFF000000, 0xffffff);

			// Remaining seconds, drawn as two digits from images 46 to 55. For example, 69 gives
			// tens 6 (image 52) and units 9 (image 55).
			length = 99 - countdown;
			GameUtils.drawImage(g, FightClub3DMIDlet.instance.images[45], 142, 2);

			int tens = length / 10;
			GameUtils.drawImage(g, FightClub3DMIDlet.instance.images[46 + tens], 148, 8);
			GameUtils.drawImage(g, FightClub3DMIDlet.instance.images[46 + (length - tens * 10)], 160, 8);

			if (!isTutorial)
			{
				// Win pips are shown only for longer matches: one pair above 2 rounds, two above
				// 4 rounds. Image 129 is a won round.
				if (GameData.roundsPerMatch > 2)
				{
					GameUtils.drawImage(g, FightClub3DMIDlet.instance.images[GameData.playerRoundWins > 0 ? 129 : 128], 114, 28);
					GameUtils.drawImage(g, FightClub3DMIDlet.instance.images[GameData.opponentRoundWins > 0 ? 129 : 128], 192, 28);
				}

				if (GameData.roundsPerMatch > 4)
				{
					GameUtils.drawImage(g, FightClub3DMIDlet.instance.images[GameData.playerRoundWins > 1 ? 129 : 128], 99, 28);
					GameUtils.drawImage(g, FightClub3DMIDlet.instance.images[GameData.opponentRoundWins > 1 ? 129 : 128], 207, 28);
				}
			}

			if (leftFighter.superMode)
			{
				GameUtils.drawSprite(g, 36 + flashFrame, 25, 191);
			}
			if (rightFighter.superMode)
			{
				GameUtils.drawSprite(g, 36 + flashFrame, 225, 191);
			}

			if (leftFighter.state == Fighter.PREFINISH)
			{
				paintFighterIcon(g, true);
			}
			if (((Fighter) rightFighter).state == 8)
			{
				paintFighterIcon(g, false);
			}

			if (isTutorial && !FightClub3DMIDlet.instance.isPaused())
			{
				FightClub3DMIDlet.instance.drawBoxedText(g, FightClub3DMIDlet.instance.strings[122], 160, 217, 66, 17, true, 0x000000, 0xFFB600, 0xffffff);
			}
			break;

		case 9:
			// Result lines appear one after another at 0.75 s steps. A key press in onKeyDown
			// jumps stateTime to 3 to show them all.
			if (stateTime >= 0.75F)
			{
				if (perfectBonus > 0)
				{
					FightClub3DMIDlet.instance.drawBoxedText(g, FightClub3DMIDlet.instance.strings[105], 224, 35, 66, 24, false, 0x000000, 0x6C6C6C, 0xffffff);
				}
				FightClub3DMIDlet.instance.drawBoxedText(g, FightClub3DMIDlet.instance.strings[102] + " " + GameData.padNumber(hitPoints, 5), 224, 60, 66, 24, false, 0x000000, 0x6C6C6C, 0xffffff);
			}
			if (stateTime >= 1.5F)
			{
				FightClub3DMIDlet.instance.drawBoxedText(g, FightClub3DMIDlet.instance.strings[101] + " " + GameData.padNumber(timeBonus, 5), 224, 85, 66, 24, false, 0x000000, 0x6C6C6C, 0xffffff);
			}
			if (stateTime >= 2.25F)
			{
				FightClub3DMIDlet.instance.drawBoxedText(g, FightClub3DMIDlet.instance.strings[103] + " " + GameData.padNumber(roundScore, 5), 224, 110, 66, 24, false, 0x000000, 0x6C6C6C, 0xffffff);
			}
			if (stateTime >= 3)
			{
				FightClub3DMIDlet.instance.drawBoxedText(g, FightClub3DMIDlet.instance.strings[104] + " " + GameData.padNumber(timeBonus + hitPoints + roundScore, 5), 224, 135, 66, 24, false, 0x000000, 0x6C6C6C, 0xffffff);
				FightClub3DMIDlet.instance.drawBoxedText(g, FightClub3DMIDlet.instance.strings[115] + " " + GameData.padNumber(GameData.score, 7), 224, 160, 66, 24, false, 0x000000, 0xFFB600, 0xffffff);
			}
			break;

		case 10:
			// The setup text blinks, showing for 250 ms of every 500 ms.
			if ((lastTime % 500) < 250)
			{
				if (!isTutorial)
				{
					FightClub3DMIDlet.instance.drawBoxedText(g, FightClub3DMIDlet.instance.strings[55] + " " + GameData.roundNumber, 160, 217, 66, 17, true, 0x000000, 0xFFB600, 0xffffff);
				}
				else
				{
					FightClub3DMIDlet.instance.drawBoxedText(g, FightClub3DMIDlet.instance.strings[123], 160, 217, 66, 17, true, 0x000000, 0xFFB600, 0xffffff);
				}
			}
			break;
		}
	}

	/**
	 * partnerIcon true draws on the left side for the left fighter. False draws on the right side
	 * using the right fighter's counter.
	 */
	private final void paintFighterIcon(Graphics g, boolean partnerIcon)
	{
		GameUtils.drawImage(g, FightClub3DMIDlet.instance.images[60], partnerIcon ? 26 : 279, 68);
		GameUtils.drawClippedImage(g, FightClub3DMIDlet.instance.images[61], partnerIcon ? leftFighter.counter : rightFighter.counter, 100, partnerIcon ? 31 : 284, 72, 5, 63, false, false);

		int headNumber, headImage;
		// The head image alternates every 125 ms.
		if ((lastTime % 250) < 125)
		{
			headNumber = 156;
			headImage = 58;
		}
		else
		{
			headNumber = 158;
			headImage = 59;
		}

		if ((lastTime % 500) < 250)
		{
			int hint;
			if (partnerIcon)
			{
				hint = 57;
			}
			else
			{
				hint = 58;
			}

			// The left-side hint always blinks. The right-side hint shows only while the left
			// fighter is in PREKICK or playing moves[13].
			if (partnerIcon || (leftFighter.state == Fighter.PREKICK) || (leftFighter.currentMove == leftFighter.moves[13]))
			{
				FightClub3DMIDlet.instance.drawLocalizedText(g, hint, 160, 83, 0, 17, true, 0x000000, false);
			}
		}

		GameUtils.drawImage(g, FightClub3DMIDlet.instance.images[57], partnerIcon ? 25 : 280, headNumber);
		GameUtils.drawImage(g, FightClub3DMIDlet.instance.images[headImage], partnerIcon ? 25 : 277, 178);
	}

	/**
	 * The banner starts with its centre at 320 plus half its width, so its left edge is on the
	 * right screen edge.
	 */
	private final void startBanner(int id)
	{
		bannerX = 320 + (FightClub3DMIDlet.instance.getLocalizedWidth(id, 0) >> 1);
		bannerTimer = -1.0F;
		bannerEntering = true;
		bannerId = id;
	}

	/**
	 * Only the start banner (4 leads to 5) and the draw banner (8 leads to 9) advance the state.
	 * The winner banner of state 7 ends without a change.
	 */
	private final void onBannerDone(int bannerId)
	{
		switch (state)
		{
		case 4:
			setState(5);
			break;

		case 8:
			setState(9);
			break;
		}
	}

	/**
	 * Adds the arena under sceneRoot, which resetRound later removes as child 0. It builds the
	 * collision groups and registers them, the wall markers and each arena object's markers on
	 * both fighters. Any exception ends loading and is ignored.
	 */
	private final void loadArena(String path)
	{
		try
		{
			Object3D arena = Loader.load(path)[0];

			// background color comes from the arena's user data
			world.getBackground().setColor(GameUtils.getIntUserData(arena, 309343615));

			sceneRoot = (Group)world.find(761019425);
			sceneRoot.addChild((Node)arena);

			BoneChain wallMarkers = new BoneChain("marker", arena);
			wallMarkers.reversed = true;
			// Reset on every load, so groups from a previous arena are dropped.
			MovingNode.collidables = new Vector();

			int n = 1;
			// Nodes qm1Transform, qm2Transform and so on are looked up by hashed name until the
			// first one that is missing.
			while (true)
			{
				Node object = (Node)arena.find(GameUtils.hashString("qm" + (n++) + "Transform"));
				if (object == null)
				{
					break;
				}
				else
				{
					int p = 1;
					while (true)
					{
						// User data p1, p2 and so on hold "u_v" strings that place this node in
						// slot v of group u, both 1-based. For example, "2_3" puts it in group
						// index 1, slot 2.
						String point = GameUtils.getStringUserData(object, GameUtils.hashString("p" + (p++)));
						if (point == null)
						{
							break;
						}
						else
						{
							int uidx = point.indexOf('_');
							int u = Integer.valueOf(point.substring(0, uidx)).intValue();

							// Groups and slots are padded up to the needed size, groups with empty
							// Vectors and slots with Integer(0) placeholders.
							if (MovingNode.collidables.size() < u)
							{
								for (int g = MovingNode.collidables.size(); g < u; g++)
								{
									MovingNode.collidables.addElement(new Vector());
								}
							}

							int v = Integer.valueOf(point.substring(uidx + 1)).intValue();
							Vector group = (Vector)MovingNode.collidables.elementAt(u - 1);

							if (group.size() < v)
							{
								for (int g = group.size(); g < v; g++)
								{
									group.addElement(new Integer(0));
								}
							}
							group.setElementAt(object, v - 1);
						}
					}
				}
			}

			// Each gathered group is turned into a BoneChain, and these replace the Vectors in the
			// shared list.
			Vector objects = new Vector();
			for (int e = 0; e < MovingNode.collidables.size(); e++)
			{
				BoneChain bones = new BoneChain(null, null);
				bones.setTransforms((Vector)MovingNode.collidables.elementAt(e));
				objects.addElement(bones);
			}
			MovingNode.collidables = objects;

			leftFighter.registerCollidable(wallMarkers);
			rightFighter.registerCollidable(wallMarkers);

			int i = 1;
			markerGroup = (Group)sceneRoot.find(888217414);
			animatedGroups = new Vector();

			while (true)
			{
				// Arena objects object1Transform, object2Transform and so on each load a sub-scene
				// whose file name comes from the group's user data.
				Group group = (Group)arena.find(GameUtils.hashString("object" + (i++) + "Transform"));
				if (group == null)
				{
					break;
				}
				else
				{
					animatedGroups.addElement(group);

					String fileName = GameUtils.getStringUserData(group, 586360993);
					Object3D subArena = Loader.load("/" + fileName)[0];

					AnimationController ac = (AnimationController)subArena.find(837294785);
					if (ac != null)
					{
						// By M3G's active interval rule, -1 to 0 covers only negative world times,
						// so this controller stays inactive during the fight.
						ac.setActiveInterval(-1, 0);
					}
					group.addChild((Node)subArena);

					int markerIndex = GameUtils.getIntUserData(group, 125060742);
					BoneChain objectMarker = new BoneChain("marker", group);
					objectMarker.markerIndex = markerIndex;

					leftFighter.registerCollidable(objectMarker);
					rightFighter.registerCollidable(objectMarker);
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Does the entry work for the new step and then resets stateTime. The field is updated only
	 * after the switch, so anything called inside still sees the previous state.
	 */
	private void setState(int state)
	{
		switch (state)
		{
		// round intro camera on the player
		case 0:
			// The panel starts just off the left edge, at minus its text width.
			roundPanelX = -FightClub3DMIDlet.instance.measureString(FightClub3DMIDlet.instance.strings[51 + GameData.stage - 1], 66);
			roundPanelSliding = true;
			showRoundPanel = true;
			roundPanelHold = -1.0F;

			// hide the opponent while the camera shows the player
			rightFighter.node.setRenderingEnable(false);
			moveCameraTo(leftFighter, cameraShots[0], 0.5F);
			break;

		// round intro camera on the opponent
		case 2:
			// show the opponent and hide the player
			rightFighter.node.setRenderingEnable(true);
			leftFighter.node.setRenderingEnable(false);
			moveCameraTo(rightFighter, cameraShots[1], 0.5F);
			break;

		// round start banner
		case 4:
			cameraRig.locked = false;
			startBanner(56);
			break;

		// round
		case 5:
			countdown = 0;
			leftFighter.setState(Fighter.IDLE);
			rightFighter.setState(Fighter.IDLE);
			leftFighter.releaseHeldKeys();
			break;

		// knockout camera on the loser
		case 6:
			moveCameraTo(winner.opponent, cameraShots[2], 1.0F);
			break;

		// winner animation
		case 7:
			setFightersVisible(true);
			startBanner((winner == leftFighter) ? 59 : 60);
			winner.setMove(winner.moves[15], true, true, 1);
			moveCameraTo(winner, cameraShots[4], 0.5F);
			break;

		// round draw
		case 8:
			startBanner(61);
			break;

		// round results
		case 9:
			bannerId = -1;
			setFightersVisible(true);
			break;

		// next round setup
		case 10:
			leftFighter.node.setRenderingEnable(true);
			rightFighter.node.setRenderingEnable(true);
			showRoundPanel = false;
			cameraRig.locked = true;
			cameraRig.reset();
			cameraRig.speed = 5.65F;
			// The camera is posed at once so the first frame of the round already shows the fight
			// camera in place.
			cameraRig.valueAt(getElapsed());
			cameraRig.applyToNode();

			// Activate the main fight camera, since the current one could be a shot camera
			world.setActiveCamera((Camera)world.find(653251478));
			break;
		}

		stateTime = 0.0F;
		this.state = state;
	}

	/**
	 * A side has won the match once its round wins reach the majority, (roundsPerMatch >> 1) + 1.
	 * Otherwise the round number is increased and the next round is rebuilt.
	 */
	public final void endRound()
	{
		if (GameData.playerRoundWins == (GameData.roundsPerMatch >> 1) + 1 || GameData.opponentRoundWins == (GameData.roundsPerMatch >> 1) + 1)
		{
			// match ended

			if ((GameData.playerRoundWins == GameData.opponentRoundWins))
			{
				// Equal round wins are treated as a player win.
				winner = leftFighter;
			}

			if (winner != null)
			{
				winner.currentMove.target.stop();
			}

			// A loss is graded 3 to 5 and a win 0 to 2, each from the winner's remaining health
			// (at least 67, at least 34, lower). For example, a player win with 50 health gives
			// grade 1.
			if (winner != leftFighter)
			{
				if (rightFighter.health >= 67)
				{
					GameData.matchGrade = 5;
				}
				else if (rightFighter.health >= 34)
				{
					GameData.matchGrade = 4;
				}
				else
				{
					GameData.matchGrade = 3;
				}
				FightClub3DMIDlet.instance.onScreenResult(this, 4);
			}
			else
			{
				if (leftFighter.health >= 67)
				{
					GameData.matchGrade = 0;
				}
				else if (leftFighter.health >= 34)
				{
					GameData.matchGrade = 1;
				}
				else
				{
					GameData.matchGrade = 2;
				}
				FightClub3DMIDlet.instance.onScreenResult(this, 3);
			}
		}
		else
		{
			GameData.roundNumber++;
			resetRound();
			setState(10);
		}
	}

	/**
	 * Restarts the shot from frame 0 at the given speed. It moves the shot rig to the target's
	 * position and angle so the animation plays around the target, then switches to the shot
	 * camera.
	 */
	private void moveCameraTo(MovingNode target, AnimationPlayer shot, float speed)
	{
		shot.play(speed);
		shot.setFrame(0, getElapsed());

		// place the shot rig at the target and switch to the shot camera
		stage.moveTo(target.position.x, target.position.y, target.position.z);
		stage.angle = target.angle;

		stage.applyToNode();

		world.setActiveCamera((Camera)world.find(802016622));
	}

	/**
	 * Stopping all five shots keeps a skipped shot from firing onSelect later.
	 */
	private void resetCameras()
	{
		for (int i = 0; i < 5; i++)
		{
			cameraShots[i].stop();
		}
	}

	/**
	 * Drops the fighters and arena and builds them again through setUpFighters, which reloads the
	 * arena and reassigns sceneRoot. Clearing sceneReady pauses update and paint for one frame.
	 */
	private final void resetRound()
	{
		winner = null;

		leftFighter.detach();
		rightFighter.detach();
		leftFighter.model.setHighlight(null);
		rightFighter.model.setHighlight(null);

		resetCameras();
		// The arena is assumed to be child 0, the one loadArena added.
		sceneRoot.removeChild(sceneRoot.getChild(0));

		leftFighter = null;
		rightFighter = null;
		sceneRoot = null;
		markerGroup = null;

		leftHitGrade = -1;
		rightHitGrade = -1;
		popupTimer = -1.0F;
		bannerId = -1;

		perfectBonus = 0;
		roundScore = 0;

		sceneReady = false;
		setUpFighters();
	}

	/**
	 * Key presses are handled by state: fighting states pass them to the player's fighter, while
	 * cutscene states use FIRE, GAME_A and GAME_B to skip.
	 */
	public void onKeyDown(int keyCode)
	{
		switch (state)
		{
		// during intro cameras
		case 0:
		case 1:
		case 2:
		case 3:
			switch (keyCode)
			{
			// FIRE, GAME_A and GAME_B skip the intro. The key is still passed to the fighter so the
			// matching onKeyUp release in state 10 stays paired.
			case Canvas.FIRE:
			case Canvas.GAME_A:
			case Canvas.GAME_B:
				// skip the intro
				resetCameras();
				setState(10);
				leftFighter.press(keyCode);
				break;
			default:
				leftFighter.press(keyCode);
				break;
			}
			break;

		// during round start
		case 4:
		// during round
		case 5:
		// during next round setup
		case 10:
			leftFighter.press(keyCode);
			break;

		// during knockout camera
		case 6:
			switch (keyCode)
			{
			case Canvas.FIRE:
			case Canvas.GAME_A:
			case Canvas.GAME_B:
				// click skips camera animation
				if (stateTime > 0.5F)
				{
					resetCameras();
					setState(7);
				}
				break;
			}
			break;

		// during winner animation
		case 7:
			switch (keyCode)
			{
			case Canvas.FIRE:
			case Canvas.GAME_A:
			case Canvas.GAME_B:
				// click skips winner animation
				cameraShots[4].setFrame(cameraShots[4].frameCount - 1, getElapsed());
				onSelect(cameraShots[4]);
				break;
			}
			break;

		// round results
		case 9:
			// The first press reveals all result lines. The next press ends the round.
			if (stateTime < 3)
			{
				stateTime = 3;
			}
			else
			{
				endRound();
			}
			break;
		}
	}

	/**
	 * Releases reach the fighter only in the states where presses do, so every press passed on
	 * gets its matching release.
	 */
	public void onKeyUp(int keyCode)
	{
		switch (state)
		{
		// during intro cameras
		case 0:
		case 1:
		case 2:
		case 3:
		// during round start
		case 4:
		// during round
		case 5:
		// during next round setup
		case 10:
			leftFighter.release(keyCode);
			break;
		}
	}

	/**
	 * Any touch pauses the game if it is not already paused.
	 */
	public void onPointerPressed(int x, int y)
	{
		if (!FightClub3DMIDlet.instance.isPaused())
		{
			FightClub3DMIDlet.instance.pauseApp();
		}
	}

	/**
	 * Needs loadArena to have filled animatedGroups. It toggles renderNode, which is separate from
	 * the fighter nodes hidden in setState.
	 */
	public final void setFightersVisible(boolean visible)
	{
		leftFighter.renderNode.setRenderingEnable(visible);
		rightFighter.renderNode.setRenderingEnable(visible);
		for (int i = 0; i < animatedGroups.size(); i++)
		{
			((Group)animatedGroups.elementAt(i)).setRenderingEnable(visible);
		}
	}
}
