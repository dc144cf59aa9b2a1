/*
 * Shows, on tab 0 of a TradeScreen2, the local player's reservedItems as a scrolling grid with a
 * used-cell count. When showSlots is set, it also shows four resource slots for wood, stone, gold
 * and iron. Input reaches handleEvent as waypoint types: buildItems assigns 5001 to the grid and
 * 5004 to 5007 to the slots, and the buttons carry codes 0 and 5003. Clicking a slot opens a
 * one-line popup whose code, 11000 to 11003, comes back through onMessage, which opens an
 * UpgradeDialog of the matching kind with all four counts. The four counts are public and nothing
 * in this class assigns them.
 */
package app.screen;

import app.battle.GridScroller;
import app.battle.Util;
import app.battle.LocalPlayer;
import app.battle.ScrollBar;
import app.battle.Skill;
import app.battle.StringTable;
import app.battle.UiStrings;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.hud.Button2;
import app.net.Cache;
import app.net.GameCore;
import app.net.Message;
import app.net.Slot;
import app.ui.ChoiceMenu;
import app.ui.component.Stage;
import app.ui.component.UiFactory;
import app.ui.component.Widget;

import java.util.Vector;

public class BuildingScreen extends TradeScreen2
{
    private Button2 backButton;
    private Button2 confirmButton;
    private GridScroller resourceGrid;
    /**
     * Four resource slots in two columns of two: indexes 0 and 2 sit on the top row at y 160, and
     * 1 and 3 sit below at y 184. Slot i gets waypoint type 5004 + i.
     */
    private ScrollBar[] slots;
    /**
     * Counts drawn in the slots and handed on to UpgradeDialog.
     */
    public int stoneCount;
    public int ironCount;
    public int woodCount;
    public int goldCount;
    /**
     * Gates both the drawing of the slots in paint and their registration in buildItems, so the
     * slots are either drawn and clickable together or neither.
     */
    public boolean showSlots;
    
    public BuildingScreen(final Stage stage) {
        super(stage, new String[] { UiStrings.itemBoxLabel });
        this.slots = new ScrollBar[4];
        // Code 0 on this button goes straight to case 0 of handleEvent, while 5003 on the confirm
        // button asks for confirmation first.
        this.backButton = this.createButton(this.width - 52, this.height - 30, UiStrings.sortLabel, this, 0, -8);
        this.backButton.width = 45;
        this.addToList(this.backButton, 0);
        this.confirmButton = this.createButton(this.width - 100, this.height - 30, UiStrings.confirmActionLabel, this, 5003, -8);
        this.confirmButton.width = 45;
        this.addToList(this.confirmButton, 0);
        this.slots[0] = new ScrollBar((byte)0, 7, 160, 93, 21, 93, 1);
        this.slots[1] = new ScrollBar((byte)0, 7, 184, 93, 21, 93, 1);
        this.slots[2] = new ScrollBar((byte)0, 103, 160, 93, 21, 93, 1);
        this.slots[3] = new ScrollBar((byte)0, 103, 184, 93, 21, 93, 1);
        // Row count is reservedItems.length divided by 9, rounded up, so 20 items give 3 rows of
        // 9. It is computed once here, at construction.
        this.resourceGrid = new GridScroller((byte)1, 7, 32, 288, 128, 32, Util.ceilDiv(LocalPlayer.getInstance().reservedItems.length, 9), 9);
    }
    
