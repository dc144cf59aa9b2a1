/*
 * Keeps a shared list of short-lived texts: spawn adds them, tickAll ages them once per step and
 * renderAll draws them, all working on one static Vector in insertion order, oldest first. Each
 * text's kind sets how the constructor builds its string and how renderAll places and colours it.
 * Most kinds rise from an anchor point by one pixel per step of age. Kinds 7 to 10 and 12 are
 * drawn centred near the bottom of the screen, whatever the current translation.
 */
package app.battle;

import app.bitmap.CanvasPainter;
import app.net.GameCore;
import app.net.Slot;
import app.text.TextHelper;
import app.ui.component.ShortPoint;
import java.util.Vector;

/**
 * A short-lived floating text drawn by the battle scene.
 * <p>
 * <b>Lifecycle</b> — {@link #spawn} adds an instance to a static list;
 * {@link #tickAll} advances every instance by one step and drops those
 * older than 20 steps. Each instance rises from its anchor as it ages.
 * <p>
 * <b>Rendering</b> — {@link #renderAll} draws all live texts in the font
 * and colour chosen by {@link #kind}.
 * <p>
 * At most 10 entries of kind 0 or 3 and about 80 entries in total are kept.
 */
public class FloatingText {
    public String text;
    public ShortPoint anchor;
    /**
     * Steps since creation, raised by tickAll and subtracted from the drawn y, so a text rises one
     * pixel per step.
     */
    public int age;
    public byte kind;
    public int offset;
    /**
     * Shared by all instances; new entries are appended, so lower indices hold older texts, which
     * the trimming in spawn relies on.
     */
    private static Vector active = new Vector();

    /**
     * Picks font, colour and position from kind, then falls through to a single draw call at the
     * end; kinds that draw themselves use continue to skip it.
     */
    public static void renderAll(CanvasPainter painter) {
        for(int index = 0; index < active.size(); ++index) {
            FloatingText item = (FloatingText)active.elementAt(index);
            int color;
            int x;
            int y;
            Slot font;
            switch (item.kind) {
                case 0:
                case 2:
                    font = Slot.slotF;
                    color = -48128;
                    x = item.anchor.left;
                    y = item.anchor.top - item.offset - item.age;
                    break;
                case 1:
                    font = Slot.slots[6];
                    color = -1;
                    x = item.anchor.left;
                    y = item.anchor.top - item.offset - item.age;
                    break;
                case 3:
                    // Kinds 3, 4 and 11 draw under an overlay colour that is reset right after, so
                    // it does not tint later drawing.
                    painter.setOverlayColor(-251904964);
                    Slot.drawTextSimple(Slot.slots[5], painter, item.text, item.anchor.left, item.anchor.top - item.offset - item.age, 2, -1);
                    painter.resetColor();
                    continue;
                case 4:
                    painter.setOverlayColor(-251904964);
                    Slot.drawTextSimple(Slot.slots[6], painter, item.text, item.anchor.left, item.anchor.top - item.offset - item.age, 2, -1);
                    painter.resetColor();
                    continue;
                // Kind 5 and any unlisted kind are kept and aged but never drawn.
                case 5:
                default:
                    continue;
                case 6:
                    font = Slot.slotF;
                    color = -2406403;
                    x = item.anchor.left;
                    // Kinds 6 and 13 sit 5 pixels lower than the rising texts of kinds 0 to 2.
                    y = item.anchor.top - item.offset - item.age + 5;
                    break;
                case 7:
                case 8:
                case 9:
                case 10:
                case 12:
                    // drawn in screen space, so the current translation is saved and restored
                    int translateX = painter.getTranslateX();
                    int translateY = painter.getTranslateY();
                    // Resets the translation to the origin so the banner coordinates below are
                    // screen coordinates.
                    item.drawOffset(painter, 0, 0);
                    int bannerColor;
                    switch (item.kind) {
                        case 7:
                        case 8:
                            bannerColor = -397120;
                            break;
                        case 9:
                        case 10:
                            bannerColor = -76032;
                            break;
                        case 11:
                        default:
                            bannerColor = 0;
                            break;
                        case 12:
                            bannerColor = -16711681;
                    }

                    // The banner is centred horizontally, starts 90 pixels above the bottom edge
                    // and rises with age like the other texts.
                    Slot.drawTextSimple(Slot.slotF, painter, item.text, GameCore.getInstance().screenWidth / 2, GameCore.getInstance().screenHeight - 90 - item.age, 2, bannerColor);
                    // Restores the saved translation so later items and the caller draw in their
                    // original space.
                    item.drawOffset(painter, translateX, translateY);
                    continue;
                case 11:
                    painter.setOverlayColor(-268370181);
                    Slot.drawTextSimple(Slot.slots[5], painter, item.text, item.anchor.left, item.anchor.top - item.offset - item.age, 2, -1);
                    painter.resetColor();
                    continue;
                case 13:
                    font = Slot.slotF;
                    color = -16742145;
                    x = item.anchor.left;
                    y = item.anchor.top - item.offset - item.age + 5;
            }

            // Reached only by kinds 0, 1, 2, 6 and 13, the cases that set font, colour, x and y.
            Slot.drawTextSimple(font, painter, item.text, x, y, 2, color);
        }

    }

