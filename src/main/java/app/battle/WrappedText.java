package app.battle;

import app.bitmap.CanvasPainter;
import app.net.Cache;
import app.net.Slot;
import app.ui.component.UiFactory;
import java.util.Vector;

/**
 * A speech-bubble widget that renders word-wrapped text and times out
 * after 10 seconds.
 * <p>
 * <b>Lifecycle</b> — The constructor counts occurrences of the
 * {@link app.battle.ItemType} table words in the text; while more than four
 * are found, one occurrence is cut out of the text. It then wraps the text
 * into lines, sizes the bubble and records {@link #lastTick}.
 * <p>
 * <b>{@link #moveAndCheckTimeout}</b> — moves the bubble above the given
 * point and returns {@code true} when 10 seconds have elapsed since
 * construction.
 * <p>
 * <b>Rendering</b> — {@link #paintText} draws the border and a pointer
 * sprite below the bubble, then renders each line.
 *
 * @see app.battle.ItemType
 */
public class WrappedText extends UiFactory {
    private String[] lines;
    private int lineSpacing = 8;
    private Vector children = new Vector();
    private long lastTick;

    /**
     * posX and posY serve as the bubble width and height; the width starts at a maximum of 80.
     */
    public WrappedText(String text) {
        this.width = 80;
        this.height = 20;

        restart:
        while (true) {
            int scanning = 1;
            while (scanning != 0) {
                try {
                    String lower = text.toLowerCase();
                    int matches = 0;

                    // Each found word is removed from the lowercase copy and the scan restarts at
                    // entry 0, so repeated words are counted.
                    for(int entry = 0; entry < ItemType.table.length; ++entry) {
                        int found = lower.indexOf(ItemType.table[entry].tag);
                        if (found >= 0) {
                            ++matches;
                            // On the fifth occurrence, the first occurrence of that word is
                            // removed from the real text and counting starts over.
                            if (matches > 4) {
                                int position = text.toLowerCase().indexOf(ItemType.table[entry].tag);
                                text = text.substring(0, position) + text.substring(position + ItemType.table[entry].tag.length(), text.length());
                                continue restart;
                            }

                            lower = lower.substring(0, found) + lower.substring(found + ItemType.table[entry].tag.length(), lower.length());
                            entry = -1;
                        }
                    }

                    scanning = 0;
                } catch (Exception e) {
                    break;
                }
            }

            // children is empty when constructed here, so this is 0.
            int minWidth = this.children.size() * 20;
            this.lastTick = Util.now();
            int textWidth;
            if (Settings2.getInstance().useLargeFont()) {
                this.lineSpacing = 10;
                // Wraps to posX minus 10, which is 70 pixels unless posX was changed.
                this.lines = Slot.getLineArray(Slot.slotB, text, this.width - 10);
                textWidth = Slot.maxLineWidth(Slot.slotB, this.lines);
            } else {
                this.lines = Slot.getLineArray(Slot.slotA, text, this.width - 10);
                textWidth = Slot.maxLineWidth(Slot.slotA, this.lines);
            }

            int bubbleWidth = textWidth + 10;
            if (bubbleWidth < this.width) {
                this.width = (short)bubbleWidth;
            }

            if (this.width < minWidth) {
                this.width = (short)minWidth;
            }

            // Height is the line count plus one, times the spacing. For example, 3 lines at
            // spacing 8 give 32.
            this.height = (short)((this.lines.length * this.lineSpacing + this.lineSpacing));
            if (this.lines.length * this.lineSpacing + this.lineSpacing > 20) {
                this.height = (short)((this.lines.length * this.lineSpacing + this.lineSpacing));
            }

            if (this.children.size() > 0) {
                this.height = (short)(this.height + 16);
            }

            // The bubble is never smaller than 40 by 20.
            if (this.width < 40) {
                this.width = (short)40;
            }

            if (this.height < 20) {
                this.height = (short)20;
            }

            return;
        }
    }

    public void paintText(CanvasPainter painter) {
        this.drawBorderSimple(painter, this.left, this.top, this.width, this.height, -12, 380, -12);
        // The pointer sprite is drawn just below the bubble's horizontal centre.
        Cache.drawSprite(painter, 381, 0, this.left + this.width / 2 + 3, this.top + this.height + 7, 33);

        for(int line = 0; line < this.lines.length; ++line) {
            if (Settings2.getInstance().useLargeFont()) {
                Slot.drawTextSimple(Slot.slotB, painter, this.lines[line], this.left + this.width / 2, this.top + this.lineSpacing + this.lineSpacing * line, 2, -1);
            } else {
                Slot.drawTextWidth(Slot.slotA, painter, this.lines[line], this.left + this.width / 2, this.top + this.lineSpacing + this.lineSpacing * line, 2, -16777216, 0);
            }
        }

    }

    /**
     * Centres the bubble above the point, leaving 7 pixels for the pointer. Returns true after
     * more than 10000 ms.
     */
    public boolean moveAndCheckTimeout(int x, int y) {
        this.left = (short)((x - this.width / 2));
        this.top = (short)(y - this.height - 7);
        if (Util.now() - this.lastTick > 10000L) {
            return true;
        } else {
            return false;
        }
    }
}
