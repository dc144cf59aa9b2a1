/*
 * A record for a moving point: its current position, target, type and optional widget and extra
 * payload. When built with a ScrollBar parent it also stores its offset from that parent's left
 * and top at creation time.
 */
package app.battle;

import app.text.TextHelper;
import app.ui.component.Widget;

public class Waypoint{
	public int x;
	public int y;
	public int targetX;
	public int targetY;
	public int type;
	public int dx;
	public int dy;
	public long time;
	public ScrollBar parent;
	public Widget widget;
	public Object extra;
	
	public Waypoint(int type, int x, int y, int tx, int ty, ScrollBar parent,
			Widget widget) {
		this.type = type;
		this.x = x;
		this.y = y;
		targetX = tx;
		targetY = ty;
		this.parent = parent;
		this.widget = widget;
		// Without a parent, dx and dy keep their default of 0.
		if (parent != null) {
			dx = (x - parent.left);
			dy = (y - parent.top);
		}
	}

	public Waypoint(int type, int x, int y, int tx, int ty, ScrollBar parent,
			Widget widget, Object extra) {
		this.type = type;
		this.x = x;
		this.y = y;
		targetX = tx;
		targetY = ty;
		this.parent = parent;
		this.widget = widget;
		this.extra = extra;
		if(parent != null) {
			dx = (x - parent.left);
			dy = (y - parent.top);
		}
	}
	

	public int distanceXToTarget() {
		return TextHelper.interpolate(targetX, x, 2, x);
	}

	public int distanceYToTarget() {
		return TextHelper.interpolate(targetY, y, 2, y);
	}
	

	public int getX() {
		return this.x;
	}

	public int getY() {
		return this.y;
	}
}
