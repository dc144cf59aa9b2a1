/*
 * Queues short texts and shows each one in a bordered caption centred near the bottom of the
 * screen, with every wrapped line visible at once, for a fixed number of ticks. When both texts
 * contain UiStrings.mergeFullMessage, addMessage rewrites the showing caption in place; otherwise
 * it merges or queues as usual. update lays out the head, counts ticks and dequeues it at the end
 * of its life. render draws the current caption.
 */
package app.battle;

import java.util.Vector;

import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.net.GameCore;
import app.net.Slot;
import app.text.TextHelper;
import app.ui.component.PanelBase;
import app.ui.component.UiFactory;

public class TitleBanner extends UiFactory {
    public TitleEntry current;
    public Vector messages;
    private String[] lines;
    private int charOffset;
    private static TitleBanner instance;

    public TitleBanner() {
        this.messages = new Vector<>();
    }

    /**
     * Replaces each occurrence of target; used to drop '.' separators before a count is parsed.
     */
    private String replaceAll(String source, String target, String replacement) {
        StringBuffer buffer = new StringBuffer();

        int index;
        while ((index = source.indexOf(target)) != -1) {
            buffer.append(source.substring(0, index) + replacement);
            source = source.substring(target.length() + index);
        }

        buffer.append(source);
        return buffer.toString();
    }

    public static TitleBanner getInstance() {
        if (instance == null) {
            instance = new TitleBanner();
        }

        return instance;
    }

    /**
     * Takes the queue head, which must exist, as current and resets its tick counter.
     */
    private void layout() {
        this.charOffset = 0;
        this.current = (TitleEntry) this.messages.firstElement();
        // Width is Slot.lineCount for the text, capped at the screen width minus 200; the text is
        // split to fit that width.
        this.width = (short) Slot.lineCount(this.current.font, this.current.text);
        if (this.width > GameCore.getInstance().screenWidth - 200) {
            this.width = (short) (GameCore.getInstance().screenWidth - 200);
        }

        this.lines = Slot.getLineArray(this.current.font, this.current.text, this.width);
        // 50 ticks per line with an 80-tick floor, so 1 line shows for 80 ticks and 4 lines for
        // 200.
        this.current.lifetime = 50 * this.lines.length;
        if (this.current.lifetime < 80) {
            this.current.lifetime = 80;
        }

        // The box is exactly as tall as all its lines and sits 68 pixels above the screen bottom,
        // centred horizontally.
        this.height = (short) (Slot.getPageCount(this.current.font) * this.lines.length);
        this.setPosition(GameCore.getInstance().screenWidth / 2 - this.width / 2, GameCore.getInstance().screenHeight - this.height - 68);
    }

    public void render(CanvasPainter g) {
        try {
            int translateX = g.getTranslateX();
            int translateY = g.getTranslateY();
            // Over a PanelBase screen the caption drops 42 pixels.
            if (GameScreen2.getInstance().getCurrent() instanceof PanelBase) {
                this.drawFrame(g, this.left, this.top + 42);
            } else {
                this.drawFrame(g, this.left, this.top);
            }

            if (this.current != null) {
                // The border extends 10 pixels left and right of the text box and 8 above and
                // below it.
                this.drawBorderSimple(g, -10, -8, this.width + 20, this.height + 16, -18, 55, 56);

                for (int i = 0; i < this.lines.length; ++i) {
                    Slot.drawTextSimple(this.current.font, g, this.lines[i], this.width / 2, this.height / 2 - 1 + Slot.getPageCount(this.current.font) / 2 + Slot.getPageCount(this.current.font) * i - this.lines.length * Slot.getPageCount(this.current.font) / 2, 2, this.current.color);
                }
            }

            this.drawFrame(g, translateX, translateY);
        } catch (Exception e) {
            // Any drawing failure goes to Util.reportError instead of propagating.
            Util.reportError();
        }

    }

