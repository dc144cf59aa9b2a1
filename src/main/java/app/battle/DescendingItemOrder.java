/*
 * Orders units by their type's damage value, largest first; Unit.descendingOrder holds one shared
 * instance.
 */
package app.battle;

import java.util.Comparator;

final class DescendingItemOrder implements Comparator {

	@Override
	public int compare(Object first, Object second) {
		Unit left = (Unit) first;
		Unit right = (Unit) second;
		return right.getType().damage - left.getType().damage;
	}
}
