/*
 * Routes touches to a table of Waypoint rectangles. findHit picks the slot under the press and
 * records the origin. dragTo and sendMove scroll its parent by the offset from that origin, and
 * releaseAt ends the touch. activeIndex links these calls and is -1 when no slot is active.
 */
package app.net;

import app.battle.ScrollBar;
import app.battle.Util;
import app.battle.Waypoint;
import app.ui.component.ShortPoint;

public class TouchTracker {
	public Waypoint[] slots;
	public short activeIndex=-1;
	private int originX,originY;
	private int dragThreshold=5;
	public ShortPoint secondaryListener,primaryListener;

	public short findHit(int x,int y) {
		activeIndex=-1;
		originX=x;originY=y;
		for(short i=0;i<slots.length;i++) {
			if(slots[i]!=null)
			{
				// The loop stops at the first hit, so only slots before it get time reset to 0.
				if(Util.contains(slots[i].x, slots[i].y, slots[i].targetX, slots[i].targetY, x, y)) {
					activeIndex=i;
					slots[i].time=Util.currentTimeMillis();
					if (slots[i].parent != null) {
						// A slot spanning exactly the parent's size makes the press relative to
						// its corner. Otherwise the corner less dx and dy is used and the parent
						// is marked dirty.
						if (slots[i].targetX - slots[i].x == slots[i].parent.width && slots[i].targetY - slots[i].y == slots[i].parent.height) {
							slots[i].parent.beginDrag(x - slots[i].x, y - slots[i].y); slots[i].parent.dirty = false;
						}
						else { slots[i].parent.beginDrag(x - (slots[i].x - slots[i].dx), y - (slots[i].y - slots[i].dy)); slots[i].parent.dirty = true; }
					}
					break;
				}
				else slots[i].time=0;
			}
		}
		return activeIndex;
	}

	public Waypoint releaseAt(int x, int y)
	{
		Waypoint rv=null;
		// With activeIndex at -1 the array access throws, and the empty catch returns null.
		try {
			if(slots[activeIndex]!=null)
			{
				if (slots[activeIndex].parent != null) {
					if (slots[activeIndex].targetX - slots[activeIndex].x == slots[activeIndex].parent.width && slots[activeIndex].targetY - slots[activeIndex].y == slots[activeIndex].parent.height) { slots[activeIndex].parent.updateHover(x - slots[activeIndex].x, y - slots[activeIndex].y); }
					else slots[activeIndex].parent.updateHover(x - (slots[activeIndex].x - slots[activeIndex].dx), y - (slots[activeIndex].y - slots[activeIndex].dy));
				}
				// The slot is returned only when the release stays inside its rectangle.
				if(Util.contains(slots[activeIndex].x, slots[activeIndex].y, slots[activeIndex].targetX, slots[activeIndex].targetY, x, y)) rv=slots[activeIndex];
				slots[activeIndex].time=0;
			}
			activeIndex=-1;
		}
		catch(Exception ex) { }
		return rv;
	}

	public Waypoint dragTo(int x,int y)
	{
		Waypoint rv=null;
		try {
			if(slots[activeIndex]!=null)
			{
				if(Util.contains(slots[activeIndex].x, slots[activeIndex].y, slots[activeIndex].targetX, slots[activeIndex].targetY, x, y)) {
					// From origin (100,100), a move to (103,104) returns null, while (103,106)
					// moves 6 on y and scrolls the parent by (3,6).
					if(Util.abs(x-originX)>=dragThreshold||Util.abs(y-originY)>=dragThreshold)
					{
						rv=slots[activeIndex];
						if (slots[activeIndex].parent != null) slots[activeIndex].parent.scrollBy(x-originX,y-originY);
					}
				}
				else  {
					// Leaving the rectangle ends the touch, so later calls return null.
					if ( slots[activeIndex].parent != null ) slots[activeIndex].parent.updateHover(x-slots[activeIndex].x, y-slots[activeIndex].y);
					slots[activeIndex].time=0;
					activeIndex=-1;
				}
			}
		}
		catch(Exception ex) {}
		return rv;
	}

	public void sendMove(ScrollBar m,int x,int y)
	{
		try {
			// A given ScrollBar takes priority over the active slot's parent.
			if (m!=null) m.scrollBy(x-originX,y-originY);
			else if (slots[activeIndex] != null && slots[activeIndex].parent != null) slots[activeIndex].parent.scrollBy(x - originX, y - originY);
		} catch(Exception ex) {}
	}
}
