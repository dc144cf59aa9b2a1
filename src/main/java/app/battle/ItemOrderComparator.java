package app.battle;

import java.util.Comparator;

/**
 * Sorts higher level first, then bound items before the others, then by slot.
 */
final class ItemOrderComparator implements Comparator {

   @Override
   public int compare(Object first, Object second) {
      Skill left = (Skill)first;
      Skill right = (Skill)second;
      int result;
      if (right.level == left.level) {
         if (right.locked == left.locked) {
            // Subtraction is fine while order values stay small enough not to overflow int.
            result = left.slotIndex - right.slotIndex;
         } else {
            result = left.locked?-1:1;
         }
      } else {
         result = right.level - left.level;
      }

      return result;
   }
}
