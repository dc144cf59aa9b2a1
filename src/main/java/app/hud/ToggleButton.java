/*
 * A checkbox: a sprite 16 pixels tall and 20 pixels wider than its measured title. It draws a box
 * image, the label and, when checked, a check mark. Each tap while the box is neither focused nor
 * locked flips checked, sends the new value to the owner as a Boolean with the zone's event type,
 * and plays a click. setChecked changes the state without sending an event.
 */
package app.hud;

import app.battle.UiStrings;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.input.Sound;
import app.net.Cache;
import app.net.Slot;
import app.ui.component.WidgetGroup;

import java.util.Vector;

public class ToggleButton extends app.ui.component.Sprite
{
	/**
	 * Forces the active look in paint, whatever isRepeatReady reports.
	 */
	public boolean highlighted;
	private boolean checked;
	private short offsetX = 8;
	
	private String label;
	/**
	 * Becomes the type of the single touch zone, so handleEvent receives it as item.type.
	 */
	private int eventId;

    public ToggleButton(int x, int y, String title, WidgetGroup home, int eventId) {
        this.label = title;
        this.owner = home;
        this.eventId = eventId;
        left = (short)x;
        top = (short)y;
        // 20 pixels for the box plus the label's measured width.
        this.width = (short)( 20 + Slot.lineCount(Slot.slotB, title ) );
        this.height = 16;
    }
   


	/**
	 * False while focused or locked. Otherwise it is true when highlighted or when
	 * isRepeatReady(0) holds.
	 */
	private boolean isActive() {
    	if ( this.focused || this.locked ) {
    		return  false;
    	}
    	return this.highlighted ? true : this.isRepeatReady( 0 );
	}
	@Override
	public void paint(CanvasPainter g) {
		if (this.locked) {
			return;
		}
		int idx = this.offsetX;
		
		if ( this.isActive() ) {
			g.setBatchTint( 30 );
		}
		Cache.drawCached(g, idx, 0, 0, 0, 20);
		if ( this.isActive() ) {
			g.resetBatch();
		}
		// This one label is drawn on two rows, with toggleSubLabel beneath it.
		if ( this.label.equals( UiStrings.moreSlotOptions[7] ) ) {
			if ( this.isActive() ) {
				// The active look shifts the text one pixel right and one pixel down.
				Slot.drawText(Slot.slotB, g, this.label, 21, 2, 0, 0xFFFFFFFF, 0xFF000000);
				Slot.drawText(Slot.slotB, g, UiStrings.toggleSubLabel, 21, 14, 0, 0xFFFFFFFF, 0xFF000000);
			} else  {
				Slot.drawText(Slot.slotB, g, this.label, 20, 1, 0, 0xFFFFFFFF, 0xFF000000);
				Slot.drawText(Slot.slotB, g, UiStrings.toggleSubLabel, 20, 13, 0, 0xFFFFFFFF, 0xFF000000);
			}
		} else if ( this.isActive() ) {
			Slot.drawText(Slot.slotB, g, this.label, 21, 8, 0, 0xFFFFFFFF, 0xFF000000);
		} else if ( this.focused ) {
			// Focused labels use a different text colour, and taps are ignored in that state.
			Slot.drawText(Slot.slotB, g, this.label, 20, 7, 0, -3089954, 0xFF000000);
		} else {
		    Slot.drawText(Slot.slotB, g, this.label, 20, 7, 0, 0xFFFFFFFF, 0xFF000000);
		}
		// The check mark is drawn last so it sits on top of the box.
		if (  this.checked ) {
			Cache.drawCached(g, 9, 0, 2, 3, 20);
		}
	}
	@Override
	public void handleEvent(Waypoint item, int x, int y)
	{
		
		if (!this.focused && !this.locked) {
			this.checked = !this.checked;
			// The owner receives the new state, not the previous one.
			this.owner.sendEvent(item.type, new Boolean( this.checked ), this );
			Sound.getInstance().playClick();
			
		}
	}
	
	@Override
	public void setFocused(boolean focused) {
		this.focused = focused;
	}
	
	@Override
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	
	@Override
	public void onFocusGained() {
	}

	/** Other name callers use for the per-frame onFocusGained. */
	public void refresh() {
		onFocusGained();
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
   @Override
   public Vector buildItems() {
        Vector v = new Vector();
        // A focused or locked box gets no zone, so its taps never reach handleEvent.
        if (!this.focused && !this.locked) {
            v.addElement(new Waypoint(this.eventId, 0, 0, this.width, this.height, null, this));
        }
        return v;
    }
   public boolean isChecked() {
	   return this.checked;
   }
}