    /**
     * A null font falls back to Slot.slotB.
     */
    public void addMessage(String text, Slot font, int color) {
        if (font == null) {
            font = Slot.slotB;
        }

        // When both the new text and the showing caption contain mergeFullMessage, ignoring case,
        // the caption text is replaced in place and re-measured, restarting its ticks; nothing is
        // queued. With no caption showing, the text takes the normal queue path.
        if (text.toLowerCase().contains(UiStrings.mergeFullMessage.toLowerCase()) && this.current != null && this.current.text.toLowerCase().contains(UiStrings.mergeFullMessage.toLowerCase())) {
            this.current.text = text;
            this.charOffset = 0;
            this.width = (short) Slot.lineCount(this.current.font, this.current.text);
            if (this.width > GameCore.getInstance().screenWidth - 200) {
                this.width = (short) (GameCore.getInstance().screenWidth - 200);
            }

            this.lines = Slot.getLineArray(this.current.font, this.current.text, this.width);
            this.current.lifetime = 50 * this.lines.length;
            if (this.current.lifetime < 80) {
                this.current.lifetime = 80;
            }

            this.height = (short) (Slot.getPageCount(this.current.font) * this.lines.length);
            this.setPosition(GameCore.getInstance().screenWidth / 2 - this.width / 2, GameCore.getInstance().screenHeight - this.height - 68);
        } else {
            // Otherwise the first queued entry with the same font and colour and text under 80
            // characters may absorb the text; failing that, the text is queued.
            for (int i = 0; i < this.messages.size(); ++i) {
                TitleEntry entry = (TitleEntry) this.messages.elementAt(i);
                if (entry.font.equals(font) && entry.color == color && entry.text != null && entry.text.length() < 80 && entry.text.startsWith(UiStrings.chooseLabel2) && text.startsWith(UiStrings.chooseLabel2)) {
                    // merge "<label> <count> <item>" messages by summing their counts
                    int start = UiStrings.chooseLabel2.length() + 1;
                    String oldText = TextHelper.appendTwoStrings(new StringBuilder(), entry.text, "");
                    String newText = TextHelper.concatStrings(text, "");
                    int oldEnd;
                    int oldCount = 0;
                    // Parses the count after the label by extending the span a character at a time
                    // to the first space; "7 Keys" reads "7" and leaves the name "Keys", and a
                    // missing count becomes 1.
                    for (oldEnd = start; oldEnd < oldText.length(); ++oldEnd) {
                        try {
                            oldCount = Integer.parseInt(this.replaceAll(oldText.substring(start, oldEnd), ".", "").trim());
                        } catch (Exception e) {
                        }

                        if (oldText.charAt(oldEnd) == 32) {
                            break;
                        }
                    }

                    if (oldCount <= 0) {
                        oldCount = 1;
                    }

                    String oldName = oldText.substring(oldEnd).trim();
                    int newEnd;
                    int newCount = 0;
                    for (newEnd = start; newEnd < newText.length(); ++newEnd) {
                        try {
                            newCount = Integer.parseInt(this.replaceAll(newText.substring(start, newEnd), ".", "").trim());
                        } catch (Exception e) {
                        }

                        if (newText.charAt(newEnd) == 32) {
                            break;
                        }
                    }

                    if (newCount <= 0) {
                        newCount = 1;
                    }

                    String newName = newText.substring(newEnd).trim();
                    StringBuilder builder;
                    String countText;
                    // Matching names sum their counts, so 7 and 2 Keys become the label,
                    // formatNumber(9) and Keys; otherwise ", count name" is appended.
                    if (newName.equals(oldName)) {
                        builder = new StringBuilder();
                        builder.append(UiStrings.chooseLabel2);
                        builder.append(" ");
                        countText = Util.formatNumber(oldCount + newCount);
                    } else {
                        builder = new StringBuilder();
                        builder.append(entry.text);
                        builder.append(", ");
                        countText = Util.formatNumber(newCount);
                    }

                    entry.text = TextHelper.appendThreeStrings(builder, countText, " ", newName);

                    // Merging into index 0 re-lays the showing caption, which restarts its ticks.
                    if (i == 0) {
                        this.layout();
                    }

                    return;
                }

                if (entry.font.equals(font) && entry.color == color && entry.text != null && entry.text.length() < 80) {
                    // An exact or contained repeat falls to the else branch and is dropped.
                    if (!entry.text.equals(text) && entry.text.indexOf(text) < 0) {
                        // When the first 8 characters match, only the new tail is appended:
                        // "Welcome back" plus "Welcome back, hero" becomes "Welcome back, hero".
                        if (entry.text.length() >= 8 && text.length() >= 8 && text.substring(0, 8).equals(entry.text.substring(0, 8))) {
                            int common;
                            for (common = 7; common < text.length() && common < entry.text.length() && text.charAt(common) == entry.text.charAt(common); ++common) {
                            }

                            text = text.substring(common, text.length());
                            entry.text = TextHelper.appendThreeStrings(new StringBuilder(), entry.text, "", text);
                            if (i == 0) {
                                this.layout();
                            }

                            return;
                        }
                    } else {
                        if (i == 0) {
                            this.layout();
                        }

                        return;
                    }
                }
            }

            // More than 15 waiting drops the oldest first, capping the queue at 16.
            if (this.messages.size() > 15) {
                this.messages.removeElementAt(0);
            }

            this.messages.addElement(new TitleEntry(this, text, font, color));
        }
    }

    /**
     * Each tick lays out the head if idle, counts a tick and dequeues the head at the end of its
     * life; any exception ends the tick silently.
     */
    public void update() {
        try {
            if (this.current == null && this.messages.size() > 0) {
                this.layout();
            }

            if (this.current == null) {
                return;
            }

            ++this.charOffset;
            if (this.charOffset == this.current.lifetime) {
                this.current = null;
                this.messages.removeElementAt(0);
            }

            return;
        } catch (Exception e) {
        }
    }
}
