/*
 * Drag handle tied to a PlayerEntity. The handle's left/top start at a home position, move by the
 * drag offset and are clamped against the screen edges relative to the target, then held within 33
 * pixels of the target's centre. Settings2 option 12 decides whether an overlong drag snaps the
 * handle back or pulls the target's scrollX/scrollY after it. After each move, angle holds the
 * heading from the target centre to the handle.
 */
package app.battle;

import app.hud.PlayerEntity;
import app.input.Sound;
import app.net.GameCore;
import app.ui.component.ShortPoint;

public class TargetDragScroller extends ScrollBar {
   private PlayerEntity target2;
   /**
    * Handle position at construction. Drags are applied as offsets from it, and resetHome returns
    * to it.
    */
   private short homeX;
   private short homeY;
   /**
    * Heading from the target centre to the handle, from Trig.angleOf with the y difference taken
    * as centre minus handle. It is updated at the end of beginDrag and scrollBy.
    */
   public int angle;

   public TargetDragScroller(byte orientation, int posX, int posY, int cellSize, int cellCount, int startIndex, int endIndex, PlayerEntity target) {
      super(orientation, posX, posY, cellSize, cellCount, startIndex, endIndex);
      this.homeX = this.left;
      this.homeY = this.top;
      this.target2 = target;
   }

   @Override
   public void beginDrag(int touchX, int touchY) {
      // The touch is taken relative to half the target's size, so a touch at half its width and
      // height leaves the handle at home before clamping.
      int offsetX = touchX - this.target2.width / 2;
      int offsetY = touchY - this.target2.height / 2;
      this.left = (short)(this.homeX + offsetX);
      this.top = (short)(this.homeY + offsetY);
      // The four clamps keep left + target.left between 10 and screenWidth - 10, and top +
      // target.top between 10 and screenHeight - 10.
      if (this.left < 10 - this.target2.left) {
         this.left = (short)(10 - this.target2.left);
      }

      if (this.left > GameCore.getInstance().screenWidth - this.target2.left - 10) {
         this.left = (short)(GameCore.getInstance().screenWidth - this.target2.left - 10);
      }

      if (this.top < 10 - this.target2.top) {
         this.top = (short)(10 - this.target2.top);
      }

      if (this.top > GameCore.getInstance().screenHeight - this.target2.top - 10) {
         this.top = (short)(GameCore.getInstance().screenHeight - this.target2.top - 10);
      }

      // The target centre is its scroll position plus half its size, and deltaY is centre minus
      // handle.
      ShortPoint point = ShortPoint.create(this.target2.scrollX + this.target2.width / 2, this.target2.scrollY + this.target2.height / 2);
      int deltaX = this.left - point.left;
      int deltaY = point.top - this.top;
      int distance = Util.distance(this.left, this.top, point.left, point.top);
      // keep the handle at most 33 pixels from the target's centre
      if (distance > 33) {
         // Each quadrant is reduced to 0..90 degrees so the 91-entry table (TrigTable: cosines scaled
         // by 1000) covers it, so times 33 / 1000 gives a pixel step of at most 33.
         int heading = Trig.angleOf(deltaX, deltaY);
         int stepX;
         int stepY;
         // Example: heading 300 becomes 30; stepX = cos 60 * 33 / 1000, about 16, and stepY = cos
         // 30 * 33 / 1000, about 28.
         if (heading > 270) {
            heading -= 270;
            stepX = Trig.sineTable[90 - heading] * 33 / 1000;
            stepY = Trig.sineTable[heading] * 33 / 1000;
            // With option 12 set, the target moves so its centre sits one step behind the handle;
            // otherwise the handle moves one step past the centre. Either way the handle ends at
            // the same offset, here +stepX and +stepY from the centre.
            if (Settings2.getInstance().isOptionSet(12)) {
               this.target2.scrollX = (short)(this.left - stepX - this.target2.width / 2);
               this.target2.scrollY = (short)(this.top - stepY - this.target2.height / 2);
            } else {
               this.left = (short)(this.target2.scrollX + stepX + this.target2.width / 2);
               this.top = (short)(this.target2.scrollY + stepY + this.target2.height / 2);
            }
         } else if (heading > 180) {
            // Headings above 180 up to 270 put the handle at -stepX and +stepY from the centre.
            heading -= 180;
            stepX = Trig.sineTable[heading] * 33 / 1000;
            stepY = Trig.sineTable[90 - heading] * 33 / 1000;
            if (Settings2.getInstance().isOptionSet(12)) {
               this.target2.scrollX = (short)(this.left + stepX - this.target2.width / 2);
               this.target2.scrollY = (short)(this.top - stepY - this.target2.height / 2);
            } else {
               this.left = (short)(this.target2.scrollX - stepX + this.target2.width / 2);
               this.top = (short)(this.target2.scrollY + stepY + this.target2.height / 2);
            }
         } else if (heading > 90) {
            // Headings above 90 up to 180 put the handle at -stepX and -stepY from the centre.
            heading -= 90;
            stepX = Trig.sineTable[90 - heading] * 33 / 1000;
            stepY = Trig.sineTable[heading] * 33 / 1000;
            if (Settings2.getInstance().isOptionSet(12)) {
               this.target2.scrollX = (short)(this.left + stepX - this.target2.width / 2);
               this.target2.scrollY = (short)(this.top + stepY - this.target2.height / 2);
            } else {
               this.left = (short)(this.target2.scrollX - stepX + this.target2.width / 2);
               this.top = (short)(this.target2.scrollY - stepY + this.target2.height / 2);
            }
         } else {
            // Headings up to 90 put the handle at +stepX and -stepY from the centre. Exactly 90,
            // 180 and 270 fall into the lower branch.
            stepX = Trig.sineTable[heading] * 33 / 1000;
            stepY = Trig.sineTable[90 - heading] * 33 / 1000;
            if (Settings2.getInstance().isOptionSet(12)) {
               this.target2.scrollX = (short)(this.left - stepX - this.target2.width / 2);
               this.target2.scrollY = (short)(this.top + stepY - this.target2.height / 2);
            } else {
               this.left = (short)(this.target2.scrollX + stepX + this.target2.width / 2);
               this.top = (short)(this.target2.scrollY - stepY + this.target2.height / 2);
            }
         }

         // This runs in both modes, so the target's bounds follow whatever scrollX/scrollY now
         // hold.
         this.target2.bounds.setPosition(this.target2.scrollX, this.target2.scrollY);
      }

      // The centre is recomputed because option 12 may have moved the target.
      point = ShortPoint.create(this.target2.scrollX + this.target2.width / 2, this.target2.scrollY + this.target2.height / 2);
      this.angle = Trig.angleOf(this.left - point.left, point.top - this.top);
   }

