/*
 * Orders SortableEntry objects by ascending priority; SortableEntry exposes a shared instance as
 * its comparator.
 */
package app.battle;

import java.util.Comparator;

final class ItemOrderComparator2 implements Comparator {
    ItemOrderComparator2() {
    }

    @Override
    public int compare(Object object1, Object object2) {
        SortableEntry shopItem1 = (SortableEntry) object1;
        SortableEntry shopItem2 = (SortableEntry) object2;
        // Returns the priority difference: 3 against 7 gives -4, so the first entry sorts earlier;
        // the int subtraction wraps if the two priorities lie more than the int range apart.
        return shopItem1.priority - shopItem2.priority;
    }
}
