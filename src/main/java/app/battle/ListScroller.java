/*
 * Scroll bar with a second axis. The base ScrollBar fields (index, pos, cellSize, maxPos) track
 * one axis, while currentIndex, scrollPos, cellSize2 and minPos2/maxPos2 track the other.
 * beginDrag records the start cells on both axes, scrollBy turns drag offsets into whole-cell
 * index changes, and animate eases scrollPos toward the cell at currentIndex. hasChanged ends the
 * drag by reporting whether either index moved, and paintClipped applies the matching
 * translations.
 */
package app.battle;

import app.bitmap.CanvasPainter;
import app.input.Sound;

public class ListScroller extends ScrollBar {
   public int visibleCount;
   public int cellSize2;
   public int hoverIndex2;
   public int scrollPos;
   private int targetPos;
   public int currentIndex;
   private int force;
   private int velocity2;
   private int minPos2;
   private int maxPos2;
   public int pressIndex;
   public int savedIndex;

   public ListScroller(byte orientation, int posX, int posY, int cellSize, int cellCount, int startIndex, int endIndex) {
      super(orientation, posX, posY, cellSize, cellCount, startIndex, endIndex);
      this.hoverIndex2 = -1;
      this.pressIndex = -1;
      this.savedIndex = -1;
      this.count = 0;
      // Orientation 0 gets a zero-sized second axis, 1 and 2 end with layoutItems(1, endIndex),
      // and any other value skips layout.
      if (this.orientation == 1) {
         this.resize(0, 0);
      } else if (this.orientation == 0) {
         this.resize(1, startIndex);
         this.layoutItems(0, 0);
         return;
      } else if (this.orientation == 2) {
         this.resize(1, startIndex);
      } else {
         return;
      }

      this.layoutItems(1, endIndex);
   }

   @Override
   public void paintClipped(CanvasPainter g, int viewX, int viewY, int viewWidth, int viewHeight) {
      this.paintAt(g, viewX + this.left, viewY + this.top);
      g.beginClip(0, 0, viewWidth, viewHeight);
      if (this.orientation == 1) {
         g.translate(0, -this.pos);
      } else if (this.orientation == 0) {
         g.translate(-this.pos, 0);
      }

      if (this.orientation == 2) {
         g.translate(-this.pos, -this.scrollPos);
      }

   }

   @Override
   public void clampIndex() {
      try {
         if (this.index < 0) {
            this.index = 0;
         }

         if (this.index > this.maxPos / this.cellSize - 1) {
            this.index = this.maxPos / this.cellSize - 1;
         }
      } catch (Exception e) {
         // If the error handler itself throws, the method returns before the second axis is
         // clamped.
         try {
            Util.handleError();
         } catch (Exception e2) {
            return;
         }
      }

      // A cellSize2 of 0 throws on the division, and the exception is swallowed, leaving
      // currentIndex clamped only at 0.
      try {
         if (this.currentIndex < 0) {
            this.currentIndex = 0;
         }

         if (this.currentIndex > this.maxPos2 / this.cellSize2 - 1) {
            this.currentIndex = this.maxPos2 / this.cellSize2 - 1;
         }

      } catch (Exception e) {
      }
   }

   private void layoutItems(int cellSize2, int visibleCount) {
      this.cellSize2 = cellSize2;
      this.visibleCount = visibleCount;
      short boxHeight = this.height;
      int contentHeight = visibleCount * cellSize2;
      // When content overflows, the range widens by count cells at each end and the far end is
      // rounded up to a whole cell. For example, height 100, visibleCount 10, cellSize2 30 and
      // count 2 give content 300. The overflow of 200 rounds up to 210, giving minPos2 -60 and
      // maxPos2 270.
      if (boxHeight < contentHeight) {
         this.minPos2 = -(this.count * cellSize2);
         this.maxPos2 = contentHeight - boxHeight;
         if (this.maxPos2 % cellSize2 != 0) {
            this.maxPos2 = this.maxPos2 / cellSize2 * cellSize2 + cellSize2;
         }

         this.maxPos2 += cellSize2 * this.count;
      } else {
         this.minPos2 = 0;
         this.maxPos2 = contentHeight - boxHeight;
      }

      // Content that fits gives a negative difference, which is floored to 0 here.
      if (this.maxPos2 < 0) {
         this.maxPos2 = 0;
      }

   }

   @Override
   public void configure(int itemCount, int maxPos, int cellSize) {
      // Same layout as the constructor, but count is set first so layoutItems pads the range with
      // it. The second argument goes to resize and the third becomes visibleCount.
      this.count = itemCount;
      if (this.orientation == 1) {
         this.resize(0, 0);
      } else if (this.orientation == 0) {
         this.resize(1, maxPos);
         this.layoutItems(0, 0);
         return;
      } else if (this.orientation == 2) {
         this.resize(1, maxPos);
      } else {
         return;
      }

      this.layoutItems(1, cellSize);
   }

