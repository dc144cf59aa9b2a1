/*
 * Drives the running game through the shared GameHost to test the title menu's image quality,
 * sound, window size, keyboard type and clear cache entries. Each change is checked twice: in
 * Settings2 in memory, and in arr_config.bin or arr_sc read back from the njstory directory. The
 * helpers open the title menu from a fresh login scene, wait until a given panel is on top, and
 * collect its children through game.call. Every test puts back what it changed in a finally block,
 * so the next test starts from the same settings and window size.
 */
package app.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.GameHost;
import app.battle.Settings2;
import app.battle.StringTable;
import app.battle.UiStrings;
import app.game.EmptyScreen;
import app.game.LoginScreen;
import app.game.Title;
import app.hud.CountdownDialog;
import app.hud.RadioButton;
import app.hud.ToggleButton;
import app.net.AssetCache;
import app.net.GameCore;
import app.ui.component.WidgetGroup;

import com.badlogic.gdx.Gdx;

import java.io.DataInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * B5, the title's menu and settings: image quality, sound, window size, keyboard type and clear
 * cache, each stored in the game's files (arr_config, arr_sc) and read back.
 */
public class TitleSettingsTest {
    /**
     * Relative path, so the tests must run from the directory that holds the game's njstory
     * folder.
     */
    private static final Path FILES = Paths.get("njstory");
    private final GameHost game = GameHost.get();

    /** The settings as arr_config holds them: a count, then that many numbers. */
    private static int[] stored() throws Exception {
        // The file is one unsigned byte giving the count (0 to 255), then that many 4-byte
        // big-endian ints. A shorter file makes readInt throw EOFException. Array index i matches
        // Settings2 index i, so stored()[2] is the value setting(2) should show.
        try (DataInputStream in = new DataInputStream(Files.newInputStream(FILES.resolve("arr_config.bin")))) {
            int[] values = new int[in.readUnsignedByte()];
            for (int i = 0; i < values.length; i++) {
                values[i] = in.readInt();
            }
            return values;
        }
    }

    private int setting(int index) {
        return game.call(() -> Settings2.getInstance().getValue(index));
    }

    private MenuScreen2 titleMenu(LoginScreen login) {
        game.tapOn(Title.button(game, login, 1002));
        // Also waits for animation to be null, so the menu has stopped moving before callers tap
        // its rows.
        game.waitFor("the title menu", 5000, () -> game.top() instanceof MenuScreen2 && game.top().animation == null);
        return (MenuScreen2) game.top();
    }

    private <T extends WidgetGroup> T openFromMenu(int row, Class<T> panel) {
        // Starts again from Title.loginScene each time, which is why the finally block below can
        // use it after the game has restarted and the old options screen is gone.
        MenuScreen2 menu = titleMenu(Title.loginScene(game));
        Title.tapRow(game, menu, 1100, row);
        game.waitFor("the panel", 5000, () -> panel.isInstance(game.top()));
        return panel.cast(game.top());
    }

    private <T> List<T> children(WidgetGroup group, Class<T> kind) {
        return game.call(() -> {
            List<T> found = new ArrayList<>();
            // Only direct children are scanned; radios nested inside another group are not found.
            for (Object child : group.children) {
                if (kind.isInstance(child)) {
                    found.add(kind.cast(child));
                }
            }
            return found;
        });
    }

    private static String caption(RadioButton radio) {
        return (String) GameHost.field(radio, "caption");
    }

    private CountdownDialog confirmDialog() {
        game.waitFor("the confirm dialog", 5000, () -> game.top() instanceof CountdownDialog);
        return (CountdownDialog) game.top();
    }

    /** On the options' screen tab, the size radio the resolution label names. */
    private void pickWindowSize(OptionsScreen options, int size) {
        Title.tapRow(game, options, 2000, 1);
        RadioButton radio = children(options, RadioButton.class).stream()
                .filter(r -> caption(r).equals(UiStrings.resolutionLabels[size])).findFirst().get();
        game.tapOn(radio);
    }