    @Override
    public void handleEvent(final Waypoint waypoint, final int n, final int n2) {
        // The base class handles the event first; everything below acts only on tab 0.
        super.handleEvent(waypoint, n, n2);
        if (this.getTabIndex() == 0) {
            switch (waypoint.type) {
                case 0: {
                    GameScreen2.getInstance().sendRequestId(1);
                    break;
                }
                // 2000 is the code case 5003 hands to showConfirm, and this case sends message -82
                // with no payload. Any failure to build or send it is dropped silently.
                case 2000: {
                    try {
                        final Message message = Message.create((byte)(-82));
                        message.sendIfConnected();
                        break;
                    }
                    catch (Exception ex) {
                        break;
                    }
                }
                case 5003: {
                    GameCore.getInstance().getSession().showConfirm(UiStrings.confirmActionPrompt, 2000, this);
                    break;
                }
                // Each slot case marks the slot and, if a row is hovered, opens a popup whose code
                // picks the UpgradeDialog kind. 5004 gives 11000, 5005 gives 11001, 5006 gives
                // 11002 and 5007 gives 11003.
                case 5004: {
                    this.selectSlot2(waypoint.parent, waypoint.parent.hoverIndex);
                    if (waypoint.parent.hoverIndex >= 0) {
                        this.openPopup(11000, new StringBuilder().append(UiStrings.invitePrompt).append(" ").append(UiStrings.topRowLabels[0]).toString(), waypoint.parent);
                        break;
                    }
                    break;
                }
                case 5005: {
                    this.selectSlot2(waypoint.parent, waypoint.parent.hoverIndex);
                    if (waypoint.parent.hoverIndex >= 0) {
                        this.openPopup(11001, new StringBuilder().append(UiStrings.invitePrompt).append(" ").append(UiStrings.bottomRowLabels[0]).toString(), waypoint.parent);
                        break;
                    }
                    break;
                }
                case 5006: {
                    this.selectSlot2(waypoint.parent, waypoint.parent.hoverIndex);
                    if (waypoint.parent.hoverIndex >= 0) {
                        this.openPopup(11002, new StringBuilder().append(UiStrings.invitePrompt).append(" ").append(UiStrings.topRowLabels[1]).toString(), waypoint.parent);
                        break;
                    }
                    break;
                }
                case 5007: {
                    this.selectSlot2(waypoint.parent, waypoint.parent.hoverIndex);
                    if (waypoint.parent.hoverIndex >= 0) {
                        this.openPopup(11003, new StringBuilder().append(UiStrings.invitePrompt).append(" ").append(UiStrings.bottomRowLabels[1]).toString(), waypoint.parent);
                        break;
                    }
                    break;
                }
                // A hovered grid cell opens an icon popup for the item at that index. A negative
                // hoverIndex means no cell, and the popup is left as it was.
                case 5001: {
                    if (waypoint.parent.hoverIndex >= 0) {
                        final Skill skill = LocalPlayer.getInstance().reservedItems[waypoint.parent.hoverIndex];
                        this.popup = UiFactory.addIconAtCell(waypoint, this, skill);
                    }
                    break;
                }
                case 5002: {
                    // Opens the same icon popup, but with no item.
                    this.popup = UiFactory.addIconAtCell(waypoint, this, null);
                    break;
                }
            }
        }
    }
    
    // Choosing a slot clears the grid's highlighted cell.
    private void selectSlot2(final ScrollBar scrollBar, final int hoverIndex) {
        this.resourceGrid.hoverIndex = -1;
        scrollBar.hoverIndex = hoverIndex;
    }
    
    /**
     * Returns the current tab index; 0 is the tab this class draws and handles.
     */
    public int getMode2() {
        return this.getTabIndex();
    }
    
    @Override
    public void openPopup(final int n, final String s, final ScrollBar scrollBar) {
        // Wraps the text s into a one-row StringTable keyed by n, the code that onMessage switches
        // on.
        final String[] array2;
        final String[] array = array2 = new String[1];
        final int n2 = 0;
        final String s2 = s;
        array2[n2] = s2;
        // Placed 30 pixels right of the slot's left edge, level with its top, and laid out 70
        // wide.
        final ChoiceMenu choiceMenu = UiFactory.addLabel(this, scrollBar.left + 30, scrollBar.top, new StringTable(0, new short[] { (short)n }, array));
        choiceMenu.layoutForWidth(70);
        this.popup = choiceMenu;
    }
    
