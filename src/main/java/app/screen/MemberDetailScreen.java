/*
 * Draggable dialog that shows the member's name, a title label and a text field; confirm sends the
 * typed title together with the name in one request.
 */
package app.screen;

import app.battle.UiStrings;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.hud.Activity2;
import app.net.Message;
import app.net.Slot;
import app.ui.component.PanelBase;
import app.ui.component.Stage;
import app.ui.component.Widget;

import java.util.Vector;

/**
 * The clan chief's dialog for one member (ClanMembersScreen, member option 59): the member's title
 * in the clan is typed in and sent with the member's name, -123/-98 {str name, str title}, next to
 * the other clan requests (-91 title shown, -93 notice, -94 fund, -95 donation, -96 leave, -97,
 * -99 rank). The server tells the new title line with S:65/S:69.
 */
public class MemberDetailScreen extends PanelBase {
    /**
     * Written first in the request, so the title is tied to this member; also drawn as the
     * dialog's heading.
     */
    private final String memberName;
    private final Activity2 titleField;

    public MemberDetailScreen(Stage stage, String memberName) {
        this.mode = 2;
        this.screen = stage;
        this.doubleRow = false;
        this.memberName = memberName;
        setSize(220, 125);
        titleField = addActivityAt(10, 56, 170, "", this, 0);
        // Titles longer than 20 characters cannot be typed.
        titleField.maxLength = 20;
        addTopButton(UiStrings.confirmLabel, 100);
    }

    @Override
    public void handleEvent(Waypoint item, int x, int y) {
        if (item.type != 100) {
            return;
        }
        // If building or sending the message throws, the error is only logged and refresh is
        // skipped, so the dialog stays open.
        try {
            Message message = Message.createCode123((byte) -98);
            message.writeString(memberName);
            message.writeString(titleField.getText());
            message.sendIfConnected();
            refresh();
        } catch (Exception e) {
            Util.logError();
        }
    }

    @Override
    public void paint(CanvasPainter g) {
        drawBorderSimple(g, 0, 0, width, height, 80, 55, 56);
        // The name is drawn in slotC at y 22 and the title label in slotB at y 42, both above the
        // field at y 56.
        Slot.drawText(Slot.slotC, g, memberName, 10, 22, 0, -2560, -16777216);
        Slot.drawText(Slot.slotB, g, UiStrings.titleLabel, 10, 42, 0, -1, -16777216);
    }

    @Override
    public void onMessage(int id, Object data, Widget sender) {
    }

    @Override
    public Vector buildItems() {
        // Like the other small clan dialogs: one hit area over the whole panel, which drags it.
        super.buildItems();
        Vector list = new Vector();
        list.addElement(new Waypoint(0, 0, 0, width, height, shape, this));
        return list;
    }

    @Override
    public void onFocusGained() {
    }
}
