/*
 * Runs a tabbed inventory window whose last tab holds an inventory grid, a one-row quick-item
 * grid, four stat boxes showing XP values and a used-cells counter. Tab names are the caller's
 * options with the inventory label appended last, and the grids, boxes and their clicks only
 * appear while that last tab is selected. Clicks arrive in handleEvent as types 5000-5006 and open
 * popups; choices carrying codes 10000-10003, or 30000 and up, are handled in onMessage as
 * StatusPanel windows or server messages. Grid sizes follow the player's inventory and quickItems
 * lengths and are rebuilt in onFocusGained when those lengths change.
 */
package app.screen;

import app.battle.GridScroller;
import app.battle.ItemInfo;
import app.battle.LocalPlayer;
import app.battle.ScrollBar;
import app.battle.Skill;
import app.battle.StringTable;
import app.battle.UiStrings;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.hud.Button2;
import app.input.ImageUtils;
import app.net.Cache;
import app.net.Message;
import app.net.Slot;
import app.ui.ChoiceMenu;
import app.ui.component.ScrollableList;
import app.ui.component.Stage;
import app.ui.component.UiFactory;
import app.ui.component.Widget;

import java.util.Vector;

public class TradeScreen2 extends ScrollableList {
    /**
     * 0 after a click on the inventory grid, 1 after one on the quick-item grid; getMode exposes
     * it.
     */
    private int mode2;
    /**
     * Click areas over the four stat boxes; buildItems gives button i the event type 5003 + i.
     */
    private ScrollBar[] actionButtons = new ScrollBar[4];
    /**
     * Index 0 is the inventory grid, index 1 the quick-item grid; initGrids replaces both objects.
     */
    private GridScroller[] gridPanels = new GridScroller[2];
    /**
     * Array drawn in the inventory grid; reloadItems points it at the player's inventory, and
     * paint fills its null cells with inventory entries it does not contain.
     */
    public Skill[] items2;
    public Button2 okButton;
    public Button2 closeButton2;

    public TradeScreen2(Stage stage, String[] options) {
        super(stage);
        items2 = LocalPlayer.getInstance().inventory;
        doubleRow = false;
        setSize(299, 212);
        StringTable table = new StringTable(-1000);
        if (options == null) {
            table.strings = new String[]{UiStrings.inventoryShort};
        } else {
            // One extra slot puts the inventory label after the caller's tabs, e.g. options {A, B}
            // give {A, B, inventory}; both branches end with it, so the last index is always the
            // inventory tab.
            table.strings = new String[options.length + 1];
            for (int j = 0; j < options.length; ++j) {
                table.strings[j] = options[j];
            }
            table.strings[options.length] = UiStrings.inventoryShort;
        }
        setItems(table, 170, 88, 3);
        okButton = addButton(width - 70, height - 33, UiStrings.sortLabel, this, 0, -8);
        // Both buttons are added to the list at the last index, the inventory tab.
        addToList(okButton, getLastIndex());
        closeButton2 = addButton(width - 132, height - 33, UiStrings.weeklyContributionLabel, this, 5000, -8);
        addToList(closeButton2, getLastIndex());
        // initGrids sizes grid 0 from items2.length, so items2 has to be set before it runs.
        reloadItems();
        initGrids();
        // Each rectangle is a painted stat box moved by (4, 29), e.g. the box at (99, 99) becomes
        // (103, 128).
        actionButtons[0] = new ScrollBar((byte) 0, 103, 128, 92, 20, 92, 1);
        actionButtons[1] = new ScrollBar((byte) 0, 103, 152, 92, 20, 92, 1);
        actionButtons[2] = new ScrollBar((byte) 0, 199, 128, 92, 20, 92, 1);
        actionButtons[3] = new ScrollBar((byte) 0, 199, 152, 92, 20, 92, 1);
        selectItem(table.count);
        int filled = 0;
        try {
            // Counts occupied inventory slots, e.g. 12 items in 30 slots sends 12; any failure
            // while sending is ignored and construction continues.
            for (int i = 0; i < LocalPlayer.getInstance().inventory.length; ++i) {
                if (LocalPlayer.getInstance().inventory[i] != null) {
                    ++filled;
                }
            }
            Message message = new Message((byte) -56);
            message.writeShort(filled);
            message.sendIfConnected();
        } catch (Exception ignored) {}
    }

