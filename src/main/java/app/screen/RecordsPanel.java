/*
 * Scrolling table of records under a row of filter tabs, plus an option list. Choosing a tab
 * clears the rows, rebuilds the scroll area, locks the option list for every tab but 0 and sends
 * the tab and option state to the server. Tapping a row pops a three-item menu whose key is the
 * row index. onMessage turns the choice into a command, a private chat or a friend request for
 * that row's name. paint uses a five-column layout when the filter model count is 5 and another
 * layout otherwise.
 */
package app.screen;

import app.battle.NamedGroup;
import app.battle.Util;

import java.util.Vector;

public class RecordsPanel extends app.ui.component.PanelBase {

    private app.battle.ScrollBar recordList;
    private app.battle.ItemList filterMenu;
    private app.hud.ItemListPanel actionButton;
    /**
     * Rows of the table; a popup menu's key indexes into it.
     */
    public app.battle.RecordEntry records[];

    public RecordsPanel(app.ui.component.Stage stage) {
        records = new app.battle.RecordEntry[0];
        screen = stage;
        setSize(316, 213);
        doubleRow = false;
        // City level 16 swaps the trophy labels in for the normal filter labels; both tables use
        // key 1001, the case handleEvent treats as a tab change.
        if(app.game.GameScreen2.getInstance().currentCity().level == 16) {
            filterMenu = new app.battle.ItemList(new app.battle.StringTable(1001, app.battle.UiStrings.trophyOptions), 3, 29, (height - 8) + 2, 23, 60, this);
        } else {
            filterMenu = new app.battle.ItemList(new app.battle.StringTable(1001, app.battle.UiStrings.recordFilterOptions), 3, 29, (height - 8) + 2, 23, 60, this);
        }
        // Sits 4 px under the tabs with key 1002, which onMessage answers by resending settings.
        actionButton = addItemPanel(173, filterMenu.getBottom() + 4, 80, 6, new app.battle.StringTable(1002, app.battle.UiStrings.optionsSetOne), this, 0);
        rebuildList();
        // Starts on tab 0, unlocking the option list and sending the initial settings.
        selectFilter(0);
    }

    private void selectFilter(int filterType) {
        // Rows are emptied and the scroll area rebuilt to zero rows, so no rows from the old tab
        // stay shown.
        records = new app.battle.RecordEntry[0];
        rebuildList();
        filterMenu.select(filterType);
        // The action list is unlocked only for filter zero.
        if(filterType != 0) {
            actionButton.locked = true;
        } else {
            actionButton.locked = false;
        }
        // Runs after select(filterType), so the message reflects the menu state just set.
        sendSettings();
        // Tabs above 3 set the grid count to the number of tab labels; tabs 0 to 3 set it to zero.
        if(filterType > 3) {
            filterMenu.grid.setCount(filterMenu.model.strings.length);
        } else {
            filterMenu.grid.setCount(0);
        }
    }

    // Switch the filter tab or open the selected record's context menu
    public void handleEvent(app.battle.Waypoint event, int mouseX, int mouseY) {
        switch(event.type) {
            case 1001:
            // A negative hoverIndex means no tab is under the pointer, and the event is ignored.
            int selectedIndex = event.parent.hoverIndex;
            if(selectedIndex >= 0) {
                selectFilter(selectedIndex);
            }
            break;

            case 1003:
            selectedIndex = event.parent.hoverIndex;
            if(selectedIndex >= 0) {
                // Three fixed actions whose ids, 2002 to 2004, are the cases onMessage handles.
                Vector actions = new Vector();
                NamedGroup action = null;
                action = new NamedGroup(2002, app.battle.UiStrings.viewInfoLabelShort);
                actions.addElement(action);
                action = new NamedGroup(2003, app.battle.UiStrings.insuranceTitle);
                actions.addElement(action);
                action = new NamedGroup(2004, app.battle.UiStrings.privateChatLabel);
                actions.addElement(action);
                if(actions.size() > 0) {
                    String labels[] = new String[actions.size()];
                    short ids[] = new short[actions.size()];
                    for(int i = 0; i < actions.size(); i++) {
                        NamedGroup recordAction = (NamedGroup)actions.elementAt(i) ;
                        labels[i] = recordAction.name;
                        // Each action's priority becomes its short menu id.
                        ids[i] = (short)recordAction.priority;
                    }

                    // The row index is stored as the table key so onMessage can recover it; the
                    // popup opens 25 px right of the pointer.
                    app.battle.StringTable menuItem = new app.battle.StringTable(selectedIndex, ids, labels);
                    popup = app.ui.component.UiFactory.addLabel(this, mouseX + 25, mouseY, menuItem);
                }
            }
            break;
        }
    }

