/*
 * Shows queued one-line messages one at a time. addMessage appends a {text, font, colour} array to
 * the queue, and update, called once per frame, takes the oldest entry when no line is showing.
 * The line is cleared after 100 further calls, and render draws the current line if there is one.
 * The box size and position are fixed when a line is taken, so a later change of screen width does
 * not move a line already on screen.
 */
package app.battle;

import app.bitmap.CanvasPainter;
import app.net.GameCore;
import app.net.Slot;
import app.ui.component.UiFactory;

import java.util.Vector;

/**
 * Fourth banner of the game screen (drawn by Stage only while the game screen is idle): one line at
 * a time, centred under the hint banner, each shown for 100 frames.
 */
public class InfoBanner extends UiFactory {
    private static InfoBanner instance;
    private final Vector messages = new Vector();
    private String text;
    private Slot font;
    private int color;
    private int ticks;

    public static InfoBanner getInstance() {
        if (instance == null) {
            instance = new InfoBanner();
        }
        return instance;
    }

    public void addMessage(String text, Slot font, int color) {
        // Same as the other banners: at most 15 waiting, the oldest dropped first.
        if (this.messages.size() > 15) {
            this.messages.removeElementAt(0);
        }
        // A null font falls back to Slot.slotB. The colour is boxed so it fits into the Object
        // array.
        this.messages.addElement(new Object[] { text, font == null ? Slot.slotB : font, Integer.valueOf(color) });
    }

    public void update() {
        if (this.text == null) {
            if (this.messages.size() == 0) {
                return;
            }
            Object[] next = (Object[]) this.messages.elementAt(0);
            this.messages.removeElementAt(0);
            this.text = (String) next[0];
            this.font = (Slot) next[1];
            this.color = ((Integer) next[2]).intValue();
            this.ticks = 0;
            // The box is 20 wider than what Slot.lineCount gives for the text, and 6 taller than
            // Slot.getPageCount for the font. x centres it: a screen 480 wide with a box 120 wide
            // gives x = 180, and y is always 80.
            this.width = (short) (Slot.lineCount(this.font, this.text) + 20);
            this.height = (short) (Slot.getPageCount(this.font) + 6);
            this.setPosition((GameCore.getInstance().screenWidth - this.width) / 2, 80);
        } else if (++this.ticks >= 100) {
            this.text = null;
        }
    }

    public void render(CanvasPainter g) {
        if (this.text == null) {
            return;
        }
        // The current translation is saved so the last drawFrame call can restore it. In between,
        // the border and text are drawn relative to the banner's corner, with the text centred at
        // half the width and height.
        int tx = g.getTranslateX();
        int ty = g.getTranslateY();
        this.drawFrame(g, this.left, this.top);
        this.drawBorderSimple(g, 0, 0, this.width, this.height, -18, 55, 56);
        Slot.drawText(this.font, g, this.text, this.width / 2, this.height / 2, 2, this.color, -16777216);
        this.drawFrame(g, tx, ty);
    }
}