    private void selectSlot(ScrollBar slot, int index) {
        // Both grids lose their highlight before the given slot gets one, so no more than one grid
        // keeps a highlighted cell.
        for (int i = 0; i < gridPanels.length; ++i) {
            gridPanels[i].hoverIndex = -1;
        }
        slot.hoverIndex = index;
    }

    public void reloadItems() {
        items2 = LocalPlayer.getInstance().inventory;
    }

    public void openPopup(int code, String text, ScrollBar slot) {
        // Builds a one-entry menu 30 pixels right of the slot's left edge, carrying code; the
        // 10000-10003 codes used with it are the ones onMessage turns into StatusPanel windows.
        String[] texts = {text};
        short[] shorts = {(short) code};
        ChoiceMenu menu = UiFactory.addLabel(this, slot.left + 30, slot.top, new StringTable(0, shorts, texts));
        menu.layoutForWidth(70);
        popup = menu;
    }

    @Override
    public void paint(CanvasPainter g) {
        // With only the inventory tab there is no tab strip, so a plain panel titled with the
        // inventory label is drawn instead.
        if (getLastIndex() <= 0) {
            drawStandardPanel(g, left, top, width, height, UiStrings.inventoryShort, (byte) 2, doubleRow);
        } else {
            super.paint(g);
        }
        if (getSelectedIndex() == getLastIndex()) {
            drawGrid(g, gridPanels[0]);
            Vector<Skill> itemVector = new Vector<>();
            Vector<Skill> invVector = new Vector<>();
            for (int i = 0; i < gridPanels[0].cellCount; ++i) {
                for (int j = 0; j < gridPanels[0].initialOffset; ++j) {
                    // Cells are walked row by row with initialOffset cells per row; with 9 per
                    // row, row 2 column 3 is index 21, drawn at (3 * cellSize, 2 * cellSize).
                    int index = gridPanels[0].initialOffset * i + j;
                    Skill item = items2[index];
                    if (item != null) {
                        itemVector.add(item);
                    }
                    Skill invItem = LocalPlayer.getInstance().inventory[index];
                    if (invItem != null) {
                        invVector.add(invItem);
                    }
                    // isVisibleIndex gets the row here, but the column in the quick-item loop
                    // below.
                    if (gridPanels[0].isVisibleIndex(i)) {
                        UiFactory.drawSlot(g, gridPanels[0].cellSize * j, gridPanels[0].cellSize * i, item, index == gridPanels[0].hoverIndex);
                    }
                }
            }
            // inventory items missing from items2 fill its empty cells, drawn with an overlay
            invVector.removeAll(itemVector);
            // Leftovers go, in collection order, only into cells whose items2 entry is null, so a
            // cell already holding an item is never overwritten; leftovers beyond the last empty
            // cell are not drawn.
            for (int i = 0; i < gridPanels[0].cellCount; ++i) {
                for (int j = 0; j < gridPanels[0].initialOffset; ++j) {
                    int index = gridPanels[0].initialOffset * i + j;
                    Skill item = items2[index];
                    if (item == null && invVector.size() > 0) {
                        item = invVector.remove(0);
                        if (gridPanels[0].isVisibleIndex(i)) {
                            UiFactory.drawSlot(g, gridPanels[0].cellSize * j, gridPanels[0].cellSize * i, item, index == gridPanels[0].hoverIndex);
                            // The overlay, inset 2 pixels and 25 by 25, marks these cells as
                            // filled from the inventory rather than from items2.
                            ImageUtils.drawScaledUnit(g, -23, 0, gridPanels[0].cellSize * j + 2, gridPanels[0].cellSize * i + 2, 25, 25);
                        }
                    }
                }
            }
            drawGrid(g, gridPanels[1]);
            // Quick slots are indexed j + i * cellCount; with a single row, the index is just the
            // column j.
            for (int i = 0; i < gridPanels[1].initialOffset; ++i) {
                for (int j = 0; j < gridPanels[1].cellCount; ++j) {
                    if (gridPanels[1].isVisibleIndex(j)) {
                        int x = j * gridPanels[1].cellSize;
                        int y = i * gridPanels[1].cellSize;
                        Skill item = LocalPlayer.getInstance().quickItems[j + i * gridPanels[1].cellCount];
                        UiFactory.drawSlot(g, x, y, item, j + i * gridPanels[1].cellCount == gridPanels[1].hoverIndex, 54);
                    }
                }
            }
            drawOverlay(g);
            drawFrame(g, left + 4, top + 29);
            g.setTint(5014425);
            // Recounted every frame, so the label, e.g. 12/30, follows inventory changes at once.
            int filled = 0;
            for (int i = 0; i < LocalPlayer.getInstance().inventory.length; ++i) {
                if (LocalPlayer.getInstance().inventory[i] != null) {
                    ++filled;
                }
            }
            Slot.drawText(Slot.slotB, g, UiStrings.cellsUsedLabel + " " + filled + "/" + LocalPlayer.getInstance().inventory.length, 5, 105, 0, -1, -16777216);
            // The boxes sit at the action-button rectangles less (4, 29); the XP drawn in each
            // follows button order: strength for 0, attack for 1, defence for 2, magic for 3.
            Cache.drawBox(g, 26, 27, 99, 99, 93, 21);
            Cache.drawBox(g, 26, 27, 99, 123, 93, 21);
            Cache.drawBox(g, 26, 27, 195, 99, 93, 21);
            Cache.drawBox(g, 26, 27, 195, 123, 93, 21);
            UiFactory.drawArrow(g, 99, 109, "", (byte) 0);
            UiFactory.drawArrow(g, 99, 133, "", (byte) 2);
            UiFactory.drawArrow(g, 195, 109, "", (byte) 1);
            UiFactory.drawArrow(g, 195, 134, "", (byte) 3);
            Slot.drawText(Slot.slotB, g, Util.formatNumber(LocalPlayer.getInstance().strengthXp), 129, 109, 20, -3089954, -16777216);
            Slot.drawText(Slot.slotB, g, Util.formatNumber(LocalPlayer.getInstance().defenceXp), 225, 109, 20, -3089954, -16777216);
            Slot.drawText(Slot.slotB, g, Util.formatNumber(LocalPlayer.getInstance().attackXp), 129, 133, 20, -2560, -16777216);
            Slot.drawText(Slot.slotB, g, Util.formatNumber(LocalPlayer.getInstance().magicXp), 225, 133, 20, -2560, -16777216);
        }
    }