    // Handle selection and record action menus
    public void onMessage(int action, Object data, app.ui.component.Widget source) {
        switch(action) {
            case 2002:
                app.battle.StringTable menuItem = (app.battle.StringTable)data;
                try {
                    app.game.GameScreen2 ncanvas = app.game.GameScreen2.getInstance();
                    // A key outside records throws inside the try and is dropped, so the action
                    // does nothing.
                    ncanvas.sendTextCommand(records[menuItem.key].name);
                }
                catch(Exception e) {
                }
                break;

            case 2004:
                menuItem = (app.battle.StringTable)data;
                try {
                    // selectedName is set before the chat opens; a DefaultPanel in mode 6 is
                    // passed along with the name.
                    app.ui.MenuPanel.selectedName = records[menuItem.key].name;
                    DefaultPanel textBox = new DefaultPanel(app.game.GameScreen2.getInstance(), 6);
                    app.game.GameScreen2.getInstance().startPrivateChat(records[menuItem.key].name, textBox);
                }
                catch(Exception e) {
                }
                break;

            case 2003:
                menuItem = (app.battle.StringTable)data;
                try {
                    app.game.GameScreen2.getInstance().sendAddFriend(records[menuItem.key].name);
                }
                catch(Exception e) {
                }
                break;

            case 1002:
                sendSettings();
                break;

            default:
                break;
        }
    }

    public Vector buildItems() {
        Vector vector = super.buildItems();
        vector.addElement(filterMenu.getSelectedArea());
        // The row area produces type-1003 events, which handleEvent turns into the popup.
        vector.addElement(recordList.createItem(1003, this));
        int capacity = filterMenu.model.count;
        return vector;
    }

    public void rebuildList() {
        // Row count is fixed from records.length here, so this must run again after records is
        // replaced. It sits 28 px below the tabs, the strip paint fills with headers.
        recordList = new app.battle.ScrollBar((byte)1, 4, filterMenu.getBottom() + 28, width - 8, 126, 18, records.length);
    }

    // Send the current filter and option selection to the server
    public void sendSettings() {
        try {
            app.net.Message msg = new app.net.Message((byte)-22);
            // Two bytes: the filter model count, then the option list count.
            msg.writeByte(filterMenu.model.count);
            msg.writeByte(actionButton.listData.count);
            msg.sendIfConnected();
        }
        catch(Exception e) {
           Util.printStack();
        }
    }

