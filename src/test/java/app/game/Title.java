/*
 * Static helpers shared by the title tests, all working through one GameHost. loginScene forces a
 * fresh login screen and button finds widgets by event id. awaitCharacters and characterNames read
 * the character list, and slideMenuEntry and tapRow turn menu and list geometry into taps. The
 * long wait for the first login screen happens only once per run, tracked by booted.
 */
package app.game;

import static org.junit.Assert.assertTrue;

import app.GameHost;
import app.battle.Waypoint;
import app.hud.Button2;
import app.net.DownloadStats;
import app.net.GameCore;
import app.ui.component.WidgetGroup;

import game.NinjaGame;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Steps the title tests share: a fresh login scene, a widget found by its event and tapped, the
 * character list that a login brings.
 */
public final class Title {
    /**
     * Set after the first wait for the login screen at start-up, so later calls skip that wait.
     */
    private static boolean booted;

    private Title() {
    }

    /** A fresh login scene (no connection open), with the token the file holds, if any. */
    public static LoginScreen loginScene(GameHost game) {
        if (!booted) {
            game.waitFor("the login screen", 120000, () -> GameCore.getInstance().getSession() instanceof LoginScreen);
            booted = true;
        }
        game.run(() -> {
            // loggedIn is set around the disconnect and cleared after it, the same sequence
            // CharacterTest uses.
            GameCore.getInstance().loggedIn = true;
            DownloadStats.getInstance().disconnect();
            GameCore.getInstance().loggedIn = false;
            // The frame counter and the in-memory token are both cleared, so each test starts
            // without a sign-in.
            GameCore.frame = 0;
            NinjaGame.getInstance().setToken(null);
            GameCore.getInstance().setScreen(LoginScreen.create());
        });
        // Returns the new login screen as the current scene once the run block above has switched
        // to it.
        return (LoginScreen) game.scene();
    }

    /** The group's button that raises the event (looked up on the render thread). */
    public static Button2 button(GameHost game, WidgetGroup group, int eventId) {
        return game.call(() -> GameHost.button(group, eventId));
    }

    public static SaveSlotScreen awaitCharacters(GameHost game) {
        game.waitFor("the character list", 20000, () -> GameCore.getInstance().getSession() instanceof SaveSlotScreen);
        return (SaveSlotScreen) game.scene();
    }

    /** The names of the characters the character list shows. */
    public static String characterNames(GameHost game, SaveSlotScreen screen) {
        return game.call(() -> {
            List<String> names = new ArrayList<>();
            for (Object entry : (Vector<?>) GameHost.field(screen, "slotEntries")) {
                names.add(((SlotEntry) entry).player.displayName);
            }
            // The list's toString form, e.g. "[Kenji]" for one entry, is what the tests compare.
            return names.toString();
        });
    }

    /** Opens the title's slide menu and picks the entry that raises the event. */
    public static void slideMenuEntry(GameHost game, LoginScreen login, int eventId) {
        Button2 slider = button(game, login, 1010);
        Button2 entry = button(game, login, eventId);
        // The entry starts locked; after the slider tap it counts as open once unlocked and more
        // than 22 pixels above the slider, and as stopped once both tops fall on the same 22-pixel
        // step.
        assertTrue(entry.locked);
        game.tapOn(slider);
        game.waitFor("the slide menu open", 5000, () -> !entry.locked && entry.top < slider.top - 22);
        game.waitFor("the slide menu to stop", 5000, () -> entry.top % 22 == slider.top % 22);
        game.tapOn(entry);
    }

    /** A tap on a row (a tab, across) of the panel's list whose touch area raises the event. */
    public static void tapRow(GameHost game, WidgetGroup panel, int event, int row) {
        int[] at = game.call(() -> {
            // Finds the touch area whose type is the event; orientation 0 lays cells across, so
            // the row shifts x, otherwise y, and the other axis sits 10 pixels inside the area.
            // For cellSize 40 and row 1 across: x = left + area.x + 40 + 20.
            for (Object item : panel.buildItems()) {
                Waypoint area = (Waypoint) item;
                if (area.type == event) {
                    int cell = area.parent.cellSize;
                    return area.parent.orientation == 0
                            ? new int[] {panel.left + area.x + row * cell + cell / 2, panel.top + area.y + 10}
                            : new int[] {panel.left + area.x + 10, panel.top + area.y + row * cell + cell / 2};
                }
            }
            throw new AssertionError("no list raises " + event);
        });
        game.tap(at[0], at[1]);
    }
}
