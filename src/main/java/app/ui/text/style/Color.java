/*
 * Builds colour tags for BitmapFont2 text that are placed in front of the letters they colour.
 */
package app.ui.text.style;

/**
 * Colour markup for texts drawn by BitmapFont2. A tag "c#name" inside a text switches the colour of
 * the letters after it (the texts in UiStrings use the same tags, e.g. "c#cyanAbout to happen").
 */
public final class Color {
    /**
     * Only the static tag methods are used, so no instance is made.
     */
    private Color() {
    }

    /** Starts green text. */
    public static String green() {
        return "c#green";
    }

    /** Goes back to the normal (white) text colour. */
    public static String getDefaultTextColor() {
        return "c#white";
    }
}
