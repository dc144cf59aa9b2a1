/*
 * Checks one full pass of drawing and input on the login screen. A captured frame must show the
 * backdrop and a button in different colours, and the game's frame counter must grow. Taps on
 * buttons must open and close the server list. Host keys must reach the current scene's input
 * state as game key codes, first through the default key map and then through a map saved to
 * arr_keys and reloaded. The finally block deletes that file and reloads the map so that later
 * tests see the defaults.
 */
package app.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.GameHost;
import app.game.LoginScreen;
import app.hud.Button2;
import app.net.AssetCache;
import app.net.GameCore;
import app.net.MessageWriter;
import app.screen.ServerListScreen;
import app.ui.component.WidgetGroup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Pixmap;

import org.junit.Test;

/**
 * Job A4: the game's frames are drawn through its CanvasPainter, and the host's keys and touches
 * reach the current screen through ScreenInputProcessor, with the key map stored in arr_keys.
 */
public class RenderInputTest {
    private final GameHost game = GameHost.get();

    /**
     * Searches only the group's direct children for a Button2 with this event id.
     */
    private Button2 button(WidgetGroup group, int eventId) {
        return game.call(() -> {
            for (Object child : group.children) {
                if (child instanceof Button2 && ((Button2) child).eventId == eventId) {
                    return (Button2) child;
                }
            }
            throw new AssertionError("no button " + eventId);
        });
    }

    /** The game key code the current scene holds after the host's key went down. */
    private int keyReaching(int keycode) {
        // Key down, read and key up all run in one h.call, so the code is read before the release
        // can clear it.
        return game.call(() -> {
            Gdx.input.getInputProcessor().keyDown(keycode);
            int code = GameCore.getInstance().getSession().getCurrent().inputState.getKeyCode();
            Gdx.input.getInputProcessor().keyUp(keycode);
            return code;
        });
    }

    @Test
    public void framesAreDrawnAndInputReachesTheScreen() throws Exception {
        LoginScreen login = game.atLogin();

        // a frame: the login screen's backdrop, with its buttons drawn at their places
        int frames = game.call(() -> GameCore.getInstance().pageCount);
        Button2 facebook = button(login, 9001);
        int scale = game.call(() -> GameCore.getInstance().levelCount);
        Pixmap frame = game.frame();
        // Pixels are sampled in host pixels, so game coordinates are multiplied by levelCount: at
        // scale 2, (10, 290) becomes (20, 580).
        int backdrop = frame.getPixel(10 * scale, 290 * scale);
        int onButton = frame.getPixel((facebook.left + 5) * scale, (facebook.top + 3) * scale);
        frame.dispose();
        // The backdrop must differ from opaque black (RGBA 0x000000ff), and the button pixel from
        // the backdrop.
        assertNotEquals(0x000000ff, backdrop);
        assertNotEquals(backdrop, onButton);
        assertTrue(game.call(() -> GameCore.getInstance().pageCount) > frames);

        // a touch on the server button opens the server list; one on its close button shuts it
        game.tapOn(button(login, 1004));
        // The tap has already opened the list when tapOn returns, so no wait is needed here.
        assertTrue(game.call(() -> login.getCurrent()) instanceof ServerListScreen);
        ServerListScreen list = (ServerListScreen) game.call(() -> login.getCurrent());
        game.tapOn(button(list, -7));
        game.waitFor("the server list to close", 5000, () -> login.getCurrent() == login);

        // keys: the fixed ones and the bindable ones, first the stored defaults, then a map saved to arr_keys
        assertEquals(-16, keyReaching(Input.Keys.ENTER));
        assertEquals(15, keyReaching(Input.Keys.Q));
        MessageWriter keys = new MessageWriter();
        // The same nine-key layout as the defaults, with J placed in the first slot instead.
        for (int code : new int[] {Input.Keys.J, 51, 33, 46, 19, 20, 21, 22, 48}) {
            keys.writeShort(code);
        }
        AssetCache.saveBytes("arr_keys", keys.toByteArray());
        try {
            // The saved map takes effect only after loadKeyMap reloads it, after which J gives 15.
            game.run(() -> ScreenInputProcessor.loadKeyMap(AssetCache.loadKeys()));
            assertEquals(15, keyReaching(Input.Keys.J));
        } finally {
            AssetCache.deleteFile("arr_keys");
            game.run(() -> ScreenInputProcessor.loadKeyMap(AssetCache.loadKeys()));
        }
    }
}
