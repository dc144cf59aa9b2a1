/*
 * Holds one status effect and derives all of its timing from endTime against Util.currentTime().
 * isVisible needs an icon and no expiry, and draw paints only while isVisible holds. The
 * ShortPoint position it inherits is never set by this code, so callers must store it themselves.
 */
package app.battle;

import app.bitmap.CanvasPainter;
import app.net.Cache;
import app.ui.component.ShortPoint;

/**
 * A status effect on an actor, as the server sends it: {i16 type, i32 value, i64 endsAt,
 * i32 icon}. The HUD draws the local player's effects in a row (ChainPanel) and keeps each one's
 * last drawn position, so a tap on the icon can open its details.
 */
public class Buff extends ShortPoint {
    /** Effect type; the actor's code switches on it (shield, mark, freeze, ...). */
    public short type;
    /** Strength of the effect. */
    public int value;
    /** Game-clock time (ms) at which the effect ends; 0 or less means it lasts until removed. */
    public long endTime;
    /** Icon image drawn for the effect; 0 for an effect that shows no icon. */
    public int iconId;

    public Buff(int type, int value, long endTime, int iconId) {
        this.type = (short) type;
        this.value = value;
        this.endTime = endTime;
        this.iconId = iconId;
    }

    public boolean isExpired() {
        // The comparison is inclusive, so the effect counts as expired from the exact millisecond
        // endTime is reached.
        return this.endTime > 0 && Util.currentTime() >= this.endTime;
    }

    /** An effect is shown while it has an icon and has not run out. */
    public boolean isVisible() {
        return this.iconId > 0 && !isExpired();
    }

    /** Whole seconds left, or -1 for an effect without an end. */
    public int secondsLeft() {
        if (this.endTime <= 0) {
            return -1;
        }
        long left = this.endTime - Util.currentTime();
        // Rounds up, so the count reaches 0 only when the time is over. For example, 1500 ms left
        // gives (1500 + 999) / 1000 = 2, and 1 ms left gives 1.
        return left <= 0 ? 0 : (int) ((left + 999) / 1000);
    }

    /** Draws the icon with its top-left corner at (x, y). */
    public void draw(CanvasPainter g, int x, int y) {
        if (isVisible()) {
            Cache.drawIcon(g, this.iconId, 0, x, y, 0);
        }
    }
}
