/*
 * Runs a two-tab shop panel whose first tab upgrades one effect of a held item. The item sits in
 * equipped[0], up to six consumables sit in backpack, and the two radio buttons pick which effect
 * index the request targets. Items placed in these slots are taken out of the player's item
 * arrays, so layout() and leaving the last tab write each one back to the slot its slotGroup and
 * slotIndex record. onFocusGained runs repeatedly and refreshes the effect captions, grid
 * animation, popup lifetime and the cooldown that drives the blinking success text in paint.
 * buildItems tags the two grids 1001 and 1002, which are the event types handleEvent handles for
 * slot clicks.
 */
package app.screen;

import app.battle.GridScroller;
import app.battle.ListModel;
import app.battle.LocalPlayer;
import app.battle.Util;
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
import app.hud.RadioButton;
import app.net.Cache;
import app.net.GameCore;
import app.net.Message;
import app.net.Slot;
import app.ui.component.Stage;
import app.ui.component.UiFactory;

import java.util.Vector;

public class BankPanel extends ShopPanel {
    public Tower popup;
    /**
     * Only index 0 is ever read or written here; it holds the item being upgraded.
     */
    public Skill[] equipped = new Skill[2];
    /**
     * Consumable slots; null means empty, and non-null entries need not be contiguous.
     */
    public Skill[] backpack = new Skill[6];
    private RadioButton[] labels = new RadioButton[2];
    /**
     * Counts down by one per onFocusGained call and stops at 0; paint blinks the success text
     * while it is positive.
     */
    public int cooldown = 0;
    private GridScroller[] tabs = new GridScroller[2];

    /**
     * Records which grid was last clicked: 1 for the equipped slot, 2 for the backpack.
     */
    public int mode4;
    private Button2 primaryButton;
    private Button2 secondaryButton;

    private ListModel selection;

    public ItemListPanel listBox;

    public BankPanel(Stage stage) {
        super(stage, new String[]{UiStrings.forgeTabs[2], UiStrings.equipmentLabel});
        tabs[0] = new GridScroller((byte) 1, 124, 49, 30, 30, 30, 1, 1);
        tabs[1] = new GridScroller((byte) 1, 14, 49, 64, 96, 32, 3, 2);
        primaryButton = addButton(width - 70, height - 33, UiStrings.upgradeTitle, this, 0, -8);
        addToList(primaryButton, 0);
        secondaryButton = addButton(139, height - 33, UiStrings.autoSelectLabel, this, 2002, -8);
        addToList(secondaryButton, 0);

        StringTable data = new StringTable(2000, UiStrings.crystalTypes);
        listBox = addItemList(14, height - 32, 120, data.strings.length, data, this, 1);
        // Starts the list at a count of 0, which makes auto-select (event 2002) pick items whose
        // locked flag is true.
        listBox.listData.count = 0;
        addToList(listBox, 0);

        // Shared by both radio buttons; its scroll value is the effect index used when building
        // the upgrade request.
        selection = new ListModel(0);
        labels[0] = addRadioButton(89, 106, "", this, selection);
        labels[1] = addRadioButton(89, 126, "", this, selection);
        addToList(labels[0], 0);
        addToList(labels[1], 0);
    }

