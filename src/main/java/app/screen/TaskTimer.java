/*
 * start wraps the message, sets a deadline ten seconds ahead and rebuilds the two buttons.
 * onFocusGained polls that deadline and retries once it has passed, but only while the notice is
 * on the stage's scene stack. Both buttons call refresh before acting. The countdown is drawn from
 * the same deadline on each paint.
 */
package app.screen;

import app.battle.UiStrings;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.battle.Util;
import app.game.LoginScreen;
import app.net.GameCore;
import app.net.Slot;
import app.ui.component.PanelBase;
import app.ui.component.Stage;
import app.ui.component.Widget;

/**
 * The connection notice: the reason (could not connect, connection lost), a countdown after which
 * the client tries to connect again, a button to try at once and one to go back to the login.
 */
public class TaskTimer extends PanelBase {
    /**
     * Seconds until the automatic retry.
     */
    private static final int RETRY_SECONDS = 10;
    private String[] lines = new String[0];
    /**
     * The Util.now value at which the automatic retry fires.
     */
    private long deadline;

    public TaskTimer() {
        this.mode = 4;
    }

    /** Shows the notice with this text on the stage's layout and starts the countdown. */
    public void start(String message, Stage stage) {
        this.screen = stage;
        setSize(230, 130);
        // Lines wrap to the panel width less 20, so setSize must run before this.
        lines = Slot.getLineArray(Slot.slotB, message, width - 20);
        deadline = Util.now() + RETRY_SECONDS * 1000L;
        // Old buttons are dropped, so calling start again does not add a second pair.
        children.clear();
        addLeftButton(UiStrings.retryLabel, 1001);
        addRightButton(UiStrings.loginButton, 1002);
    }

    private void retry() {
        refresh();
        GameCore.getInstance().connect();
    }

    public void handleEvent(Waypoint waypoint, int x, int y) {
        switch (waypoint.type) {
            case 1001:
                retry();
                break;
            case 1002:
                refresh();
                // The login button leaves without reconnecting and shows a freshly created login
                // screen.
                GameCore.getInstance().setScreen(LoginScreen.create());
                break;
            default:
                break;
        }
    }

    public void onMessage(int id, Object data, Widget sender) {
        if (id == 1001 || id == 1002) {
            // Buttons reported as messages become the same events that handleEvent takes, so both
            // paths act alike.
            handleEvent(new Waypoint(id, 0, 0, 0, 0, null, sender), 0, 0);
            return;
        }
        super.onMessage(id, data, sender);
    }

    public void onFocusGained() {
        // The deadline is checked on each focus call; a notice that is shown and past its deadline
        // retries.
        if (screen != null && screen.sceneStack.contains(this) && Util.now() >= deadline) {
            retry();
        }
    }

    public void paint(CanvasPainter g) {
        drawStandardPanel(g, left, top, width, height, UiStrings.noticeLabel, (byte) 2, doubleRow);
        for (int i = 0; i < lines.length; i++) {
            Slot.drawTextSimple(Slot.slotB, g, lines[i], width / 2, 40 + i * 13, 2, -1);
        }
        // Clamped at zero, then rounded down to whole seconds: 9,500 ms left shows 9.
        long secs = Math.max(0L, deadline - Util.now()) / 1000L;
        Slot.drawTextSimple(Slot.slotB, g, UiStrings.retryLabel + " " + secs, width / 2, 44 + lines.length * 13, 2, 0xfffff600);
    }
}