    @Override
    public void handleEvent(Waypoint event, int px, int py) {
        // The tab list handles the event first; the rest applies only while the inventory tab is
        // selected.
        super.handleEvent(event, px, py);
        if (getSelectedIndex() == getLastIndex()) {
            // Type 0 is the code okButton was created with and goes to sendRequestId; every other
            // type is dispatched below.
            if (event.type != 0) {
                Skill item;
                switch (event.type) {
                    case 5000:
                        GameScreen2.getInstance().sendSingleInt(98);
                        return;
                    case 5001:
                        ItemInfo itemInfo;
                        // An item goes straight to sendItemDrop only when the action type, the
                        // item id and the player's position on the current event's x and y all
                        // match; any other click falls through to selection and a popup.
                        if (GameScreen2.getInstance().actionType == 11 && (itemInfo = GameScreen2.getInstance().getCurrentEvent()) != null && event.parent.hoverIndex >= 0 && items2[event.parent.hoverIndex] != null && 383 == items2[event.parent.hoverIndex].itemId && LocalPlayer.getInstance().left == itemInfo.x && LocalPlayer.getInstance().top == itemInfo.y) {
                            GameScreen2.getInstance().sendItemDrop(items2[event.parent.hoverIndex]);
                            refresh();
                            return;
                        } else if (GameScreen2.getInstance().actionType == 15 && (itemInfo = GameScreen2.getInstance().getCurrentEvent()) != null && event.parent.hoverIndex >= 0 && items2[event.parent.hoverIndex] != null && 205 == items2[event.parent.hoverIndex].itemId && LocalPlayer.getInstance().left == itemInfo.x && LocalPlayer.getInstance().top == itemInfo.y) {
                            GameScreen2.getInstance().sendItemDrop(items2[event.parent.hoverIndex]);
                            refresh();
                            return;
                        } else {
                            // mode2 records which grid the item came from before addIconAtCell
                            // opens its popup below.
                            mode2 = 0;
                            selectSlot(event.parent, event.parent.hoverIndex);
                            if (event.parent.hoverIndex >= 0) {
                                item = items2[event.parent.hoverIndex];
                                // break, unlike the returns, continues to the addIconAtCell popup
                                // after the switch; the item passed may be null for an empty cell.
                                break;
                            } else {
                                return;
                            }
                        }
                    case 5002:
                        mode2 = 1;
                        selectSlot(event.parent, event.parent.hoverIndex);
                        if (event.parent.hoverIndex >= 0) {
                            item = LocalPlayer.getInstance().quickItems[event.parent.hoverIndex];
                            break;
                        } else {
                            return;
                        }
                    case 5003:
                        selectSlot(event.parent, event.parent.hoverIndex);
                        if (event.parent.hoverIndex >= 0) {
                            // BuildingScreen instances get a menu carrying code 10000; other
                            // screens only show a 60-wide heading with the stat name.
                            if (this instanceof BuildingScreen) {
                                openPopup(10000, UiStrings.exchangeCrystalsLabel + " " + UiStrings.upperStatLabels[0], event.parent);
                            } else {
                                popup = UiFactory.addHeading(UiStrings.upperStatLabels[0], this, event.parent.left + 30, event.parent.top, 30);
                                popup.width = 60;
                            }
                            return;
                        } else {
                            return;
                        }
                    case 5004:
                        selectSlot(event.parent, event.parent.hoverIndex);
                        if (event.parent.hoverIndex >= 0) {
                            if (this instanceof BuildingScreen) {
                                openPopup(10001, UiStrings.exchangeCrystalsLabel + " " + UiStrings.lowerStatLabels[0], event.parent);
                            } else {
                                popup = UiFactory.addHeading(UiStrings.lowerStatLabels[0], this, event.parent.left + 30, event.parent.top, 30);
                                popup.width = 60;
                            }
                            return;
                        } else {
                            return;
                        }
                    case 5005:
                        selectSlot(event.parent, event.parent.hoverIndex);
                        if (event.parent.hoverIndex >= 0) {
                            if (this instanceof BuildingScreen) {
                                openPopup(10002, UiStrings.exchangeCrystalsLabel + " " + UiStrings.upperStatLabels[1], event.parent);
                            } else {
                                popup = UiFactory.addHeading(UiStrings.upperStatLabels[1], this, event.parent.left + 30, event.parent.top, 30);
                                popup.width = 60;
                            }
                            return;
                        } else {
                            return;
                        }
                    case 5006:
                        selectSlot(event.parent, event.parent.hoverIndex);
                        if (event.parent.hoverIndex >= 0) {
                            if (this instanceof BuildingScreen) {
                                openPopup(10003, UiStrings.exchangeCrystalsLabel + " " + UiStrings.lowerStatLabels[1], event.parent);
                            } else {
                                popup = UiFactory.addHeading(UiStrings.lowerStatLabels[1], this, event.parent.left + 30, event.parent.top, 30);
                                popup.width = 60;
                            }
                            return;
                        } else {
                            return;
                        }
                    default:
                        return;
                }
                popup = UiFactory.addIconAtCell(event, this, item);
            } else {
                GameScreen2.getInstance().sendRequestId(0);
            }
        }
    }

