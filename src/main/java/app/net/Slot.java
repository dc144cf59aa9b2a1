/*
 * Gives callers a small handle, Slot, that picks one of ten BitmapFont2 fonts by index and routes
 * text drawing, measuring and line splitting to it. A static block builds the ten slots and fonts
 * together, so slots[i] and groups[i] stay paired; each slot's groupIndex is i when its font loads
 * and -1 when it does not, and refreshAll repeats that check later. Every drawing helper first
 * resolves the font through getGroup and returns early, or returns a default such as 0 or null,
 * when there is none. Index 0 is special: drawText, drawTextMulti and drawTextSimple send it to
 * drawWrapped, which draws through the CanvasPainter's own text call. The animated helpers pick a
 * character or colour from GameCore's pageCount counter.
 */
package app.net;

import app.battle.ItemType;
import app.battle.Util;
import app.bitmap.Bitmap2;
import app.bitmap.CanvasPainter;
import app.text.TextHelper;

import com.badlogic.gdx.graphics.Pixmap;

import java.util.Vector;

public class Slot {

    /**
     * MessageReader and MessageWriter both map string characters to byte indices in this string,
     * so both ends must agree on its contents.
     */
    public static String charset = "";
    public static BitmapFont2[] groups = new BitmapFont2[10];
    public byte groupIndex;
    public static Slot[] slots = new Slot[10];
    /**
     * Named views of slots 0 to 4 and 9; slots 5 to 8 are reachable only through the array.
     */
    public static Slot slotA, slotF, slotD, slotE, slotC, slotB;

    static {
        for (int i = 0; i < slots.length; ++i) {
            slots[i] = new Slot((byte) -1);
            switch (i) {
                case 0: {
                    slotB = slots[i];
                    break;
                }
                case 1: {
                    slotC = slots[i];
                    break;
                }
                case 2: {
                    slotE = slots[i];
                    break;
                }
                case 3: {
                    slotD = slots[i];
                    break;
                }
                case 4: {
                    slotF = slots[i];
                    break;
                }
                case 9: {
                    slotA = slots[i];
                    break;
                }
            }

            // The font is created even when loading fails, so groups never holds null and
            // refreshAll can retry it later.
            groups[i] = new BitmapFont2(i);
            if (groups[i].loadFont()) {
                slots[i].groupIndex = (byte) i;
            } else {
                slots[i].groupIndex = -1;
            }
        }
    }

    // Other names callers use for the fonts: body text (slotB) and titles (slotC).
    public static Slot textFont, defaultSlot, standard, bodySlot, bodyFont, textSlot, normal, labelFont, shared,
            infoSlot, detailSlot, noteSlot, menuSlot, smallSlot, highlight;
    public static Slot titleFont, titleSlot, headerFont, largeSlot;

    static {
        // Every alias points at the same Slot object, so a groupIndex change made through one
        // alias is seen through all of them.
        textFont = defaultSlot = standard = bodySlot = bodyFont = textSlot = normal = labelFont = shared = slotB;
        infoSlot = detailSlot = noteSlot = menuSlot = smallSlot = highlight = slotB;
        titleFont = titleSlot = headerFont = largeSlot = slotC;
    }

    // Other names callers use for the drawing methods below.
    public static void drawString(Slot slot, CanvasPainter painter, String string, int x, int y, int align, int color, int bgColor) {
        drawText(slot, painter, string, x, y, align, color, bgColor);
    }

    public static void drawShadowText(Slot slot, CanvasPainter painter, String string, int x, int y, int align, int color, int bgColor) {
        drawText(slot, painter, string, x, y, align, color, bgColor);
    }

    public static void drawLine(Slot slot, CanvasPainter painter, String string, int x, int y, int align, int color, int bgColor) {
        drawText(slot, painter, string, x, y, align, color, bgColor);
    }

    public static void drawPlainText(CanvasPainter painter, String string, int x, int y, int align, int color) {
        drawTextSimple(slotB, painter, string, x, y, align, color);
    }

    public static void drawTextDefault(CanvasPainter painter, String string, int x, int y, int align, int color) {
        drawTextSimple(slotB, painter, string, x, y, align, color);
    }

    /** Text that blinks between two colours every period frames. */
    public static void drawTextStyled(Slot slot, CanvasPainter painter, String string, int x, int y, int align, int color, int color2, int bgColor, int period) {
        drawTextMulti(slot, painter, string, x, y, align, color, color2, bgColor, period);
    }