   @Override
   public void scrollBy(int touchX, int touchY) {
      if (this.cellSize != 0) {
         // Drag offsets become whole cells counted back from the drag-start indices: lastIndex 5,
         // cellSize 40 and touchX 90 give index 3. beginDrag must run first, since hasChanged
         // resets the start indices to -1.
         this.index = this.lastIndex - touchX / this.cellSize;
      }

      if (this.cellSize2 != 0) {
         this.currentIndex = this.savedIndex - touchY / this.cellSize2;
      }

   }

   @Override
   public boolean hasChanged() {
      // Both branches clear the drag-start markers. A second call before the next beginDrag
      // therefore compares against -1 and reports true for any index other than -1.
      if (this.lastIndex != this.index || this.savedIndex != this.currentIndex) {
         this.anchorIndex = -1;
         this.lastIndex = -1;
         this.pressIndex = -1;
         this.savedIndex = -1;
         return true;
      } else {
         this.anchorIndex = -1;
         this.lastIndex = -1;
         this.pressIndex = -1;
         this.savedIndex = -1;
         return false;
      }
   }

   @Override
   public void beginDrag(int touchX, int touchY) {
      this.hoverIndex2 = -1;
      this.hoverIndex = -1;
      this.clampIndex();
      this.lastIndex = this.index;
      this.savedIndex = this.currentIndex;
      if (this.cellSize != 0) {
         this.anchorIndex = (this.pos + touchX) / this.cellSize;
      }

      if (this.cellSize2 != 0) {
         // The y press cell adds scrollPos as the x axis adds pos; updateHover tests it against
         // scrollPos.
         this.pressIndex = (this.scrollPos + touchY) / this.cellSize2;
      }

   }

   @Override
   public void updateHover(int mouseX, int mouseY) {
      this.clampIndex();
      // Leaving the area clears the press on both axes, while any scroll since beginDrag clears
      // only the hover. A match on either axis copies both press cells into the hover fields.
      if (!Util.inRect(0, 0, this.width, this.height, mouseX, mouseY)) {
         this.anchorIndex = -1;
         this.hoverIndex = -1;
         this.pressIndex = -1;
         this.hoverIndex2 = -1;
      } else if (this.lastIndex == this.index && this.savedIndex == this.currentIndex) {
         if (this.cellSize != 0 && this.anchorIndex < this.cellCount && this.anchorIndex == (this.pos + mouseX) / this.cellSize) {
            this.hoverIndex = this.anchorIndex;
            this.hoverIndex2 = this.pressIndex;
         } else if (this.cellSize2 != 0 && this.pressIndex < this.visibleCount && this.pressIndex == (this.scrollPos + mouseY) / this.cellSize2) {
            this.hoverIndex = this.anchorIndex;
            this.hoverIndex2 = this.pressIndex;
         }
      } else {
         this.hoverIndex2 = -1;
         this.hoverIndex = -1;
      }

      // The sound plays only when both axes have a hover.
      if (this.hoverIndex >= 0 && this.hoverIndex2 >= 0) {
         Sound.getInstance().play();
      }

   }

   @Override
   public void animate() {
      try {
         super.animate();
         // A cellSize2 of 0 throws here, and the catch skips the rest, so the second axis does not
         // move.
         if (this.currentIndex < this.minPos2 / this.cellSize2) {
            this.currentIndex = this.minPos2 / this.cellSize2;
         }

         if (this.currentIndex > this.maxPos2 / this.cellSize2) {
            this.currentIndex = this.maxPos2 / this.cellSize2;
         }

         this.targetPos = this.currentIndex * this.cellSize2;
         if (this.targetPos < this.minPos2) {
            this.targetPos = this.minPos2;
         }

         if (this.targetPos > this.maxPos2) {
            this.targetPos = this.maxPos2;
         }

         // ease scrollPos toward targetPos in fixed-point steps
         if (this.scrollPos != this.targetPos) {
            // The difference times 4 is added to velocity2, scrollPos moves by velocity2 / 16, and
            // the low four bits carry over to the next frame. From scrollPos 0 toward 60, the
            // steps are 15, then 11 with 4 carried.
            this.force = this.targetPos - this.scrollPos << 2;
            this.velocity2 += this.force;
            this.scrollPos += this.velocity2 >> 4;
            this.velocity2 &= 15;
         }
      } catch (Exception e) {
      }
   }
}
