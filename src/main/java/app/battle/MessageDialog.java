/*
 * Shows a message in a fixed 230 by 150 panel. The constructor wraps the text into lines up to 200
 * wide using slotB and adds a confirm button. paint draws the frame, an inner border and the
 * centred lines, and an event of type 100 calls refresh.
 */
package app.battle;

import app.bitmap.CanvasPainter;
import app.net.Slot;
import app.ui.component.PanelBase;
import app.ui.component.Stage;
import app.ui.component.Widget;

public class MessageDialog extends PanelBase {
    private String[] lines;

    public MessageDialog(String message, Stage stage) {
        this.mode = 1;
        setSize(230, 150);
        this.screen = stage;
        this.lines = Slot.getLineArray(Slot.slotB, message, 200);
        addTopButton(UiStrings.confirmLabel, -7);
    }

    @Override
    public void paint(CanvasPainter g) {
        drawStandardPanel(g, this.left, this.top, this.width, this.height, UiStrings.messageTitle, (byte) 2, this.doubleRow);
        drawBorderSimple(g, 6, 33, this.width - 12, this.height - 48, -11, 55, 56);
        // Lines are centered vertically around the middle of the list area
        for (int i = 0; i < this.lines.length; i++)
            Slot.drawTextWidth(Slot.slotB, g, this.lines[i], 14, getListHeight() / 2 + 20 + i * 12 - this.lines.length * 6, 0, -1, -16777216);
    }

    @Override
    public void onFocusGained() {
    }

    @Override
    public void handleEvent(Waypoint event, int sourceId, int subType) {
        if (event.type == 100)
            refresh();
    }

    @Override
    public void onMessage(int action, Object data, Widget source) {
    }
}