    public static void drawGlowText(Slot slot, CanvasPainter painter, String string, int x, int y, int align, int color, int color2, int bgColor, int period) {
        drawTextMulti(slot, painter, string, x, y, align, color, color2, bgColor, period);
    }

    public static void drawTextToPixmap(Slot slot, Pixmap pixmap, String string, int x, int y, int align, int color, int bgColor) {
        drawPixmap(slot, pixmap, string, x, y, align, color, bgColor);
    }

    public static String[] wrap(Slot slot, String string, int w) {
        return getLineArray(slot, string, w);
    }

    public static void drawPixmap(Slot slot, Pixmap pixmap, String string, int red, int green, int blue, int space, int borderColor) {
        // Its parameters are forwarded in a different order to drawGlyphsToPixmap, always with the
        // final flag true; drawTextToPixmap passes x, y, align, color and bgColor into these
        // positions.
        if (slot.getGroup() == null) {
            return;
        }
        slot.getGroup().drawGlyphsToPixmap(space, borderColor, pixmap, string, red, green, blue, true);
    }

    public static void drawText(Slot slot, CanvasPainter painter, String string, int x, int y, int centralAlign, int color, int bgColor) {
        if (slot.getGroup() == null) {
            return;
        }
        // Index 0 bypasses the bitmap font and draws through the painter, which ignores bgColor.
        if (slot.groupIndex == 0) {
            drawWrapped(painter, string, x, y, centralAlign, color);
        } else {
            slot.getGroup().drawStringSimple(color, bgColor, painter, string, x, y, centralAlign);
        }
    }

    public static int drawTextWidth(Slot slot, CanvasPainter painter, String string, int x, int y, int diff, int w, int h) {
        if (slot.getGroup() == null) {
            return w;
        }
        // When there is no font, w is returned unchanged, so callers that add widths still get a
        // usable number.
        return slot.getGroup().drawText(w, h, painter, string, x, y, diff);
    }

    public static void drawTextPart(Slot slot, CanvasPainter painter, String string, int x, int y, int centralAlign, int color, int bgColor) {
        if (slot.getGroup() == null) {
            return;
        }
        slot.getGroup().drawStringSimple(color, bgColor, painter, string, x, y, centralAlign);
    }

    public static int drawPixmapWidth(Slot slot, Pixmap pixmap, String string, int x, int y, int w, int offset, int bgColor) {
        if (slot.getGroup() == null) {
            return offset;
        }
        return slot.getGroup().drawToPixmap(offset, bgColor, pixmap, string, x, y, w);
    }

    public static void drawTextTimed(Slot slot, CanvasPainter painter, String string, int x, int y, int centralAlign, int i, int color, int offset, int rate) {
        if (slot.getGroup() == null || string.length() == 0) {
            return;
        }
        // The highlighted position advances once every color ticks of pageCount and wraps around
        // the string; with pageCount 37, color 4 and a 5-character string, 37 / 4 = 9 and 9 % 5 =
        // 4, the last character. The empty-string check above keeps the modulo from dividing by
        // zero.
        final int pos = GameCore.getInstance().pageCount / color % string.length();
        slot.getGroup().drawHighlighted(i, pos, painter, string, x, y, centralAlign, offset, rate);
    }

    public static void drawSprite(Slot slot, Bitmap2 bitmap, String string, int x, int y, int color, int offset, int width) {
        if (slot.getGroup() == null) {
            return;
        }
        slot.getGroup().drawGlyphsToPixmap(offset, width, bitmap.getPixmap(), string, x, y, color, true);
    }

    public static void drawTextScrolled(Slot slot, CanvasPainter painter, String string, int i, int color, int offset, int x, int y, int centralAlign, int rate) {
        if (slot.getGroup() == null || string.length() == 0) {
            return;
        }
        // Same scheme as drawTextTimed, but rate is the divisor, e.g. pageCount 50, rate 10 and
        // length 3 give 5 % 3 = 2.
        final int pos = GameCore.getInstance().pageCount / rate % string.length();
        slot.getGroup().drawCharInString(x, y, centralAlign, pos, painter, string, i, color, offset);
    }

    public static Vector getLines(Slot slot, String string, int w) {
        if (slot.getGroup() == null) {
            return null;
        }
        return slot.getGroup().splitLines(string, w);
    }

