package app.battle;

import app.net.GameCore;
import app.net.Slot;
import java.util.Vector;

/**
 * Binds a {@link app.battle.PartSet} or a {@link java.util.Vector} to text
 * that is wrapped to the screen width minus 120 pixels.
 */
public class TextBlock {
    public PartSet layout;
    public byte spacing;
    public Vector lines;
    public Vector rawLines;

    /**
     * Wraps with slotB to the screen width minus 120, so width 480 gives lines of at most 360
     * pixels. rawLines stays null.
     */
    public TextBlock(PartSet layout, String text, byte spacing) {
        this.layout = layout;
        this.lines = Slot.getLinesRaw(Slot.slotB, text, GameCore.getInstance().screenWidth - 120);
        this.spacing = spacing;
    }

    /**
     * The layout stays null with this constructor.
     */
    public TextBlock(Vector rawLines, String text, byte spacing) {
        this.rawLines = rawLines;
        this.lines = Slot.getLinesRaw(Slot.slotB, text, GameCore.getInstance().screenWidth - 120);
        this.spacing = spacing;
    }
}
