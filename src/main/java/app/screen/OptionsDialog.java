/*
 * Panel, 210 by 190, holding a choice list, two text inputs and a confirm button. The list's first
 * entry is fixed, with id -1 and UiStrings.gameBugLabel as its label. After it comes one entry per
 * record name, prefixed with socketRemoveTitle and carrying the matching type id. On confirm,
 * handleEvent sends the chosen id and both texts. paint swaps one field label depending on whether
 * the first entry is chosen.
 */
package app.screen;

public class OptionsDialog extends app.ui.component.PanelBase {

    private app.hud.ItemListPanel optionSelector;
    private app.hud.Activity2 nameField;
    private app.hud.Activity2 valueField;
    private app.battle.StringTable optionMenu;
    private String optionLabels[];
    private int optionIds[];
    private int listTop;

    public OptionsDialog(app.ui.component.Stage owner, String recordNames[], int recordTypeList[]) {
        screen = owner;
        setSize(210, 190);
        // Both arrays are one longer because slot 0 is the fixed entry; names ["a", "b"] with
        // types [7, 9] give ids [-1, 7, 9]. recordTypeList must be at least as long as
        // recordNames.
        optionIds = new int[recordTypeList.length + 1];
        optionLabels = new String[recordNames.length + 1];
        optionIds[0] = -1;
        optionLabels[0] = app.battle.UiStrings.gameBugLabel;
        for(int i = 0; i < recordNames.length; i++) {
            optionIds[i + 1] = recordTypeList[i];
            optionLabels[i + 1] = (new StringBuilder()).append(app.battle.UiStrings.socketRemoveTitle).append(recordNames[i]).toString();
        }

        listTop = 35;
        optionMenu = new app.battle.StringTable(2000, optionLabels);
        // The list is sized to every entry, the leading one included.
        optionSelector = addItemPanel(66, 35, 130, optionMenu.strings.length, optionMenu, this, 0);
        nameField = addInputField(66, 60, 130, "", this, 0);
        valueField = addTextField(66, 85, 130, "", this, 4);
        nameField.setText("");
        valueField.setText("");
        addTopButton(app.battle.UiStrings.confirmLabel, 1002);
    }

    public void handleEvent(app.battle.Waypoint waypoint, int mouseX, int mouseY) {
        if(waypoint.type == 1002) {
            try {
                app.net.Message msg = app.net.Message.createCode123((byte)-111);
                // listData.count is read as the chosen row and indexes optionIds, so row 0 sends
                // -1.
                msg.writeShort(optionIds[optionSelector.listData.count]);
                msg.writeString(nameField.getText());
                msg.writeString(valueField.getText());
                // Sent only while connected; any exception while building is dropped.
                msg.sendIfConnected();
            }
            catch(Exception e) {
            }
        }
    }

    // Render the panel frame and field labels
    public void paint(app.bitmap.CanvasPainter buffer) {
        drawStandardPanel(buffer, left, top, width, height, app.battle.UiStrings.bugReportLabel, (byte)2, true);
        app.net.Slot.drawTextSimple(app.net.Slot.slotB, buffer, app.battle.UiStrings.currentLevelLabel, 15, listTop + 10, 0, -1);
        app.net.Slot.drawTextSimple(app.net.Slot.slotB, buffer, app.battle.UiStrings.receiverLabel, 15, listTop + 35 + 20, 0, -1);
        // Row 0 is the fixed leading entry and gets its own label.
        if(optionSelector.listData.count == 0) {
            app.net.Slot.drawTextSimple(app.net.Slot.slotB, buffer, app.battle.UiStrings.budgetSkillMessage, 15, listTop + 35, 0, -1);
        } else {
            app.net.Slot.drawTextSimple(app.net.Slot.slotB, buffer, app.battle.UiStrings.actionOptions[2], 15, listTop + 35, 0, -1);
        }
    }

    public void onMessage(int eventType, Object eventData, app.ui.component.Widget source) {
    }

    public void onFocusGained() {
    }
}