    public static void drawTextMulti(Slot slot, CanvasPainter painter, String string, int x, int y, int centralAlign, int offset, int rate, int i, int color) {
        if (slot.getGroup() == null) {
            return;
        }
        // the last argument is the blink period; each half uses its own color
        if (Util.abs(GameCore.getInstance().pageCount % color) >= color / 2) {
            if (slot.groupIndex == 0) {
                drawWrapped(painter, string, x, y, centralAlign, offset);
            } else {
                slot.getGroup().drawStringSimple(offset, i, painter, string, x, y, centralAlign);
            }
        } else if (slot.groupIndex == 0) {
            drawWrapped(painter, string, x, y, centralAlign, rate);
        } else {
            slot.getGroup().drawStringSimple(rate, i, painter, string, x, y, centralAlign);
        }
    }

    public static int pageCount(Slot slot, String string) {
        if (slot.getGroup() == null) {
            return 0;
        }
        final int drawW = slot.getGroup().measureMarkupWidth(string);
        // Rounds the markup-aware pixel width up to whole scale units: a width of 25 with
        // scaleFactor 2 gives 12 + 1 = 13, and a width of 24 gives exactly 12.
        return drawW / GameCore.getInstance().scaleFactor + ((drawW % GameCore.getInstance().scaleFactor == 0) ? 0 : 1);
    }

    public static void drawTextCycle(Slot slot, CanvasPainter painter, String string, int x, int y, int centralAlign, int i, int color, int offset) {
        if (slot.getGroup() == null || string.length() == 0) {
            return;
        }
        final int pos = GameCore.getInstance().pageCount / color % string.length();
        slot.getGroup().drawHighlighted(i, pos, painter, string, x, y, centralAlign, offset, 0);
    }

    public static int getPageCount(Slot slot) {
        if (slot.getGroup() == null) {
            return 0;
        }
        // This is a floor division, unlike the rounding up in pageCount and lineCount.
        return slot.getGroup().getCellWidth() / GameCore.getInstance().scaleFactor;
    }

    public static int lineCount(Slot slot, String string) {
        if (slot.getGroup() == null) {
            return 0;
        }
        final int drawW = slot.getGroup().measureWidth(string);
        // Same rounding up as pageCount, but measured by measureWidth instead of
        // measureMarkupWidth.
        return drawW / GameCore.getInstance().scaleFactor + ((drawW % GameCore.getInstance().scaleFactor == 0) ? 0 : 1);
    }

    public static String[] getLineArray(Slot slot, String string, int w) {
        if (slot.getGroup() == null) {
            return null;
        }
        final Vector result = slot.getGroup().splitLines(string, w);
        final String[] segments = new String[result.size()];
        result.copyInto(segments);
        return segments;
    }

    public static void drawTextSpread(Slot slot, CanvasPainter painter, String string, int x, int y, int centralAlign, int offset, int rate, int i, int color, int y2) {
        if (slot.getGroup() == null || string.length() == 0) {
            return;
        }
        final int pos = GameCore.getInstance().pageCount / y2 % string.length();
        slot.getGroup().drawSpanAt(offset, rate, i, color, pos, painter, string, x, y, centralAlign);
    }

    public static void drawTextSimple(Slot slot, CanvasPainter painter, String string, int x, int y, int centralAlign, int color) {
        // Only indices above 0 use the bitmap font here, so a slot whose font failed to load (-1)
        // still draws through drawWrapped, unlike in drawText.
        if (slot.groupIndex > 0) {
            if (slot.getGroup() == null) {
                return;
            }
            slot.getGroup().drawStringSimple(color, 0, painter, string, x, y, centralAlign);
        } else {
            drawWrapped(painter, string, x, y, centralAlign, color);
        }
    }

    public static int maxLineWidth(Slot slot, String[] strArray) {
        if (slot.getGroup() == null) {
            return 0;
        }
        int maxWidth = 0;
        for (int j = 0; j < strArray.length; ++j) {
            // Widths are in scaled units from pageCount; an empty array returns 0.
            final int currentWidth = pageCount(slot, strArray[j]);
            if (currentWidth > maxWidth) {
                maxWidth = currentWidth;
            }
        }
        return maxWidth;
    }

    public static Vector getLinesRaw(Slot slot, String string, int w) {
        if (slot.getGroup() == null) {
            return null;
        }
        return slot.getGroup().wrapText(string, w);
    }

    public Slot(byte len) {
        this.groupIndex = len;
    }

