/*
 * Lets the player place up to 16 items into a 4-by-4 grid, shows their summed score plus extra
 * per-effect amounts, and on confirm sends the slotted items' locations in a message whose opcode
 * depends on panelType. Grid clicks reach handleEvent as event 5001 through buildItems, and the
 * confirm button sends event 5002. Slotted items are written back into LocalPlayer's item arrays
 * at their own slotGroup and slotIndex. This happens when layout runs, or when an event of type 0
 * arrives while getPage() equals getPageCount(), and each slot is cleared as it is restored. Types
 * 68 to 71 also get an option list whose selection is sent with the message.
 */
package app.screen;

import app.battle.GridScroller;
import app.battle.Util;
import app.battle.LocalPlayer;
import app.battle.Skill;
import app.battle.StringTable;
import app.battle.UiStrings;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.hud.Button2;
import app.hud.ItemListPanel;
import app.net.GameCore;
import app.net.Message;
import app.net.Slot;
import app.ui.component.Stage;
import app.ui.component.UiFactory;

import java.util.Vector;

public class InventoryPanel4 extends ShopPanel {
    /**
     * Chooses the header text in paint, the message opcode in handleEvent and whether the option
     * list exists; the code handles 60 to 63, 68 to 71 and 78.
     */
    public byte panelType;
    /**
     * Items placed by the player, stored row by row in grid order; null marks an empty cell. Each
     * item carries its own slotGroup and slotIndex so it can be put back where it came from.
     */
    public Skill[] slots;
    private GridScroller grid;
    private Button2 confirmButton;
    private ItemListPanel optionList;

    public InventoryPanel4(Stage stage, String[] tabNames, byte type) {
        super(stage, tabNames);
        this.slots = new Skill[16];
        this.panelType = type;
        // Event id 5002 routes confirm clicks to the sending branch of handleEvent.
        this.confirmButton = this.addButton(this.width / 2 - 35, this.height - 33, UiStrings.confirmLabel, this, 5002, -8);
        this.addToList(this.confirmButton, 0);
        // Row count is ceilDiv(16, 4) = 4, so the grid has room for all 16 slots as four rows of
        // four.
        this.grid = new GridScroller((byte)1, 7, 32, 128, 128, 32, Util.ceilDiv(this.slots.length, 4), 4);
        // Only these four types get an option list, and handleEvent appends its listData.count to
        // the message only when the list exists.
        if (type == 68 || type == 69 || type == 70 || type == 71) {
            StringTable options = new StringTable(5003, UiStrings.ppOptions);
            this.optionList = this.addItemList(142, 72, 100, 5, options, this, 0);
            this.addToList(this.optionList, 0);
        }
    }

