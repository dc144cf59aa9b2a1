/*
 * Comparator that casts both arguments to ShortPoint and orders by ascending top, ties broken by
 * descending left.
 */
package app.ui.component;

import java.util.Comparator;

/**
 * 组件排列顺序
 */
final class ComponentOrder implements Comparator {

	// 自上而下，从右到左
	@Override
	public int compare(Object obj1, Object obj2) {
		ShortPoint o1 = (ShortPoint) obj1;
		ShortPoint o2 = (ShortPoint) obj2;
		return o1.top == o2.top ? o2.left - o1.left : o1.top - o2.top;
	}
}
