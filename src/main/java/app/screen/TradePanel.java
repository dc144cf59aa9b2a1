/*
 * Takes effects off one item in preview. The player puts an item in the input cell and picks
 * either the first option row, which means every effect, or one listed effect. The panel then
 * shows a clone without those effects, the extracted effects in a 4-by-4 grid, and a cost. While
 * busy is false, onFocusGained rebuilds the preview, the extracted list and the cost on each call,
 * and paint draws them. The confirm button (event 0) opens a confirmation whose answer (event
 * 2001) makes submit send the item location and chosen option code. The second page lists
 * inventory items that have effect 8.
 */
package app.screen;

import app.battle.GridScroller;
import app.battle.Util;
import app.battle.LocalPlayer;
import app.battle.ScrollBar;
import app.battle.Skill;
import app.battle.StringTable;
import app.battle.Tower;
import app.battle.Trait;
import app.battle.UiStrings;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.hud.Button2;
import app.hud.ItemListPanel;
import app.net.Cache;
import app.net.GameCore;
import app.net.Message;
import app.net.Slot;
import app.ui.component.Stage;
import app.ui.component.UiFactory;

import java.util.Vector;

public class TradePanel extends ShopPanel {
    private Button2 confirmButton;
    /**
     * Index 0 is the input cell, 1 the preview cell and 2 the 4-by-4 grid of extracted effects;
     * buildItems maps them to events 1001, 1002 and 1003.
     */
    private GridScroller[] grids;
    /**
     * Slot 0 holds the player's input item and slot 1 the preview clone that onFocusGained builds
     * from it.
     */
    public Skill[] itemSlots;
    /**
     * Effects taken off the preview, one Skill per effect; the grid holds at most 16.
     */
    public Skill[] extracted;
    /**
     * Effect codes parallel to the option list rows. Entry 0 is -1 for the first row and entry i
     * is the code of row i, and listData.count indexes into it as the current selection.
     */
    private Vector optionCodes;
    public int selectionMode;
    /**
     * While true, onFocusGained leaves the preview and cost untouched and submit refuses to send.
     * selectItem and a click on an empty input cell reset it.
     */
    public boolean busy;
    public Tower animation;
    public ItemListPanel optionList;
    /**
     * Price shown under the preview and inserted into the confirmation text; it is recomputed in
     * onFocusGained.
     */
    private int cost;

    public TradePanel(Stage stage) {
        super(stage, new String[]{UiStrings.forgeTabs[6], UiStrings.equipmentLabel});
        this.itemSlots = new Skill[2];
        this.extracted = new Skill[16];
        this.optionCodes = new Vector();
        this.grids = new GridScroller[3];
        // The two single cells sit side by side for the input and the preview, and the third
        // scroller is the 4-by-4 extracted grid.
        this.grids[0] = new GridScroller((byte)1, 162, 49, 30, 30, 30, 1, 1);
        this.grids[1] = new GridScroller((byte)1, 242, 49, 30, 30, 30, 1, 1);
        this.grids[2] = new GridScroller((byte)1, 14, 49, 128, 128, 32, 4, 4);
        // Event id 0 makes a click reach handleEvent case 0, which asks for confirmation.
        this.confirmButton = this.addButton(this.width - 70, this.height - 33, UiStrings.dismantleLabel, this, 0, -8);
        this.addWidget(this.confirmButton, 0);
        StringTable options = new StringTable(1004, new String[]{""});
        (this.optionList = this.addItemList(149, 154, 100, options.strings.length, options, this, 1)).locked = true;
        // The list starts locked with one empty row and selection 0 until updateOptionList fills
        // it from an input item.
        this.optionList.listData.count = 0;
        this.addWidget(this.optionList, 0);
    }

