/*
 * Orders Option entries so selected ones come first; entries with the same selection are ordered
 * by label in descending order, since obj2's label is compared to obj1's.
 */
package app.battle;

import java.util.Comparator;

final class EntryComparator implements Comparator {
   @Override
   public int compare(Object obj1, Object obj2) {
      Option  obj1Entry = (Option)obj1;
      Option  obj2Entry = (Option)obj2;
      boolean obj2Selected = obj2Entry.selected;
      return obj2Selected == obj1Entry.selected?obj2Entry.label.compareTo(obj1Entry.label):(obj2Selected?1:-1);
   }
}
