/*
 * Drives an animated menu over a 3D backdrop holding a randomly chosen fighter. enterMenu lays out
 * a MenuModel's rows, which then move through phases set by setPhase: 0 slides rows and title in,
 * 1 takes key and pointer input, 2 plays the chosen row's slot animation and paints it in focus, 3
 * slides rows out and then passes the row's value to handleCommand, and 4 and 5 capture punch and
 * kick keys and then replay the menu. update moves everything by elapsed seconds and paintOverlay
 * draws it, but update does nothing until paint has been called once.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

public class SelectScene extends World3DScreen implements SelectListener {
	public int phase = -1;
	public int lastTime = -1;
	public float phaseTime = 0f;
	public MenuModel menu;
	
	/**
	 * Current vertical position of each row in pixels below the viewport top; update moves it
	 * toward itemTargets in phase 0 and past them in phase 3.
	 */
	public float[] itemOffsets;
	public int[] itemTargets;
	/**
	 * Width in pixels of the title box shown so far; the box is not drawn while this is zero.
	 */
	public float scrollOffset;
	public AnimationPlayer[] slots = new AnimationPlayer[5];
	public CharacterModel sceneModel;
	public boolean rendered = false;
	public int subState = -1;
	public float countdown;
	public WordWrap popupInfo;
	public int popupLeft;
	public int popupTop;
	public int popupPad;
	public int popupHeight;
	
	public int titleId = -1;
	public boolean popupVisible = false;
	/**
	 * Counted in lines, since update compares the remaining line count times 15 with the popup
	 * height.
	 */
	public float scrollPos = 0;
	public boolean scrollDown = false, scrollUp = false;
	public boolean transitionPending;
		
	public SelectScene() {
		super(10);
		sceneModel = FightClub3DMIDlet.loadFighter(GameUtils.randomInt(0, FightClub3DMIDlet.fighterFiles.length - 1), false);
		sceneModel.resetColors();
	}
	
	
	/**
	 * enterMenu sets titleId to menu.menuId, so the override has to come after it;
	 * titleId picks the title string.
	 */
	public void enterMenuAt(MenuModel menu, int index) {
		enterMenu(menu);
		
		titleId = index;

	}
	
	public void enterMenu(MenuModel menu) {
		this.menu = menu;
		this.titleId = menu.menuId;
		// Starts on the first row whose value is not negative, as negative values mark rows the
		// cursor skips.
		menu.cursor = 0;
		while(menu.itemValues[menu.cursor] < 0)
			menu.cursor++;
				
		this.itemOffsets = new float[menu.itemIds.length];
		this.itemTargets = new int[menu.itemIds.length];
		int itemHeight = FightClub3DMIDlet.instance.getLineHeight(66);
		// Height of the whole block with 12 pixel gaps; row height 20 and three rows give 32*3-12
		// = 84.
		int availableHeight = (itemHeight + 12) * menu.itemIds.length - 12;
		for(int i=0;i<itemTargets.length;i++) {
			// With fixedX of -1 the block is centred in the 216 pixel viewport: (216-84)>>1 = 66,
			// giving targets 66, 98 and 130.
			itemTargets[i] = (menu.fixedX==-1? (216 - availableHeight) >> 1 : menu.fixedX) + (itemHeight + 12) * i;
			// Rows start above the viewport, last row nearest: with row height 20 and three rows
			// they start at -126, -84 and -42, so at equal speed the bottom row arrives first.
			itemOffsets[i] = -((menu.itemIds.length - i) * (itemHeight + 22));
		}
		scrollOffset = 0;
		setPhase(0);
	}

	public final void onWorldLoaded() {
		bindScene();
	}

	public final void onWorldUnload() {
		sceneModel.tickParts();
		Group g = (Group) world.find(0x19552dbe);
		g.removeChild(g.getChild(0));
	}

	private void bindScene() {
		sceneModel.parts[0].playLooped(1.0f);
		((Group) world.find(0x19552dbe)).addChild(sceneModel.root);
		Object3D sceneData = world.find(0x37467ef0);
		// Frame ranges come as comma separated lists in the scene object's user data; entries 0 to
		// 4 feed the five slots and entry 5 loops as the backdrop.
		int[] firstFrames = GameUtils.parseIntArray(GameUtils.getStringUserData(sceneData, 0x30d1758c), ',');
		int[] lastFrames = GameUtils.parseIntArray(GameUtils.getStringUserData(sceneData, 0x3e55107b), ',');
		for(int i=0;i<slots.length;i++) {
			slots[i] = new AnimationPlayer(sceneData, firstFrames[i], lastFrames[i]);
			slots[i].listener = this;
		}
		new AnimationPlayer(sceneData, firstFrames[5], lastFrames[5]).playLooped(1.0f);
		world.setActiveCamera((Camera) world.find(0x0dbfeb29));
	}
	
	public void onSelect(AnimationPlayer player) {
		
	}
	
	public final World createWorld() throws IOException{
		return (World) Loader.load("/select.m3g")[0];
	}
	
	public final void paint(Graphics g) {		
		// The first call only sets rendered, so that frame stays undrawn and update begins
		// counting time after it.
		if(rendered) {
			g.setColor(0);
			GameUtils.fillRect(g, 0, 0, 320, 240);
			graphics3D.bindTarget(g);
			graphics3D.setViewport(12,12,296,216);
			try {
				graphics3D.render(world);
			} finally {
				graphics3D.releaseTarget();
			}
			paintOverlay(g);
		}
		rendered = true;
	}
	
	public final int update(int time) {
		// The base update's requested delay is dropped; returning 0 makes the scheduler's tick
		// clamp the delay to 1, so updates keep coming.
		super.update(time);
		if(rendered) {
			if(lastTime == -1)
				lastTime = time;
			float elapsed = (float) (time - lastTime) / 1000;
			lastTime = time;
			phaseTime += elapsed;
		
			if(popupVisible) {
				if(scrollUp) { 
					if(scrollPos > 0) {
						scrollPos -= 10f * elapsed;
						if(scrollPos < 0)
							scrollPos = 0;
					}
				}
				if(scrollDown) {
					// Scrolls down only while the lines left below the position, at 15 pixels
					// each, exceed the popup height less 4; 20 lines from position 0 need 300 >
					// height - 4.
					if((popupInfo.lines.length - (int) scrollPos) * 15 > popupHeight - 4)
						scrollPos += 10f * elapsed;
				}
			}		
			
			switch(phase) {
			case 0:
				boolean done = true;
				// Rows move 220 pixels per second and stop at their targets; done stays true only
				// when every row has arrived and the title box has reached the title's measured
				// width.
				for(int i=itemOffsets.length-1;i>=0;i--) {
					if(itemOffsets[i] < itemTargets[i]) {
						done = false;
						itemOffsets[i] += elapsed * 220;
						if(itemOffsets[i] > itemTargets[i])
							itemOffsets[i] = itemTargets[i];						
					}
				}
				int width;
				width = FightClub3DMIDlet.instance.measureString(FightClub3DMIDlet.instance.strings[titleId], 66);			
				if(scrollOffset < width) {
					scrollOffset += 100 * elapsed;
					if(scrollOffset > width)
						scrollOffset = width;
					done = false;
				}
				if(done)
					setPhase(1);
				break;
			case 1:
				break;
			case 2:
				if(transitionPending) {
					transitionPending = false;
					setPhase(3);
				}
				break;
			case 3:
				// Once the top row is below the viewport bottom (216 plus the 12 pixel margin) and
				// the title box has closed, the chosen row's value goes to handleCommand.
				if(itemOffsets[0] > 216 + 12 && scrollOffset == 0) {
					FightClub3DMIDlet.instance.handleCommand(menu.itemValues[menu.cursor]);
					return 0;
				}
				for(int i=itemOffsets.length-1;i>=0;i--) {
					// The last row always moves; any other row moves only once the row below is
					// more than a row height plus 22 pixels away, so rows leave bottom first with
					// gaps between them.
					if(i == itemOffsets.length - 1 || i < itemOffsets.length - 1 && itemOffsets[i + 1] - itemOffsets[i] > FightClub3DMIDlet.instance.getLineHeight(66) + 22)
						itemOffsets[i] += elapsed * 220;
				}
				
				if((int)itemOffsets[0] != itemTargets[0]) {
					scrollOffset -= 100 * elapsed;
					if(scrollOffset < 0)
						scrollOffset = 0;
				}
				break;
			case 4:
				if(countdown > 0)
					countdown -= elapsed;
				break;
			case 5:
				// After one second on the confirmation text the same menu is laid out and slid in
				// again.
				if(phaseTime > 1)
					enterMenu(menu);
				break;
			}
		}
		return 0;
	}

	private void paintOverlay(Graphics g) {
		if(popupVisible) {
			FightClub3DMIDlet.drawProgressBar(g, popupInfo, popupLeft, popupTop, popupPad, popupHeight, scrollPos);
			
			if(popupVisible && popupInfo == FightClub3DMIDlet.instance.aboutText) {
				GameUtils.drawSprite(g, 133, 160 - (GameUtils.getImageWidth(FightClub3DMIDlet.instance.images[133])>>1), 35);
			}
		}
		
		switch(phase) {
		case 0:
			paintMenu(g, false);
			break;
		case 1:
		case 3:
			paintMenu(g, false);
			break;
		case 2:
			paintMenu(g, true);
			// Tells update that the focused row has been drawn, so phase 3 starts only after that
			// frame.
			transitionPending = true;
			break;
		case 4:
			FightClub3DMIDlet.instance.drawText(g, FightClub3DMIDlet.instance.strings[93], menu.centerX, 93, 66, 17, true, 0xffffff);
			switch(subState) {
			case 0:
				FightClub3DMIDlet.instance.drawBoxedText(g, FightClub3DMIDlet.instance.strings[94], menu.centerX, 119, 66, 17, true, 0, 0xffb600, 0xffffff);
				break;
			case 1:
				FightClub3DMIDlet.instance.drawBoxedText(g, FightClub3DMIDlet.instance.strings[95], menu.centerX, 119, 66, 17, true, 0, 0xffb600, 0xffffff);
				break;
			}
			if(countdown > 0)
				FightClub3DMIDlet.instance.drawText(g, FightClub3DMIDlet.instance.strings[96], menu.centerX, 145, 66, 17, true, 0xff0000);
			
			break;
		case 5:
			FightClub3DMIDlet.instance.drawText(g, FightClub3DMIDlet.instance.strings[97], menu.centerX, 119, 66, 17, true, 0xffffff);
			break;
		}
		FightClub3DMIDlet.instance.drawFrame(g, 106, 3, 3, 314, 234);
		// Skipped while the width is zero, which is the case at the start of phase 0 and the end
		// of phase 3.
		if(scrollOffset != 0)
			FightClub3DMIDlet.instance.drawTitleBox(g, 160, 15, FightClub3DMIDlet.instance.strings[titleId], (int) scrollOffset);
	}

	public void setPhase(int index) {
		
		switch(index) {
		case 2:
			transitionPending = false;
			// A slot index of -1 means no animation. Otherwise insertAtTop plays the slot forward
			// from its first frame at 1.5, or backward from its last frame at -1.5.
			if(menu.slotIndices[menu.cursor] != -1){
				AnimationPlayer player = slots[menu.slotIndices[menu.cursor]];
				if(menu.insertAtTop[menu.cursor]) {
					player.setFrame(0, getElapsed()); 
				} else {
					player.setFrame(player.frameCount - 1, getElapsed());
				}
				player.play(menu.insertAtTop[menu.cursor] ? 1.5f : -1.5f);
			}
			break;
		case 3:
			sceneModel.root.setRenderingEnable(true);
			break;
		case 4:
			countdown = 0;
			subState = 0;
			break;
		}
		phaseTime = 0;
		this.phase = index;
	}
	
	public void onKeyDown(int key) {		
		switch(key) {
		case Canvas.LEFT:
			scrollUp = true;
			break;
		case Canvas.RIGHT:
			scrollDown = true;
			break;
		}
		
		if(phase == 1) {
			switch(key) {
			case Canvas.LEFT:
				// With a popup open, left and right only scroll it; otherwise the cursor steps,
				// wrapping at either end and skipping rows with negative values.
				if(!popupVisible) {
					int old = menu.cursor;
					do {
						menu.cursor--;
						if(menu.cursor < 0)
							menu.cursor = menu.itemIds.length - 1;
					} while(menu.itemValues[menu.cursor] < 0);
					
					if(menu.cursor != old) {
					}
				}
				break;
			case Canvas.RIGHT:
				if(!popupVisible) {
					int old = menu.cursor;
					do {
						menu.cursor++;
						if(menu.cursor == menu.itemIds.length)
							menu.cursor = 0;
					} while(menu.itemValues[menu.cursor] < 0);
					
					if(menu.cursor != old) {
					}
				}
				break;
			case Canvas.DOWN:
				// Only rows with an option list react. The index wraps, and the option's
				// optionCommands value is passed to handleCommand.
				if(menu.optionIds != null && menu.optionIds[menu.cursor] != null) {
					menu.optionIndex[menu.cursor]--;
					if(menu.optionIndex[menu.cursor] < 0)
						menu.optionIndex[menu.cursor] = menu.optionIds[menu.cursor].length - 1;
					FightClub3DMIDlet.instance.handleCommand(menu.optionCommands[menu.cursor][menu.optionIndex[menu.cursor]]);
					
				}
				break;
			case Canvas.UP:
				if(menu.optionIds != null && menu.optionIds[menu.cursor] != null) {
					menu.optionIndex[menu.cursor]++;
					if(menu.optionIndex[menu.cursor] == menu.optionIds[menu.cursor].length)
						menu.optionIndex[menu.cursor] = 0;
					
					FightClub3DMIDlet.instance.handleCommand(menu.optionCommands[menu.cursor][menu.optionIndex[menu.cursor]]);
				}
				break;
			case Canvas.FIRE:
			case Canvas.GAME_B:
				// Rows with an option list change through UP and DOWN and cannot be chosen; any
				// other row starts phase 2 and closes the popup.
				if(menu.optionIds == null || menu.optionIds != null && menu.optionIds[menu.cursor] == null) {
					setPhase(2);
					popupVisible = false;
				}
				break;
			}
		} else if(phase == 4) {
			switch(key) {
			// The direction keys are refused with a half-second warning. Any other key code is
			// stored as the value itself.
			case Canvas.DOWN:
			case Canvas.UP:
			case Canvas.LEFT:
			case Canvas.RIGHT:
				countdown = 0.5f;
				break;
			default:
				// The first accepted key becomes the punch key; the second must differ from it, or
				// the warning shows again and the step waits for another key.
				if(subState == 0) {
					GameData.keyPunch = key;
					subState = 1;
				} else if(subState == 1) {
					if(key == GameData.keyPunch) {
						countdown = 0.5f;
					} else {
						GameData.keyKick = key;
						setPhase(5);
					}
				}
			}
		}
	}

	public void onKeyUp(int keyCode) {
		switch(keyCode) {
		case Canvas.LEFT:
			scrollUp = false;
			break;
		case Canvas.RIGHT:
			scrollDown = false;
			break;
		}
	}
	
	private void paintMenu(Graphics g, boolean inFocus) {
		GameUtils.setClip(g, 12, 12, 296, 216);
		for(int i=menu.itemIds.length - 1;i>=0;i--) {
			String text;
			int baseColor;
			// An item id of -1 marks an option row, drawn yellow with its current option's text;
			// other rows are grey when their value is -1 and white otherwise.
			if(menu.itemIds[i] != -1) {
				text = menu.getItemText(i);
				baseColor = menu.itemValues[i] == -1? 0x949494 : 0xffffff;
			} else {
				text = menu.getOptionText(i, menu.optionIndex[i]);
				baseColor = 0xffff40;
			}
			if(i == menu.cursor) {
				int textColor = inFocus? 0xffffff : -1;
				FightClub3DMIDlet.instance.drawBoxedText(g, text, menu.centerX, 12 + (int) itemOffsets[i], 66, 17, false, textColor, 0xffb600, baseColor);
				if(menu.itemIds[i] == -1) {
				
					int width = FightClub3DMIDlet.instance.measureString(text, 66) >> 1;
					
					int height = FightClub3DMIDlet.instance.getLineHeight(66);
					
					// arrows on both sides of an option item
					g.setColor(baseColor);
					// Triangles are 6 pixels tall, centred on the row by (height-6)>>1, tips
					// pointing outward: the left spans 5 to 11 pixels left of the text's half
					// width, the right 7 to 13 pixels right of it.
					g.fillTriangle(menu.centerX - (width + 5), 12 + (int) itemOffsets[i] + (height - 6 >> 1), menu.centerX - (width + 5), 12 + (int) itemOffsets[i] + (height - 6 >> 1) + 6, menu.centerX - (width + 5 + 6), 12 + (int) itemOffsets[i] + (height - 6 >> 1) + 3);
					g.fillTriangle(menu.centerX + (width + 7), 12 + (int) itemOffsets[i] + (height - 6 >> 1), menu.centerX + (width + 7), 12 + (int) itemOffsets[i] + (height - 6 >> 1) + 6, menu.centerX + (width + 7 + 6), 12 + (int) itemOffsets[i] + (height - 6 >> 1) + 3);
				
				}
			} else {
				FightClub3DMIDlet.instance.drawText(g, text, menu.centerX, 12 + (int) itemOffsets[i], 66, 17, false, baseColor);
			}
			
		}
		GameUtils.setClip(g, 0, 0, 320, 240);
	}
	
	public void onPointerPressed(int mx, int my) {
		// the screen is drawn rotated, so the pointer position is rotated back
		int tmp = mx;
		mx = 320 - my;
		my = tmp;
		if(phase == 1) {
			for(int i=0;i<menu.itemIds.length;i++) {
				// Plain rows are hit tested only when their value is above 0, over the text width
				// plus 2 pixels each side and the row height plus 2 above and below.
				if(menu.itemValues[i] > 0) {
					int width = FightClub3DMIDlet.instance.measureString(menu.getItemText(i), 66) >> 1;
					if(my >= 12 + (int) itemOffsets[i] - 2 && my <= 12 + (int) itemOffsets[i] + FightClub3DMIDlet.instance.getLineHeight(66) + 2 && 
							mx >= menu.centerX - (width + 2) && mx <= menu.centerX + (width + 2)) {
						menu.cursor = i;
						setPhase(2);
						popupVisible = false;
					}
				} else if(menu.itemIds[i] == -1) {
					int width = FightClub3DMIDlet.instance.measureString(menu.getOptionText(i, menu.optionIndex[i]), 66) >> 1;
					if(my >= 12 + (int) itemOffsets[i] - 2 && my <= 12 + (int) itemOffsets[i] + FightClub3DMIDlet.instance.getLineHeight(66) + 2) {
						// On an option row, a touch from the centre to the right arrow steps
						// forward and one left of the centre back to the left arrow steps back,
						// each wrapping and sending the new option's command.
						if(mx >= menu.centerX && mx <= menu.centerX + (width + 9 + 6)) {
							menu.optionIndex[i]++;
							if(menu.optionIndex[i] == menu.optionIds[i].length)
								menu.optionIndex[i] = 0;
							FightClub3DMIDlet.instance.handleCommand(menu.optionCommands[i][menu.optionIndex[i]]);
						} else if(mx > menu.centerX - (width + 7 + 6) && mx < menu.centerX) {
							menu.optionIndex[i]--;
							if(menu.optionIndex[i] < 0)
								menu.optionIndex[i] = menu.optionIds[i].length - 1;
							FightClub3DMIDlet.instance.handleCommand(menu.optionCommands[i][menu.optionIndex[i]]);
						}
					}
					
				}
			}
			if(popupVisible) {
				// The popup's arrows sit in a 10 pixel column starting popupLeft plus popupPad
				// plus 4; a touch near the top sets scrollUp, near the bottom scrollDown, until
				// onPointerReleased clears them.
				if(mx >= popupLeft + popupPad + 4 && mx <= popupLeft + popupPad + 4 + 6 + 4) {
					if(my >= popupTop && my <= popupTop + 6 + 4) {
						scrollUp = true;
						return;
					} else if(my >= popupTop + popupHeight - 6 && my <= popupTop + popupHeight + 4) {
						scrollDown = true;
						return;
					}
				}			
			}
		}
	}
	
	public void onPointerReleased(int mx, int my) {
		scrollUp = false;
		scrollDown = false;
	}

	public final void showPopup(WordWrap info, int left, int top, int pad, int height) {
		popupInfo = info;
		popupLeft = left;
		popupTop = top;
		popupPad = pad;
		popupHeight = height;
		scrollPos = 0;
		popupVisible = true;
	}
}
