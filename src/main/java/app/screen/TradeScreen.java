/*
 * Runs a paged panel that lists the entries in GameScreen2's dialogs vector with a checkbox per
 * row, and offers a last page where a form is filled in and sent to the server. Page 0 shows the
 * list, a select-all box and four action buttons. The final page is entered through openEditor and
 * holds subject, receiver, body and quantity inputs plus a slot for one inventory item. buildItems
 * produces the hit areas for each repaint, handleEvent dispatches on their ids, and sellChecked or
 * offerAll pass the chosen entries to sendSelection. The checkbox and row arrays are indexed in
 * step with the dialogs vector, so buildRows must match its current size.
 */
package app.screen;

import app.battle.LocalPlayer;
import app.battle.Offer;
import app.battle.ProxyUnit;
import app.battle.ScrollBar;
import app.battle.Skill;
import app.battle.StringTable;
import app.battle.UiStrings;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.hud.Activity2;
import app.hud.Button2;
import app.hud.ToggleButton;
import app.net.Cache;
import app.net.GameCore;
import app.net.Message;
import app.net.Slot;
import app.ui.StatusPanel;
import app.ui.component.SelectionGroup;
import app.ui.component.ShortPoint;
import app.ui.component.Stage;
import app.ui.component.UiFactory;
import app.ui.component.Widget;

import java.util.Vector;

public class TradeScreen extends TradeScreen2 {
   /**
    * Item placed in the form's attachment slot. Its slotIndex is sent with the form, and it is
    * written back into the player's inventory array when the form is abandoned or relaid out.
    */
   public Skill heldItem;
   /**
    * Cleared at the start of every event and set only when the attachment slot (id 2000) is
    * clicked. It is passed to drawSlotPlain to mark the slot.
    */
   private boolean busy;
   /**
    * Scrolling viewport for the page 0 list. Each row is cellSize high, and pos is the scroll
    * offset used to place row hit areas.
    */
   private ScrollBar itemList;
   private ScrollBar[] itemRows;
   private ToggleButton[] itemChecks;
   /**
    * True while the form is shown. paint picks drawForm over the plain list frame, and buildItems
    * keeps its first inherited item only when this is set.
    */
   private boolean editing;
   public Activity2 nameField;
   public Activity2 valueField;
   private Activity2 noteField;
   private StatusPanel quantityField;
   /**
    * Area of the attachment slot on the form page. It yields hit item 2000 and anchors the popup
    * shown for that slot.
    */
   private ScrollBar confirmButton;
   private ToggleButton selectAllBox;

