/*
 * Builds the title scene. The loading panel becomes a child, and its bar goes to a LoadingScreen
 * task that starts at once.
 */
package app.game;

/**
 * The first scene after the splash: the backdrop with the loading bar while the asset archives
 * are brought up to date; the full bar moves on to the login scene (app.screen.LoadingScreen).
 */
public class TitleScreen extends StaticScene {
    private final app.screen.LoadingScreen loading;

    public TitleScreen() {
        loading = new app.screen.LoadingScreen(this);
        addChild(loading);
        new LoadingScreen(loading.bar).start();
    }
}