    public void openOptionsMenu(Skill item, String options) {
        // The table key is the item's slot index and each option gets code 30000 + its position,
        // e.g. "A;B" gives codes 30000 and 30001.
        StringTable table = new StringTable(item.slotIndex);
        String[] localStrings = Util.splitString(options, ";");
        table.strings = new String[localStrings.length];
        table.shorts = new short[localStrings.length];
        for (int i = 0; i < localStrings.length; ++i) {
            table.strings[i] = localStrings[i];
            table.shorts[i] = (short) (30000 + i);
        }
        gridPanels[0].hoverIndex = item.slotIndex;
        // Only a slot inside the grid gets a menu; an index outside 0 to cellCount * initialOffset
        // - 1 keeps the highlight but opens nothing.
        if (gridPanels[0].hoverIndex >= 0 && gridPanels[0].hoverIndex < gridPanels[0].cellCount * gridPanels[0].initialOffset) {
            gridPanels[0].clampIndex();
            // Column and visible row come from the slot index less the scroll index, with a
            // negative scroll index treated as 0. E.g. slot 21 with 9 per row and scroll 1 gives
            // column 3, row 1, and the menu opens one cell to the right. Orientation 0 divides by
            // cellCount and takes the scroll off the column instead.
            int i = gridPanels[0].hoverIndex % gridPanels[0].initialOffset;
            int index = gridPanels[0].hoverIndex / gridPanels[0].initialOffset - ((gridPanels[0].index < 0) ? 0 : gridPanels[0].index);
            if (gridPanels[0].orientation == 0) {
                i = gridPanels[0].hoverIndex % gridPanels[0].cellCount - ((gridPanels[0].index < 0) ? 0 : gridPanels[0].index);
                index = gridPanels[0].hoverIndex / gridPanels[0].cellCount;
            }
            popup = UiFactory.addLabel(this, i * gridPanels[0].cellSize + gridPanels[0].cellSize + gridPanels[0].left, index * gridPanels[0].cellSize + gridPanels[0].top, table);
        }
    }

