/*
 * Runs a two-sided trade panel: the player fills twelve left slots and a gem amount, while the
 * right side shows twelve more slots and a second amount. Cell clicks reach handleEvent through
 * the grid items that buildItems adds with types 5001 and 5002, and button clicks arrive as 1001
 * or 1002. The stage field moves from 0 to 1 when the offer is sent as message 82 and from 1 to 2
 * when message 81 is sent. The limit field plays the same role for the right-hand side and,
 * together with deadline, gates the final confirm. The layout method puts offered items back into
 * the inventory and sends message 83.
 */
package app.screen;

import app.battle.GridScroller;
import app.battle.Util;
import app.battle.LocalPlayer;
import app.battle.Skill;
import app.battle.UiStrings;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.hud.Button2;
import app.input.ImageUtils;
import app.net.Cache;
import app.net.Message;
import app.net.Slot;
import app.ui.component.Stage;
import app.ui.component.UiFactory;

import java.util.Vector;

public class ExchangeScreen extends TradeScreen2 {
   /**
    * Own progress: 0 while editing, 1 after the offer is sent, 2 after the final confirm; paint
    * fills one marker for each step reached.
    */
   public int stage;
   /**
    * Right-hand counterpart of stage, only read in this class; it gates the right overlay, the
    * right markers and the final confirm.
    */
   public int limit;
   /**
    * Gems offered; drawn under the left grid and written as an int into message 82.
    */
   public int leftGems;
   public int pendingGems;
   private int cellSize;
   public Skill[] leftItems;
   public Skill[] rightItems;
   public String title;
   /**
    * Time in milliseconds before which the final confirm stays blocked; onFocusGained turns the
    * remainder into whole seconds for timerLabel.
    */
   public long deadline;
   private Button2 timerLabel;
   private Button2 startButton;
   private GridScroller leftGrid;
   private GridScroller rightGrid;
   private Button2 actionButton;
   /**
    * Set to 1 or 2 depending on whether the last cell popup came from the left or the right grid.
    */
   public int activeGrid;

   public void handleEvent(Waypoint event, int px, int py) {
      super.handleEvent(event, px, py);
      if(this.getSelectedIndex() == 0) {
         switch(event.type) {
         case 1001:
            try {
               // The first press locks the offer. Empty slots are skipped, so the count byte
               // equals the number of filled slots, and each filled slot is followed by its
               // inventory slot index as a short.
               if(this.stage == 0) {
                  this.stage = 1;
                  Vector offered = new Vector();

                  for(int i = 0; i < this.leftItems.length; ++i) {
                     if(this.leftItems[i] != null) {
                        offered.add(this.leftItems[i]);
                     }
                  }

                  Message message = new Message((byte)82);
                  message.writeInt(this.leftGems);
                  message.writeByte(offered.size());

                  for(int i = 0; i < offered.size(); ++i) {
                     message.writeShort(((Skill)offered.elementAt(i)).slotIndex);
                  }

                  message.sendIfConnected();
                  // When both sides now stand at the same step, a wait of about six seconds
                  // restarts before the final confirm is allowed.
                  if(this.stage == this.limit) {
                     this.deadline = Util.nowMillis() + 5999L;
                  }
               } else if(this.stage == 1 && this.limit > 0 && this.deadline < Util.nowMillis() + 999L) {
                  // Reached only once limit is above zero and less than 999 ms of the wait remain;
                  // for example, deadline = now + 500 passes, but now + 3000 is ignored.
                  this.stage = 2;
                  (new Message((byte)81)).sendIfConnected();
               }
            } catch (Exception e) {
               Util.logError();
            }

            return;
         case 1002:
            // This works only while the offer is still editable: the offered gems are added back
            // onto strengthXp and the offer is cleared.
            if(this.stage == 0 && this.leftGems > 0) {
               LocalPlayer.getInstance().strengthXp += this.leftGems;
               this.leftGems = 0;
            }

            return;
         case 5001:
            // hoverIndex is the flattened row*4+col position that paint also uses to pick the
            // item.
            this.activeGrid = 1;
            this.popup = UiFactory.addIconAtCell(event, this, this.leftItems[event.parent.hoverIndex]);
            return;
         case 5002:
            this.activeGrid = 2;
            this.popup = UiFactory.addIconAtCell(event, this, this.rightItems[event.parent.hoverIndex]);
            return;
         default:
            return;
         }
      } else if(this.getSelectedIndex() == this.getLastIndex() && event.type == 1002) {
         // On the last page the same 1002 event instead opens the item picker dialog bound to this
         // screen.
         this.screen.addChild(new ItemPickerDialog(this.screen, this));
         return;
      }

   }

