package app.battle;

import java.util.Comparator;

/**
 * {@link java.util.Comparator} that defines the display order for
 * {@link app.battle.SortableItem} entries.
 *
 * <p>Three-level sort precedence:
 * <ol>
 *   <li><b>kind descending</b> — bigger {@code kind} values come first.</li>
 *   <li><b>selected state</b> — selected entries come before unselected
 *       entries of the same kind.</li>
 *   <li><b>label descending</b> — reverse alphabetical order within the same
 *       kind and selected state.</li>
 * </ol>
 */
final class EntryOrder implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        SortableItem oa = (SortableItem) a;
        SortableItem ob = (SortableItem) b;
        // Subtracting byte kinds cannot overflow. A null label throws NullPointerException when
        // labels are compared.
        return ob.kind == oa.kind ? (ob.selected == oa.selected ? ob.label.compareTo(oa.label)
                : ob.selected ? 1 : -1) : ob.kind - (int) oa.kind;
    }
}
