/*
 * Orders Sprite objects by their posX value, smallest first; Sprite.depthComparator holds one
 * instance.
 */
package app.battle;

import java.util.Comparator;

final class DepthComparator implements Comparator {

	@Override
	public int compare(Object first, Object second) {
		Sprite left = (Sprite) first;
		Sprite right = (Sprite) second;
		return left.getPosX() - right.getPosX();
	}
}