    /**
     * Rebuilds the option rows from the input item's group 8 effects and resets the selection to
     * the first row; with no input it only locks the list. For an item with two group 8 effects,
     * optionCodes becomes [-1, codeA, codeB] and the rows become [exchangeLabel, nameA, nameB].
     */
    public void updateOptionList() {
        if (this.itemSlots[0] != null) {
            this.optionCodes.clear();
            this.optionCodes.add(Integer.valueOf(-1));
            Trait[] traits = this.itemSlots[0].parseEffects();
            Vector vector = new Vector();
            for (int i = 0; i < traits.length; ++i) {
                if (traits[i].getDef().group == 8) {
                    this.optionCodes.add(Integer.valueOf(traits[i].toCode()));
                    vector.add(GameCore.getInstance().statRecords[traits[i].toCode()].name);
                }
            }
            String[] b = new String[vector.size() + 1];
            b[0] = UiStrings.exchangeLabel;
            for (int j = 0; j < vector.size(); ++j) {
                b[j + 1] = (String)vector.get(j);
            }
            // The visible row count is capped at five.
            int n = (b.length > 5) ? 5 : b.length;
            StringTable table = new StringTable(1004, b);
            this.optionList.setData(table, n);
            this.optionList.listData.count = 0;
            this.optionList.locked = false;
        } else {
            this.optionList.locked = true;
        }
    }

    @Override
    public void handleEvent(Waypoint e, int flag, int ui) {
        // Returns the input item to the player before the base class handles a type 0 event on the
        // last page.
        if (this.getPage() == this.getPageCount() && e.type == 0 && this.itemSlots[0] != null) {
            LocalPlayer.getInstance().getItemArray(this.itemSlots[0].slotGroup)[this.itemSlots[0].slotIndex] = this.itemSlots[0];
            this.itemSlots[0] = null;
        }
        super.handleEvent(e, flag, ui);
        if (this.getPage() != 0) {
            return;
        }
        switch (e.type) {
            case 2001: {
                this.submit(false);
                break;
            }
            // Click on the input cell sets selectionMode 1, while the other cells use 0. With no
            // input, the base selection is set to 2, busy state and extracted[1] are cleared, and
            // a prompt message is shown.
            case 1001: {
                this.selectionMode = 1;
                this.selectSlot(e.parent, e.parent.hoverIndex);
                this.popup = UiFactory.addIconAtCell(e, this, this.itemSlots[0]);
                if (this.itemSlots[0] == null) {
                    super.selectItem(2);
                    if (this.busy) {
                        this.busy = false;
                        this.extracted[1] = null;
                    }
                    GameCore.getInstance().getSession().showMessage(UiStrings.increaseLabel, -1);
                    break;
                }
                break;
            }
            case 1002: {
                this.selectionMode = 0;
                this.selectSlot(e.parent, e.parent.hoverIndex);
                this.popup = UiFactory.addIconAtCell(e, this, this.itemSlots[1]);
                break;
            }
            // A click in the extracted grid shows the Skill under the hovered cell.
            case 1003: {
                this.selectionMode = 0;
                this.selectSlot(e.parent, e.parent.hoverIndex);
                this.popup = UiFactory.addIconAtCell(e, this, this.extracted[e.parent.hoverIndex]);
                break;
            }
            // Confirm button: submit(true) only asks first. The answer comes back as event 2001
            // and sends through submit(false).
            case 0: {
                this.submit(true);
                break;
            }
        }
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        if (this.getPage() == 0) {
            // Unless busy, the preview, extracted list and cost are rebuilt on every call, so they
            // follow the current input and option selection.
            if (!this.busy) {
                for (int x = 0; x < this.extracted.length; ++x) {
                    this.extracted[x] = null;
                }
                this.cost = 0;
                if (this.itemSlots[0] != null) {
                    // preview: copy of the item without the effects being extracted
                    this.itemSlots[1] = this.itemSlots[0].clone();
                    Trait[] normal = this.itemSlots[1].parseEffects();
                    if (normal != null) {
                        Vector vector = new Vector();
                        Vector power = new Vector();
                        Trait special = null;
                        int energy = 0;
                        for (int t = 0; t < normal.length; ++t) {
                            // The trait of type 298 is kept aside so its values[1] can later be
                            // set to the number of group 8 traits left on the preview.
                            if (normal[t].getType() == 298) {
                                special = normal[t];
                            }
                            int code = normal[t].toCode();
                            // With selection 0, every trait with a non-negative code is extracted;
                            // otherwise only the trait whose code equals the selected option's
                            // code is extracted.
                            if (code >= 0 && (this.optionList.listData.count == 0 || (int)this.optionCodes.get(this.optionList.listData.count) == code)) {
                                int v = normal[t].values[3];
                                int pp = 0;
                                // Power is the inclusive prefix sum of flagTable up to values[3];
                                // for values[3] = 2 it is flagTable[0] + flagTable[1] +
                                // flagTable[2].
                                for (int x = 0; x <= v; ++x) {
                                    pp += GameCore.getInstance().flagTable[x];
                                }
                                power.add(new Skill(code, true, pp));
                            } else {
                                if (normal[t].getDef().group == 8) {
                                    ++energy;
                                }
                                vector.add(normal[t]);
                            }
                        }
                        if (special != null) {
                            // When the type 298 trait itself stays on the preview, this count is
                            // carried into the joined effect list below.
                            special.values[1] = energy;
                        }
                        // The preview keeps only the traits that were not extracted.
                        this.itemSlots[1].effectList = Skill.joinEffects(vector);
                        // Each extracted Skill adds its multiplier to the cost, and the grid keeps
                        // at most 16 of them.
                        for (int x = 0; x < power.size(); ++x) {
                            this.cost += ((Skill)power.get(x)).getMultiplier();
                            if (x >= this.extracted.length) {
                                break;
                            }
                            this.extracted[x] = (Skill)power.elementAt(x);
                        }
                    }
                    // Integer division is followed by a 30% rise when a single option is chosen.
                    // For example, multipliers summing 31 give 10, or 13 with one option selected.
                    this.cost /= 3;
                    if (this.optionList.listData.count != 0) {
                        this.cost = (int)(this.cost * 1.3);
                    }
                } else {
                    this.itemSlots[1] = null;
                }
            }
            // Grid animation runs only on the first page, whether busy or not.
            for (int x = 0; x < this.grids.length; ++x) {
                this.grids[x].animate();
            }
        }
        // The animation is advanced on every call on any page and is dropped once it reports dead.
        if (this.animation != null) {
            this.animation.advance();
            if (this.animation.isDead()) {
                this.animation = null;
            }
        }
    }