    @Override
    public void handleEvent(Waypoint waypoint, int keyCode, int dir) {
        int i;
        Trait enlargeEffect;
        // leaving the last tab: return the held items to the player's inventory
        if (getSelectedIndex() == getLastIndex() && waypoint.type == 0) {
            if (equipped[0] != null) {
                LocalPlayer.getInstance().getItemArray(equipped[0].slotGroup)[equipped[0].slotIndex] = equipped[0];
                equipped[0] = null;
            }

            for (i = 0; i < backpack.length; i++) {
                if (backpack[i] != null) {
                    LocalPlayer.getInstance().inventory[backpack[i].slotIndex] = backpack[i];
                    backpack[i] = null;
                }
            }
        }

        super.handleEvent(waypoint, keyCode, dir);

        if (getSelectedIndex() == 0) {
            switch (waypoint.type) {
                case 0:
                    try {
                        i = 0;

                        // Counts occupied backpack slots; the same non-null test is used when
                        // writing indices below, so the count byte always matches the number of
                        // shorts that follow.
                        for (int i2 = 0; i2 < backpack.length; i2++) {
                            if (backpack[i2] != null) {
                                i++;
                            }
                        }

                        if (equipped[0] == null || i == 0) {
                            GameCore.getInstance().getSession().showMessage(UiStrings.needExplosionCrystalMessage, -65536);
                            return;
                        }

                        // Throws if the item has fewer effects than selection.scroll + 1; the
                        // catch below only logs it.
                        enlargeEffect = equipped[0].parseEffects()[selection.scroll];
                        if (enlargeEffect.getValue() >= enlargeEffect.getMax()) {
                            GameCore.getInstance().getSession().showMessage(UiStrings.maximizeStatLabel, -2560);
                            return;
                        }

                        // Payload is effect index, item group byte, item index short, count byte,
                        // then one short per occupied backpack slot. Example: backpack [A, null,
                        // B, null, null, null] sends count 2 followed by A.slotIndex and
                        // B.slotIndex.
                        Message message = new Message((byte) 106);
                        message.writeByte(selection.scroll);
                        message.writeByte(equipped[0].slotGroup);
                        message.writeShort(equipped[0].slotIndex);
                        message.writeByte(i);

                        for (int j = 0; j < backpack.length; j++) {
                            if (backpack[j] != null) {
                                message.writeShort(backpack[j].slotIndex);
                            }
                        }

                        message.sendIfConnected();
                    } catch (Exception ex) {
                        Util.logError();
                    }

                    return;
                case 2002:
                    // An empty list selects locked items; any other count selects unlocked ones.
                    boolean bindFilter = listBox.listData.count == 0;

                    Skill[] inventory = LocalPlayer.getInstance().inventory;
                    for (int i3 = 0; i3 < inventory.length; i3++) {
                        // Moves each matching inventory item into the first empty backpack slot
                        // and clears its inventory cell; once all six are full, the remaining
                        // matches stay in the inventory.
                        if (inventory[i3] != null
                                && inventory[i3].itemId == 160
                                && inventory[i3].locked == bindFilter) {
                            for (int j = 0; j < backpack.length; j++) {
                                if (backpack[j] == null) {
                                    backpack[j] = inventory[i3];
                                    inventory[i3] = null;
                                    break;
                                }
                            }
                        }
                    }

                    return;
                case 1001:
                    mode4 = 1;
                    // Clears the hover on both grids, then marks the clicked cell, so at most one
                    // cell is highlighted.
                    ScrollBar equippedBar = waypoint.parent;
                    selectSlot(equippedBar, equippedBar.hoverIndex);
                    // Assigns the parent class's popup field, not the Tower field declared here.
                    super.popup = UiFactory.addIconAtCell(waypoint, this, equipped[0]);
                    if (equipped[0] == null) {
                        selectItem(2);
                        GameCore.getInstance().getSession().showMessage(UiStrings.selectExplosionCrystalMessage, -1);
                    }

                    return;
                case 1002:
                    mode4 = 2;
                    ScrollBar backpackBar = waypoint.parent;
                    selectSlot(backpackBar, backpackBar.hoverIndex);
                    super.popup = UiFactory.addIconAtCell(waypoint, this, backpack[waypoint.parent.hoverIndex]);
                    return;
            }
        }

    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        int i;
        int i2;
        int i3;
        if (getSelectedIndex() == 0) {
            i = 0;

            for (i2 = 0; i2 < backpack.length; i2++) {
                if (backpack[i2] != null) {
                    i += backpack[i2].getMultiplier();
                }
            }

            if (equipped[0] != null) {
                i2 = 0;

                // Assumes the equipped item parses to at least two effects, one per radio button.
                // The checked effect shows its level raised by the summed multiplier, and the
                // other shows level 0.
                for (Trait[] effects = equipped[0].parseEffects(); i2 < labels.length; i2++) {
                    // Radio buttons can be used while an item is equipped and are greyed out once
                    // the slot is empty.
                    labels[i2].focused = false;
                    if (labels[i2].isChecked()) {
                        labels[i2].setCaption(effects[i2].describeWithLevel(i));
                    } else {
                        labels[i2].setCaption(effects[i2].describeWithLevel(0));
                    }
                }
            } else {
                for (i3 = 0; i3 < labels.length; i3++) {
                    labels[i3].focused = true;
                }
            }

            for (i3 = 0; i3 < tabs.length; i3++) {
                tabs[i3].animate();
            }
        } else {
            Skill[] inventory = LocalPlayer.getInstance().inventory;
            // Keeps only type-thirteen items, packed at the front of items2; the remaining cells
            // stay null.
            items2 = new Skill[inventory.length];
            int visibleCount = 0;

            for (int i4 = 0; i4 < inventory.length; i4++) {
                if (inventory[i4] != null && inventory[i4].isTypeThirteen()) {
                    items2[visibleCount++] = inventory[i4];
                }
            }
        }

        if (popup != null) {
            popup.advance();
            // The popup is advanced once per call and dropped once it reports itself dead.
            if (popup.isDead()) {
                popup = null;
            }
        }

        if (cooldown > 0) {
            cooldown--;
        }
    }

