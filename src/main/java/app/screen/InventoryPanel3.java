/*
 * Runs a two-tab panel whose first tab holds one equipped item, previews the items it would yield
 * in a bag grid, and sends a dismantle request for it. handleEvent routes the hit-area ids made by
 * buildItems into slot selection, popups and requestUse. onFocusGained rebuilds the bag preview
 * either from savedSlots or from the equipped item's parsed effects. The confirmed flag switches
 * paint to the success text and makes selectItem drop the equipped item, while layout puts it back
 * into LocalPlayer's arrays. The second tab lists only upgraded-evolve inventory entries in
 * items2.
 */
package app.screen;

import app.battle.GridScroller;
import app.battle.LocalPlayer;
import app.battle.ScrollBar;
import app.battle.Skill;
import app.battle.Tower;
import app.battle.Trait;
import app.battle.UiStrings;
import app.battle.Util;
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

public class InventoryPanel3 extends ShopPanel {
    /**
     * Holds at most one item taken out of the player's arrays; its slotGroup and slotIndex mark
     * where layout and handleEvent write it back.
     */
    public Skill[] equippedSlots = new Skill[1];
    /**
     * Preview cells for the bag grid, filled by onFocusGained; null entries are passed straight to
     * drawSlotWithText.
     */
    public Skill[] bagSlots = new Skill[20];
    /**
     * Scrollers for the equipped cell, a second single cell and the bag grid, in that order;
     * buildItems makes hit areas from the first and last only.
     */
    private GridScroller[] tabButtons = new GridScroller[3];
    public int activeTab;
    private Button2 dismantleButton;
    /**
     * Animated Tower drawn centred on the equipped cell; onFocusGained advances it and drops it
     * once isDead reports true.
     */
    public Tower heldItem;
    public boolean confirmed;
    /**
     * When non-null and an item is equipped, these replace the effect-based preview; cleared
     * whenever the equipped slot is empty.
     */
    public Skill[] savedSlots;

