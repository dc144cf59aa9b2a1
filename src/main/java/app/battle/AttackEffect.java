/*
 * Draws an effect image at a stored position over a target entity, choosing the image, brightness
 * and vertical offset from the target's kind and sprite. All drawing happens in render, and update
 * does nothing. The bounds getters all return zero, and every label getter returns null. Render
 * returns early when Util.isDisabled() holds, or when the target is a LocalPlayer that is hidden
 * and not the local player, or that has a blocking event.
 */
package app.battle;

import app.ui.component.Entity;
import app.ui.component.ShortPoint;
import app.bitmap.CanvasPainter;
import app.input.ImageUtils;
import app.game.GameScreen2;

public class AttackEffect extends Entity {

	private Entity target;

	public AttackEffect(boolean flag, int x, int y, Entity target) {
		this.left = (short) x;
		this.top = (short) y;
		this.target = target;
	}

	@Override
	public void update(CanvasPainter canvas) {
	}

	@Override
	public void render(CanvasPainter canvas) {
		if (Util.isDisabled()) {
			return;
		}

		if (target instanceof LocalPlayer) {
			LocalPlayer localPlayer = (LocalPlayer) target;
			if ((!localPlayer.isLocalPlayer() && localPlayer.isHidden) || localPlayer.hasBlockingEvent()) {
				return;
			}
		}

		int brightness;
		int yOffset = 0;
		int imageId;

		// image, brightness and vertical offset depend on the monster's sprite
		if (this.target instanceof Monster) {
			Monster monster = (Monster) this.target;
			short sprite;
			// Display type 8 and action ids 265, 266, 263, 276 and 278 skip the table below and
			// use image 642 at brightness 120 with no offset.
			if (monster.displayType != 8 && (sprite = monster.actionId) != 265 && sprite != 266 && sprite != 263
					&& sprite != 276 && sprite != 278) {
				if (sprite == 163) {
					imageId = 21;
					brightness = 62;
					yOffset = -5;
				} else if (sprite == 188) {
					imageId = 21;
					brightness = 100;
					yOffset = -2;
				} else if (sprite == 179 || sprite == 173 || sprite == 183 || sprite == 273 || sprite == 275
						|| sprite == 277 || sprite == 274) {
					imageId = 21;
					brightness = 52;
				} else if (sprite == 180 || sprite == 120 || sprite == 66 || sprite == 176 || sprite == 121
						|| sprite == 182 || sprite == 262) {
					imageId = 21;
					brightness = 62;
					yOffset = -2;
				} else if (sprite == 166 || sprite == 178 || sprite == 185 || sprite == 97 || sprite == 264) {
					imageId = 21;
					brightness = 70;
				} else if (sprite == 189) {
					imageId = 21;
					brightness = 88;
				} else if (sprite == 190) {
					imageId = 21;
					brightness = 130;
				} else if (sprite == 192) {
					imageId = 21;
					brightness = 110;
				} else if (sprite == 193) {
					imageId = 21;
					brightness = 115;
				} else {
					// Fallback for other action ids: image 21 when the id is 172, 178 or 236, or
					// when the template category is 3 and either the screen is not in its dead
					// state or the current city id is 16. Otherwise the image is 642, and
					// brightness is 100 either way.
					if (sprite == 172 || sprite == 178 || sprite == 236
							|| (monster.getTemplate().category == 3 && (!GameScreen2.getInstance().isDeadState()
									|| GameScreen2.getInstance().currentCity().id == 16))) {
						imageId = 21;
					} else {
						imageId = 642;
					}
					brightness = 100;
				}
			} else {
				imageId = 642;
				brightness = 120;
			}
		} else {
			// Targets that are not monsters, players included, use image 642 at brightness 100
			// with no offset.
			imageId = 642;
			brightness = 100;
		}

		// When LocalPlayer.findNearbyEntity returns a point, its top replaces this effect's top,
		// and the change stays in the field for later frames.
		ShortPoint point = LocalPlayer.findNearbyEntity(this.left, this.top);
		if (point != null) {
			this.top = point.top;
		}

		// yOffset is added only for drawing, so the stored top is unchanged; for example, action
		// id 163 draws image 21 five pixels higher at brightness 62.
		ImageUtils.drawWithAlpha(canvas, imageId, 0, this.left, this.top + yOffset,
				brightness, (byte) 3);
	}

	/**
	 * Layer 4, the same as TextPopup; MovingActor returns 3.
	 */
	@Override
	public int getLayer() {
		return 4;
	}

	@Override
	public int getRight() {
		return 0;
	}

	@Override
	public int getBottom() {
		return 0;
	}

	@Override
	public int getLeft() {
		return 0;
	}

	@Override
	public int getTop() {
		return 0;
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