    @Override
    public void reloadItems() {
        // Applies the same filter as the non-first-tab branch of onFocusGained.
        Skill[] inventory = LocalPlayer.getInstance().inventory;
        items2 = new Skill[inventory.length];
        int visibleCount = 0;

        for (int i = 0; i < inventory.length; i++) {
            if (inventory[i] != null && inventory[i].isTypeThirteen()) {
                items2[visibleCount++] = inventory[i];
            }
        }

    }

    @Override
    public void paint(CanvasPainter p) {
        if (getEntryCount() > 0) {
            super.paint(p);
        } else {
            drawStandardPanel(p, left, top, width, height, UiStrings.inventoryShort, (byte) 2, doubleRow);
        }

        if (getSelectedIndex() == 0) {
            Slot.drawText(Slot.slotB, p, UiStrings.attachmentLabel, 14, 38, 0, -10831436, -16777216);
            if (equipped[0] != null) {
                Slot.drawText(Slot.slotB, p, UiStrings.chooseMethodLabel, 89, 94, 0, -10831436, -16777216);
            }

            UiFactory.drawSlotNamed(p, tabs[0].left, tabs[0].top, equipped[0], tabs[0].hoverIndex >= 0, UiStrings.zaLabel);
            // The x position steps through 92, 91 and 90 as pageCount/3 cycles mod 3, which
            // jitters the indicator.
            Cache.drawIndicator(p, 95, 0, 92 - GameCore.getInstance().pageCount / 3 % 3, 54, 20);

            // blinking hint while the cooldown runs
            if (cooldown > 0 && cooldown % 14 > 2) {
                Slot.drawText(Slot.slotB, p, UiStrings.levelUpSuccessMessage, 89, 154, 0, -2560, -16777216);
            }

            draw(p, tabs[1]);
            int i = 0;

            // Walks the grid row by row. The backpack index is row * initialOffset + column, and i
            // is the running cell number compared with hoverIndex; the grid dimensions must not
            // address more than six cells.
            for (int i2 = 0; i2 < tabs[1].cellCount; i2++) {
                for (int i3 = 0; i3 < tabs[1].initialOffset; i3++) {
                    // Even columns get the first refine caption and odd columns get the second.
                    if (i3 % 2 == 0) {
                        UiFactory.drawSlotWithText(p, tabs[1].cellSize * i3, tabs[1].cellSize * i2, backpack[tabs[1].initialOffset * i2 + i3], i == tabs[1].hoverIndex, UiStrings.refineTabs[0]);
                    } else {
                        UiFactory.drawSlotWithText(p, tabs[1].cellSize * i3, tabs[1].cellSize * i2, backpack[tabs[1].initialOffset * i2 + i3], i == tabs[1].hoverIndex, UiStrings.refineTabs[1]);
                    }

                    i++;
                }
            }

            drawChildren(p);
            if (popup != null) {
                popup.draw(p, tabs[0].left + tabs[0].cellSize / 2, tabs[0].top + tabs[0].cellSize / 2);
            }
        }
    }

    /**
     * Resets the hover on every grid before applying the new index, so no other grid keeps a
     * highlight.
     */
    public void selectSlot(ScrollBar slot, int hotkeyIndex) {
        int i = 0;

        while (i < tabs.length) {
            tabs[i].hoverIndex = -1;
            ++i;
        }

        slot.hoverIndex = hotkeyIndex;
    }

    @Override
    public Vector buildItems() {
        Vector items = super.buildItems();
        if (getSelectedIndex() == 0) {
            int index = 0;

            while (index < tabs.length) {
                // Types start at 1001, so tabs[0] maps to 1001 and tabs[1] to 1002, matching the
                // handleEvent cases.
                items.addElement(tabs[index].createItem(index + 1001, this));
                ++index;
            }
        }

        return items;
    }

    @Override
    public void layout() {
        // Returns the held items to their recorded slots, the same way leaving the last tab does,
        // so nothing is lost when the panel is laid out again.
        if (equipped[0] != null) {
            LocalPlayer.getInstance().getItemArray(equipped[0].slotGroup)[equipped[0].slotIndex] = equipped[0];
            equipped[0] = null;
        }

        for (int i = 0; i < backpack.length; i++) {
            if (backpack[i] != null) {
                LocalPlayer.getInstance().inventory[backpack[i].slotIndex] = backpack[i];
                backpack[i] = null;
            }
        }

    }
}