   /**
    * Tab titles are the mailbox title plus two extra labels, giving three strings. Form widgets go
    * on page getPageCount()-1, and close/ok go on getPageCount(). The cancel (id 0) and send (id
    * 1) buttons go on the form page. Page 0 gets the select-all box (id 1000) and four 55x20
    * buttons, ids 1001 to 1004, placed 60 pixels apart from x 68. The panel is resized to 320x222
    * after the form is laid out at 299x212, so the form's bottom-relative positions use the
    * smaller height.
    */
   public TradeScreen(Stage stage) {
      super(stage, new String[]{UiStrings.mailboxTitle});
      String[] titles = new String[]{UiStrings.mailboxTitle};
      this.doubleRow = false;
      this.setSize(299, 212);
      StringTable tabs;
      (tabs = new StringTable(-1000)).strings = new String[titles.length + 2];

      for(int i = 0; i < titles.length; ++i) {
         tabs.strings[i] = titles[i];
      }

      tabs.strings[titles.length] = UiStrings.relationshipLabel;
      tabs.strings[titles.length + 1] = UiStrings.inventoryShort;
      this.setItems(tabs, 210, 88, 3);
      this.nameField = this.addInputField(65, 34, 175, "", this, 0);
      Activity2 field;
      (field = this.nameField).labelOffset = 26;
      field.setLabel(UiStrings.enterSubjectMessage);
      this.nameField.width = (short)175;
      this.nameField.height = (short)21;
      this.addWidget(this.nameField, this.getPageCount() - 1);
      this.valueField = this.addInputField(65, 59, 175, "", this, 0);
      (field = this.valueField).labelOffset = 26;
      field.setText("");
      this.valueField.setLabel(UiStrings.enterReceiverNameMessage);
      this.valueField.width = (short)175;
      this.valueField.height = (short)21;
      this.addWidget(this.valueField, this.getPageCount() - 1);
      this.noteField = this.addTextBox(65, 84, 174, UiStrings.enterContentLabel2, this, 3);
      this.addWidget(this.noteField, this.getPageCount() - 1);
      this.addWidget(this.closeButton2, this.getPageCount());
      this.addWidget(this.okButton, this.getPageCount());
      this.quantityField = new StatusPanel(65, this.height - 77, 92, "", this, 0, 2, 0);
      this.quantityField.setText("");
      this.addWidget(this.quantityField, this.getPageCount() - 1);
      this.addWidget(this.addButton(this.width - 70, this.height - 33, UiStrings.cancelShort, this, 0, -8), this.getPageCount() - 1);
      this.addWidget(this.addButton(this.width - 136, this.height - 33, UiStrings.wealthLabel, this, 1, -8), this.getPageCount() - 1);
      this.confirmButton = new ScrollBar((byte)1, 210, this.height - 77, 28, 28, 28, 1);
      this.screen = stage;
      this.setSize(320, 222);
      this.doubleRow = false;
      this.selectAllBox = this.addCheckBox(5, 34, UiStrings.chooseAllLabel2, this, 1000);
      this.addWidget(this.selectAllBox, 0);
      Button2 button = this.addButton(68, 31, UiStrings.classTitle, this, 1001, 7);
      short buttonWidth = 55;
      short buttonHeight = 20;
      button.width = buttonWidth;
      button.height = buttonHeight;
      this.addWidget(button, 0);
      (button = this.addButton(128, 31, UiStrings.deleteReadLabel2, this, 1002, 7)).width = buttonWidth;
      button.height = buttonHeight;
      this.addWidget(button, 0);
      (button = this.addButton(188, 31, UiStrings.writeLetterLabel2, this, 1003, 7)).width = buttonWidth;
      button.height = buttonHeight;
      this.addWidget(button, 0);
      (button = this.addButton(248, 31, UiStrings.requestButtonLabel, this, 1004, 7)).width = buttonWidth;
      button.height = buttonHeight;
      this.addWidget(button, 0);
      // Rows must exist before showPage(0), because page 0 painting and hit building index
      // itemChecks and itemRows.
      this.buildRows();
      this.showPage(0);
   }

   /**
    * Resets every form input and drops the held item reference. The item is not written back into
    * the inventory here.
    */
   public void clearFields() {
      this.valueField.setText("");
      this.nameField.setText("");
      this.noteField.setText("");
      this.quantityField.setText("");
      this.heldItem = null;
   }

   /**
    * Sizes the list and both arrays from the current dialogs count. Calling this again after the
    * vector changes keeps the index-based lookups in handleEvent, paint and sellChecked in range.
    */
   public void buildRows() {
      this.itemList = new ScrollBar((byte)1, 4, 54, this.width - 8 - 5, 150, 30, GameScreen2.getInstance().dialogs.size());
      this.itemChecks = new ToggleButton[GameScreen2.getInstance().dialogs.size()];
      this.itemRows = new ScrollBar[GameScreen2.getInstance().dialogs.size()];

      for(int i = 0; i < GameScreen2.getInstance().dialogs.size(); ++i) {
         // Each checkbox sits 7 pixels into its row in list coordinates, so with a cellSize of 30,
         // row 2 starts at 67. The matching ProxyUnit gives the row its own hit area tied to
         // itemList.
         this.itemChecks[i] = new ToggleButton(1, i * this.itemList.cellSize + 7, "", this, 0);
         this.itemRows[i] = new ProxyUnit((byte)1, 0, 0, this.itemChecks[i].width, this.itemChecks[i].height, this.itemChecks[i].height, 1, this.itemList);
      }

   }

