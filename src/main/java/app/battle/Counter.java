/*
 * Holds one public mutable int count, starting at zero.
 */
package app.battle;

public class Counter {

	public int count;

	public Counter() {
	}
}
