/*
 * Stages up to sixteen inventory items in a grid and sends their inventory slot indices in a
 * message of type 10. Staged items are removed from LocalPlayer's inventory and go back to their
 * own slotIndex when layout runs, or when a type 0 event arrives on the last tab. handleEvent
 * switches on event type: 2002 auto-fills, 5001 opens a popup for the hovered cell, and 5002
 * sends. buildItems and paint draw the grid and the stage's wanted items on tab 0 only.
 * onFocusGained moves a guide pointer according to the current action type and stage.
 */
package app.screen;

import app.battle.GridScroller;
import app.battle.ItemInfo;
import app.battle.LocalPlayer;
import app.battle.LocationInfo;
import app.battle.Skill;
import app.battle.UiStrings;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.hud.Button2;
import app.net.GameCore;
import app.net.Message;
import app.net.Slot;
import app.text.TextHelper;
import app.ui.component.Stage;
import app.ui.component.UiFactory;

import java.util.Vector;

public class StorageWindow
  extends TradeScreen2
{
  /**
   * Each staged item keeps its slotIndex, which is how it is put back in the inventory; the grid
   * shows these sixteen cells four per row.
   */
  public Skill[] slots = new Skill[16]; private Button2 saveButton;
  private Button2 fillButton;
  private GridScroller grid;

  public StorageWindow(Stage plr) {
    super(plr, UiStrings.storageTitle);
    // Save button; its event 5002 sends the staged slot list.
    this.saveButton = createButton(this.width / 2 - 35, this.height - 33, UiStrings.expLabel, this, 5002, -8);
    addToList(this.saveButton, 0);

    // Auto-select button; its event 5002 counterpart is 2002, which fills slots from the
    // inventory.
    this.fillButton = createButton(6, this.height - 50, UiStrings.autoSelectLabel, this, 2002, -8);
    addToList(this.fillButton, 0);

    // Util.ceilDiv(16, 4) gives 4 rows of 4 cells.
    this.grid = new GridScroller((byte)1, 7, 32, 128, 128, 32,
        Util.ceilDiv(this.slots.length, 4), 4);
  }

  @Override
  public void handleEvent(Waypoint inputEvent, int option, int extra) {
    // Staged items are restored before the superclass handles the event, so the inventory is whole
    // again by then.
    if (getCurrentTab() == getLastTab() && inputEvent.type == 0)
    { for (int i = 0; i < this.slots.length; i++) {
        if (this.slots[i] != null) {
          LocalPlayer.getInstance().inventory[this.slots[i].slotIndex] = this.slots[i];
          this.slots[i] = null;
        }
      }  }  super.handleEvent(inputEvent, option, extra);
    if (getCurrentTab() == 0) {
      switch (inputEvent.type) {
        case 2002:
          // Collect the item ids the current stage asks for
          Vector<Integer> wanted = new Vector<>();
          LocationInfo levelData = (GameScreen2.getInstance()).getCurrentLevel();
          // Once actionStage reaches the level's item count, every listed item is wanted; before
          // that, only the current event's item. For example, with 3 items and actionStage 3, all
          // listed ids are collected; at stage 1, only one is.
          if ((GameScreen2.getInstance()).actionStage >= levelData.items.size()) {
            for (int i = 0; i < levelData.items.size(); i++) {
              ItemInfo si = (ItemInfo) levelData.items.elementAt(i);
              if (si.isListed()) {
                wanted.add(Integer.valueOf(si.getItemId()));
              }
            }
          } else {
            ItemInfo si = GameScreen2.getInstance().getCurrentEvent();
            if (si != null) {
              wanted.add(Integer.valueOf(si.getItemId()));
            }
          }
          // Move matching inventory items into free slots
          for (int i = 0; i < (LocalPlayer.getInstance()).inventory.length; i++) {
            if ((LocalPlayer.getInstance()).inventory[i] != null && wanted.contains((LocalPlayer.getInstance()).inventory[i].itemId)) {
              Skill skill = (LocalPlayer.getInstance()).inventory[i];
              int j = 0;
              try {
                boolean placed = false;
                // Takes the first empty slot; if all sixteen are full, the item stays in the
                // inventory.
                for (; j < this.slots.length; j++) {
                  if (this.slots[j] == null) {
                    this.slots[j] = skill;
                    placed = true;
                    break;
                  }
                }
                // The inventory entry is cleared only when a slot was found, so an item is never
                // lost.
                if (placed) {
                  (LocalPlayer.getInstance()).inventory[skill.slotIndex] = null;
                }
              } catch (Exception e) {
                // A failure is reported and the scan goes on with the next inventory entry.
                Util.reportError();
              }
            }
          }
          break;

        case 5001:
          // The hovered cell may be empty, in which case a null item is passed.
          this.popup = UiFactory.addIconAtCell(inputEvent, this, this.slots[inputEvent.parent.hoverIndex]);
          break;
        case 5002:
          try {
            Message msg = new Message((byte)10);

            // The count is written before the ids, so it needs its own pass. For example, two
            // filled slots holding inventory indices 12 and 3 give byte 2, short 12, short 3.
            // Slots stay filled after sending.
            int count = 0;
            for (int i = 0; i < this.slots.length; i++) {
              if (this.slots[i] != null) {
                count++;
              }
            }
            msg.writeByte(count);

            for (int i = 0; i < this.slots.length; i++) {
              if (this.slots[i] != null) {
                msg.writeShort(this.slots[i].slotIndex);
              }
            }
            msg.sendIfConnected();
          } catch (Exception e) {
            Util.reportError();
          }
          break;
      }


    }
  }


  @Override
  public void onFocusGained() {
    super.onFocusGained();
    if (getCurrentTab() == 0) this.grid.animate();
    // Guidance runs only while this window is on top of the scene stack. Each branch pairs an
    // action type and stage with an item id. On tab 0 it points at the save button when that item
    // is staged, and otherwise near the auto-select button. On other tabs it points at a fixed
    // spot near the top.
    if ((GameScreen2.getInstance()).actionType <= 12 && this.screen.sceneStack.lastElement().equals(this)) {
      if ((GameScreen2.getInstance()).actionType == 1 && (GameScreen2.getInstance()).actionStage == 1) {
        if (getCurrentTab() == 0) {
          if (countItems(378) > 0) {
            GameCore.getInstance().screenHolder.trackPointer(this.left + this.width / 2, this.top + this.height - 20);
          } else {
            GameCore.getInstance().screenHolder.trackPointer(this.left + 35, this.top + this.height - 40);
          }
        } else {
          GameCore.getInstance().screenHolder.trackPointer(this.left + 70, this.top + 10);
        }
        GameCore.getInstance().screenHolder.enable();
      } else if ((GameScreen2.getInstance()).actionType == 2 && (GameScreen2.getInstance()).actionStage == 1) {
        if (getCurrentTab() == 0) {
          if (countItems(194) > 0) {
            GameCore.getInstance().screenHolder.trackPointer(this.left + this.width / 2, this.top + this.height - 20);
          } else {
            GameCore.getInstance().screenHolder.trackPointer(this.left + 35, this.top + this.height - 40);
          }
        } else {
          GameCore.getInstance().screenHolder.trackPointer(this.left + 70, this.top + 10);
        }
        GameCore.getInstance().screenHolder.enable();
      } else if ((GameScreen2.getInstance()).actionType == 3 && (GameScreen2.getInstance()).actionStage == 4) {
        if (getCurrentTab() == 0) {
          if (countItems(379) > 0) {
            GameCore.getInstance().screenHolder.trackPointer(this.left + this.width / 2, this.top + this.height - 20);
          } else {
            GameCore.getInstance().screenHolder.trackPointer(this.left + 35, this.top + this.height - 40);
          }
        } else {
          GameCore.getInstance().screenHolder.trackPointer(this.left + 70, this.top + 10);
        }
        GameCore.getInstance().screenHolder.enable();
      } else if ((GameScreen2.getInstance()).actionType == 6 && (GameScreen2.getInstance()).actionStage == 3) {
        if (getCurrentTab() == 0) {
          if (countItems(201) > 0) {
            GameCore.getInstance().screenHolder.trackPointer(this.left + this.width / 2, this.top + this.height - 20);
          } else {
            GameCore.getInstance().screenHolder.trackPointer(this.left + 35, this.top + this.height - 40);
          }
        } else {
          GameCore.getInstance().screenHolder.trackPointer(this.left + 70, this.top + 10);
        }
        GameCore.getInstance().screenHolder.enable();
      } else if ((GameScreen2.getInstance()).actionType == 7 && (GameScreen2.getInstance()).actionStage == 3) {
        if (getCurrentTab() == 0) {
          if (countItems(207) > 0) {
            GameCore.getInstance().screenHolder.trackPointer(this.left + this.width / 2, this.top + this.height - 20);
          } else {
            GameCore.getInstance().screenHolder.trackPointer(this.left + 160, this.top + 10);
          }
        } else {
          if (this.popup != null) {
            // While a popup is open, the pointer is left as it is and not enabled.
            return;
          }
          if ((LocalPlayer.getInstance()).sumStackSizes(207) > 0) {

            int arrayId207[] = LocalPlayer.getInstance().getSlotPosition(207);
            if (arrayId207 != null) {
              // The cell position is offset by 25 for the header and by 15 to reach the cell
              // centre. A null position skips the move, but enable still runs.
              GameCore.getInstance().screenHolder.trackPointer(this.left + arrayId207[0] + 15, this.top + 25 + arrayId207[1] + 15);
            }
          } else if ((LocalPlayer.getInstance()).sumStackSizes(208) > 0) {

            int arrayId208[] = LocalPlayer.getInstance().getSlotPosition(208);
            if (arrayId208 != null) {
              GameCore.getInstance().screenHolder.trackPointer(this.left + arrayId208[0] + 15, this.top + 25 + arrayId208[1] + 15);
            }
          } else {
            GameCore.getInstance().screenHolder.trackPointer(this.left + 70, this.top + 10);
          }
        }
        GameCore.getInstance().screenHolder.enable();
      } else if ((GameScreen2.getInstance()).actionType == 10 && (GameScreen2.getInstance()).actionStage == 5) {
        if (getCurrentTab() == 0) {
          if (countItems(381) > 0) {
            GameCore.getInstance().screenHolder.trackPointer(this.left + this.width / 2, this.top + this.height - 20);
          } else {
            GameCore.getInstance().screenHolder.trackPointer(this.left + 35, this.top + this.height - 40);
          }
        } else {
          GameCore.getInstance().screenHolder.trackPointer(this.left + 70, this.top + 10);
        }
        GameCore.getInstance().screenHolder.enable();
      } else if ((GameScreen2.getInstance()).actionType == 11 && (GameScreen2.getInstance()).actionStage == 5) {
        if (getCurrentTab() == 0) {
          // The test is reversed compared with the other branches: with none of item 382 staged,
          // the pointer goes to (left + 40, top + height - 35).
          if (countItems(382) == 0) {
            GameCore.getInstance().screenHolder.trackPointer(this.left + 40, this.top + this.height - 35);
          } else {
            GameCore.getInstance().screenHolder.trackPointer(this.left + 35, this.top + this.height - 40);
          }
        } else {
          GameCore.getInstance().screenHolder.trackPointer(this.left + 70, this.top + 10);
        }
        GameCore.getInstance().screenHolder.enable();
      }
    }
  }

  @Override
  public Vector buildItems() {
    Vector rt = super.buildItems();
    // The grid item carries event 5001, so clicks on a cell reach handleEvent.
    if (getCurrentTab() == 0)
      rt.addElement(this.grid.createItem(5001, this));
    return rt;
  }

  /**
   * Sums getMultiplier over matching slots rather than counting slots. For example, multipliers 3
   * and 1 for item 378 give 4, and the result is 0 when nothing matches.
   */
  public int countItems(int itemid) {
    int rt = 0;
    for (int i = 0; i < this.slots.length; i++) {
      if (this.slots[i] != null && (this.slots[i]).itemId == itemid) {
        rt += this.slots[i].getMultiplier();
      }
    }
    return rt;
  }


  @Override
  public void paint(CanvasPainter painter) {
    super.paint(painter);
    if (getCurrentTab() == 0) {
      clipToGrid(painter, this.grid);
      // Slot index is r * initialOffset + j; with 4 per row, r = 2 and j = 1 gives slot 9. The
      // cell whose index equals hoverIndex is drawn highlighted.
      for (int r = 0; r < this.grid.cellCount; r++) {
        for (int j = 0; j < this.grid.initialOffset; j++) {
          if (!this.grid.isVisibleIndex(r))
            continue;
          UiFactory.drawSlot(painter, j * this.grid.cellSize, r * this.grid.cellSize, this.slots[r * this.grid.initialOffset + j], (r * this.grid.initialOffset + j == this.grid.hoverIndex));
        }
      }

      // Undoes clipToGrid so the header text is not clipped to the grid.
      restoreClip(painter);

      // Text coordinates below are relative to the window's content origin.
      translateTo(painter, this.left + 4, this.top + 29);
      String abc = UiStrings.headerLabel;
      Slot.drawText(Slot.shared, painter, abc, this.grid.left + 10, 25, 0, -1, -16777216);
      int indexQi = 0;
      LocationInfo levelData = (GameScreen2.getInstance()).getCurrentLevel();
      // Uses the same selection rule as auto-fill, so the list matches what the fill button
      // collects.
      if ((GameScreen2.getInstance()).actionStage >= levelData.items.size()) {
        for (int i = 0; i < levelData.items.size(); i++) {
          ItemInfo si = (ItemInfo) levelData.items.elementAt(i);
          if (si.isListed()) {
            int statIndex = si.getItemId();
            // The line reads count, a space, then the stat record name indexed by item id.
            abc = TextHelper.newStringBuilder("").append(si.count).append(" ").append(GameCore.getInstance().statRecords[statIndex].name).toString();
            // indexQi is pre-incremented, so the first line is drawn at y 40, the next at 55, and
            // so on.
            Slot.drawText(Slot.shared, painter, abc, this.grid.left + 15, 25 + 15 * ++indexQi, 0, -1, -16777216);
          }
        }
      } else {
        ItemInfo si = GameScreen2.getInstance().getCurrentEvent();
        if (si != null) {
          int statIndex = si.getItemId();
          abc = TextHelper.newStringBuilder("").append(si.count).append(" ").append(GameCore.getInstance().statRecords[statIndex].name).toString();
          // A single wanted item is drawn at y 40, the position of the first line of the full
          // list.
          Slot.drawText(Slot.shared, painter, abc, this.grid.left + 15, 40, 0, -1, -16777216);
        }
      }
    }
  }


  // Returns every stored item to its inventory slot
  @Override
  public void layout() {
    // Each slot is cleared as it is emptied, so a repeated call finds nothing to move.
    for (int i = 0; i < this.slots.length; i++) {
      if (this.slots[i] != null) {
        LocalPlayer.getInstance().inventory[this.slots[i].slotIndex] = this.slots[i];
        this.slots[i] = null;
      }
    }
  }
}
