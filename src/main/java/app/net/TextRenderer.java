/*
 * Maps a J2ME anchor onto Slot's text calls. align turns the horizontal bits into Slot's alignment
 * code, and top moves y up by the font's height for bottom, or by half of it for middle.
 */
package app.net;

import app.bitmap.CanvasPainter;

/**
 * Draws a line of text at a point placed by a J2ME-style anchor (1 centre, 8 right, 2 middle,
 * 32 bottom) in the body font (Slot.slotB).
 */
public class TextRenderer {

    public static final TextRenderer instance = new TextRenderer();

    /** The font; null means Slot.slotB. */
    public Slot font;

    private Slot font() {
        return font != null ? font : Slot.slotB;
    }

    /**
     * Right (8) wins over centre (1): anchor 9 gives 1, anchor 1 gives 2, and anything else gives
     * 0.
     */
    private static int align(int anchor) {
        if ((anchor & 8) != 0) {
            return 1;
        }
        return (anchor & 1) != 0 ? 2 : 0;
    }

    /**
     * With h = 12 and y = 100, anchor 32 gives 88 and anchor 2 gives 94; bottom wins when both
     * bits are set.
     */
    private int top(int y, int anchor) {
        int h = Slot.getPageCount(font());
        if ((anchor & 32) != 0) {
            return y - h;
        }
        return (anchor & 2) != 0 ? y - h / 2 : y;
    }

    /** Text with a bgColor outline (as Slot.drawText). */
    public static void drawTxt1(TextRenderer r, CanvasPainter g, String text, int x, int y, int anchor, int color, int bgColor) {
        Slot.drawText(r.font(), g, text, x, r.top(y, anchor), align(anchor), color, bgColor);
    }

    /** Text in the font's own style (as Slot.drawTextPart). */
    public static void drawTxt2(TextRenderer r, CanvasPainter g, String text, int x, int y, int anchor, int color, int bgColor) {
        Slot.drawTextPart(r.font(), g, text, x, r.top(y, anchor), align(anchor), color, bgColor);
    }
}
