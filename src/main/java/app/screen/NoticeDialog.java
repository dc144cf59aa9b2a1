/*
 * A 240x150 notice panel that shows wrapped text and has only a confirm button, because the close
 * button is hidden. Confirming (event 100) sends message -89 with no payload, closes the panel and
 * clears the game screen's bannerText.
 */
package app.screen;

import app.battle.UiStrings;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.net.Message;
import app.net.Slot;
import app.ui.component.PanelBase;
import app.ui.component.Stage;
import app.ui.component.Widget;

public class NoticeDialog extends PanelBase {
    private String[] lines;

    @Override
    public void handleEvent(Waypoint waypoint, int i, int i2) {
        if (waypoint.type == 100) {
            new Message((byte) -89).sendIfConnected();
            close();
            // The banner is cleared after close(), once the message has been handed to
            // sendIfConnected.
            GameScreen2.getInstance().bannerText = "";
        }
    }

    public NoticeDialog(String str, Stage stage) {
        this.screen = stage;
        setSize(240, 150);
        this.doubleRow = false;
        addTopButton(UiStrings.confirmLabel, 100);
        hideCloseButton();
        // Text wraps at width - 40, so 200 pixels for the fixed 240-pixel panel.
        this.lines = Slot.getLineArray(Slot.slotB, str, this.width - 40);
    }

    @Override
    public void paint(CanvasPainter canvasPainter) {
        drawStandardPanel(canvasPainter, this.left, this.top, this.width, this.height, UiStrings.remindLabel2, (byte) 2, this.doubleRow);
        drawBorderSimple(canvasPainter, 6, 33, this.width - 12, this.height - 48, -11, 55, 56);
        for (int i = 0; i < this.lines.length; i++) {
            // The centring matches MessageBox (12 pixels per line, starting half a block above the
            // middle), moved 12 pixels lower and left-aligned at x = 10.
            Slot.drawTextWidth(Slot.slotB, canvasPainter, this.lines[i], 10, (((getListHeight() / 2) + 12) + (i * 12)) - (this.lines.length * 6), 0, -1, -16777216);
        }
    }

    @Override
    public void onMessage(int i, Object obj, Widget widget) {
    }

    @Override
    public void onFocusGained() {
    }
}