    @Test
    public void titleMenuOptionsStoreSoundAndWindowSize() throws Exception {
        MenuScreen2 menu = titleMenu(Title.loginScene(game));
        StringTable rows = (StringTable) GameHost.field(menu, "table");
        // This row order is what the row indices used later rely on: 0 is Image Quality, 1 is
        // Clear Cache and 2 is Setting.
        assertEquals("[Image Quality, Clear Cache, Setting, Homepage, Fanpage]", Arrays.toString(rows.strings));

        Title.tapRow(game, menu, 1100, 2);
        game.waitFor("the options", 5000, () -> game.top() instanceof OptionsScreen);
        OptionsScreen options = (OptionsScreen) game.top();
        ToggleButton sound = (ToggleButton) GameHost.field(options, "soundToggle");
        // Two taps switch the sound and then switch it back, so the test leaves it as it found it.
        // If on is true, the file must hold 0 after the first tap.
        boolean on = setting(Settings2.SOUND) != 0;
        game.tapOn(sound);
        game.waitFor("the sound switched", 3000, () -> Settings2.getInstance().getFlag(Settings2.SOUND) != on);
        assertEquals(on ? 0 : 1, stored()[Settings2.SOUND]);
        game.tapOn(sound);
        game.waitFor("the sound switched back", 3000, () -> Settings2.getInstance().getFlag(Settings2.SOUND) == on);

        // the screen tab's sizes: 800 x 480 resizes the window, is kept in arr_sc and the game
        // starts again at that size
        try {
            pickWindowSize(options, 0);
            game.waitFor("the smaller window", 5000, () -> Gdx.graphics.getWidth() == 800 && Gdx.graphics.getHeight() == 480);
            assertArrayEquals(new short[] {800, 480}, game.call(AssetCache::loadScreenSize));
            game.waitFor("the login screen again", 60000, () -> game.scene() instanceof LoginScreen);
            assertTrue(game.call(() -> GameCore.getInstance().screenWidth * GameCore.getInstance().levelCount == 800));
        } finally {
            // Runs even when an assertion above failed. It reopens the options from the menu and
            // picks size 2, then waits for both the resize and the restart.
            pickWindowSize(openFromMenu(2, OptionsScreen.class), 2);
            game.waitFor("the window back", 5000, () -> Gdx.graphics.getWidth() == GameHost.WIDTH && Gdx.graphics.getHeight() == GameHost.HEIGHT);
            game.waitFor("the login screen again", 60000, () -> game.scene() instanceof LoginScreen);
        }
        // Checked after the restore, so size 2 must be stored as 1024 by 600.
        assertArrayEquals(new short[] {1024, 600}, game.call(AssetCache::loadScreenSize));
    }

    @Test
    public void imageQualityChangeIsConfirmedThenStored() throws Exception {
        int level = setting(2);
        try {
            SettingsScreen quality = openFromMenu(0, SettingsScreen.class);
            RadioButton[] radios = (RadioButton[]) GameHost.field(quality, "options");
            // Picks the next level and wraps at the end. With 3 radios and level 2, other is (2 +
            // 1) % 3 = 0.
            int other = (level + 1) % radios.length;
            game.tapOn(radios[other]);
            CountdownDialog ask = confirmDialog();
            assertEquals(UiStrings.imageQualityChangeMessage, ask.message);
            // The tap alone must not change the setting; only confirming the dialog applies it.
            assertEquals(level, setting(2));
            game.tapOn(Title.button(game, ask, 2002));
            // the new level is kept and the cache is cleared for its images
            game.waitFor("the cleared cache", 5000, () -> game.scene() instanceof EmptyScreen);
            assertEquals(other, setting(2));
            assertEquals(other, stored()[2]);
        } finally {
            // Restores the level in memory even if the test failed partway.
            game.run(() -> Settings2.getInstance().setValue(2, level));
        }
    }

    @Test
    public void keyboardTypeIsStoredAndShownAgain() throws Exception {
        int keyboard = setting(9);
        // Only a stored 1 picks 0; a stored 0, or any other value, picks 1.
        int other = keyboard == 1 ? 0 : 1;
        try {
            Title.slideMenuEntry(game, Title.loginScene(game), 1012);
            game.waitFor("the keyboard choice", 5000, () -> game.top() instanceof OptionToggle);
            List<RadioButton> radios = children(game.top(), RadioButton.class);
            assertEquals(UiStrings.defaultKeyboardLabel, caption(radios.get(0)));
            assertEquals(UiStrings.systemKeyboardLabel, caption(radios.get(1)));
            game.tapOn(radios.get(other));
            game.waitFor("the stored keyboard", 3000, () -> Settings2.getInstance().getValue(9) == other);
            assertEquals(other, stored()[9]);

            Title.slideMenuEntry(game, Title.loginScene(game), 1012);
            game.waitFor("the keyboard choice", 5000, () -> game.top() instanceof OptionToggle);
            radios = children(game.top(), RadioButton.class);
            // The choice is opened again from a new login scene, so the checked state comes from
            // the stored setting and not from the earlier radios.
            assertTrue(radios.get(other).isChecked());
            // Index 1 when keyboard was 1, otherwise 0, which is always the radio that other did
            // not pick.
            assertFalse(radios.get(keyboard == 1 ? 1 : 0).isChecked());
        } finally {
            game.run(() -> Settings2.getInstance().setValue(9, keyboard));
        }
    }

    @Test
    public void clearCacheAsksThenKeepsTheSettingsFiles() throws Exception {
        MenuScreen2 menu = titleMenu(Title.loginScene(game));
        Title.tapRow(game, menu, 1100, 1);
        CountdownDialog ask = confirmDialog();
        assertEquals(UiStrings.clearCacheMessage, ask.message);
        game.tapOn(Title.button(game, ask, 2001));
        game.waitFor("the cleared cache", 5000, () -> game.scene() instanceof EmptyScreen);
        // Clearing the cache must leave both the settings file and arr_server.bin in place.
        assertTrue(Files.exists(FILES.resolve("arr_config.bin")));
        assertTrue(Files.exists(FILES.resolve("arr_server.bin")));
    }
}
