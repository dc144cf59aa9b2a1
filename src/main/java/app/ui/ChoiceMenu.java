/*
 * Shows a pop-up list built from a StringTable, where each string holds a label followed by
 * optional comma-separated sub-options. Layout shows at most seven rows of 18 px and makes the
 * width the larger of 110 px and the widest label plus 20. Picking a top-level item that has
 * sub-options records it in menuData.index, which is -1 at top level, and swaps the list for those
 * options. Any other pick sets waypoint.type from menuData.shorts and calls the owner's
 * notifyChoice. onFocusGained then counts closeTicks down and removes the menu from its owner.
 */
package app.ui;

import app.battle.ScrollBar;
import app.battle.StringTable;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.net.Slot;
import app.ui.component.SelectionGroup;
import app.ui.component.WidgetGroup;

import java.util.Vector;

public class ChoiceMenu extends SelectionGroup {
    /**
     * Chooses the font of the hovered row in paint: slotB when true, slotC when false; only
     * layoutForWidth sets it.
     */
    public boolean highlighted;
    private ScrollBar itemList;
    /**
     * Countdown started at 4 by a final pick; onFocusGained lowers it and removes the menu on the
     * call that finds it at 1, so zero means no close is pending.
     */
    private int closeTicks;
    private StringTable menuData;
    private String[] itemLabels;
    /**
     * Per item, the split fields after the label, or null when the split gave a single field;
     * handleEvent swaps these in as the new labels.
     */
    private String[][] itemOptions;

    public ChoiceMenu(int posX, int posY, WidgetGroup parent, StringTable menuData) {
        this.owner = parent;
        this.menuData = menuData;
        this.left = (short) posX;
        this.top = (short) posY;
        this.itemLabels = new String[menuData.strings.length];
        this.itemOptions = new String[menuData.strings.length][];

        // Parse labels and options from menu data
        for (int idx = 0; idx < menuData.strings.length; ++idx) {
            // Field 0 becomes the label and any further fields become options, so a three-field
            // split yields one label and two options.
            String[] split = Util.split(menuData.strings[idx], ",");
            this.itemLabels[idx] = split[0];
            if (split.length > 1) {
                this.itemOptions[idx] = new String[split.length - 1];
                for (int jdx = 1; jdx < split.length; ++jdx) {
                    this.itemOptions[idx][jdx - 1] = split[jdx];
                }
            }
        }

        // Sizing needs itemLabels filled, so it runs after the parse loop.
        this.buildLayout2();
    }

    /**
     * Uses posX as the starting width and widens it to fit labels the same way buildLayout2 does,
     * but leaves the height as it was and turns highlighted on.
     */
    public void layoutForWidth(int posX) {
        int visibleItems = this.itemLabels.length;
        if (visibleItems > 7) {
            visibleItems = 7;
        }
        short saveHeight = this.height;
        this.width = (short) posX;
        this.height = saveHeight;

        // Calculate width based on longest label
        for (int idx = 0; idx < this.itemLabels.length; ++idx) {
            // The result of lineCount is treated as the label's pixel width, with 20 px of padding
            // added.
            int labelWidth = Slot.lineCount(Slot.slotB, this.itemLabels[idx]) + 20;
            if (labelWidth > this.width) {
                this.width = (short) labelWidth;
            }
        }

        this.itemList = new ScrollBar((byte) 1, 5, 5, posX - 10, visibleItems * 18, 18, this.itemLabels.length);
        this.highlighted = true;
    }

    /**
     * Example: 10 labels show 7 rows, giving a 126 px list and a 136 px height. handleEvent calls
     * this again after swapping in sub-options, so the size follows the new list.
     */
    public void buildLayout2() {
        int visibleItems = this.itemLabels.length;
        if (visibleItems > 7) {
            visibleItems = 7;
        }

        int contentHeight = visibleItems * 18;
        int totalHeight = contentHeight + 10;
        this.width = (short) 110;
        this.height = (short) totalHeight;

        // Calculate width based on longest label
        for (int idx = 0; idx < this.itemLabels.length; ++idx) {
            int labelWidth = Slot.lineCount(Slot.slotB, this.itemLabels[idx]) + 20;
            if (labelWidth > this.width) {
                this.width = (short) labelWidth;
            }
        }

        // The list is inset 5 px on each side and counts every label, not just the visible seven.
        this.itemList = new ScrollBar((byte) 1, 5, 5, this.width - 10, contentHeight, 18, this.itemLabels.length);
    }