    @Override
    public void onMessage(int code, Object data, Widget source) {
        try {
            // data has to be the StringTable from openOptionsMenu; its key, the option position
            // (code - 30000) and table.index are sent in one message, so picking the third option
            // writes 2. Any exception is logged.
            if (code >= 30000) {
                StringTable table = (StringTable) data;
                Message message = new Message((byte) -25);
                message.writeShort(table.key);
                message.writeByte(code - 30000);
                message.writeByte(table.index);
                message.sendIfConnected();
            } else {
                switch (code) {
                    case 10000:
                        // Codes 10000, 10001, 10002 and 10003 open StatusPanel with modes 0, 2, 1
                        // and 3 respectively.
                        GameScreen2.getInstance().addChild(new StatusPanel(screen, (byte) 0));
                        break;
                    case 10001:
                        GameScreen2.getInstance().addChild(new StatusPanel(screen, (byte) 2));
                        break;
                    case 10002:
                        GameScreen2.getInstance().addChild(new StatusPanel(screen, (byte) 1));
                        break;
                    case 10003:
                        GameScreen2.getInstance().addChild(new StatusPanel(screen, (byte) 3));
                        break;
                }
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    @Override
    public Vector buildItems() {
        Vector vector = super.buildItems();
        // When the inventory tab is the only one, the first inherited item is dropped.
        if (getLastIndex() <= 0) {
            vector.removeElementAt(0);
        }
        if (getSelectedIndex() == getLastIndex()) {
            // These areas exist only while the inventory tab is selected, so types 5001-5006
            // cannot arrive on other tabs.
            vector.addElement(gridPanels[0].createItem(5001, this));
            vector.addElement(gridPanels[1].createItem(5002, this));
            for (int i = 0; i < actionButtons.length; ++i) {
                vector.addElement(actionButtons[i].createItem(i + 5003, this));
            }
        }
        return vector;
    }

    public void selectItem2(int index) {
        // Highlights an inventory cell by index and clears the quick-item grid's highlight.
        selectSlot(gridPanels[0], index);
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        // Grids are rebuilt only when a player array's length differs from the grid's capacity,
        // e.g. 36 inventory slots against a 27-cell grid.
        if (gridPanels[0].cellCount * gridPanels[0].initialOffset != LocalPlayer.getInstance().inventory.length || gridPanels[1].cellCount * gridPanels[1].initialOffset != LocalPlayer.getInstance().quickItems.length) {
            reloadItems();
            initGrids();
        }
        if (getSelectedIndex() == getLastIndex()) {
            // animate runs for both grids on every focus gain while the inventory tab is shown.
            for (int i = 0; i < gridPanels.length; ++i) {
                gridPanels[i].animate();
            }
        }
    }

    public int getMode() {
        return mode2;
    }

    public void initGrids() {
        // Grid 0 gets 9 cells per row and grid 1 a single row; both are new objects, so earlier
        // scroll positions and hover indexes are lost.
        gridPanels[0] = new GridScroller((byte) 1, 7, 32, 288, 96, 32, Util.gridCount(items2.length, 9), 9);
        gridPanels[1] = new GridScroller((byte) 0, 7, 144, 96, 32, 32, Util.gridCount(LocalPlayer.getInstance().quickItems.length, 1), 1);
    }
}
