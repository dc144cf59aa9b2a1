/*
 * Shows a panel listing every string of a StringTable as a scrollable column of 35-pixel rows and
 * reports the chosen row back to the owning Stage. buildItems registers one hit area over the
 * list, and a tap on a row is held in pendingEvent and delay. onFocusGained then counts delay down
 * and writes the row index into model.count. With dismissOnSelect the list closes itself once that
 * happens; otherwise a confirm button sends the same two dispatches.
 */
package app.hud;

import app.battle.ScrollBar;
import app.battle.StringTable;
import app.battle.UiStrings;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.net.Slot;
import app.text.TextHelper;
import app.ui.component.BaseWidget;
import app.ui.component.Stage;
import app.ui.component.Widget;

import java.util.Vector;

public class OptionList extends BaseWidget {
   private ScrollBar list;
   private StringTable model;
   private Waypoint pendingEvent;
   private int delay;
   private byte align;
   private boolean dismissOnSelect;

   public OptionList(StringTable model, Stage screen, byte align, boolean dismissOnSelect) {
      this.screen = screen;
      this.model = model;
      this.align = align;
      this.dismissOnSelect = dismissOnSelect;
      this.setSize(200, 200);
      // The list sits 3 pixels in and 29 down, leaving 62 pixels of the panel height outside it,
      // with one row per string, so an empty table gives a list with no rows.
      this.list = new ScrollBar((byte)1, 3, 29, this.width - 6, this.height - 62, 35, model.strings.length);
      if (!dismissOnSelect) {
         // Code -1000 comes back through handleEvent as the confirm action, since a list that
         // stays open on selection needs an explicit way to report the choice.
         this.addTopButton(UiStrings.confirmLabel, -1000);
      }
   }

   @Override
   public void paint(CanvasPainter painter) {
      this.drawStandardPanel(painter, this.left, this.top, this.width, this.height, UiStrings.listLabel, this.align, this.doubleRow);
      this.draw(painter, this.list);

      for (int index = 0; index < this.model.strings.length; index++) {
         // The hovered row gets a filled background across the list width, 2 pixels shorter than
         // the cell so the separators stay visible.
         if (index == this.list.hoverIndex) {
            painter.setTint(7173754);
            painter.fillRect(0, index * this.list.cellSize + 2, this.list.width, this.list.cellSize - 2);
         }

         // Only alignments 2 (centred on the panel midpoint) and 0 (left edge at x 20) draw text;
         // any other value leaves rows blank. The anchor row is drawn 1 pixel right and down, a
         // pressed offset.
         if (this.align == 2) {
            if (index == this.list.anchorIndex) {
               Slot.drawTextSimple(Slot.slotB, painter, this.model.strings[index], this.width / 2 + 1, index * this.list.cellSize + 1 + this.list.cellSize / 2, 2, -1);
            } else {
               Slot.drawTextSimple(Slot.slotB, painter, this.model.strings[index], this.width / 2, index * this.list.cellSize + this.list.cellSize / 2, 2, -1);
            }
         } else if (this.align == 0) {
            if (index == this.list.anchorIndex) {
               Slot.drawTextSimple(Slot.slotB, painter, this.model.strings[index], 21, index * this.list.cellSize + 1 + this.list.cellSize / 2, 0, -1);
            } else {
               Slot.drawTextSimple(Slot.slotB, painter, this.model.strings[index], 20, index * this.list.cellSize + this.list.cellSize / 2, 0, -1);
            }
         }

         // Each row gets two one-pixel separators inset 15 pixels on each side: one at the row's
         // bottom edge and one placed by TextHelper.multiplyAddSum in the hover tint.
         painter.setTint(1585983);
         painter.fillRect(15, index * this.list.cellSize + this.list.cellSize, this.list.width - 30, 1);
         painter.setTint(7173754);
         painter.fillRect(15, TextHelper.multiplyAddSum(index, this.list.cellSize, this.list.cellSize, 1), this.list.width - 30, 1);
      }

      this.restore(painter);
   }

   @Override
   public void handleEvent(Waypoint event, int x, int y) {
      // Taps are ignored while an earlier selection is still counting down, so a second tap cannot
      // replace pendingEvent before it is applied.
      if (this.delay <= 0) {
         try {
            switch (event.type) {
               // A tap that lands on no row leaves hoverIndex negative and is dropped.
               case -1001:
                  if (event.parent.hoverIndex >= 0) {
                     // the selection is applied a few frames later in update()
                     this.delay = 4;
                     this.pendingEvent = event;
                  }
                  break;
               case -1000:
                  // -7 is dispatched first, then the table's own key with the table as data, so
                  // the receiver can read the choice from model.count.
                  this.screen.dispatchEvent(-7, this, this);
                  this.screen.dispatchEvent(this.model.key, this.model, this);
            }

            return;
         } catch (Exception e) {
            return;
         }
      }
   }

   @Override
   public void onMessage(int code, Object data, Widget source) {
   }

   @Override
   public Vector buildItems() {
      Vector items = super.buildItems();
      short left = this.list.left;
      short top = this.list.top;
      // handleEvent relies on this hit area's type -1001 and on its parent being the list when it
      // reads hoverIndex.
      items.addElement(new Waypoint(-1001, left, top, left + this.list.width, top + this.list.height, this.list, this));
      return items;
   }

   @Override
   public void onFocusGained() {
      this.list.animate();
      // With delay 4 set by a tap, the fourth call after it brings delay to 0 and applies the
      // choice; calls with delay already 0 skip this block.
      if (this.delay > 0 && --this.delay == 0) {
         // The row index is read from the stored event's list at apply time, not at tap time.
         this.model.count = this.pendingEvent.parent.hoverIndex;
         if (this.dismissOnSelect) {
            this.screen.dispatchEvent(-7, this, this);
            this.screen.dispatchEvent(this.model.key, this.model, this);
         }

         this.pendingEvent = null;
      }
   }
}
