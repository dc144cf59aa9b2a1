/*
 * Entity that draws a framed name label at a point, with its text taken from GameCore's
 * itemRecords. initialize must run before render, because render reads lines, which stays null
 * until then. update does nothing, and all drawing happens in render.
 */
package app.battle;

import app.ui.component.Entity;
import app.ui.component.ShortPoint;
import app.net.Cache;
import app.net.GameCore;
import app.net.Slot;
import app.bitmap.CanvasPainter;

public class TextPopup extends Entity {

	public short itemIndex;
	public short nameIndex;
	public int originX;
	public int originY;
	private String[] lines = null;

	public TextPopup(int x, int y) {
		this.originX = x;
		this.originY = y;
		this.left = (short) x;
		this.top = (short) y;
	}

	@Override
	public void update(CanvasPainter canvas) {
	}

	@Override
	public int getLayer() {
		return 4;
	}

	public void update() {
	}

	@Override
	public void render(CanvasPainter canvas) {
		// When LocalPlayer.findNearbyEntity returns a point, its top replaces this popup's top,
		// and the change persists across frames.
		ShortPoint point = LocalPlayer.findNearbyEntity(this.left, this.top);
		if (point != null) {
			this.top = point.top;
		}

		int textX = this.left;
		int frameOffset = 0;
		// Left of x 300, the frame draws with offset -360 and the text shifts right by 5;
		// otherwise the text shifts left by 5.
		if (textX < 300) {
			frameOffset = -360;
			textX += 5;
		} else {
			textX -= 5;
		}

		Cache.drawFrame(canvas, 29, frameOffset, this.left, this.top, 33);
		// Two-line names draw at 57 and 49 above top, and a single line sits at 54, between them;
		// only the first two lines are drawn.
		if (this.lines.length > 1) {
			Slot.drawText(Slot.slotA, canvas, this.lines[0], textX,
					this.top - 57, 2, -2560, -11184811);
			Slot.drawText(Slot.slotA, canvas, this.lines[1], textX,
					this.top - 49, 2, -2560, -11184811);
		} else {
			Slot.drawText(Slot.slotA, canvas, this.lines[0], textX,
					this.top - 54, 2, -2560, -11184811);
		}
	}

	@Override
	public int getRight() {
		// Bounds form a fixed box 56 wide that spans from 61 to 46 above top.
		return this.left + 28;
	}

	@Override
	public int getBottom() {
		return this.top - 46;
	}

	@Override
	public int getLeft() {
		return this.left - 28;
	}

	@Override
	public int getTop() {
		return this.top - 61;
	}

	public void initialize(short itemIndex, short nameIndex, short left, short top,
			short right, short bottom, short originX, short originY) {
		this.itemIndex = itemIndex;
		this.nameIndex = nameIndex;
		// Centres horizontally on the given box with the box bottom as y; for example, left 100
		// and right 140 give x 120. originX and originY are then replaced by the last two
		// arguments.
		this.setPosition((right - left) / 2 + left, bottom);
		String name = GameCore.getInstance().itemRecords[nameIndex].name;
		// Names of up to 13 characters stay on one line; longer ones go through Slot.splitLines
		// with 2.
		if (name.length() <= 13) {
			this.lines = new String[] { name };
		} else {
			this.lines = Slot.splitLines(name, 2);
		}

		this.originX = originX;
		this.originY = originY;
	}

	@Override
	public String getLabel() {
		return null;
	}

	@Override
	public String getSubLabel() {
		return null;
	}

	@Override
	public String getHint() {
		return null;
	}
}
