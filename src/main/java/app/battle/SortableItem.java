package app.battle;

import java.util.Comparator;

/**
 * Entry in a sortable list.
 *
 * <p>Carries:
 * <ul>
 *   <li>{@code kind} — type of the entry.</li>
 *   <li>{@code selected} — selection flag.</li>
 *   <li>{@code label} — display name for the entry.</li>
 * </ul>
 *
 * <p>{@link #ORDER} sorts entries by kind, then selection, then label.
 */
public class SortableItem {
    /**
     * One shared comparator; it holds no state.
     */
    public static final Comparator ORDER = new EntryOrder();
    public byte kind;
    public String label;
    public boolean selected;
}
