/*
 * Holds no state; getInstance forwards to GameCore.getInstance.
 */
package app.net;

/**
 * The name some callers use for GameCore (the same singleton).
 */
public final class App {
    private App() {
    }

    public static GameCore getInstance() {
        return GameCore.getInstance();
    }
}