   @Override
   public void updateHover(int mouseX, int mouseY) {
      // In the first pass, with the index unchanged since the drag began, the hover is the anchor
      // cell while the pointer's cell on the orientation's axis still matches it. The pointer area
      // is not checked here.
      this.clampIndex();
      if (this.lastIndex != this.index) {
         this.hoverIndex = -1;
      } else if (this.orientation == 1 && this.cellSize != 0 && this.anchorIndex < this.cellCount && this.anchorIndex == (this.pos + mouseY) / this.cellSize) {
         this.hoverIndex = this.anchorIndex;
      } else if (this.orientation == 0 && this.cellSize != 0 && this.anchorIndex < this.cellCount && this.anchorIndex == (this.pos + mouseX) / this.cellSize) {
         this.hoverIndex = this.anchorIndex;
      }

      if (this.hoverIndex >= 0) {
         Sound.getInstance().play();
      }

      // Clamps index to 0..maxPos / cellSize - 1. A cellSize of 0 throws on the division and goes
      // to Util.handleError.
      try {
         if (this.index < 0) {
            this.index = 0;
         }

         if (this.index > this.maxPos / this.cellSize - 1) {
            this.index = this.maxPos / this.cellSize - 1;
         }
      } catch (Exception e) {
         Util.handleError();
      }

      // The second pass repeats the test with the pointer area check, so leaving the area clears
      // hoverIndex and anchorIndex. Each pass plays the sound on its own when hoverIndex is
      // non-negative.
      if (!Util.inRect(0, 0, this.width, this.height, mouseX, mouseY)) {
         this.hoverIndex = -1;
         this.anchorIndex = -1;
      } else if (this.lastIndex != this.index) {
         this.hoverIndex = -1;
      } else if (this.orientation == 1 && this.cellSize != 0 && this.anchorIndex < this.cellCount && this.anchorIndex == (this.pos + mouseY) / this.cellSize) {
         this.hoverIndex = this.anchorIndex;
      } else if (this.orientation == 0 && this.cellSize != 0 && this.anchorIndex < this.cellCount && this.anchorIndex == (this.pos + mouseX) / this.cellSize) {
         this.hoverIndex = this.anchorIndex;
      }

      if (this.hoverIndex >= 0) {
         Sound.getInstance().play();
      }

   }