    @Override
    public void paint(CanvasPainter p) {
        // With no pages, a standard panel frame is drawn instead of the tabbed base.
        if (this.getPageCount() <= 0) {
            this.drawStandardPanel(p, this.left, this.top, this.width, this.height, UiStrings.inventoryShort, (byte)2, this.doubleRow);
        } else {
            super.paint(p);
        }
        if (this.getPage() == 0) {
            Slot.drawText(Slot.slotB, p, UiStrings.socketGemRemoveMessage, 14, 38, 0, -10831436, -16777216);
            UiFactory.drawSlotNamed(p, this.grids[0].left, this.grids[0].top, this.itemSlots[0], this.grids[0].hoverIndex >= 0, UiStrings.equipmentLabel);
            UiFactory.drawSlotNamed(p, this.grids[1].left, this.grids[1].top, this.itemSlots[1], this.grids[1].hoverIndex >= 0, UiStrings.viewLabel);
            // The cell index takes three values in turn as GameCore's pageCount grows, changing
            // once every three counts.
            Cache.drawCell(p, 95, 0, 210 - GameCore.getInstance().pageCount / 3 % 3, 54, 20);
            if (this.itemSlots[0] != null) {
                Slot.drawText(Slot.slotB, p, new StringBuilder().append(UiStrings.tailLabel).append(this.cost).append(UiStrings.costSuffix).toString(), 149, 137, 0, -30976, -16777216);
            }
            this.drawGrid(p, this.grids[2]);
            // The extracted Skill for row r, column c is r * initialOffset + c.
            for (int r = 0; r < this.grids[2].cellCount; ++r) {
                for (int c = 0; c < this.grids[2].initialOffset; ++c) {
                    UiFactory.drawSlotWithText(p, c * this.grids[2].cellSize, r * this.grids[2].cellSize, this.extracted[r * this.grids[2].initialOffset + c], r * this.grids[2].cellCount + c == this.grids[2].hoverIndex, "");
                }
            }
            this.endClip(p);
            if (this.animation != null) {
                // The animation is centred on the preview cell.
                this.animation.draw(p, this.grids[1].left + this.grids[1].cellSize / 2, this.grids[1].top + this.grids[1].cellSize / 2);
            }
        }
        else {
            // On other pages the base item list is rebuilt on each paint, in the same way as
            // reloadItems.
            this.items2 = new Skill[LocalPlayer.getInstance().inventory.length];
            int z = 0;
            for (int r = 0; r < LocalPlayer.getInstance().inventory.length; ++r) {
                if (LocalPlayer.getInstance().inventory[r] != null && LocalPlayer.getInstance().inventory[r].hasEffect8()) {
                    this.items2[z] = LocalPlayer.getInstance().inventory[r];
                    ++z;
                }
            }
        }
    }

