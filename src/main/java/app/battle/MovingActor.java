/*
 * Animated entity that slides from its drawn position back toward a start point in fixed steps,
 * drawing the icon of its Skill's template. setPath must run first: it sets the start, the current
 * position and the per-axis step sizes. Each call to update() then moves left and top one step
 * toward startX and startY and handles removal from GameScreen2's animations2 list. update(canvas)
 * draws the name and the left panel only while this actor is the screen's current target.
 */
package app.battle;

import app.ui.component.Entity;
import app.net.Cache;
import app.net.GameCore;
import app.net.Slot;
import app.bitmap.CanvasPainter;
import app.input.ImageUtils;
import app.game.GameScreen2;

public class MovingActor extends Entity {

	public boolean retreating;
	private byte brightness = 70;
	private int[] frames = new int[] { 41, 42, 43 };
	private int frameIndex = 0;

	public int countdown = 0;

	public Skill unitData;

	public short stepX;
	public short stepY;
	public int lastTick;
	public short startX;
	public short startY;

	public MovingActor() {
		// Width and height first both become 25, then height is overwritten with 17, so the box is
		// 25 wide and 17 tall.
		height = width = (short) 25;
		height = 17;
	}

	public void setPath(int x1, int y1, int x2, int y2) {
		startX = (short) x1;
		startY = (short) y1;
		left = (short) x2;
		top = (short) y2;

		int distanceX = Util.abs(x1 - x2);
		int distanceY = Util.abs(y1 - y2);
		// Each step is a sixth of the axis distance; for example, a distance of 100 gives a step
		// of 16, six steps leave it 4 away, and the seventh update snaps it onto the start.
		stepX = (short) (distanceX / 6);
		stepY = (short) (distanceY / 6);

		// The floor of 1 keeps movement going when a distance is under 6, where the division
		// yields 0.
		if (stepX < 1) {
			stepX = (short) 1;
		}
		if (stepY < 1) {
			stepY = (short) 1;
		}
	}

	@Override
	public void update(CanvasPainter canvas) {
		// Draws only while GameScreen2's currentTarget equals this actor; the name sits 8 above
		// the top edge and the left panel 20 above it.
		if (GameScreen2.getInstance().currentTarget != null && GameScreen2.getInstance().currentTarget.equals(this)) {
			Slot.drawText(Slot.slotB, canvas, unitData.getTemplate().name, left,
					top - height - 8, 2, -16646423, -16777216);
			GameScreen2.getInstance().leftPanel.setPosition(left, top - height - 20);
			GameScreen2.getInstance().leftPanel.paint(canvas, 0, 0);
		}
	}

	@Override
	public int getLayer() {
		return 3;
	}

	@Override
	public void render(CanvasPainter canvas) {
		// The icon comes from the template's iconId at the current brightness; template item 224
		// also overlays frames 41, 42 and 43 in turn.
		ImageUtils.drawWithAlpha(canvas, unitData.getTemplate().iconId, 0, left, top,
				brightness, (byte) 33);
		if (unitData.getTemplate().itemId == 224) {
			Cache.drawFrame(canvas, frames[frameIndex], 0, left, top, 33);
		}
	}

	@Override
	public int getRight() {
		// Bounds are centred horizontally on left and extend upward from top, so top acts as the
		// bottom edge.
		return left + width / 2;
	}

	@Override
	public int getBottom() {
		return top;
	}

	@Override
	public int getLeft() {
		return left - width / 2;
	}

	@Override
	public int getTop() {
		return top - height;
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
		return unitData.getTemplate().name;
	}

	public void update() {
		// The actor is removed when countdown drops to 1; a countdown that starts at 1 only drops
		// to 0 without removal, because the check follows the decrement.
		if (countdown > 0) {
			countdown--;
			if (countdown == 1) {
				GameScreen2.getInstance().animations2.remove(this);
			}
		}

		if (left != this.startX) {
			int distance = Util.abs(left - startX);
			// Snaps onto startX when less than one step remains, so the position never overshoots;
			// the vertical axis below works the same way.
			if (distance < stepX) {
				left = startX;
			} else {
				left = (short) (left > startX ? left - stepX : left + stepX);
			}
		}

		if (top != this.startY) {
			int distance = Util.abs(top - startY);
			if (distance < stepY) {
				top = startY;
			} else {
				top = (short) (top > startY ? top - stepY : top + stepY);
			}
		}

		// While retreating, brightness rises by 5 per update up to 100, so from 70 it takes 6
		// updates; once both coordinates equal the start, the actor is removed from animations2.
		if (retreating) {
			boolean arrived = false;
			if (left == startX && top == startY) {
				arrived = true;
			}
			if (arrived) {
				GameScreen2.getInstance().animations2.remove(this);
			} else {
				brightness += 5;
				if (brightness > 100) {
					brightness = 100;
				}
			}
		}

		// The frame advances only on updates where GameCore's pageCount is a multiple of 3, and
		// wraps back to 0 after the third frame.
		if (unitData != null && unitData.getTemplate().itemId == 224) {
			if (GameCore.getInstance().pageCount % 3 == 0) {
				frameIndex++;
				if (frameIndex >= frames.length) {
					frameIndex = 0;
				}
			}
		}
	}
}