   public void onFocusGained() {
      super.onFocusGained();
      if(this.getSelectedIndex() == 0) {
         // Once the offer is locked, the start and action buttons are taken off page 0.
         if(this.stage > 0) {
            this.detachButton(this.actionButton);
            this.detachButton(this.startButton);
         }

         this.leftGrid.animate();
         this.rightGrid.animate();
      }

      if(this.stage > 0 && this.limit > 0) {
         long now = Util.nowMillis();
         // With under a second left, the label is hidden; otherwise it shows the whole seconds
         // remaining, so 4500 ms left gives 4.
         if(this.deadline <= now + 1000L) {
            this.timerLabel.text = UiStrings.Ea;
            this.timerLabel.visible = false;
         } else {
            this.timerLabel.text = Util.format(UiStrings.waitSecondsLabel, "" + (this.deadline - now) / 1000L);
            this.timerLabel.visible = true;
         }
      } else if(this.stage > 0) {
         this.timerLabel.visible = true;
      }

      // From stage 2 on, the label is shown no matter how much time remains.
      if(this.stage >= 2) {
         this.timerLabel.visible = true;
      }

   }

   public void paint(CanvasPainter painter) {
      super.paint(painter);
      if(this.getSelectedIndex() == 0) {
         this.drawScroller(painter, this.leftGrid);

         int i;
         // Rows run up to cellCount and columns up to initialOffset; the slot index is
         // row*initialOffset+col, so row 1, column 2 of the four-wide grid is index 6.
         for(i = 0; i < this.leftGrid.cellCount; ++i) {
            for(int col = 0; col < this.leftGrid.initialOffset; ++col) {
               UiFactory.drawSlot(painter, col * this.leftGrid.cellSize, i * this.leftGrid.cellSize, this.leftItems[i * this.leftGrid.initialOffset + col], i * this.leftGrid.initialOffset + col == this.leftGrid.hoverIndex);
               if(this.stage > 0) {
                  // A lock overlay covers every left cell once the offer has been sent.
                  ImageUtils.drawScaledUnit(painter, -13, 0, col * this.leftGrid.cellSize + 2, i * this.leftGrid.cellSize + 2, 25, 25);
               }
            }
         }

         this.drawScroller(painter, this.rightGrid);

         for(i = 0; i < this.rightGrid.cellCount; ++i) {
            for(int col = 0; col < this.rightGrid.initialOffset; ++col) {
               UiFactory.drawSlot(painter, col * this.rightGrid.cellSize, i * this.rightGrid.cellSize, this.rightItems[i * this.rightGrid.initialOffset + col], i * this.rightGrid.initialOffset + col == this.rightGrid.hoverIndex);
               if(this.limit > 0) {
                  ImageUtils.drawScaledUnit(painter, -13, 0, col * this.rightGrid.cellSize + 2, i * this.rightGrid.cellSize + 2, 25, 25);
               }
            }
         }

         this.drawHeader(painter, this.left + 4, this.top + 29);

         // Each side has three progress markers 30 px apart. A filled marker is drawn for each
         // step up to stage on the left or limit on the right, so step 0 is always filled.
         for(i = 0; i < 3; ++i) {
            Cache.drawCachedImage(painter, 10, 0, i * 30 + 27, this.getContentTop() + 29 - 64, 6);
            Cache.drawCachedImage(painter, 10, 0, i * 30 + 188, this.getContentTop() + 29 - 64, 6);
            if(this.stage >= i) {
               Cache.drawCachedImage(painter, 11, 0, i * 30 + 31, this.getContentTop() + 29 - 64, 6);
            }

            if(this.limit >= i) {
               Cache.drawCachedImage(painter, 11, 0, i * 30 + 192, this.getContentTop() + 29 - 64, 6);
            }
         }

         Cache.drawCachedImage(painter, 26, 27, 3, 112, 125, 21);
         UiFactory.drawArrow(painter, 3, 122, "", (byte)0);
         Slot.drawText(Slot.slotB, painter, Util.formatNumber(this.leftGems), 30, 122, 20, -3089954, -16777216);
         Cache.drawCachedImage(painter, 26, 27, 163, 112, 125, 21);
         UiFactory.drawArrow(painter, 163, 122, "", (byte)0);
         Slot.drawText(Slot.slotB, painter, Util.formatNumber(this.pendingGems), 190, 122, 20, -3089954, -16777216);
         // The player's name is centred over the left quarter, and the title near the
         // three-quarter point.
         Slot.drawText(Slot.slotB, painter, LocalPlayer.getInstance().displayName, (this.width - 8) / 4 - 5, 7, 2, -1, -16777216);
         Slot.drawText(Slot.slotB, painter, this.title, (this.width - 8) * 3 / 4 - 10 + this.cellSize / 2, 7, 2, -1, -16777216);
      }

   }