    @Override
    public void paint(CanvasPainter p) {
        super.paint(p);
        // Slots, totals and headers are drawn only on the first page; other pages show just what
        // the base class paints.
        if (this.getPage() != 0) {
            return;
        }
        this.drawGrid(p, this.grid);
        int total = 0;
        int melee = 0;
        int push = 0;
        int jab = 0;
        int sthrowing = 0;
        // cellCount serves as the row count and initialOffset as the column count, so row r,
        // column c maps to slot r * initialOffset + c; for example row 2, column 1 with four
        // columns is slot 9. Rows the scroller reports as not visible are skipped.
        for (int r = 0; r < this.grid.cellCount; ++r) {
            for (int c = 0; c < this.grid.initialOffset; ++c) {
                if (this.grid.isVisibleIndex(r)) {
                    int cs = this.grid.cellSize;
                    Skill it = this.slots[r * this.grid.initialOffset + c];
                    int hover = r * this.grid.initialOffset + c;
                    UiFactory.drawSlot(p, c * cs, r * cs, it, hover == this.grid.hoverIndex);
                }
            }
        }
        // Closes the clipping opened by drawGrid before any text is drawn outside the grid.
        this.endClip(p);
        this.drawCaption(p, this.left + 4, this.top + 29);
        // Totals are recomputed on every paint from the current slots. Each item adds its
        // computeScore, and each of the four effects it has adds 400 to that effect's amount, so
        // two items with the same effect give 800.
        for (int i = 0; i < this.slots.length; ++i) {
            if (this.slots[i] != null) {
                total += this.slots[i].computeScore();
                if (this.slots[i].hasEffect165()) {
                    melee += 400;
                }
                if (this.slots[i].hasEffect159()) {
                    push += 400;
                }
                if (this.slots[i].hasEffect163()) {
                    jab += 400;
                }
                if (this.slots[i].hasEffect164()) {
                    sthrowing += 400;
                }
            }
        }
        // Header text goes at y = 10. Types 68 to 71 also add a line at y = 22 filled with 200 or
        // 350, and a points line at y = 34.
        if (this.panelType == 78) {
            Slot.drawText(Slot.slotB, p, UiStrings.levelTextLabel, this.grid.left + 10, 10, 0, -1, -16777216);
        } else if (this.panelType == 61) {
            Slot.drawText(Slot.slotB, p, UiStrings.title61Label, this.grid.left + 10, 10, 0, -1, -16777216);
        } else if (this.panelType == 60) {
            Slot.drawText(Slot.slotB, p, UiStrings.title60Label, this.grid.left + 10, 10, 0, -1, -16777216);
        } else if (this.panelType == 62) {
            Slot.drawText(Slot.slotB, p, UiStrings.title62Label, this.grid.left + 10, 10, 0, -1, -16777216);
        } else if (this.panelType == 63) {
            Slot.drawText(Slot.slotB, p, UiStrings.title63Label, this.grid.left + 10, 10, 0, -1, -16777216);
        } else if (this.panelType == 68 || this.panelType == 69 || this.panelType == 70 || this.panelType == 71) {
            if (this.panelType == 69) {
                Slot.drawText(Slot.slotB, p, UiStrings.ratioLabel, this.grid.left + 10, 10, 0, -1, -16777216);
                Slot.drawText(Slot.slotB, p, Util.formatLabel(UiStrings.itemTypeLabel, "200"), this.grid.left + 10, 22, 0, -1, -16777216);
            } else if (this.panelType == 71) {
                Slot.drawText(Slot.slotB, p, UiStrings.lockedGoldOrSuffix, this.grid.left + 10, 10, 0, -1, -16777216);
                Slot.drawText(Slot.slotB, p, Util.formatLabel(UiStrings.itemTypeLabel, "200"), this.grid.left + 10, 22, 0, -1, -16777216);
            } else if (this.panelType == 70) {
                Slot.drawText(Slot.slotB, p, UiStrings.mergeWarningMessage, this.grid.left + 10, 10, 0, -1, -16777216);
                Slot.drawText(Slot.slotB, p, Util.formatLabel(UiStrings.itemTypeLabel, "200"), this.grid.left + 10, 22, 0, -1, -16777216);
            } else if (this.panelType == 68) {
                Slot.drawText(Slot.slotB, p, UiStrings.partyLabel, this.grid.left + 10, 10, 0, -1, -16777216);
                Slot.drawText(Slot.slotB, p, Util.formatLabel(UiStrings.itemTypeLabel, "350"), this.grid.left + 10, 22, 0, -1, -16777216);
            }
            Slot.drawText(Slot.slotB, p, UiStrings.pointsLabel, this.grid.left + 10, 34, 0, -1, -16777216);
        }
        // The total and the effect lines appear only when the summed score is positive. Effect
        // lines stack 15 pixels apart below y = 40 in fixed order, and an effect whose amount is
        // zero takes no row.
        if (total > 0) {
            Slot.drawText(Slot.slotB, p, UiStrings.totalValueLabel, this.grid.left + 10, 25, 0, -1, -16777216);
            Slot.drawText(Slot.slotB, p, new StringBuilder().append(Util.formatNumber(total)).append(" ").toString(), this.grid.left + 10, 40, 0, -1, -16777216);
            UiFactory.drawArrow(p, this.grid.left + 10, 40, new StringBuilder().append(Util.formatNumber(total)).append(" ").toString(), (byte)5);
            int va = 40;
            if (melee > 0) {
                // Each effect line is labelled with the name of a fixed statRecords entry.
                Slot.drawText(Slot.slotB, p, new StringBuilder().append(Util.formatNumber(melee)).append(" ").append(GameCore.getInstance().statRecords[353].name).append(" ").append(UiStrings.giftcodePrompt).toString(), this.grid.left + 10, va + 15, 0, -1, -16777216);
                va += 15;
            }
            if (push > 0) {
                Slot.drawText(Slot.slotB, p, new StringBuilder().append(Util.formatNumber(push)).append(" ").append(GameCore.getInstance().statRecords[565].name).append(" ").append(UiStrings.giftcodePrompt).toString(), this.grid.left + 10, va + 15, 0, -1, -16777216);
                va += 15;
            }
            if (jab > 0) {
                Slot.drawText(Slot.slotB, p, new StringBuilder().append(Util.formatNumber(jab)).append(" ").append(GameCore.getInstance().statRecords[563].name).append(" ").append(UiStrings.giftcodePrompt).toString(), this.grid.left + 10, va + 15, 0, -1, -16777216);
                va += 15;
            }
            if (sthrowing > 0) {
                Slot.drawText(Slot.slotB, p, new StringBuilder().append(Util.formatNumber(sthrowing)).append(" ").append(GameCore.getInstance().statRecords[567].name).append(" ").append(UiStrings.giftcodePrompt).toString(), this.grid.left + 10, va + 15, 0, -1, -16777216);
            }
        }
    }