    public static void tickAll() {
        // Walks backwards so removing the current element cannot shift an unvisited one into the
        // visited range.
        for(int index = active.size() - 1; index >= 0; --index) {
            FloatingText item = (FloatingText)active.elementAt(index);
            ++item.age;
            // An entry is removed on the tick that raises its age to 21, so it lives 21 ticks.
            if (item.age > 20) {
                active.removeElement(item);
            }
        }

    }

    /**
     * Kinds 2 and 5 drop the given text for a fixed label, kinds 6 to 10 and 12 put a label before
     * it, and any other kind keeps it as given.
     */
    public FloatingText(String text, ShortPoint anchor, int offset, int kind) {
        switch (kind) {
            case 2:
                text = UiStrings.enhanceRankLabel;
                break;
            case 5:
                text = UiStrings.enhanceRankLabel;
                break;
            case 6:
                text = TextHelper.appendTwoStrings(new StringBuilder(), UiStrings.appointElderLabel, text);
                break;
            case 7:
                text = TextHelper.appendTwoStrings(new StringBuilder(), UiStrings.eldersLabel, text);
                break;
            case 8:
                text = TextHelper.appendTwoStrings(new StringBuilder(), UiStrings.clanNameTitle, text);
                break;
            case 9:
                text = TextHelper.appendTwoStrings(new StringBuilder(), UiStrings.enhancedEquipmentLabel, text);
                break;
            case 10:
                text = TextHelper.appendTwoStrings(new StringBuilder(), UiStrings.downloadLabel, text);
                break;
            case 12:
                text = TextHelper.appendTwoStrings(new StringBuilder(), UiStrings.unusedLabelFour, text);
        }

        this.text = text;
        this.anchor = anchor;
        this.offset = offset;
        this.kind = (byte)kind;
    }

    public static void clearAll() {
        active.clear();
    }

    public static void spawn(String text, ShortPoint anchor, int offset, int kind) {
        offset -= Util.randomInt(10);
        // texts too far from the local player are not shown
        if (Util.distance(anchor.left, anchor.top, LocalPlayer.getInstance().left, LocalPlayer.getInstance().top) > 300) {
            return;
        } else {
            // Collects the kind 0 and kind 3 entries in list order, oldest first, to enforce their
            // shared cap.
            Vector cappedTexts = new Vector();

            for(int index = 0; index < active.size(); ++index) {
                FloatingText item = (FloatingText)active.elementAt(index);
                if (item.kind == 0 || item.kind == 3) {
                    cappedTexts.add(item);
                }
            }

            // Counted before the new text is added; with 12 such entries the excess is 2 and the
            // two oldest leave the active list.
            int excess = cappedTexts.size() - 10;
            if (excess > 0) {
                for(int index = 0; index < excess; ++index) {
                    FloatingText oldest = (FloatingText)cappedTexts.elementAt(index);
                    active.remove(oldest);
                }
            }

            // When the list holds more than 80 entries, only the single oldest entry of any kind
            // is removed before the new one is appended.
            if (active.size() > 80) {
                active.remove(0);
            }

            active.addElement(new FloatingText(text, anchor, offset, kind));
        }
    }

    /**
     * Sets an absolute translation of (x, y): the first translate cancels the current translation,
     * the second applies the new one.
     */
    public void drawOffset(CanvasPainter painter, int x, int y) {
        painter.translate(-painter.getTranslateX(), -painter.getTranslateY());
        painter.translate(x, y);
    }
}
