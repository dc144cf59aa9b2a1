/*
 * Static holder for the platform TextInputHandler; requestText forwards dialog requests to it.
 */
package app.input;

import com.badlogic.gdx.Input;

public class LinkOpener {
    private static TextInputHandler handler;
    public static void setHandler(TextInputHandler h) {
        handler = h;
    }
    /**
     * setHandler must be called first; with no handler set this throws a NullPointerException.
     */
    public static void requestText(Input.TextInputListener listener, String title, String text, String placeholder) {
        handler.showTextInput(listener, title, text, placeholder);
    }
}
