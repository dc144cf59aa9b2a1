/*
 * Hands a set of key bindings straight to ScreenInputProcessor.loadKeyMap.
 */
package app.input;

/**
 * The nine bindable game keys (left, right, up, down, the four actions and the menu key).
 */
public class Keys {
    /** Binds the keys: codes are libGDX key codes, in the order the options screen lists them. */
    public static void apply(short[] codes) {
        ScreenInputProcessor.loadKeyMap(codes);
    }
}