    @Override
    public void handleEvent(Waypoint window, int x, int y) {
        int index;
        // When the selected tab index equals the tab count and the event type is 0, the equipped
        // item is written back before the base class acts, the same write-back layout does.
        if (this.getSelectedTab() == this.getTabCount() && window.type == 0) {
            for (index = 0; index < this.equippedSlots.length; ++index) {
                if (this.equippedSlots[index] != null) {
                    LocalPlayer.getInstance().getItemArray(this.equippedSlots[index].slotGroup)[this.equippedSlots[index].slotIndex] = this.equippedSlots[index];
                    this.equippedSlots[index] = null;
                }
            }
        }

        super.handleEvent(window, x, y);

        if (this.getSelectedTab() == 0) {
            switch (window.type) {
                case 0:
                    // Type 0 only opens the confirm dialog; the actual send happens through case
                    // 2001.
                    requestUse(true);
                    break;
                case 1001:
                    if (this.equippedSlots[0] != null) {
                        this.activeTab = 1;
                        this.selectSlot(window.parent, window.parent.hoverIndex);
                        this.popup = UiFactory.addIconAtCell(window, this, this.equippedSlots[0]);
                    } else {
                        super.selectItem(2);
                        if (this.confirmed) this.equippedSlots[0] = null;
                        this.confirmed = false;
                        GameCore.getInstance().getSession().showMessage(UiStrings.emptySlotMessage, -1);
                    }
                    break;
                case 1002:
                    this.activeTab = 0;
                    this.selectSlot(window.parent, window.parent.hoverIndex);
                    this.popup = UiFactory.addIconAtCell(window, this, this.equippedSlots[1]);
                    break;
                case 1003:
                    this.activeTab = 0;
                    this.selectSlot(window.parent, window.parent.hoverIndex);
                    // Converts the grid hover index to a bag index: hover 7 gives 7/5*4 + 7%5 = 4
                    // + 2 = 6.
                    this.popup = UiFactory.addIconBelow(window, this, this.bagSlots[window.parent.hoverIndex / 5 * (5 - 1) + window.parent.hoverIndex % 5]);
                    break;
                case 2001:
                    // 2001 is the id requestUse(true) gives to showConfirm, so this case performs
                    // the send.
                    this.requestUse(false);
            }
        }
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        if (this.getSelectedTab() == 0) {
            int i;
            // The preview is rebuilt from scratch on each call, so entries from a previous
            // equipped item do not carry over.
            for (i = 0; i < this.bagSlots.length; ++i)
                this.bagSlots[i] = null;

            // Once confirmed, the bag is left empty.
            if (!this.confirmed) {
                if (this.equippedSlots[0] != null) {
                    if (this.savedSlots != null)
                        for (i = 0; i < this.savedSlots.length; ++i) {
                            this.bagSlots[i] = this.savedSlots[i];
                            this.bagSlots[i].marked = true;
                        }
                    else {
                        // Otherwise the first cell shows a fresh Skill with the equipped item's
                        // id, and the effects fill later free cells.
                        this.bagSlots[0] = new Skill(this.equippedSlots[0].itemId);
                        Trait[] effects = this.equippedSlots[0].parseEffects();
                        int j;

                        if (effects != null)
                            for (j = 0; j < effects.length; ++j)
                                if (effects[j].getDef().group == 14) // the matching item of a type 14 effect goes into the first free slot
                                    for (int slot = 0; slot < this.bagSlots.length; ++slot)
                                        if (this.bagSlots[slot] == null) {
                                            // Names are matched trimmed and case-insensitively,
                                            // and the first match wins. The outer break runs
                                            // whether or not a match was found, so an unmatched
                                            // effect leaves its cell free for the next effect.
                                            for (int k = 0; k < GameCore.getInstance().statRecords.length; ++k)
                                                if (GameCore.getInstance().statRecords[k].name.trim().toLowerCase().equals(effects[j].getDef().name.trim().toLowerCase())) {
                                                    this.bagSlots[slot] = new Skill(GameCore.getInstance().statRecords[k].itemId);
                                                    this.bagSlots[slot].marked = true;
                                                    break;
                                                }
                                            break;
                                        }
                    }
                } else {
                    this.savedSlots = null;
                }
            }

            for (i = 0; i < this.tabButtons.length; ++i)
                this.tabButtons[i].update();
        } else {

            // Non-null upgraded-evolve entries are packed at the front and trailing cells stay
            // null; reloadItems does the same pass.
            this.items2 = new Skill[LocalPlayer.getInstance().inventory.length];
            int i = 0;
            for (int j = 0; j < LocalPlayer.getInstance().inventory.length; ++j)
                if (LocalPlayer.getInstance().inventory[j] != null && LocalPlayer.getInstance().inventory[j].isUpgradedEvolve())
                    this.items2[i++] = LocalPlayer.getInstance().inventory[j];
        }

        if (this.heldItem != null) {
            this.heldItem.advance();
            if (this.heldItem.isDead()) {
                this.heldItem = null;
            }
        }
    }

    public InventoryPanel3(Stage stage) {
        super(stage, new String[]{UiStrings.forgeTabs[8], UiStrings.equipmentLabel});
        // The first two scrollers are single cells 40 px apart on one row; the third is the bag
        // grid on the left.
        this.tabButtons[0] = new GridScroller((byte) 1, 202, 49, 30, 30, 30, 1, 1);
        this.tabButtons[1] = new GridScroller((byte) 1, 242, 49, 30, 30, 30, 1, 1);
        this.tabButtons[2] = new GridScroller((byte) 0, 14, 49, 128, 160, 32, 5, 4);
        this.dismantleButton = this.addButtonAt(this.width - 70, this.height - 33, UiStrings.dismantleLabel, this, 0, -8);
        this.attachButton(this.dismantleButton, 0);
    }

    @Override
    public void reloadItems() {
        this.items2 = new Skill[LocalPlayer.getInstance().inventory.length];
        int i = 0;
        for (int j = 0; j < LocalPlayer.getInstance().inventory.length; ++j)
            if (LocalPlayer.getInstance().inventory[j] != null && LocalPlayer.getInstance().inventory[j].isUpgradedEvolve())
                this.items2[i++] = LocalPlayer.getInstance().inventory[j];
    }

