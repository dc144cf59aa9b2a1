/*
 * A named, prioritised group of items; BY_NAME sorts groups alphabetically by name.
 */
package app.battle;

import java.util.Comparator;
import java.util.Vector;

public class NamedGroup {
    public int priority;
    public String name;
    public Vector items;
    public static final Comparator BY_NAME = new NameComparator();

    /**
     * Leaves items null; use the three-argument form to attach a vector.
     */
    public NamedGroup(int priority, String name) {
        this.priority = priority;
        this.name = name;
    }

    public NamedGroup(int priority, String name, Vector items) {
        this.priority = priority;
        this.name = name;
        this.items = items;
    }
}
