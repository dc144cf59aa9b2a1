/*
 * Forwards libGDX input from GameScreen's callbacks to whichever stage GameCore currently holds as
 * its session, and reports sizes from Gdx.graphics. The stage is fetched on every event, so a
 * stage switch takes effect with the next input. Input that arrives while there is no session is
 * dropped.
 */
package game;

import app.input.GameScreen;
import app.net.GameCore;
import app.ui.component.Stage;

import com.badlogic.gdx.Gdx;

/**
 * The one libGDX screen of the game: it hands keys, typed characters and touches (already in
 * game units) to the current stage, and tells the display and window sizes.
 */
public class MainScreen extends GameScreen {

    /**
     * A null session means no stage is active, and each handler then ignores the event.
     */
    private static Stage current() {
        return GameCore.getInstance().getSession();
    }

    @Override
    public void onCharTyped(char character) {
        Stage stage = current();
        if (stage != null) {
            stage.handleChar(character);
        }
    }

    @Override
    public void onKeyDown(int keyCode) {
        Stage stage = current();
        if (stage != null) {
            stage.handleKeyDown(keyCode);
        }
    }

    @Override
    public void onKeyUp(int keyCode) {
        Stage stage = current();
        if (stage != null) {
            // Key release goes to handleKey, while key press has its own handler.
            stage.handleKey(keyCode);
        }
    }

    @Override
    public void onTouchDown(int x, int y) {
        Stage stage = current();
        if (stage != null) {
            stage.dispatchClick(x, y);
        }
    }

    @Override
    public void onTouchDragged(int x, int y) {
        Stage stage = current();
        if (stage != null) {
            stage.handleDrag(x, y);
        }
    }

    @Override
    public void onTouchUp(int x, int y) {
        Stage stage = current();
        if (stage != null) {
            // Touch release goes to moveCursor.
            stage.moveCursor(x, y);
        }
    }

    /**
     * The size of the whole display, in pixels.
     */
    public int getScreenWidth() {
        // Reads the display mode's size, which can differ from the window size returned below.
        return Gdx.graphics.getDisplayMode().width;
    }

    public int getScreenHeight() {
        return Gdx.graphics.getDisplayMode().height;
    }

    /**
     * The size of the game's window, in pixels.
     */
    public int getWindowWidth() {
        return Gdx.graphics.getWidth();
    }

    public int getWindowHeight() {
        return Gdx.graphics.getHeight();
    }
}
