package app.battle;

import java.util.Comparator;

/**
 * Sorts higher rank first, then hidden skills before visible ones, then ascending order.
 */
final class ItemOrderComparator implements Comparator {

   @Override
   public int compare(Object first, Object second) {
      Skill left = (Skill)first;
      Skill right = (Skill)second;
      int result;
      if (right.getRank().rank == left.getRank().rank) {
         if (right.hidden == left.hidden) {
            // Subtraction is fine while order values stay small enough not to overflow int.
            result = left.order - right.order;
         } else {
            result = left.hidden?-1:1;
         }
      } else {
         result = right.getRank().rank - left.getRank().rank;
      }

      return result;
   }
}