   /**
    * The order matters: a held item is returned first, super handles the shared controls, then the
    * form page ids are handled, then the list page ids. Ids 2001 and 2002 reach this method when
    * the confirm dialogs opened by sellChecked and offerAll are accepted, and those events trigger
    * the real send.
    */
   @Override
   public void handleEvent(Waypoint action, int x, int y) {
      this.busy = false;
      // A type 0 event on page getPageCount() puts the attached item back into its inventory slot,
      // so the item is not lost when the form is left.
      if(this.getCurrentPage() == this.getPageCount() && action.type == 0 && this.heldItem != null) {
         LocalPlayer.getInstance().inventory[this.heldItem.slotIndex] = this.heldItem;
         this.heldItem = null;
      }

      super.handleEvent(action, x, y);
      String text;
      int value;
      if(this.getCurrentPage() == this.getPageCount() - 1) {
         text = action.type + "";
         Util.debugTrace();
         value = action.type;
         SelectionGroup shown;
         Stage session;
         if(value != 0) {
            if(value != 1) {
               // Clicking the attachment slot shows a hint heading when nothing is attached, or an
               // icon popup for the held item otherwise.
               if(value == 2000) {
                  this.busy = true;
                  if(this.heldItem == null) {
                     text = UiStrings.goToInventoryMessage;
                     shown = UiFactory.addHeading(text, this, this.confirmButton.left + 30, this.confirmButton.top, 30);
                  } else {
                     shown = UiFactory.addIcon(this, action.parent.left + 32, action.parent.top, 28, this.heldItem);
                  }

                  this.popup = shown;
               }
            } else {
               try {
                  // The quantity must leave at least 10 in strengthXp. For example, with
                  // strengthXp 50 and quantity 45, 50 < 55 fails, and the message reports 40 as
                  // the usable amount.
                  value = this.quantityField.getQuantity();
                  if(LocalPlayer.getInstance().strengthXp < value + 10) {
                     session = GameCore.getInstance().getSession();
                     text = Util.format(UiStrings.rechargeTodayLabel, Util.formatNumber(LocalPlayer.getInstance().strengthXp - 10));
                     session.showMessage(text, -65536);
                  } else {
                     text = this.nameField.getText().trim();
                     // A blank subject is replaced by a default label, so only the receiver can
                     // block sending.
                     if(text == null || text.equals("")) {
                        text = UiStrings.emptyThemeLabel;
                     }

                     String amount = this.valueField.getText().trim();
                     String note = this.noteField.getText().trim();
                     if(text.length() <= 0) {
                        session = GameCore.getInstance().getSession();
                        text = UiStrings.topicIncorrectMessage2;
                        session.showMessage(text, -65536);
                     } else if(amount.length() > 0) {
                        Message message;
                        (message = new Message((byte)87)).writeString(amount);
                        message.writeString(text);
                        message.writeString(note);
                        message.writeInt(value);
                        if(this.heldItem == null) {
                           message.writeShort(-1);
                        } else {
                           message.writeShort(this.heldItem.slotIndex);
                        }

                        message.sendIfConnected();
                     } else {
                        session = GameCore.getInstance().getSession();
                        text = UiStrings.receiverIncorrectMessage2;
                        session.showMessage(text, -65536);
                     }
                  }
               } catch (Exception e) {
                  Util.logError();
               }
            }
         } else {
            // The cancel button leaves form mode and returns to the list page.
            this.editing = false; this.selectItem(0);
         }
      }

      if(this.getCurrentPage() == 0) {
         int type = action.type;
         // row checkboxes report ids 8000 + row index
         if(type >= 8000 && type < 9000) {
            int index = type - 8000;
            this.itemChecks[index].setChecked(!this.itemChecks[index].isChecked());
            // After the toggle, the select-all box is kept checked only when every row box is
            // checked.
            int checkedCount = 0;

            for(int i = 0; i < this.itemChecks.length; ++i) {
               if(this.itemChecks[i].isChecked()) {
                  ++checkedCount;
               }
            }

            if(checkedCount == this.itemChecks.length) {
               this.selectAllBox.setChecked(true);
            } else {
               this.selectAllBox.setChecked(false);
            }
         }

         type = action.type;
         if(type != 2001) {
            if(type != 2002) {
               switch(type) {
               // The first two buttons call the confirm-first path. The dialog they open later
               // sends 2001 or 2002 back here to run the non-confirming path.
               case 1001:
                  this.sellChecked(true);
                  return;
               case 1002:
                  this.offerAll(true);
                  return;
               case 1003:
                  this.openEditor((Offer)null);
                  return;
               case 1004:
                  // Sends a command with no payload. A failure is ignored without logging.
                  try {
                     Message.createCommand((byte)-50).sendIfConnected();
                     return;
                  } catch (Exception e) {
                     return;
                  }
               // A list click opens a popup for the hovered entry. The first time an entry is
               // opened, it is marked claimed locally and its id is sent once. The case then falls
               // through to the empty default.
               case 1005:
                  int row = action.parent.hoverIndex;
                  if(row >= 0) {
                     try {
                        Offer offer = (Offer)GameScreen2.getInstance().dialogs.elementAt(row);
                        this.popup = UiFactory.addBar(this, this.left + 30, this.top, 0, offer);
                        if(!offer.claimed) {
                           offer.claimed = true;
                           Message message;
                           (message = new Message((byte)96)).writeShort(offer.id);
                           message.sendIfConnected();
                        }
                     } catch (Exception e) {
                        Util.logError();
                     }
                  }
               default:
               }
            } else {
               this.offerAll(false);
            }
         } else {
            this.sellChecked(false);
         }
      }

   }