   public int getState() {
      return this.getSelectedIndex();
   }

   /**
    * Grid items are added only on page 0, and they tag their events 5001 and 5002 for handleEvent.
    */
   public Vector buildItems() {
      Vector result = super.buildItems();
      if(this.getSelectedIndex() == 0) {
         result.addElement(this.leftGrid.createItem(5001, this));
         result.addElement(this.rightGrid.createItem(5002, this));
      }

      return result;
   }

   /**
    * The start button comes back only on the target page while stage is 0; that page also loses
    * okButton and closeButton2.
    */
   public void selectItem(int index) {
      super.selectItem(index);
      this.detachButton(this.startButton);
      if(index == this.getTarget()) {
         if(this.stage == 0) {
            this.attachButton(this.startButton);
         }

         this.detachButton(this.okButton);
         this.detachButton(this.closeButton2);
      }

   }

   public void layout() {
      // give the offered items back to the player's inventory
      for(int i = 0; i < this.leftItems.length; ++i) {
         if(this.leftItems[i] != null) {
            Skill[] inventory = LocalPlayer.getInstance().inventory;
            inventory[this.leftItems[i].slotIndex] = this.leftItems[i];
            this.leftItems[i] = null;
         }
      }

      // Message 83 is sent after the items have been restored; a send failure is only logged.
      try {
         (new Message((byte)83)).sendIfConnected();
      } catch (Exception e) {
         Util.logError();
      }

   }

   public ExchangeScreen(Stage parent, String name) {
      super(parent, new String[]{UiStrings.tradeTitle});
      this.stage = 0;
      this.limit = 0;
      this.leftGems = 0;
      this.pendingGems = 0;
      this.cellSize = 32;
      // Each side has twelve slots; with four columns, ceilDiv gives three rows of 32 px cells,
      // and the right grid starts five cells further right.
      this.leftItems = new Skill[12];
      this.rightItems = new Skill[12];
      this.title = "";
      // Initial six-second deadline; the first 1001 press resets it only when stage then equals
      // limit.
      this.deadline = Util.nowMillis() + 6000L;
      this.title = name;
      this.timerLabel = this.addButton(this.width / 2 - 29, this.height - 31, UiStrings.lockedTitle, this, 1001, -8);
      this.startButton = this.addButton(this.width - 70, this.height - 33, UiStrings.transferSilverLabel, this, 1002, -8);
      this.leftGrid = new GridScroller((byte)1, 7, this.cellSize / 2 + 29, this.cellSize * 4, this.cellSize * 4, this.cellSize, Util.ceilDiv(this.leftItems.length, 4), 4);
      this.rightGrid = new GridScroller((byte)1, 7 + this.cellSize * 5, this.cellSize / 2 + 29, this.cellSize * 4, this.cellSize * 4, this.cellSize, Util.ceilDiv(this.rightItems.length, 4), 4);
      this.actionButton = this.addButton(112, 145, "", this, 1002, 288);
      this.attachButtonAt(this.actionButton, 0);
      this.attachButtonAt(this.timerLabel, 0);
      this.attachButtonAt(this.startButton, this.getTarget());
      // Repeats the button handling from selectItem for page 0, through the superclass call.
      super.selectItem(0);
      this.detachButton(this.startButton);
      if(this.getTarget() == 0) {
         if(this.stage == 0) {
            this.attachButton(this.startButton);
         }

         this.detachButton(this.okButton);
         this.detachButton(this.closeButton2);
      }

   }
}