    @Override
    public void handleEvent(Waypoint e, int flag, int ui) {
        // Runs before the base class sees the event, so slotted items are already back in the
        // player's arrays when the base class acts on a type 0 event on the last page.
        if (this.getPage() == this.getPageCount() && e.type == 0) {
            for (int emu = 0; emu < this.slots.length; ++emu) {
                if (this.slots[emu] != null) {
                    LocalPlayer.getInstance().getItemArray(this.slots[emu].slotGroup)[this.slots[emu].slotIndex] = this.slots[emu];
                    this.slots[emu] = null;
                }
            }
        }
        super.handleEvent(e, flag, ui);
        if (this.getPage() != 0) {
            return;
        }
        int type = e.type;
        Message msg = null;
        // Event 5001 comes from the grid item added in buildItems. It opens a popup for the item
        // under the hovered cell, which may be null.
        if (type != 5001) {
            if (type == 5002) {
                try {
                    // The opcode follows panelType. Type 78 writes no type byte, while 60 to 63
                    // and 68 to 71 write panelType first.
                    if (this.panelType == 78) {
                        msg = new Message((byte) -20);//0xec
                    } else if (this.panelType == 61 || this.panelType == 60 || this.panelType == 62 || this.panelType == 63) {
                        msg = new Message((byte) -34);//0xde
                        msg.writeByte(this.panelType);
                    } else if (this.panelType == 68 || this.panelType == 69 || this.panelType == 70 || this.panelType == 71) {
                        msg = new Message((byte) -39);//0xd9
                        msg.writeByte(this.panelType);
                    }
                    // The count is found first because the message gives the item count before the
                    // entries. Each entry is a group byte plus an index short, so three slotted
                    // items add 1 + 3 * 3 = 10 bytes.
                    int c = 0;
                    for (int x = 0; x < this.slots.length; ++x) {
                        if (this.slots[x] != null) {
                            ++c;
                        }
                    }
                    msg.writeByte(c);
                    for (int x = 0; x < this.slots.length; ++x) {
                        if (this.slots[x] != null) {
                            msg.writeByte(this.slots[x].slotGroup);
                            msg.writeShort(this.slots[x].slotIndex);
                        }
                    }
                    // Only types 68 to 71 have the list, and its listData.count is sent as the
                    // chosen option.
                    if (this.optionList != null) {
                        msg.writeByte(this.optionList.listData.count);
                    }
                    msg.sendIfConnected();
                } catch (Exception ex) {
                    Util.logError();
                }
            }
        } else {
            this.popup = UiFactory.addIconAtCell(e, this, this.slots[e.parent.hoverIndex]);
        }
    }

    @Override
    public Vector buildItems() {
        Vector v = super.buildItems();
        if (this.getPage() == 0) {
            // Id 5001 ties grid clicks to the popup branch of handleEvent.
            v.addElement(this.grid.createItem(5001, this));
        }
        return v;
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        if (this.getPage() == 0) {
            // Grid animation advances only while the first page is shown.
            this.grid.animate();
        }
    }

    @Override
    public void layout() {
        // put every slotted item back into the player's item arrays
        for (int z = 0; z < this.slots.length; ++z) {
            if (this.slots[z] != null) {
                LocalPlayer.getInstance().getItemArray(this.slots[z].slotGroup)[this.slots[z].slotIndex] = this.slots[z];
                // Clearing the slot keeps the same item from being written back a second time by a
                // later call or event.
                this.slots[z] = null;
            }
        }
    }
}