   /**
    * Rebuilds the clickable areas for the current page, starting from the inherited items.
    */
   @Override
   public Vector buildItems() {
      Vector items = super.buildItems();
      if(this.getPageCount() <= 0) {
         items.removeElementAt(0);
      }

      // On the form page, the slot area plus a full-screen cover with id 2001 are added. The cover
      // starts at the screen origin relative to this panel and is twice the screen width wide.
      if(this.getCurrentPage() == this.getPageCount() - 1) {
         items.add(this.confirmButton.createItem(2000, this));
         int left = -this.left;
         int top = -this.top;
         int coverWidth = GameCore.getInstance().screenWidth * 2;
         int coverHeight = GameCore.getInstance().screenHeight + this.top * 2;
         items.add(new Waypoint(2001, left, top, coverWidth, coverHeight, (ScrollBar)null, this));
      }

      try {
         // Outside form mode, the first remaining inherited item is dropped.
         if(!this.editing) {
            items.removeElementAt(0);
         }

         if(this.getCurrentPage() == 0) {
            for(int i = 0; i < this.itemRows.length; ++i) {
               int rowX = this.itemList.left + this.itemChecks[i].left;
               // The row position is converted to screen space and shifted up by the scroll
               // offset. For example, with list top 54, box top 67 and pos 40, the row lands at
               // 81.
               int rowY = this.itemList.top + this.itemChecks[i].top - this.itemList.pos;
               // Rows get a hit area only when both the top-left and bottom-right corners of their
               // checkbox lie inside the list viewport. Partly scrolled-out rows cannot be
               // toggled.
               if(Util.containsPoint((int)this.itemList.left, (int)this.itemList.top, this.itemList.left + this.itemList.width, this.itemList.top + this.itemList.height, rowX, rowY) && Util.containsPoint((int)this.itemList.left, (int)this.itemList.top, this.itemList.left + this.itemList.width, this.itemList.top + this.itemList.height, rowX + this.itemChecks[i].width, rowY + this.itemChecks[i].height)) {
                  this.itemRows[i].left = (short)rowX;
                  this.itemRows[i].top = (short)rowY;
                  items.addElement(this.itemRows[i].createItem(i + 8000, this));
               }
            }

            // The list's own area (id 1005) is added after the row boxes, so row clicks are
            // hit-tested first.
            items.addElement(this.itemList.createItem(1005, this));
         }
      } catch (Exception e) {
         Util.logError();
      }

      return items;
   }

