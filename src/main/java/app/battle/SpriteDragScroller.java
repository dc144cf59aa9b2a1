/*
 * Drag handler that moves a separate widget by adding the offset to its current left and top.
 * setTarget must be called before any scrollBy.
 */
package app.battle;

import app.net.GameCore;
import app.ui.component.BaseWidget;

public class SpriteDragScroller extends ScrollBar {
   private BaseWidget target3;

   public SpriteDragScroller(byte orientation, int posX, int posY, int cellSize, int cellCount, int startIndex, int endIndex) {
      super(orientation, posX, posY, cellSize, cellCount, startIndex, endIndex);
   }

   public void setTarget(BaseWidget target) {
      this.target3 = target;
   }

   @Override
   public void scrollBy(int oldX, int oldY) {
      BaseWidget w = this.target3;
      int sx = w.left + oldX;
      int sy = w.top + oldY;
      // Keeps at least 50 pixels of the widget on screen: with width 100 and screen width 320, x
      // stays within -50..270. A widget without doubleRow also gets a top of no less than -10.
      if (sx < 50 - w.width) {
         sx = 50 - w.width;
      }

      if (sx > GameCore.getInstance().screenWidth - 50) {
         sx = GameCore.getInstance().screenWidth - 50;
      }

      if (sy < 50 - w.height) {
         sy = 50 - w.height;
      }

      if (sy > GameCore.getInstance().screenHeight - 50) {
         sy = GameCore.getInstance().screenHeight - 50;
      }

      w.setPosition(sx, sy);
      if (!w.doubleRow && w.top < -10) {
         w.top = -10;
      }
   }
}
