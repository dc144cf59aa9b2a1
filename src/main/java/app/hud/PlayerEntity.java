/*
 * A button that draws a background image and an icon centred on a draggable cursor, and opens the
 * options screen after a long press. Each onFocusGained call times the press in pressStart and
 * advances the tower and effect animations. The button's single touch zone carries cursor as its
 * parent. resetPosition returns the scroll values, bounds and cursor to their start, and it runs
 * every time the button is shown.
 */
package app.hud;

import app.battle.Settings2;
import app.battle.StepMover;
import app.battle.TargetDragScroller;
import app.battle.Tower;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.input.ImageUtils;
import app.screen.OptionsScreen2;
import app.ui.component.UiFactory;
import app.ui.component.WidgetGroup;

import java.util.Vector;

public class PlayerEntity extends Button2 {
	
	/**
	 * Set to zero by resetPosition.
	 */
	public short scrollX;
	public short scrollY;	

	public StepMover effect;
	/**
	 * The constructor's variant argument, used as the image index of the icon.
	 */
	private short iconIndex;
	/**
	 * Starts at the button's centre; paint draws the icon centred on its position.
	 */
	public TargetDragScroller cursor;
	/**
	 * Rectangle of the background image, sized to the button.
	 */
	public UiFactory bounds;
	/** Effect played over the button; dropped once it has run out. */
	public Tower tower;
	/** Fade of the icon; above 0 the painter's alpha is reset after drawing. */
	public int alpha;
	/** When the current long press began; Long.MIN_VALUE while none is being timed. */
	private long pressStart = Long.MIN_VALUE;
	@Override
	public void onFocusGained() {
		 // holding the button for half a second opens the options screen
		 if (	eventId == 1020 &&
				 isActive() &&
				 owner instanceof GameScreen2 &&
				 !OptionsScreen2.getInstance().isActive() ) {
			 // The first qualifying call records the time and later calls measure from it.
			 // Example: pressStart 10000 and now() 10500 give 500, which opens the options screen.
			 // On the next call the options screen is active, so the timer resets.
			 if ( pressStart == Long.MIN_VALUE ) {
				 pressStart = Util.now();
			 } else if ( (Util.now() - pressStart) >= 500 ) {
				 	OptionsScreen2.hasExtraUnlock = true;
				    OptionsScreen2.getInstance().setActive( true );
					GameScreen2.getInstance().currentTarget = null;
			 }
		 } else {
			 pressStart = Long.MIN_VALUE;
		 }
		 if ( this.tower != null ) {
			 this.tower.advance();
			 // A finished tower is dropped so it is not advanced again.
			 if ( this.tower.isDead() ) {
				 this.tower = null;
			 }
		 }
		 if ( this.effect != null ) {
			 this.effect.advance();
		 }
	}

	public PlayerEntity(int x, int y, int w, int h, String propRef, WidgetGroup home, int itemId, int event, int variant ) {
		super(x, y, w, h, propRef, home, itemId, event );
		this.iconIndex = (short)variant;
		this.cursor = new TargetDragScroller((byte)0,this.width / 2,this.height / 2, this.width, this.height, 1, 1, this);
		this.bounds = new UiFactory();
		this.bounds.width = this.width;
		this.bounds.height = this.height;
	}
	
	@Override
	public void paint(CanvasPainter g) {
		
		// The button style is the image index of the background.
		int idx = this.style;
		int idx2 = this.iconIndex;
		
		
		if ( this.isRepeatReady( 0 ) ) {
			g.setBatchTint( 30 );
		}
		// The background is drawn only when settings flag 12 is set or isRepeatReady(0) holds.
		if ( Settings2.getInstance().hasFlag( 12 ) || this.isRepeatReady( 0 ) ) {
			
			ImageUtils.drawScaledUnit(g, 
					idx, 
					this.rotation, 
					this.bounds.left, 
					this.bounds.top, 
					this.bounds.width, 
					this.bounds.height);
		}
		
		// The icon is 30 pixels, or 40 on large settings, and half of that is subtracted to centre
		// it on the cursor.
		int size = 30;
		if ( Settings2.getInstance().isLarge() ) {
			size = 40;
		}
		
		int half = size / 2;
		
		ImageUtils.drawScaledUnit(g, 
				idx2, 
				this.rotation,
				this.cursor.left - half,
				this.cursor.top - half,
				 size, 
				 size);
		
		g.resetBatch();
		if ( this.alpha > 0 ) {
			g.resetAlpha();
		}
	}
	
	@Override
	public Vector buildItems()
	{
		Vector v = new Vector();
		// One zone covering the whole button, with cursor as its parent.
		v.addElement( new Waypoint(this.eventId,0, 0,this.width, this.height,this.cursor, this) );
        return v;
	}
	@Override
	public void onShow() {
    	super.onShow();
    	this.resetPosition();
    }

	/** Other name callers use for resetPosition. */
	public void reset() {
		this.resetPosition();
	}

	public void resetPosition() {
		this.scrollX = 0;
		this.scrollY = 0;
		this.bounds.moveTo( 0, 0 );
		if ( this.cursor != null ) {
			this.cursor.resetHome();
		}
	}
}
