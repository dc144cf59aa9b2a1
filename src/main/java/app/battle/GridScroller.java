/*
 * Grid scroll bar that records two things on a press: the scroll cell under the pointer and a
 * flat, row-by-row grid cell number. A later hover first runs the usual ScrollBar anchor test,
 * then is checked against that flat number again. beginDrag must run before updateHover, because
 * updateHover compares against the lastIndex and cellIndex that beginDrag stores.
 */
package app.battle;

import app.input.Sound;

public class GridScroller extends ScrollBar {
   public int initialOffset;
   /**
    * Flat grid cell of the current press, or -1 when none is pending or the pointer has moved off
    * it.
    */
   public int cellIndex = -1;

   public GridScroller(byte orientation, int posX, int posY, int cellSize, int cellCount, int startIndex, int endIndex, int extraOffset) {
      super(orientation, posX, posY, cellSize, cellCount, startIndex, endIndex);
      this.initialOffset = extraOffset;
   }
   
   @Override
   public void beginDrag(int touchX, int touchY) {
      this.hoverIndex = -1;
      this.clampIndex();
      this.lastIndex = this.index;
      if (this.orientation == 1 && this.cellSize != 0) {
         // Vertical case numbers cells row by row across the width. With cellSize 40, width 200,
         // pos 30 and a touch at (90, 50), col 2 and row 2 give cellIndex 2 + 5 * 2 = 12.
         this.anchorIndex = (this.pos + touchY) / this.cellSize;
         int col = touchX / this.cellSize;
         int row = (touchY + this.pos) / this.cellSize;
         this.cellIndex = col + this.width / this.cellSize * row;
      } else if (this.orientation == 0 && this.cellSize != 0) {
         this.anchorIndex = (this.pos + touchX) / this.cellSize;
         // Horizontal case multiplies the touch row by cellCount and adds the scrolled column.
         this.cellIndex = touchY / this.cellSize * this.cellCount + this.anchorIndex;
      }

   }

   @Override
   public void clampIndex() {
      // A cellSize of 0 makes the division below throw ArithmeticException, which goes to
      // Util.handleError after any clamp to 0 has already been applied.
      try {
         if (this.index < 0) {
            this.index = 0;
         }

         if (this.index > this.maxPos / this.cellSize - 1) {
            this.index = this.maxPos / this.cellSize - 1;
         }

         if (this.orientation == 1 && this.cellSize != 0 && this.initialOffset < 1) {
            this.index = 0;
         }
      } catch (Exception e) {
         Util.handleError();
      }

   }

   @Override
   public void updateHover(int mouseX, int mouseY) {
      this.clampIndex();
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

      // the hover only counts when the pointer is still on the cell pressed at drag start
      if (this.hoverIndex >= 0) {
         this.hoverIndex = this.cellIndex;
      }
      // Recompute the flat cell under the pointer the same way beginDrag did. Any mismatch clears
      // cellIndex as well as the hover, so returning to the cell brings nothing back until the
      // next beginDrag.
      int expectedCell = -1;
      if (this.orientation == 1 && this.cellSize != 0) {
         int col = mouseX / this.cellSize;
         int row = (mouseY + this.pos) / this.cellSize;
         expectedCell = col + this.width / this.cellSize * row;
      } else if (this.orientation == 0 && this.cellSize != 0) {
         int row = mouseY / this.cellSize;
         expectedCell = row * this.cellCount + this.anchorIndex;
      }
      if (this.cellIndex != expectedCell) {
         this.cellIndex = -1;
         this.hoverIndex = -1;
      }

      if (this.hoverIndex >= 0) {
         Sound.getInstance().play();
      }
   }
}
