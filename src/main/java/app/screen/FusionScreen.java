/*
 * Drives an enhancement transfer panel with three input slots: two equipment items and a talisman,
 * each in a one-cell grid that buildItems exposes. Slot clicks arrive as events 1001 to 1003. The
 * transfer button arrives as event 0 and runs tryMerge with a confirmation step. The confirm
 * dialog's reply arrives as 2001 and runs tryMerge again, which this time sends message 104.
 * Placed inputs go back to their owning arrays, by slotGroup and slotIndex, when the last page's
 * event 0 fires or layout runs. While pending is true, transfers are refused and the success text
 * is shown, and the next page change clears the inputs.
 */
package app.screen;

import app.battle.GridScroller;
import app.battle.Util;
import app.battle.LocalPlayer;
import app.battle.ScrollBar;
import app.battle.Skill;
import app.battle.Tower;
import app.battle.UiStrings;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.hud.Button2;
import app.net.Cache;
import app.net.GameCore;
import app.net.Message;
import app.net.Slot;
import app.ui.component.Stage;
import app.ui.component.UiFactory;

import java.util.Vector;

public class FusionScreen extends ShopPanel {
   /**
    * Indexes 0 and 1 hold equipment and index 2 holds the talisman, matching event types 1001 to
    * 1003 and the three slots.
    */
   public Skill[] inputs;
   private GridScroller[] slots;
   private Button2 button;
   /**
    * Optional effect drawn at the centre of the second slot; it advances on each onFocusGained
    * call and is dropped once dead.
    */
   public Tower animation2;
   private int cooldown;
   /**
    * While true, tryMerge refuses with a message, paint shows the success lines, and selectItem
    * clears the inputs.
    */
   public boolean pending;

   public void handleEvent(Waypoint event, int px, int py) {
      // This runs before super.handleEvent, so on that page's event 0 the items are restored
      // first.
      if(this.getSelectedIndex() == this.getLastIndex() && event.type == 0) {
         // give the selected items back to the player's inventory
         for(int i = 0; i < this.inputs.length; ++i) {
            if(this.inputs[i] != null) {
               Skill[] owned = LocalPlayer.getInstance().getItemArray(this.inputs[i].slotGroup);
               owned[this.inputs[i].slotIndex] = this.inputs[i];
               this.inputs[i] = null;
            }
         }
      }

      super.handleEvent(event, px, py);
      if(this.getSelectedIndex() == 0) {
         switch(event.type) {
         case 0:
            this.tryMerge(true);
            break;
         case 1001:
         case 1002:
         case 1003:
            ScrollBar cell = event.parent;
            this.selectSlot(cell, cell.hoverIndex);
            // event.type - 1001 maps the slot to its input, so 1003 is the talisman at index 2. An
            // empty slot shows a hint heading, and a filled one shows the item's icon.
            if(this.inputs[event.type - 1001] == null) {
               String heading = event.type == 1001?UiStrings.enhancedEquipmentLabel2:(event.type == 1002?UiStrings.equipmentNotEnhancedMessage:UiStrings.transferringTalismanMessage);
               this.popup = UiFactory.addHeading(heading, this, event.parent.left + 32, event.parent.top, 100);
            } else {
               this.popup = UiFactory.addIconAtCell(event, this, this.inputs[event.type - 1001]);
            }
            break;
         case 2001:
            this.tryMerge(false);
         }
      }
   }

