package game;

import app.input.LinkOpener;
import app.input.TextInputHandler;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import javax.swing.JOptionPane;

import standin.DesktopSignIn;

/**
 * The desktop host: runs the game in a window with libGDX's LWJGL3 backend, as AndroidLauncher
 * does on Android, and gives it a text input dialog (the game asks for one when setting 9 is 1)
 * and, in place of the platform's sign-in, the sign-in stand-in (the login scene's social buttons).
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        TextInputHandler textInput = (listener, title, text, hint) -> new Thread(() -> {
            String value = (String) JOptionPane.showInputDialog(null, title, "", JOptionPane.PLAIN_MESSAGE, null, null, text);
            // postRunnable runs the listener on the game thread. A null from the dialog, which
            // comes from Cancel or closing it, becomes canceled().
            Gdx.app.postRunnable(() -> {
                if (value == null) {
                    listener.canceled();
                } else {
                    listener.input(value);
                }
            });
        }).start();
        LinkOpener.setHandler(textInput);
        NinjaGame.getInstance().setAuthCallback(new DesktopSignIn(textInput));
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Ninja Village");
        // the game's default window size (AssetCache.loadScreenSize)
        config.setWindowedMode(1024, 600);
        new Lwjgl3Application(NinjaGame.getInstance(), config);
    }
}
