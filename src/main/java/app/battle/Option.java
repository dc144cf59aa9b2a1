/*
 * A labelled entry with a selected flag; BY_NAME puts selected entries first, then labels
 * descending.
 */
package app.battle;

import java.util.Comparator;

public class Option {
	public static final Comparator BY_NAME = new EntryComparator();
	public String label;
	public boolean selected;
}
