/*
 * Orders units by their type's damage value, smallest first; Unit.ascendingOrder holds one shared
 * instance.
 */
package app.battle;

import java.util.Comparator;

final class AscendingItemOrder implements Comparator {

	@Override
	public int compare(Object first, Object second) {
		Unit left = (Unit) first;
		Unit right = (Unit) second;
		return left.getType().damage - right.getType().damage;
	}
}