    public void paint(app.bitmap.CanvasPainter buffer) {
        drawStandardPanel(buffer, left, top, width, height, app.battle.UiStrings.senderTitle, (byte)2, doubleRow);
        filterMenu.paint(buffer);
        drawFrame(buffer, left + recordList.left, top + recordList.top);
        // The header strip fills the 28 px above the list, with titles on y = -15.
        drawBorderSimple(buffer, 0, -28, recordList.width, 28, -11, 55, 56);
        app.net.Slot.drawText(app.net.Slot.slotC, buffer, app.battle.UiStrings.rankLabel, 20, -15, 2, -6488, -10275328);
        // A model count of 5 picks the layout with label, level, count/typeIndex and name.
        // Otherwise rows show name, formatted count, quest name and label.
        if(filterMenu.model.count == 5) {
            app.net.Slot.drawText(app.net.Slot.slotC, buffer, app.battle.UiStrings.nameTitle, 70, -15, 2, -6488, -10275328);
            app.net.Slot.drawText(app.net.Slot.slotC, buffer, app.battle.UiStrings.findNpcLabel, 130, -15, 2, -6488, -10275328);
            app.net.Slot.drawText(app.net.Slot.slotC, buffer, app.battle.UiStrings.npcNotFoundMessage, 204, -15, 2, -6488, -10275328);
            app.net.Slot.drawText(app.net.Slot.slotC, buffer, app.battle.UiStrings.deleteLabelShort, 274, -15, 2, -6488, -10275328);
            beginClip(buffer, recordList);
            // Rows are drawn only when visible; the hovered row gets a tint, and text sits 8 px
            // into each cell. records must have at least cellCount entries.
            for(int i = 0; i < recordList.cellCount; i++) {
                if(recordList.isVisibleIndex(i)) {
                    if(i == recordList.hoverIndex) {
                        buffer.setTint(13136426);
                        buffer.fillRect(0, i * recordList.cellSize, recordList.width, recordList.cellSize);
                    }
                    app.battle.RecordEntry info = records[i];
                    app.net.Slot.drawText(app.net.Slot.slotB, buffer, (new StringBuilder()).append(i + 1).toString(), 20, recordList.cellSize * i + 8, 2, -3604601, -16777216);
                    app.net.Slot.drawText(app.net.Slot.slotB, buffer, info.label, 70, recordList.cellSize * i + 8, 2, -3604601, -16777216);
                    app.net.Slot.drawText(app.net.Slot.slotB, buffer, app.text.TextHelper.appendIntAndString(new StringBuilder(), info.level, ""), 130, recordList.cellSize * i + 8, 2, -3604601, -16777216);
                    app.net.Slot.drawText(app.net.Slot.slotB, buffer, (new StringBuilder()).append(info.count).append("/").append(info.typeIndex).toString(), 208, recordList.cellSize * i + 8, 2, -3604601, -16777216);
                    app.net.Slot.drawText(app.net.Slot.slotB, buffer, info.name, 274, recordList.cellSize * i + 8, 2, -3604601, -16777216);
                }
            }

        } else {
            app.net.Slot.drawText(app.net.Slot.slotC, buffer, app.battle.UiStrings.stoneMergeSelect, 70, -15, 2, -6488, -10275328);
            app.net.Slot.drawText(app.net.Slot.slotC, buffer, app.battle.UiStrings.dismissMessage, 130, -15, 2, -6488, -10275328);
            app.net.Slot.drawText(app.net.Slot.slotC, buffer, app.battle.UiStrings.statusTextLabel, 204, -15, 2, -6488, -10275328);
            app.net.Slot.drawText(app.net.Slot.slotC, buffer, app.battle.UiStrings.lastColumnLabel, 274, -15, 2, -6488, -10275328);
            beginClip(buffer, recordList);
            for(int i = 0; i < recordList.cellCount; i++) {
                if(recordList.isVisibleIndex(i)) {
                    if(i == recordList.hoverIndex) {
                        buffer.setTint(13136426);
                        buffer.fillRect(0, i * recordList.cellSize, recordList.width, recordList.cellSize);
                    }
                    app.battle.RecordEntry info = records[i];
                    app.net.Slot.drawText(app.net.Slot.slotB, buffer, (new StringBuilder()).append(i + 1).toString(), 20, recordList.cellSize * i + 8, 2, -3604601, -16777216);
                    app.net.Slot.drawText(app.net.Slot.slotB, buffer, info.name, 70, recordList.cellSize * i + 8, 2, -3604601, -16777216);
                    app.net.Slot.drawText(app.net.Slot.slotB, buffer, Util.formatNumber(info.count), 130, recordList.cellSize * i + 8, 2, -3604601, -16777216);
                    // Here typeIndex selects a GameCore quest record, while the five-column layout
                    // prints it after the slash.
                    app.net.Slot.drawText(app.net.Slot.slotB, buffer, app.net.GameCore.getInstance().questRecords[info.typeIndex].name, 208, recordList.cellSize * i + 8, 2, -3604601, -16777216);
                    app.net.Slot.drawText(app.net.Slot.slotB, buffer, info.label, 274, recordList.cellSize * i + 8, 2, -3604601, -16777216);
                }
            }

        }
        // Children, the popup among them, are drawn last so they lie over the rows.
        drawChildren(buffer);
    }

    public void onFocusGained() {
        // Each focus gain resets the tabs and restarts the list animation.
        filterMenu.reset();
        recordList.animate();
    }
}