   @Override
   public void scrollBy(int oldX, int oldY) {
      // Like beginDrag, except the offset is added to home without subtracting half the target's
      // size. The 33-pixel limit is applied the same way.
      this.left = (short)(this.homeX + oldX);
      this.top = (short)(this.homeY + oldY);
      if (this.left < 10 - this.target2.left) {
         this.left = (short)(10 - this.target2.left);
      }

      if (this.left > GameCore.getInstance().screenWidth - this.target2.left - 10) {
         this.left = (short)(GameCore.getInstance().screenWidth - this.target2.left - 10);
      }

      if (this.top < 10 - this.target2.top) {
         this.top = (short)(10 - this.target2.top);
      }

      if (this.top > GameCore.getInstance().screenHeight - this.target2.top - 10) {
         this.top = (short)(GameCore.getInstance().screenHeight - this.target2.top - 10);
      }

      ShortPoint point = ShortPoint.create(this.target2.scrollX + this.target2.width / 2, this.target2.scrollY + this.target2.height / 2);
      int deltaX = this.left - point.left;
      int deltaY = point.top - this.top;
      int distance = Util.distance(this.left, this.top, point.left, point.top);
      // keep the handle at most 33 pixels from the target's centre
      if (distance > 33) {
         int heading = Trig.angleOf(deltaX, deltaY);
         int stepX;
         int stepY;
         // Quadrant steps and the option 12 choice match beginDrag: above 270 is +stepX/+stepY,
         // above 180 is -stepX/+stepY, above 90 is -stepX/-stepY, and otherwise +stepX/-stepY.
         if (heading > 270) {
            heading -= 270;
            stepX = Trig.sineTable[90 - heading] * 33 / 1000;
            stepY = Trig.sineTable[heading] * 33 / 1000;
            if (Settings2.getInstance().isOptionSet(12)) {
               this.target2.scrollX = (short)(this.left - stepX - this.target2.width / 2);
               this.target2.scrollY = (short)(this.top - stepY - this.target2.height / 2);
            } else {
               this.left = (short)(this.target2.scrollX + stepX + this.target2.width / 2);
               this.top = (short)(this.target2.scrollY + stepY + this.target2.height / 2);
            }
         } else if (heading > 180) {
            heading -= 180;
            stepX = Trig.sineTable[heading] * 33 / 1000;
            stepY = Trig.sineTable[90 - heading] * 33 / 1000;
            if (Settings2.getInstance().isOptionSet(12)) {
               this.target2.scrollX = (short)(this.left + stepX - this.target2.width / 2);
               this.target2.scrollY = (short)(this.top - stepY - this.target2.height / 2);
            } else {
               this.left = (short)(this.target2.scrollX - stepX + this.target2.width / 2);
               this.top = (short)(this.target2.scrollY + stepY + this.target2.height / 2);
            }
         } else if (heading > 90) {
            heading -= 90;
            stepX = Trig.sineTable[90 - heading] * 33 / 1000;
            stepY = Trig.sineTable[heading] * 33 / 1000;
            if (Settings2.getInstance().isOptionSet(12)) {
               this.target2.scrollX = (short)(this.left + stepX - this.target2.width / 2);
               this.target2.scrollY = (short)(this.top + stepY - this.target2.height / 2);
            } else {
               this.left = (short)(this.target2.scrollX - stepX + this.target2.width / 2);
               this.top = (short)(this.target2.scrollY - stepY + this.target2.height / 2);
            }
         } else {
            stepX = Trig.sineTable[heading] * 33 / 1000;
            stepY = Trig.sineTable[90 - heading] * 33 / 1000;
            if (Settings2.getInstance().isOptionSet(12)) {
               this.target2.scrollX = (short)(this.left - stepX - this.target2.width / 2);
               this.target2.scrollY = (short)(this.top + stepY - this.target2.height / 2);
            } else {
               this.left = (short)(this.target2.scrollX + stepX + this.target2.width / 2);
               this.top = (short)(this.target2.scrollY - stepY + this.target2.height / 2);
            }
         }

         // This runs in both modes, as in beginDrag.
         this.target2.bounds.setPosition(this.target2.scrollX, this.target2.scrollY);
      }

      point = ShortPoint.create(this.target2.scrollX + this.target2.width / 2, this.target2.scrollY + this.target2.height / 2);
      this.angle = Trig.angleOf(this.left - point.left, point.top - this.top);
   }

   public void resetHome() {
      // Returns the handle to its home position; the target's scroll position is left as it is.
      this.left = this.homeX;
      this.top = this.homeY;
   }
}
