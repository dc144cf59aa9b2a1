/*
 * Sortable record; its shared comparator orders entries by priority alone.
 */
package app.battle;

import java.util.Comparator;

public class SortableEntry {
    public String name;
    public int priority;
    public int group;
    public int rank;
    public int sortKey;
    public static Comparator comparator = new ItemOrderComparator2();
}