   /**
    * Runs per-frame updates for the visible page. On page 0, a checkbox is highlighted while its
    * row proxy reports an anchor, that is, anchorIndex is not -1.
    */
   @Override
   public void onFocusGained() {
      try {
         super.onFocusGained();
         if(this.getCurrentPage() == this.getPageCount() - 1) {
            this.confirmButton.animate();
         }

         if(this.getCurrentPage() == 0) {
            this.itemList.animate();

            for(int i = 0; i < this.itemChecks.length; ++i) {
               this.itemChecks[i].refresh();
               this.itemRows[i].animate();
               if(this.itemRows[i].anchorIndex != -1) {
                  this.itemChecks[i].highlighted = true;
               } else {
                  this.itemChecks[i].highlighted = false;
               }
            }
         }
      } catch (Exception e) {
         Util.logError();
      }

   }

   /**
    * Writes any attached item back into its inventory slot and clears the slot whenever the panel
    * lays out.
    */
   @Override
   public void layout() {
      if(this.heldItem != null) {
         LocalPlayer.getInstance().inventory[this.heldItem.slotIndex] = this.heldItem;
         this.heldItem = null;
      }

   }

   /**
    * Draws the form page. It uses a single standard panel when there are no pages, otherwise the
    * inherited tabbed paint. It then adds the field labels and the attachment slot.
    */
   private void drawForm(CanvasPainter painter) {
      if(this.getPageCount() <= 0) {
         this.drawStandardPanel(painter, this.left, this.top, this.width, this.height, UiStrings.inventoryShort, (byte)2, this.doubleRow);
      } else {
         super.paint(painter);
      }

      if(this.getCurrentPage() == this.getPageCount() - 1) {
         Slot.drawText(Slot.bodySlot, painter, UiStrings.topicLabel, 60, 43, 1, -6488, -10275328);
         Slot.drawText(Slot.bodySlot, painter, UiStrings.shortSellLabel, 60, 68, 1, -6488, -10275328);
         Slot.drawText(Slot.bodySlot, painter, UiStrings.receiverLabel, 60, 92, 1, -6488, -10275328);
         Slot.drawText(Slot.bodySlot, painter, UiStrings.enterSubjectLabel, 60, this.height - 68, 1, -6488, -10275328);
         Slot.drawText(Slot.bodySlot, painter, UiStrings.removeEnhanceLabel, 204, this.height - 68, 1, -6488, -10275328);
         Slot.drawText(Slot.bodySlot, painter, UiStrings.socketSlotLabel, 60, this.height - 28, 1, -6488, -10275328);
         Slot.drawText(Slot.bodySlot, painter, "", 65, this.height - 28, 0, -3089954, -16777216);
         UiFactory.drawArrow(painter, 65, this.height - 28, "", (byte)0);
         // The second line of text and arrow appear only when a positive quantity has been
         // entered.
         if(this.quantityField.getQuantity() > 0) {
            Slot.drawText(Slot.bodySlot, painter, "", 65, this.height - 11, 0, -3089954, -16777216);
            UiFactory.drawArrow(painter, 65, this.height - 11, "", (byte)0);
         }

         UiFactory.drawSlotPlain(painter, this.confirmButton.left, this.confirmButton.top, this.heldItem, this.busy);
      }

   }