    @Override
    public void paint(final CanvasPainter graphics) {
        super.paint(graphics);
        if (this.getTabIndex() == 0) {
            // Grid cells are drawn inside the grid's clip at multiples of cellSize. The clip is
            // reset before the frame and texts, so those are not cut off.
            this.clipToGrid(graphics, this.resourceGrid);
            for (int i = 0; i < this.resourceGrid.cellCount; ++i) {
                for (int j = 0; j < this.resourceGrid.initialOffset; ++j) {
                    if (this.resourceGrid.isVisibleIndex(i)) {
                        // The cell at row i, column j reads index i * initialOffset + j; with
                        // initialOffset 9, row 1 column 4 reads index 13. A cell is drawn
                        // highlighted when that index equals hoverIndex.
                        UiFactory.drawSlot(graphics, j * this.resourceGrid.cellSize, i * this.resourceGrid.cellSize, LocalPlayer.getInstance().reservedItems[i * this.resourceGrid.initialOffset + j], i * this.resourceGrid.initialOffset + j == this.resourceGrid.hoverIndex);
                    }
                }
            }
            this.resetClip(graphics);
            this.drawFrame(graphics, this.left + 4, this.top + 29);
            // Counts non-null entries for the used label, so 5 filled entries in an array of 27
            // show as 5/27.
            int n = 0;
            for (int k = 0; k < LocalPlayer.getInstance().reservedItems.length; ++k) {
                if (LocalPlayer.getInstance().reservedItems[k] != null) {
                    ++n;
                }
            }
            Slot.drawText(Slot.slotB, graphics, new StringBuilder().append(UiStrings.cellsUsedLabel).append(" ").append(n).append("/").append(LocalPlayer.getInstance().reservedItems.length).toString(), 288, 140, 1, -1, -16777216);
            if (this.showSlots) {
                for (int l = 0; l < this.slots.length; ++l) {
                    this.drawFrame(graphics, this.left + this.slots[l].left, this.top + this.slots[l].top);
                    // Each slot gets a frame at its own offset, then a background image sized to
                    // the slot.
                    Cache.drawImageFrame(graphics, 26, 27, 0, 0, this.slots[l].width, this.slots[l].height);
                    // Slots 0 to 3 show wood, stone, gold and iron, and their arrow bytes 0, 2, 1
                    // and 3 equal the UpgradeDialog kinds that onMessage opens for the same slots.
                    switch (l) {
                        case 0: {
                            UiFactory.drawArrow(graphics, 0, 12, "", (byte)0);
                            Slot.drawText(Slot.slotB, graphics, Util.formatNumber(this.woodCount), 30, 11, 20, -3089954, -16777216);
                            break;
                        }
                        case 1: {
                            UiFactory.drawArrow(graphics, 0, 8, "", (byte)2);
                            Slot.drawText(Slot.slotB, graphics, Util.formatNumber(this.stoneCount), 30, 11, 20, -2560, -16777216);
                            break;
                        }
                        case 2: {
                            UiFactory.drawArrow(graphics, 0, 10, "", (byte)1);
                            Slot.drawText(Slot.slotB, graphics, Util.formatNumber(this.goldCount), 30, 11, 20, -3089954, -16777216);
                            break;
                        }
                        case 3: {
                            UiFactory.drawArrow(graphics, 0, 8, "", (byte)3);
                            Slot.drawText(Slot.slotB, graphics, Util.formatNumber(this.ironCount), 30, 11, 20, -2560, -16777216);
                            break;
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public void onMessage(final int n, final Object o, final Widget widget) {
        try {
            // The base class sees the message first. Any exception here, including one from
            // building the dialog, is only logged.
            super.onMessage(n, o, widget);
            switch (n) {
                case 11000: {
                    // The counts go in the order stone, iron, wood, gold, and UpgradeDialog stores
                    // them as level, attackBonus, defenseBonus and speedBonus.
                    GameScreen2.getInstance().addChild(new UpgradeDialog(this.screen, (byte)0, this.stoneCount, this.ironCount, this.woodCount, this.goldCount));
                    break;
                }
                case 11001: {
                    GameScreen2.getInstance().addChild(new UpgradeDialog(this.screen, (byte)2, this.stoneCount, this.ironCount, this.woodCount, this.goldCount));
                    break;
                }
                case 11002: {
                    GameScreen2.getInstance().addChild(new UpgradeDialog(this.screen, (byte)1, this.stoneCount, this.ironCount, this.woodCount, this.goldCount));
                    break;
                }
                case 11003: {
                    GameScreen2.getInstance().addChild(new UpgradeDialog(this.screen, (byte)3, this.stoneCount, this.ironCount, this.woodCount, this.goldCount));
                    break;
                }
            }
        }
        catch (Exception ex) {
            Util.logError();
        }
    }
    
    @Override
    public Vector buildItems() {
        // Adds to the base class's items rather than replacing them.
        final Vector items = super.buildItems();
        if (this.getTabIndex() == 0) {
            items.addElement(this.resourceGrid.createItem(5001, this));
            if (this.showSlots) {
                for (int i = 0; i < this.slots.length; ++i) {
                    // Slot i gets type 5004 + i, matching the cases in handleEvent.
                    items.addElement(this.slots[i].createItem(i + 5004, this));
                }
            }
        }
        return items;
    }
    
    @Override
    public void onFocusGained() {
        super.onFocusGained();
        if (this.getTabIndex() == 0) {
            // Calls the grid's animate each time focus returns while tab 0 is showing.
            this.resourceGrid.animate();
        }
    }
}
