/*
 * One-button popup whose text is built from a Buff: its value with a plus sign and, when the time
 * is known, the minutes and seconds left.
 */
package app.ui;

import app.battle.Buff;
import app.ui.component.WidgetGroup;

/**
 * Popup with the details of a status effect (opened by UiFactory.addTextField): its strength and
 * the time it has left, with the usual close button.
 */
public class BuffPanel extends OneButtonDialog {

    public BuffPanel(int x, int y, WidgetGroup parent, Buff buff) {
        super(x, y, 120, parent, describe(buff));
    }

    private static String describe(Buff buff) {
        StringBuilder sb = new StringBuilder();
        sb.append('+').append(buff.value);
        int left = buff.secondsLeft();
        // A negative secondsLeft shows the value alone, such as "+5".
        if (left >= 0) {
            sb.append(' ').append(left / 60).append(':');
            // Seconds are padded to two digits: 125 seconds shows 2:05.
            if (left % 60 < 10) {
                sb.append('0');
            }
            sb.append(left % 60);
        }
        return sb.toString();
    }
}
