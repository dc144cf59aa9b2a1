/*
 * Orders NamedGroup objects by name with String.compareTo, so sorting is case-sensitive; any other
 * object type throws ClassCastException.
 */
package app.battle;

import java.util.Comparator;

final class NameComparator implements Comparator {
    @Override
    public int compare(Object first, Object second) {
        NamedGroup firstGroup = (NamedGroup) first;
        NamedGroup secondGroup = (NamedGroup) second;
        return firstGroup.name.compareTo(secondGroup.name);
    }

}