   /**
    * The origin is saved first so the plain frame branch can restore it after drawFrame and the
    * title have moved it.
    */
   @Override
   public void paint(CanvasPainter painter) {
      try {
         int originX = painter.getTranslateX();
         int originY = painter.getTranslateY();
         if(this.editing) {
            this.drawForm(painter);
         } else {
            this.drawStandardPanel(painter, this.left, this.top, this.width, this.height, "", (byte)2, this.doubleRow);
            this.drawFrame(painter, this.left, this.top);
            Slot.drawTextPart(Slot.titleSlot, painter, UiStrings.mailboxTitle, this.width / 2, 15, 2, -2560, 0);
            setOrigin(painter, originX, originY);
         }

         // Row coordinates are relative to the list, which drawList is expected to set up. Each
         // row is drawn only when itemList reports its index as visible.
         if(this.getCurrentPage() == 0) {
            this.drawList(painter, this.itemList);

            for(int i = 0; i < this.itemChecks.length; ++i) {
               try {
                  Offer offer = (Offer)GameScreen2.getInstance().dialogs.elementAt(i);
                  if(this.itemList.isVisibleIndex(i)) {
                     drawPanel(painter, 20, i * this.itemList.cellSize, this.itemList.width - 20, this.itemList.cellSize - 1, -13, 84, 5, 1, 1);
                     // A hovered row gets a filled background. The anchored row draws its title
                     // one pixel right and down instead.
                     if(i == this.itemList.hoverIndex) {
                        painter.setTint(-3640790);
                        painter.fillRect(22, i * this.itemList.cellSize + 2, this.itemList.width - 24, this.itemList.cellSize - 5);
                        Slot.drawTextPart(Slot.bodySlot, painter, offer.title, 60, i * this.itemList.cellSize + 7, 0, -1, -10275328);
                     } else if(i == this.itemList.anchorIndex) {
                        Slot.drawTextPart(Slot.bodySlot, painter, offer.title, 61, i * this.itemList.cellSize + 8, 0, -1, -10275328);
                     } else {
                        Slot.drawTextPart(Slot.bodySlot, painter, offer.title, 60, i * this.itemList.cellSize + 7, 0, -1, -10275328);
                     }

                     // Claimed and unclaimed entries use different cached icons at the same spot.
                     if(offer.claimed) {
                        Cache.drawCached(painter, 418, 0, 40, i * this.itemList.cellSize + this.itemList.cellSize / 2 - 1, 3);
                     } else {
                        Cache.drawCached(painter, 83, 0, 40, i * this.itemList.cellSize + this.itemList.cellSize / 2 - 1, 3);
                     }

                     Slot.drawTextPart(Slot.bodySlot, painter, offer.subtitle, 60, i * this.itemList.cellSize + 20, 0, -22360, -10275328);
                     // Expiry is in seconds, so the current time in milliseconds is divided by
                     // 1000 before subtracting. An expiry 3600 seconds ahead formats a duration of
                     // 3600.
                     Slot.drawTextPart(Slot.detailSlot, painter, UiStrings.itemBoxLabel + Util.formatDuration((int)((long)offer.expiry - Util.currentTimeMillis() / 1000L)), this.itemList.width - 6, i * this.itemList.cellSize + 20, 1, -6488, -10275328);
                     if(offer.isBound()) {
                        Slot.drawText(Slot.bodySlot, painter, UiStrings.hasAttachmentsLabel, this.itemList.width - 8, i * this.itemList.cellSize + 8, 1, -2560, -10275328);
                     }

                     // The checkbox paints at its own origin, so the translation is shifted by its
                     // offset and then restored for the next row.
                     int rowOriginX = painter.getTranslateX();
                     int rowOriginY = painter.getTranslateY();
                     setOrigin(painter, rowOriginX + this.itemChecks[i].left, rowOriginY + this.itemChecks[i].top);
                     this.itemChecks[i].paint(painter);
                     setOrigin(painter, rowOriginX, rowOriginY);
                  }
               } catch (Exception e) {
                  ;
               }
            }

            this.drawFooter(painter);
            // The footer reports how many entries the dialogs vector currently holds.
            Slot.drawTextSimple(Slot.bodySlot, painter, UiStrings.budgetLimitLabel + GameScreen2.getInstance().dialogs.size() + " " + UiStrings.leaveClanLabel, 12, this.height - 11, 0, -1);
            this.itemList.paintAt(painter, -8, -10);
         }
      } catch (Exception e) {
         Util.logError();
      }

   }