   public void paint(CanvasPainter painter) {
      try {
         // Pages past the target use the shop panel's painting; otherwise a plain standard panel
         // is drawn.
         if(this.getTarget() > 0) {
            super.paint(painter);
         } else {
            this.drawStandardPanel(painter, this.left, this.top, this.width, this.height, UiStrings.inventoryShort, (byte)2, this.doubleRow);
         }

         if(this.getSelectedIndex() == 0) {
            Slot.drawText(Slot.slotB, painter, UiStrings.putTransferTalismanMessage, 4 + (this.width - 8) / 2, 38, 2, -10831436, -16777216);
            UiFactory.drawSlotNamed(painter, this.slots[0].left, this.slots[0].top, this.inputs[0], this.slots[0].hoverIndex >= 0, UiStrings.equipmentLabel);
            UiFactory.drawSlotNamed(painter, this.slots[1].left, this.slots[1].top, this.inputs[1], this.slots[1].hoverIndex >= 0, UiStrings.equipmentLabel);
            UiFactory.drawSlotNamed(painter, this.slots[2].left, this.slots[2].top, this.inputs[2], this.slots[2].hoverIndex >= 0, UiStrings.talismanLabel);
            // The arrow moves left by 0 to 2 px, changing every three counts of pageCount.
            Cache.drawCachedImage(painter, 95, 0, 142 - GameCore.getInstance().pageCount / 3 % 3, 54, 20);
            if(this.inputs[0] != null) {
               // Each equipment level is shown as (+n), so level 7 reads (+7).
               Slot.drawText(Slot.slotB, painter, "(+" + (int)this.inputs[0].level + ")", 101, 89, 33, -1, -16777216);
            }

            if(this.inputs[1] != null) {
               Slot.drawText(Slot.slotB, painter, "(+" + (int)this.inputs[1].level + ")", 181, 89, 33, -1, -16777216);
            }

            if(this.pending) {
               Slot.drawTextWidth(Slot.slotB, painter, UiStrings.transferSuccessMessage, 24, 137, 0, -2560, -16777216);
               Slot.drawTextWidth(Slot.slotB, painter, UiStrings.enhancementExchangedMessage, 24, 153, 0, -2560, -16777216);
            } else {
               Slot.drawTextWidth(Slot.slotB, painter, UiStrings.transferTypeMessage, 24, 137, 0, -1, -16777216);
               Slot.drawTextWidth(Slot.slotB, painter, UiStrings.transferGradeMessage, 24, 153, 0, -1, -16777216);
            }

            if(this.animation2 != null) {
               this.animation2.draw(painter, this.slots[1].left + this.slots[1].cellSize / 2, this.slots[1].top + this.slots[1].cellSize / 2);
            }
         }
      } catch (Exception e) {
         Util.logError();
      }
   }

   public FusionScreen(Stage parent) {
      super(parent, new String[]{UiStrings.transferLabel, UiStrings.equipmentLabel});
      this.inputs = new Skill[3];
      this.slots = new GridScroller[3];
      this.slots[0] = new GridScroller((byte)1, 94, 49, 30, 30, 30, 1, 1);
      this.slots[1] = new GridScroller((byte)1, 174, 49, 30, 30, 30, 1, 1);
      this.slots[2] = new GridScroller((byte)1, 134, 94, 30, 30, 30, 1, 1);
      this.button = this.addButton(this.width - 70, this.height - 33, UiStrings.transferLabel, this, 0, -8);
      this.attachButtonAt(this.button, 0);
   }

   public void reloadItems() {
      // Common inventory items are packed to the front of items2. The entries after the last match
      // stay null, because the array keeps the full inventory length.
      this.items2 = new Skill[LocalPlayer.getInstance().inventory.length];
      int count = 0;

      for(int i = 0; i < LocalPlayer.getInstance().inventory.length; ++i) {
         if(LocalPlayer.getInstance().inventory[i] != null && LocalPlayer.getInstance().inventory[i].isCommon()) {
            this.items2[count] = LocalPlayer.getInstance().inventory[i];
            ++count;
         }
      }

   }

   public void selectSlot(ScrollBar target, int index) {
      // Only one slot keeps a hover index, because all are cleared before the target is set.
      for(int i = 0; i < this.slots.length; ++i) {
         this.slots[i].hoverIndex = -1;
      }

      target.hoverIndex = index;
   }

