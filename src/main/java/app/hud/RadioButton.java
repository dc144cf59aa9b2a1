/*
 * Draws a captioned round toggle that belongs to a ListModel group, where group.items holds every
 * button and group.scroll holds the index of the checked one. A button's checked flag changes when
 * it joins the group, when any group member is tapped, or through setChecked. A tap clears every
 * button in the group, checks this one and reports the group to the owner.
 */
package app.hud;

import app.battle.ListModel;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.input.Sound;
import app.net.Cache;
import app.net.Slot;
import app.ui.component.Sprite;
import app.ui.component.WidgetGroup;

import java.util.Vector;

public class RadioButton extends Sprite {
   private short dotSize = 10;
   private String caption;
   private boolean checked;
   private ListModel group;
   public boolean pressed;

   public RadioButton(int x, int y, String caption, WidgetGroup owner, ListModel group) {
      this.caption = caption;
      this.owner = owner;
      this.group = group;
      // The new button takes the next index, so it starts checked exactly when that index equals
      // group.scroll; e.g. with scroll 1, the second button added is checked.
      if (group.items.size() == group.scroll) {
         this.checked = true;
      }

      group.items.addElement(this);
      this.left = (short)x;
      this.top = (short)y;
      // Width is the caption measured by Slot.lineCount plus 18, which covers the dot drawn left
      // of the text at x 20.
      this.width = (short)(Slot.lineCount(Slot.slotB, caption) + 18);
      this.height = 16;
   }

   @Override
   public void paint(CanvasPainter painter) {
      // A locked button draws nothing at all.
      if (!this.locked) {
         short size = this.dotSize;
         boolean focused = this.focused;
         boolean highlighted = false;
         // When isRepeatReady(0) holds on an unfocused button, the outer dot is drawn with batch
         // tint 30, which is reset right after.
         if (!focused && this.isRepeatReady(0)) {
            painter.setBatchTint(30);
         }

         Cache.drawDot(painter, size, 0, 0, 0, 20);
         painter.resetBatch();
         // Highlighted text shifts 1 pixel right and down as a pressed look, and focused text uses
         // its own colour.
         highlighted = !this.focused && !this.locked && (this.pressed || this.isRepeatReady(0));

         if (highlighted) {
            Slot.drawText(Slot.slotB, painter, this.caption, 21, 8, 0, -1, -16777216);
         } else if (this.focused) {
            Slot.drawText(Slot.slotB, painter, this.caption, 20, 7, 0, -3089954, -16777216);
         } else {
            Slot.drawText(Slot.slotB, painter, this.caption, 20, 7, 0, -1, -16777216);
         }

         // The inner dot of size 11 at offset 4,4 marks the checked state.
         if (this.checked) {
            Cache.drawDot(painter, 11, 0, 4, 4, 20);
         }
      }
   }

   public void setCaption(String caption) {
      this.caption = caption;
      // Width is recomputed so the hit area from buildItems follows the new caption.
      this.width = (short)(Slot.lineCount(Slot.slotB, caption) + 18);
      this.height = 16;
   }

   @Override
   public void handleEvent(Waypoint event, int x, int y) {
      if (!this.focused && !this.locked) {
         // Every element of group.items is cast to RadioButton, so the group must hold only radio
         // buttons.
         for (int i = 0; i < this.group.items.size(); i++) {
            ((RadioButton)this.group.items.elementAt(i)).checked = false;
            if (((RadioButton)this.group.items.elementAt(i)).equals(this)) {
               this.group.scroll = i;
            }
         }

         this.checked = true;
         // The owner receives the event type with the group as data and can read the new choice
         // from group.scroll.
         this.owner.dispatchEvent(event.type, this.group, this);
         Sound.getInstance().play();
      }
   }

   @Override
   public void setLocked(boolean locked) {
      this.locked = locked;
   }

   @Override
   public void onFocusGained() {
   }

   public void setChecked(boolean checked) {
      this.checked = checked;
   }

   @Override
   public Vector buildItems() {
      Vector items = new Vector();
      // A focused or locked button registers no hit area, so it cannot be tapped; the area's type
      // is group.selected.
      if (!this.focused && !this.locked) {
         items.addElement(new Waypoint(this.group.selected, 0, 0, this.width, this.height, null, this));
      }

      return items;
   }

   public boolean isChecked() {
      return this.checked;
   }
}