   /**
    * Switches to form mode on the last page. When an entry is given, its subtitle is copied into
    * valueField.
    */
   public void openEditor(Offer offer) {
      this.editing = true;
      this.showPage(this.getPageCount() - 1);
      if(offer != null) {
         this.valueField.setText(offer.subtitle);
         if(!offer.title.contains("")) {
            this.nameField.setText((new StringBuilder()).append("").append(offer.title).toString());
         }
      }

   }

   /**
    * Gathers the checked entries. If any checked entry is bound, nothing is sent and a message
    * asks the user to deal with it first. With confirm set, the user is only asked, and the actual
    * send happens on the later 2001 event, which rescans the checkboxes.
    */
   public void sellChecked(boolean confirm) {
      Vector selected = new Vector();
      int boundCount = 0;

      for(int i = 0; i < GameScreen2.getInstance().dialogs.size(); ++i) {
         Offer offer = (Offer)GameScreen2.getInstance().dialogs.elementAt(i);
         if(this.itemChecks[i].isChecked()) {
            if(!offer.isBound()) {
               selected.add(offer);
            } else {
               ++boundCount;
            }
         }
      }

      if(boundCount > 0) {
         GameCore.getInstance().getSession().showMessage(UiStrings.pickupBeforeDeleteMessage, -65536);
      } else if(selected.size() <= 0) {
         GameCore.getInstance().getSession().showMessage(UiStrings.noneSelectedMessage, -65536);
      } else if(confirm) {
         GameCore.getInstance().getSession().openConfirmDialog(UiStrings.qualifiedLabel, 2001, this);
      } else {
         this.sendSelection(selected);
      }
   }

   /**
    * Handles only the select-all box on page 0. If every row is checked, all rows are cleared;
    * otherwise all rows are checked.
    */
   @Override
   public void onMessage(int id, Object data, Widget source) {
      if(this.getCurrentPage() == 0 && id == 1000) {
         int checkedCount = 0;

         int i;
         for(i = 0; i < this.itemChecks.length; ++i) {
            if(this.itemChecks[i].isChecked()) {
               ++checkedCount;
            }
         }

         boolean allChecked = checkedCount == this.itemChecks.length;

         for(i = 0; i < this.itemChecks.length; ++i) {
            this.itemChecks[i].setChecked(!allChecked);
         }
      }

   }

   /**
    * Payload is the entry count as a short followed by each entry id as a short. Errors while
    * building or sending are logged and dropped.
    */
   public void sendSelection(Vector offers) {
      try {
         Message message;
         (message = new Message((byte)88)).writeShort(offers.size());

         for(int i = 0; i < offers.size(); ++i) {
            Offer offer = (Offer)offers.elementAt(i);
            message.writeShort(offer.id);
         }

         message.sendIfConnected();
      } catch (Exception e) {
         Util.logError();
      }

   }

   /**
    * Selects every entry that has been claimed and is not bound, ignoring the checkboxes. It uses
    * the same confirm-then-send flow as sellChecked, with id 2002.
    */
   public void offerAll(boolean confirm) {
      Vector selected = new Vector();

      for(int i = 0; i < GameScreen2.getInstance().dialogs.size(); ++i) {
         Offer offer = (Offer)GameScreen2.getInstance().dialogs.elementAt(i);
         if(offer.claimed && !offer.isBound()) {
            selected.add(offer);
         }
      }

      if(selected.size() <= 0) {
         GameCore.getInstance().getSession().showMessage(UiStrings.noneSelectedMessage, -65536);
      } else if(confirm) {
         GameCore.getInstance().getSession().openConfirmDialog(UiStrings.qualifiedLabel, 2002, this);
      } else {
         this.sendSelection(selected);
      }
   }
}
