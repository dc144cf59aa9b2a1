/*
 * Dialog for entering an amount for one of four stats, chosen by panelType, and sending it. paint
 * shows the player's available xp for that stat and a cost line. The button with id 100 sends
 * panelType and the entered value, then closes the dialog.
 */
package app.screen;

import app.battle.LocalPlayer;
import app.battle.UiStrings;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.net.GameCore;
import app.net.Message;
import app.net.Slot;
import app.ui.component.PanelBase;
import app.ui.component.Stage;
import app.ui.component.Widget;

import java.util.Vector;

public class StatusPanel extends PanelBase {
    private byte panelType;
    /**
     * Written with its full name because this class shares the simple name StatusPanel.
     */
    private app.ui.StatusPanel slotPanel;

    public StatusPanel(Stage stage, byte panelType) {
        this.panelType = panelType;
        this.mode = 2;
        this.screen = stage;
        this.doubleRow = false;
        this.setSize(220, 125);
        // The input control also receives panelType, and its text is capped at 12 characters.
        this.slotPanel = new app.ui.StatusPanel(85, 40, 100, "", this, 0, 2, panelType);
        this.slotPanel.maxLength = 12;
        this.addField(this.slotPanel);
        this.addButton(UiStrings.expLabel, 100);
    }

    @Override
    public void handleEvent(Waypoint event, int x, int y) {
        // The outer catch swallows anything the inner one lets through, such as an exception
        // thrown by the notice itself.
        try {
            if (event.type == 100) {
                try {
                    Message message = Message.createCode123((byte) -46);
                    message.writeByte(this.panelType);
                    message.writeInt(this.slotPanel.getValue());
                    message.sendIfConnected();
                    // close runs only after a successful send; on failure the dialog stays open
                    // and shows the notice title.
                    this.close();
                } catch (Exception e) {
                    GameCore.getInstance().getSession().showMessage(UiStrings.noticeTitle, -1);
                }
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void paint(CanvasPainter g) {
        StringBuilder text;
        drawPanelFrame(g, 0, 0, this.width, this.height, 80, 55, 56);
        // panelType picks the xp field and the statNames entry: 0 is strength with name 2, 1 is
        // defence with 3, 2 is attack with 0, and 3 is magic with 1. Any other value draws only
        // the frame.
        switch (this.panelType) {
            case 0:
                Slot.drawText(Slot.slotB, g, "" + UiStrings.availableTitleShort + LocalPlayer.getInstance().strengthXp + UiStrings.statNames[2], 10, 28, 0, -1, -16777216);
                Slot.drawText(Slot.slotB, g, Util.format(UiStrings.reviveCostMessage, UiStrings.statNames[2]), 10, 50, 0, -1, -16777216);
                break;
            case 1:
                Slot.drawText(Slot.slotB, g, "" + UiStrings.availableTitleShort + LocalPlayer.getInstance().defenceXp + UiStrings.statNames[3], 10, 28, 0, -1, -16777216);
                Slot.drawText(Slot.slotB, g, Util.format(UiStrings.reviveCostMessage, UiStrings.statNames[3]), 10, 50, 0, -1, -16777216);
                break;
            case 2:
                // Cases 2 and 3 build the same text shape as cases 0 and 1; the empty append adds
                // nothing.
                text = new StringBuilder();
                text.append(UiStrings.availableTitleShort);
                text.append(LocalPlayer.getInstance().attackXp);
                text.append("");
                text.append(UiStrings.statNames[0]);
                Slot.drawText(Slot.slotB, g, text.toString(), 10, 28, 0, -1, -16777216);
                Slot.drawText(Slot.slotB, g, Util.format(UiStrings.reviveCostMessage, UiStrings.statNames[0]), 10, 50, 0, -1, -16777216);
                break;
            case 3:
                text = new StringBuilder();
                text.append(UiStrings.availableTitleShort);
                text.append(LocalPlayer.getInstance().magicXp);
                text.append("");
                text.append(UiStrings.statNames[1]);
                Slot.drawText(Slot.slotB, g, text.toString(), 10, 28, 0, -1, -16777216);
                Slot.drawText(Slot.slotB, g, Util.format(UiStrings.reviveCostMessage, UiStrings.statNames[1]), 10, 50, 0, -1, -16777216);
        }

    }

    @Override
    public void onMessage(int id, Object data, Widget widget) {
    }

    @Override
    public Vector buildItems() {
        // The base result is discarded, and one Waypoint covering the whole panel is returned.
        super.buildItems();
        Vector items = new Vector();
        items.addElement(new Waypoint(0, 0, 0, this.width, this.height, this.shape, this));
        return items;
    }

    @Override
    public void onFocusGained() {
    }
}
