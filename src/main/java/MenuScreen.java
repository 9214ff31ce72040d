/*
 * Implements a menu component with three states: states 0 and 1 show a titled list of boxed
 * options, and state 2 shows a scrollable page of wrapped text with an exit label. Taps are
 * hit-tested and turned into the matching LEFT, RIGHT or FIRE key, so every action goes through
 * onKeyDown. setState swaps the option array and resets the selection. The locked flag makes both
 * input paths ignore events while a choice is being carried out.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MenuScreen extends Component
{
	public int titleId;
	public String options[];
	/**
	 * Vertical centres of at most three option boxes. paint and the tap test index this array by
	 * option, so options must never hold more entries than it does.
	 */
	public int optionY[] = {123, 146, 169};
	public int selected = 0; 
	public WordWrap scroller;
	public int scrollOffset = 0;
	/**
	 * Only setState should change this, so that options, selected and locked stay consistent with
	 * it.
	 */
	public int state;
	/**
	 * While true, onKeyDown and onPointerPressed return at once. setState clears it for the list
	 * states, and the first paint of state 2 clears it for the text page.
	 */
	public boolean locked = false;
	
	public MenuScreen()
	{
		super(10);
		// Built once for the life of the component. setState never resets scrollOffset, so
		// reopening the text page resumes at the line where it was left.
		this.scroller = new WordWrap(FightClub3DMIDlet.instance.strings[121], 250);
        this.setState(0);
	}
	
	public final void paint(Graphics g)
    {
        switch(this.state)
        {
            case 0:
            case 1:
			{
				g.setColor(0x0);
                GameUtils.fillRect(g, 90, 50, 140, 133);
				
				//  draw title
				FightClub3DMIDlet.instance.drawLocalizedText(g, titleId, 160, 89, 0, 17, true, 0x0, true);

				//  draw menu
				for (int i = 0; i < options.length; i++)
				{
					// Only the selected option gets the highlight colour; the others are drawn
					// black.
					int color = selected == i ? 0xffb600 : 0x0;
					
					FightClub3DMIDlet.instance.drawBoxedText(g, options[i], 160, optionY[i], 66, 17, true, -1, color, 0xffffff);
				}
            
                break;
            }	           
            case 2:
            {
                GameUtils.drawSprite(g, 133, 160 - (GameUtils.getImageWidth(FightClub3DMIDlet.instance.images[133]) >> 1), 35);
				FightClub3DMIDlet.drawProgressBar(g, scroller, 23 , 105, 270, 111, scrollOffset);
				FightClub3DMIDlet.instance.drawBoxedText(g, FightClub3DMIDlet.instance.strings[13], 283, 27, 66, 17, false, 0, 0xffb600, 0xffffff);
                // setState(2) locks input, and only this line unlocks it. No key or tap is
                // therefore handled until the text page has been drawn at least once.
                this.locked = false;
                break;
            }	           
        }
    }

	public void onPointerPressed(int x, int y)
	{
		if (!locked)
		{				
			//  map the touch point into the rotated view
			// Touch input is in rotated coordinates: y is flipped (100 becomes 220) and then
			// compared against horizontal extents, while x is compared against row heights.
			y = 320 - y;

			visiblity:
			switch (state)
			{
				case 0:
				case 1:
				{				
					for (int i = 0; i < options.length; i++)
					{
						// Half the label width in font 66. With the flipped y, a label half 30
						// wide accepts y from 128 to 192, which is 160 plus or minus 32.
						int width = (FightClub3DMIDlet.instance.measureString(options[i], 66) >> 1);
						int centerX = 160;
						int top = optionY[i] - (FightClub3DMIDlet.instance.getLineHeight(66) >> 1);
						
						// The row test uses x. With a line height of 16, option 0 has top 123 - 8
						// = 115, so x from 113 to 133 hits.
						if (x >= top - 2 && x <= top + FightClub3DMIDlet.instance.getLineHeight(66) + 2
							&& y  >= centerX - (width + 2) && y <= centerX + (width + 2))
						{
							selected = i;
							// A hit is handled as FIRE on that option. The labelled break ends the
							// scan, because FIRE can call setState and swap in a new option array.
							onKeyDown(Canvas.FIRE);
							break visiblity;
						}
					}
					break;
				}
				case 2:
				{
					//scroll arrows				
					// Arrow band is 297 to 307; the left arrow scrolls up and the right arrow
					// scrolls down.
					if (y >= 297 && y <= 297 + 6 + 4)
					{
						if (x >= 105 && x <= 115)
						{
							onKeyDown(Canvas.LEFT);
						}
						else if (x >= 210 && x <= 220)
						{
							onKeyDown(Canvas.RIGHT);
						}
					}

					//exit
					int width = (FightClub3DMIDlet.instance.measureString(FightClub3DMIDlet.instance.strings[13], 66) >> 1);
					// The exit label is centred at 283 on the flipped axis and spans x from 25 to
					// 29 plus one line height.
					if (y >= 283 - (width + 2) && y <= 283 + (width + 2)
						&& x >= 25 && x <= 29 + FightClub3DMIDlet.instance.getLineHeight(66))
					{
						onKeyDown(Canvas.FIRE);
					}
					
				}
			}
		}
	}
	public final void setState(int state)
	{
		switch (state)
        {			
        	case 0:
                titleId = 90;
                
                // Each of the three options is tied to its action by index in onKeyDown: 0
                // resumes, 1 opens the text page and 2 opens state 1.
                this.options = new String[3];
            	this.options[0] = FightClub3DMIDlet.instance.strings[110];
            	this.options[1] = FightClub3DMIDlet.instance.strings[119];
            	this.options[2] = FightClub3DMIDlet.instance.strings[6];
            
            	this.selected = 0;
                this.locked = false;
                break;
            case 1:
                titleId = 109;         
                   
                this.options = new String[2];
            	this.options[0] = FightClub3DMIDlet.instance.strings[112];
            	this.options[1] = FightClub3DMIDlet.instance.strings[111];
            
            	this.selected = 0;
                this.locked = false;
                break;
            case 2:
                this.locked = true;
                break;
        }
        // Assigned after the switch. State 2 keeps the previous options array, which paint and the
        // tap test do not use on the text page.
        this.state = state;
	}
	
	public void onKeyDown(int keyCode)
	{
		if (!locked)
		{
			switch (state)
	        {
	        	case 0:
	            case 1:
	            {
	                switch (keyCode)
	                {
	                    case Canvas.LEFT:
	                    {
                            // Selection wraps at both ends. In state 0, LEFT from 0 gives -1,
                            // which becomes 2, and RIGHT from 2 gives 3, which becomes 0.
                            selected--;
                            if (selected < 0)
                            {
                                selected = options.length - 1;
                            }
	                        break;
	                    }
	                    case Canvas.RIGHT:
	                    {
                            selected++;
                            if (selected > options.length - 1)
                            {
                                selected = 0;
                            }
	                        break;
	                    }
	                    case Canvas.FIRE:
	                    case Canvas.GAME_B:
                        {
	                    	if (state == 0)
	                    	{
								// Locking before acting drops any input that arrives while the
								// action runs. Option 0 unlocks once startApp returns, and options
								// 1 and 2 leave the lock to setState.
								this.locked = true;
		                        switch (selected)
		                        {
		                            case 0:
		                                FightClub3DMIDlet.instance.handlePause(false);
		                                try
		                                {
		                                    // Any exception from startApp is ignored, so the menu
		                                    // goes on running.
		                                    FightClub3DMIDlet.instance.startApp();
		                                }
		                                catch(Exception e){}
		                                this.locked = false;
		                                break;
		                            case 1:
		                                this.setState(2);
		                                break;
		                            case 2:
		                                this.setState(1);
		                                break;
		                        }
		                        break;
	                    	}
	                    	else if (state == 1)
	                    	{
	                    		this.locked = true;
		                        switch (selected)
		                        {
		                            case 0:
		                                this.setState(0);
		                                break;
		                            case 1:
		                                ((Component)this).active = false;
		                                ((FightScene)FightClub3DMIDlet.instance.currentScreen).active = false;
		                                FightClub3DMIDlet.instance.handlePause(false);
		                                try
		                                {
		                                    FightClub3DMIDlet.instance.startApp();
		                                }
		                                catch(Exception e){}
		                                FightClub3DMIDlet.instance.setPendingState(1);
		                                break;
		                        }
	                    	}
	                    	break;
                        }
	                }
	                break;
	            }
	            case 2:
	            {
	            	switch (keyCode)
	                {
	                    case Canvas.LEFT:
	                    {
	                        // Scrolling up stops at offset 0.
	                        if (this.scrollOffset > 0)
                            {
                                this.scrollOffset--;
                            }
	                        break;
	                    }
	                    case Canvas.RIGHT:
	                    {
	                    	// Scrolling down is allowed only while more than 107 pixels of lines
	                    	// remain at 15 each. With 10 lines, offset 2 gives 120 and scrolls to
	                    	// 3, but offset 3 gives 105 and stops.
	                    	if (((this.scroller.lines.length - this.scrollOffset) * 15) > 107)
                            {   
                            	this.scrollOffset++;
                            }
	                    	break;
	                    }
	                    case Canvas.GAME_B:
	                    case Canvas.FIRE:
	                    {
	                        // setState(0) also resets the selection to the first option.
	                        setState(0);
	                        this.locked = false;
	                        break;
	                    }
	                }
	            }	           
	        }
			// Runs after every key handled while unlocked, in any state, including the FIRE, LEFT
			// and RIGHT keys produced by taps.
			FightClub3DMIDlet.instance.flush();
		}
	}
}
