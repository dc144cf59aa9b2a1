package app.ui;

import app.battle.Util;
import app.battle.UiStrings;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.net.Cache;
import app.net.GameCore;
import app.net.Slot;
import app.ui.component.SelectionGroup;
import app.ui.component.WidgetGroup;

import java.util.Vector;

/**
 * Corner panel showing the remaining free and charged play time from GameScreen2's timers, plus
 * fixed notices. It closes itself after five seconds without a touch.
 */
public class CountdownScreen
extends SelectionGroup {
    private long lastTouchTime;

    public CountdownScreen(int x, int y, WidgetGroup group) {
        this.owner = group;
        this.width = (short)(190);
        this.height = (short)(90);
        // Placed flush with the right screen edge at the given y.
        this.setPosition(GameCore.getInstance().screenWidth - this.width, y);
        this.lastTouchTime = Util.now();
    }

    @Override
    public void paint(CanvasPainter painter) {
        this.drawBorder(painter, 0, 0, this.width, this.height, 314, -11657441, -9490898);
        Cache.drawImage(painter, 366, 0, this.width - 50, 0, 36);
        // Free time left is keyCount2 minus the time since lastPingTime, and any overrun is taken
        // from startTime instead. With keyCount2 at 60000 and 90000 ms elapsed, free time is 0 and
        // the overrun is 30000. A startTime of 100000 then leaves 70000, shown as 70 seconds. Both
        // values are floored at zero.
        long l2 = GameScreen2.getInstance().keyCount2 - (Util.now() - GameScreen2.getInstance().lastPingTime);
        long l3 = 0L;
        if (l2 < 0L) {
            l3 = 0L - l2;
            l2 = 0L;
        }
        l3 = GameScreen2.getInstance().startTime - l3;
        if (l3 < 0L) {
            l3 = 0L;
        }
        Slot.drawTextWidth(Slot.slotB, painter, UiStrings.freePlayHoursLabel + Util.formatSeconds((int)(l2 / 1000L)), 6, 15, 0, -1, -16777216);
        Slot.drawTextWidth(Slot.slotB, painter, UiStrings.chargedPlayHoursLabel + Util.formatSeconds((int)(l3 / 1000L)), 6, 30, 0, -1, -16777216);
        Slot.drawTextWidth(Slot.slotB, painter, UiStrings.level40HoursMessage, 6, 45, 0, -1, -16777216);
        Slot.drawTextWidth(Slot.slotB, painter, UiStrings.freePlayMessage, 6, 60, 0, -1, -16777216);
        Slot.drawTextWidth(Slot.slotB, painter, UiStrings.noRewardMessage, 6, 75, 0, -1, -16777216);
    }

    @Override
    public void handleEvent(Waypoint waypoint, int x, int y) {
        // Each touch restarts the five-second idle timer checked in onFocusGained.
        this.lastTouchTime = Util.now();
    }

    @Override
    public Vector buildItems() {
        return null;
    }

    @Override
    public void onFocusGained() {
        if (Util.now() - this.lastTouchTime >= 5000L) {
            this.owner.removeChild(this);
        }
    }
}