    /**
     * flag true shows a confirmation containing the cost, which answers with event 2001. flag
     * false sends opcode -47 with the input's group byte, its index short and the selected option
     * code as a short, which is -1 for the first row. Busy state or a missing input only shows a
     * message.
     */
    public void submit(boolean flag) {
        try {
            if (this.busy) {
                GameCore.getInstance().getSession().showMessage(UiStrings.busyMessage, -1);
            } else if (this.itemSlots[0] == null) {
                GameCore.getInstance().getSession().showMessage(UiStrings.noItemMessage, -65536);
            } else if (flag) {
                GameCore.getInstance().getSession().openConfirm(Util.formatLabel(UiStrings.removeSocketGemMessage, "" + this.cost), 2001, this);
            } else {
                Message msg = new Message((byte) -47);
                msg.writeByte(this.itemSlots[0].slotGroup);
                msg.writeShort(this.itemSlots[0].slotIndex);
                msg.writeShort((int)this.optionCodes.get(this.optionList.listData.count));
                msg.sendIfConnected();
            }
        } catch (Exception ex) {
            Util.logError();
        }
    }

    @Override
    public void reloadItems() {
        // Packs inventory items that have effect 8 at the front of items2 in inventory order; the
        // remaining entries stay null.
        this.items2 = new Skill[LocalPlayer.getInstance().inventory.length];
        int v = 0;
        for (int x = 0; x < LocalPlayer.getInstance().inventory.length; ++x) {
            if (LocalPlayer.getInstance().inventory[x] != null && LocalPlayer.getInstance().inventory[x].hasEffect8()) {
                this.items2[v] = LocalPlayer.getInstance().inventory[x];
                ++v;
            }
        }
    }

    /**
     * Clears hover on all three grids so only the clicked one shows a selection.
     */
    public void selectSlot(ScrollBar e, int button) {
        for (int x = 0; x < this.grids.length; ++x) {
            this.grids[x].hoverIndex = -1;
        }
        e.hoverIndex = button;
    }

    @Override
    public Vector buildItems() {
        Vector v = super.buildItems();
        if (this.getPage() == 0) {
            for (int x = 0; x < this.grids.length; ++x) {
                v.addElement(this.grids[x].createItem(x + 1001, this));
            }
        }
        return v;
    }

    @Override
    public void selectItem(int flag) {
        super.selectItem(flag);
        // Changing the base selection also ends busy state and clears extracted[1].
        if (this.busy) {
            this.busy = false;
            this.extracted[1] = null;
        }
    }

    @Override
    public void layout() {
        // put the input item back into the player's item array
        if (this.itemSlots[0] != null) {
            LocalPlayer.getInstance().getItemArray(this.itemSlots[0].slotGroup)[this.itemSlots[0].slotIndex] = this.itemSlots[0];
            // Clearing stops the same item from being restored twice.
            this.itemSlots[0] = null;
        }
    }
}
