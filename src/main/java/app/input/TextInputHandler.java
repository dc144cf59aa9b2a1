/*
 * Platform-specific way to show a text-input dialog for a listener.
 */
package app.input;

import com.badlogic.gdx.Input;

public interface TextInputHandler {
    void showTextInput(Input.TextInputListener listener, String title, String text, String placeholder);
}