    /**
     * Reload each font and update the slots' group indices
     */
    public static void refreshAll() {
        try {
            for (byte i = 0; i < groups.length; ++i) {
                // The byte counter is enough for the ten groups. An exception stops the loop but
                // is swallowed, leaving slots already visited updated and the rest unchanged.
                if (groups[i].loadFont()) {
                    slots[i].groupIndex = (byte) i;
                } else {
                    slots[i].groupIndex = -1;
                }
            }
        } catch (Exception ex) {
        }
    }

    public static void drawWrapped(CanvasPainter painter, String string, int x, int y, int centralAlign, int slCustomColor) {
        if (null == string) {
            string = "";
        }
        // Newlines are removed before drawing, so the whole string is drawn on a single line.
        string = string.replaceAll("\n", "").trim();
        painter.setFontColor(slCustomColor);
        int i = 0;
        final Vector toColor = new Vector();
        String test = string;
        ItemType obj = null;
        int splIndex = 0;
        try {
            do {
                // findMarkupIndex yields a table index and a position, or null when no tags
                // remain. Each pass cuts one tag out of test and records colour tags (cells == 0)
                // once. The loop stops after 501 tags or at the first exception, and whatever has
                // been stripped by then is drawn.
                int[] minIndex = BitmapFont2.findMarkupIndex(test);
                if (minIndex == null) {
                    break;
                }
                obj = ItemType.table[minIndex[0]];
                test = test.substring(0, minIndex[1]) + test.substring(minIndex[1] + obj.tag.length(), test.length());
                if (obj.cells == 0 && !toColor.contains(obj)) {
                    toColor.add(obj);
                }
                ++splIndex;
            } while (splIndex <= 500);
        } catch (Exception ex) {
        }

        i = -1;
        for (int j = 0; j < toColor.size(); ++j) {
            // Only the colour tag whose first occurrence comes latest in the original string wins,
            // because i keeps the greatest index seen. The whole line is drawn in that one colour,
            // and slCustomColor stays in effect when no colour tags were found.
            if (string.indexOf(((ItemType) toColor.get(j)).tag) > i) {
                painter.setFontColor(((ItemType) toColor.get(j)).color);
                i = string.indexOf(((ItemType) toColor.get(j)).tag);
            }
        }

        painter.drawText(test, 0, x, y, centralAlign);
    }

    public static String[] splitLines(String string, int length) {
        // A limit of 0 or 1 returns the text unsplit as one line.
        if (length <= 1) {
            return new String[]{string};
        }
        final Vector splits = new Vector();

        for (int i = 0; i < string.length(); ++i) {
            // After each space the text is cut so that it starts at that space; resetting i to 0
            // lets the loop increment skip it, so splits collects the words in order.
            if (string.charAt(i) == ' ') {
                splits.addElement(string.substring(0, i).trim());
                string = string.substring(i);
                i = 0;
            }
        }
        splits.addElement(string.trim());

        // The number of lines is the smaller of length and the word count, and each line takes
        // wordCount / lines words; for example five words with length 2 give two lines.
        final String[] lineArray = new String[Math.min(length, splits.size())];
        int arrayIndex = 0;
        int splitCount = 0;

        for (int k = 0; k < splits.size(); ++k) {
            if (lineArray[arrayIndex] == null) {
                lineArray[arrayIndex] = "";
            }
            lineArray[arrayIndex] = lineArray[arrayIndex] + splits.elementAt(k).toString() + " ";
            ++splitCount;

            if (splitCount == splits.size() / lineArray.length) {
                lineArray[arrayIndex] = lineArray[arrayIndex].trim();
                ++arrayIndex;

                // Once the last line is full, the index stays on it, so every leftover word is
                // appended there; in the five-word example the words c, d and e all end up in the
                // second line.
                if (arrayIndex >= lineArray.length) {
                    arrayIndex = lineArray.length - 1;

                    final StringBuilder builder = new StringBuilder();

                    lineArray[arrayIndex] = TextHelper.appendTwoStrings(builder, lineArray[arrayIndex], "");
                }
                splitCount = 0;
            }
        }
        return lineArray;
    }

    private BitmapFont2 getGroup() {
        // A groupIndex of -1, set when a font fails to load, or any value out of range yields
        // null, and that null is what makes every helper above return early.
        if (this.groupIndex >= 0 && this.groupIndex < groups.length) {
            return groups[this.groupIndex];
        }
        return null;
    }
}
