/*
 * Keeps one character table for both font systems. The bitmap fonts read charset directly, and
 * init copies it to the vector font when that font has none. Subclasses implement the two editor
 * callbacks that TelexKeyboard calls.
 */
package app.input;

import app.hud.Activity2;
import app.net.Slot;
import app.ui.component.WidgetGroup;

/**
 * Holds the game's character table and is the attach point for panels that take part in text
 * entry.
 * <p>
 * The bitmap fonts (BitmapFont2, files font_N) store each glyph's letter as one byte, an index
 * into {@link #charset}: printable ASCII, then the Vietnamese vowels with each of their five tones
 * and "đ", then the capitals of those. A panel that owns a text field and extends this class is
 * told by TelexKeyboard when the keyboard takes the field over and when it hands it back.
 */
public abstract class CharsetHolder extends WidgetGroup {

    /** Letter of each glyph index of the bitmap fonts (ImageUtils.characterTable). */
    public static String charset = ImageUtils.characterTable();

    /** Hands the table to the vector font (Slot.charset) when that has none. */
    public static void init() {
        // A non-empty table already in Slot.charset is kept, so repeated calls change nothing.
        if (Slot.charset == null || Slot.charset.length() == 0) {
            Slot.charset = charset;
        }
    }

    /** The keyboard has taken over this panel's text field. */
    public abstract void attachEditor(Activity2 editor);

    /** The keyboard has closed and handed the text field back. */
    public abstract void releaseEditor(Activity2 editor);
}