    @Override
    public void paint(CanvasPainter g) {
        if (this.getTabCount() <= 0)
            this.drawStandardPanel(g, this.left, this.top, this.width, this.height, UiStrings.inventoryShort, (byte) 2, this.doubleRow);
        else
            super.paint(g);

        if (this.getSelectedTab() == 0) {
            Slot.drawText(Slot.slotB, g, UiStrings.putClothesDismantleMessage, 14, 38, 0, -10831436, -16777216);
            // The sprite's x steps back by pageCount/3 % 3, cycling through 0, 1 and 2: pageCount
            // 7 gives 7/3 = 2, so x = left - 42.
            Cache.drawSprite(g, 95, -360, this.tabButtons[0].left - 40 - GameCore.getInstance().pageCount / 3 % 3, 54, 20);

            if (this.confirmed) {
                // The success text blinks, showing only while pageCount % 20 is 13 to 19, which is
                // seven counts in every twenty.
                if (GameCore.getInstance().pageCount % 20 > 12)
                    Slot.drawText(Slot.slotB, g, UiStrings.splittedSuccessfullyMessage, 149, 137, 0, -2560, -16777216);
            } else
                Slot.drawText(Slot.slotB, g, UiStrings.onlyMergedClothesMessage, 149, 97, 0, -30976, -16777216);

            UiFactory.drawSlotNamed(g, this.tabButtons[0].left, this.tabButtons[0].top, this.equippedSlots[0], this.tabButtons[0].hoverIndex >= 0, UiStrings.disguiseTabs[0]);
            this.beginScrollArea(g, this.tabButtons[2]);

            // The outer loop walks cellCount rows and the inner loop walks initialOffset columns;
            // the bag entry is column + row * initialOffset.
            for (int index = 0; index < this.tabButtons[2].cellCount; ++index)
                for (int column = 0; column < this.tabButtons[2].initialOffset; ++column)
                    UiFactory.drawSlotWithText(g, this.tabButtons[2].cellSize * column, this.tabButtons[2].cellSize * index, this.bagSlots[column + index * this.tabButtons[2].initialOffset], index * this.tabButtons[2].cellCount + column == this.tabButtons[2].hoverIndex, "");

            this.endScrollArea(g);

            if (this.heldItem != null) {
                this.heldItem.draw(g, this.tabButtons[0].left + (this.tabButtons[0].cellSize / 2), this.tabButtons[0].top + (this.tabButtons[0].cellSize / 2));
            }
        }
    }

    /**
     * Clears hover on all three scrollers before setting the one passed in, so only one of them
     * shows a highlight.
     */
    public void selectSlot(ScrollBar scrollBar, int index) {
        for (int i = 0; i < this.tabButtons.length; ++i)
            this.tabButtons[i].hoverIndex = -1;

        scrollBar.hoverIndex = index;
    }

    /**
     * Needs an equipped item whose getMultiplier is at least 1, or it shows the put-clothes prompt
     * instead. With confirm true it only opens a dialog carrying id 2001. With false it sends
     * slotGroup as a byte and slotIndex as a short. Exceptions are reported and swallowed.
     */
    public void requestUse(boolean confirm) {
        try {
            if (this.equippedSlots[0] != null && this.equippedSlots[0].getMultiplier() >= 1) {
                if (confirm)
                    GameCore.getInstance().getSession().showConfirm(UiStrings.clothesDismantledReturnMessage, 2001, this);
                else {
                    Message message = new Message((byte) -51);
                    message.writeByte(this.equippedSlots[0].slotGroup);
                    message.writeShort(this.equippedSlots[0].slotIndex);
                    message.sendIfConnected();
                }
            } else {
                GameCore.getInstance().getSession().showMessage(UiStrings.putClothesDismantleMessage, -65536);
            }
        } catch (Exception e) {
            Util.reportError();
        }
    }

    @Override
    public Vector buildItems() {
        Vector items = super.buildItems();
        // The second scroller is skipped, so only ids 1001 and 1003 come from here.
        if (this.getSelectedTab() == 0) {
            for (int index = 0; index < this.tabButtons.length; ++index) {
                if (index != 1)
                    items.addElement(this.tabButtons[index].createHitArea(index + 1001, this));
            }
        }
        return items;
    }

    @Override
    public void selectItem(int index) {
        // After a confirmed result, switching tabs drops the equipped item without writing it
        // back, then resets confirmed.
        super.selectItem(index);
        if (this.confirmed)
            this.equippedSlots[0] = null;

        this.confirmed = false;
    }

    @Override
    public void layout() {

        for (int index = 0; index < this.equippedSlots.length; ++index) {
            if (this.equippedSlots[index] != null) {
                LocalPlayer.getInstance().getItemArray(this.equippedSlots[index].slotGroup)[this.equippedSlots[index].slotIndex] = this.equippedSlots[index];
                this.equippedSlots[index] = null;
            }
        }
    }
}