    @Override
    public void paint(CanvasPainter painter) {
        int ox = painter.getTranslateX();
        int oy = painter.getTranslateY();

        // Draw border
        this.drawPanel(painter, 0, 0, this.width, this.height, -14, 84, 5, 1, 1);
        this.draw(painter, this.itemList);

        // Draw list items
        for (int idx = 0; idx < this.itemList.cellCount; ++idx) {
            Slot slot;
            String label;
            int drawX;
            int drawY;
            if (this.itemList.hoverIndex == idx) {
                painter.setTint(8798745);
                painter.fillRect(0, idx * this.itemList.cellSize - 1, this.itemList.width, this.itemList.cellSize);
                if (this.highlighted) {
                    slot = Slot.slotB;
                    label = this.itemLabels[idx];
                } else {
                    slot = Slot.slotC;
                    label = this.itemLabels[idx];
                }
                drawX = 5;
                drawY = idx * this.itemList.cellSize + 7;
            } else if (this.itemList.anchorIndex == idx) {
                slot = Slot.slotB;
                label = this.itemLabels[idx];
                drawX = 6;
                drawY = idx * this.itemList.cellSize + 8;
            } else {
                slot = Slot.slotB;
                label = this.itemLabels[idx];
                drawX = 5;
                drawY = idx * this.itemList.cellSize + 7;
            }

            Slot.drawText(slot, painter, label, drawX, drawY, 0, -1, -16777216);
        }

        this.restore(painter);
        this.drawFrame(painter, ox, oy);
    }

    @Override
    public void handleEvent(Waypoint waypoint, int mouseX, int mouseY) {
        // The event's list tells which row was picked; a negative hoverIndex means no row, and the
        // event is ignored.
        ScrollBar list = waypoint.parent;
        int hoverIdx = list.hoverIndex;
        if (hoverIdx >= 0) {
            // Entering a submenu stores the parent row in menuData.index, replaces the labels with
            // its options and clears the hover, so the new list starts with nothing selected.
            if (this.menuData.index == -1
                    && this.itemOptions[hoverIdx] != null
                    && this.itemOptions[hoverIdx].length > 0) {
                // Show sub-options
                this.menuData.index = hoverIdx;
                this.itemLabels = this.itemOptions[hoverIdx];
                list.hoverIndex = -1;
                this.buildLayout2();
                return;
            }

            // At top level the code comes from the picked row. Inside a submenu it comes from the
            // parent item, and menuData.index is overwritten with the sub-option row. Example:
            // item 1 then sub-option 0 gives type shorts[1] and index 0.
            if (this.menuData.index == -1) {
                waypoint.type = this.menuData.shorts[waypoint.parent.hoverIndex];
            } else {
                waypoint.type = this.menuData.shorts[this.menuData.index];
                this.menuData.index = waypoint.parent.hoverIndex;
            }

            WidgetGroup group = this.owner;
            group.notifyChoice(waypoint.type, this.menuData, group);
            // Closing is deferred: the fourth onFocusGained call from here removes the menu.
            this.closeTicks = 4;
        }
    }

    @Override
    public Vector buildItems() {
        Vector items = new Vector();
        // A single hit region for the list, keyed by menuData.key and tied to the owner.
        items.addElement(this.itemList.createItem(this.menuData.key, this.owner));
        return items;
    }

    @Override
    public void onFocusGained() {
        this.itemList.animate();
        if (this.closeTicks > 0) {
            if (this.closeTicks == 1) {
                this.owner.removeChild(this);
            } else {
                this.closeTicks -= 1;
            }
        }
    }
}