   /**
    * The checks run in order and stop at the first failure: not pending, all three inputs present,
    * the same record group, the first rank not above the second, then the talisman tier by level.
    */
   public void tryMerge(boolean confirm) {
      try {
         if(this.pending) {
            GameCore.getInstance().getSession().showMessage(UiStrings.transferredEnhancementMessage, -2560);
            return;
         }

         if(this.inputs[0] != null && this.inputs[1] != null && this.inputs[2] != null) {
            if(this.inputs[0].getRecord().group != this.inputs[1].getRecord().group) {
               GameCore.getInstance().getSession().showMessage(UiStrings.cannotTransferTwoTypesMessage, -65536);
               return;
            }

            if(this.inputs[0].getRecord().rank > this.inputs[1].getRecord().rank) {
               GameCore.getInstance().getSession().showMessage(UiStrings.onlySameGradeMessage, -65536);
               return;
            }

            // Above level 14 only item 158 is accepted, and above 10 either 157 or 158. So level
            // 12 with 157 passes, while level 15 with 157 is stopped here.
            if(this.inputs[0].level > 14 && this.inputs[2].itemId != 158) {
               GameCore.getInstance().getSession().showMessage(UiStrings.highTalismanRequiredMessage, -65536);
               return;
            }

            if(this.inputs[0].level > 10 && this.inputs[2].itemId != 158 && this.inputs[2].itemId != 157) {
               GameCore.getInstance().getSession().showMessage(UiStrings.mediumTalismanRequiredMessage, -65536);
               return;
            }

            // The first pass asks for confirmation; the dialog's 2001 reply comes back through
            // handleEvent with confirm false, which sends.
            if(confirm) {
               GameCore.getInstance().getSession().showConfirm(UiStrings.lockedAfterTransferMessage, 2001, this);
               return;
            }

            // Message 104 carries a group byte and a slot short for each equipment item, but only
            // the slot short for the talisman.
            Message message = new Message((byte)104);
            message.writeByte(this.inputs[0].slotGroup);
            message.writeShort(this.inputs[0].slotIndex);
            message.writeByte(this.inputs[1].slotGroup);
            message.writeShort(this.inputs[1].slotIndex);
            message.writeShort(this.inputs[2].slotIndex);
            message.sendIfConnected();
         } else {
            GameCore.getInstance().getSession().showMessage(UiStrings.needTransferMessage, -65536);
         }
      } catch (Exception e) {
         Util.logError();
      }
   }

   public Vector buildItems() {
      Vector result = super.buildItems();
      if(this.getSelectedIndex() == 0) {
         for(int i = 0; i < this.slots.length; ++i) {
            result.addElement(this.slots[i].createItem(i + 1001, this));
         }
      }

      return result;
   }

   public void selectItem(int index) {
      super.selectItem(index);
      // After a completed transfer, a page change resets pending and empties all three input
      // slots.
      if(this.pending) {
         this.pending = false;

         for(int i = 0; i < this.inputs.length; ++i) {
            this.inputs[i] = null;
         }
      }

   }

   public void onFocusGained() {
      try {
         super.onFocusGained();
         // Page 0 animates the slot grids; other pages rebuild items2 from the inventory on each
         // call.
         if(this.getSelectedIndex() == 0) {
            for(int i = 0; i < this.slots.length; ++i) {
               this.slots[i].animate();
            }
         } else {
            this.reloadItems();
         }

         if(this.animation2 != null) {
            this.animation2.advance();
            if(this.animation2.isDead()) {
               this.animation2 = null;
            }
         }

         // cooldown counts down by one per call and stops at zero.
         if(this.cooldown > 0) {
            --this.cooldown;
         }
      } catch (Exception e) {
         Util.logError();
      }
   }

   /**
    * Each placed input goes back into the array of its slotGroup at its slotIndex, and its slot is
    * emptied.
    */
   public void layout() {
      for(int i = 0; i < this.inputs.length; ++i) {
         if(this.inputs[i] != null) {
            Skill[] owned = LocalPlayer.getInstance().getItemArray(this.inputs[i].slotGroup);
            owned[this.inputs[i].slotIndex] = this.inputs[i];
            this.inputs[i] = null;
         }
      }

   }
}
