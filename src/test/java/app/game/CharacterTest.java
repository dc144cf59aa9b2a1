/*
 * Drives the running game through GameHost to test choosing, creating and leaving characters. Each
 * test logs in by tapping the login button with a granted token and waits for the character list
 * to stop moving. It then taps points computed from the widgets' own geometry and polls game state
 * until the expected scene or field value appears. Helpers map list columns and menu rows to
 * screen points, read private fields by name and repeat taps until a condition holds. Setup and
 * teardown both force the game back to a login screen with no open connection, so each test starts
 * from the same state.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static app.GameHost.button;
import static app.GameHost.field;

import app.GameHost;
import app.battle.LocalPlayer;
import app.battle.Util;
import app.battle.PathMover;
import app.battle.ScrollBar;
import app.battle.Settings2;
import app.battle.TextBlock;
import app.battle.TitleBanner;
import app.hud.Activity2;
import app.hud.Button2;
import app.net.DownloadStats;
import app.net.GameCore;
import app.screen.DialogScreen;
import app.screen.MenuScreen2;
import app.ui.component.Sprite;
import app.ui.component.Stage;
import app.ui.component.WidgetGroup;

import game.NinjaGame;

import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The jobs between the login and the world, run in the game (GameHost) against the
 * stand-in game server: C1 choosing a character, C2 creating one, C3 leaving the select screen,
 * C4 the story a new character reads, C5 entering the world and leaving it to the login; then the
 * rules they rest on (reading a character record, a taken name, a full list).
 */
public class CharacterTest {
    /**
     * Upper bound in milliseconds for every poll and tap loop here; a condition not met within it
     * fails the test with the text describing what was awaited.
     */
    private static final long WAIT = 60000;
    /**
     * The single host shared with the other test classes; the game keeps its state from test to
     * test, which is why setup and teardown both reset it.
     */
    private final GameHost h = GameHost.get();

    @Before
    public void atLogin() {
        h.atLogin();
        // Clears whatever screen, stacked dialog or open connection an earlier test left, then
        // waits until the login screen is current.
        backToLogin();
    }

    @After
    public void leaveForTheNextTest() {
        // Leaves the game at the login so the next test, in this class or another on the same
        // host, starts from there.
        backToLogin();
    }

    /** C1: the character tapped on the select screen is the one the world is entered with. */
    @Test
    public void choosingACharacterEntersTheWorldWithIt() {
        SaveSlotScreen select = login("token-alice");
        // Column 1 shows entry 0, so this taps the account's first character.
        tapColumn(select, 1);
        // Entering the world swaps the session to GameScreen2; the local player's name then shows
        // which entry was used.
        h.waitFor("the world", WAIT, () -> GameCore.getInstance().getSession() instanceof GameScreen2);
        assertEquals("Aiko", h.call(() -> LocalPlayer.getInstance().displayName));
    }

    /** C2: class 6 picked and a name typed in the create view: the server's new list shows it. */
    @Test
    public void creatingACharacterAddsItToTheList() {
        // A token granted to a fresh account, so its list starts with all three cells empty, as
        // the loop checks.
        h.server.grantToken("token-i7-new", "i7new");
        SaveSlotScreen select = login("token-i7-new");
        for (int column = 0; column < 3; column++) {
            assertNull(entry(select, column));
        }
        // Choice 6 lies in the second half of the icon grid: create taps option node 6 % 5 = 1 and
        // shifts x by 42.
        SaveSlotScreen created = create(select, 6, "Hana");
        assertNotNull(created);
        LocalPlayer hana = entry(created, 0);
        assertEquals("Hana", hana.displayName);
        // The icon index that was picked comes back as the character's baseFrame.
        assertEquals(6, hana.baseFrame);
        // choices 5..8 are girls (the client's pronouns: 0 she)
        assertEquals(0, hana.walkMode);
        // Only one entry exists, so index 1 is past the end of the vector and entry returns null.
        assertNull(entry(created, 1));
    }

    /** C3: Back leaves the create view for the list; Exit leaves the select screen for the login. */
    @Test
    public void backAndExitLeaveTheSelectScreen() {
        h.server.grantToken("token-i7-exit", "i7exit");
        SaveSlotScreen select = login("token-i7-exit");
        openCreateView(select);
        // With the create view open, the screen's secondButton goes back; editMode turning false
        // marks the list showing again.
        tapOn(field(select, "secondButton"));
        waitFor("the list again", () -> !(Boolean) field(select, "editMode"));
        // the exit area at the bottom left (4000): a notice, then after a countdown the game leaves
        int[] exit = h.call(() -> new int[] {30, GameCore.getInstance().screenHeight - 113 + (Integer) field(select, "extraOffset")});
        // Taps every 300 ms until serverHost turns positive, which the test takes as the start of
        // the exit countdown.
        tapUntil(exit[0], exit[1], "the exit countdown", () -> NinjaGame.getInstance().serverHost > 0);
        h.waitFor("the login screen", WAIT, () -> GameCore.getInstance().getSession() instanceof LoginScreen);
        // Leaving only counts as done once the client's connection has closed as well.
        h.waitFor("the connection closed", WAIT, () -> !DownloadStats.getInstance().isConnected());
    }

    /**
     * C4: a new character reads the story first: the header, then the server's text, typed a
     * character at a time; a tap shows the whole page, the next tap turns it; after the last page
     * the world is entered.
     */
    @Test
    public void aNewCharacterReadsTheStoryFirst() {
        h.server.grantToken("token-i7-story", "i7story");
        // A newly created character gets the story before the world; create returns the new list,
        // which must stop moving before a column tap lands on the right cell.
        SaveSlotScreen created = create(login("token-i7-story"), 0, "Ren");
        waitSettled(created);
        // The new character is entry 0, shown in column 1.
        tapColumn(created, 1);
        h.waitFor("the story", WAIT, () -> GameCore.getInstance().getSession() instanceof MessageScene);
        MessageScene story = (MessageScene) h.scene();
        h.waitFor("the story's dialog", WAIT, () -> story.getCurrent() instanceof DialogScreen);
        DialogScreen dialog = (DialogScreen) story.getCurrent();
        // The pages are read from the dialog's private messages vector: page 0 is the header, page
        // 1 the server's text.
        Vector pages = (Vector) field(dialog, "messages");
        assertEquals(2, pages.size());
        // Lines are joined with single spaces, so the text compares as one string wherever it was
        // wrapped.
        assertEquals("The village of leaves", String.join(" ", ((TextBlock) pages.get(0)).lines).trim());
        String text = String.join(" ", ((TextBlock) pages.get(1)).lines);
        assertTrue(text, text.startsWith("Long ago the village lived in peace."));
        assertTrue(text, text.endsWith("the elder is looking for help."));

        // Page 0 with lineIndex at 1 is taken as the header fully shown; the next tap turns to
        // page 1.
        h.waitFor("the header typed", WAIT, () -> (Integer) field(dialog, "messageIndex") == 0
                && (Integer) field(dialog, "lineIndex") == 1);
        h.tap(150, 150);
        h.waitFor("the second page", WAIT, () -> (Integer) field(dialog, "messageIndex") == 1);
        // typing: part of the first line shows, then a tap shows the page whole
        String first = ((TextBlock) pages.get(1)).lines.get(0).toString();
        // Catches typing partway: first line of page 1, more than 2 but fewer than all of its
        // characters shown, so the next tap completes the page instead of turning it.
        h.waitFor("typing", WAIT, () -> (Integer) field(dialog, "lineIndex") == 0 && (Integer) field(dialog, "charIndex") > 2
                && (Integer) field(dialog, "charIndex") < first.length());
        h.tap(150, 150);
        // lineIndex equal to the page's line count means every line shows; the next tap goes past
        // the last page into the world.
        h.waitFor("the whole page", WAIT, () -> (Integer) field(dialog, "lineIndex") == ((TextBlock) pages.get(1)).lines.size());
        h.tap(150, 150);
        h.waitFor("the world", WAIT, () -> GameCore.getInstance().getSession() instanceof GameScreen2);
        assertEquals("Ren", h.call(() -> LocalPlayer.getInstance().displayName));
    }

    /**
     * C5: entering reads the character (S:-103), the map (S:-24), who is on it (S:-101), the clock
     * (S:94) and the settings (S:-122/-127); Exit in the game menu counts down, tells the server
     * (-126/-126), and the server's answer shows the login again.
     */
    @Test
    public void enteringTheWorldAndLeavingItBackToLogin() {
        // enterWorld logs in with the token and goes straight to the world; the block below checks
        // the state that the entry messages filled in, read through h.run.
        GameScreen2 world = h.enterWorld("token-demo-i7", "demo");
        h.run(() -> {
            LocalPlayer me = LocalPlayer.getInstance();
            assertEquals("Kenji", me.displayName);
            assertEquals(me.maxHp, me.currentHp);
            assertEquals(0, world.cityIndex);
            assertEquals("Village", world.city.name);
            assertEquals(960, world.mapWidth);
            assertEquals(2, world.npcs.size());
            assertEquals(me.id, Settings2.getInstance().getPlayerId());
            // Only bounds the clock offset to under 60000 either way instead of checking an exact
            // value.
            assertTrue(Math.abs(Util.timeOffset) < 60000);
        });
        assertSame(world, h.scene());

        // the notice shown on entering (S:12) is confirmed first
        h.waitFor("the notice", WAIT, () -> world.getCurrent() != world);
        tapOn(h.call(() -> firstButton(world.getCurrent())));
        h.waitFor("the notice confirmed", WAIT, () -> world.getCurrent() == world);
        // The world's button that raises event 3001, which the test opens as the game menu.
        Button2 menu = h.call(() -> button(world, 3001));
        tapOn(menu);
        // The panel counts as open only once its animation is null, so points computed from its
        // geometry match where the rows come to rest.
        h.waitFor("the game menu", WAIT, () -> world.getCurrent() instanceof MenuScreen2 && world.getCurrent().animation == null);
        MenuScreen2 panel = (MenuScreen2) h.scene().getCurrent();
        // Finds the row whose code in the panel's string table is 13 and turns it into a screen
        // point at the middle of the list horizontally. The y is the panel top plus the list top
        // plus the row's middle, minus the scroll position. For top 40, list top 20, cellSize 30,
        // row 2 and pos 0: y = 40 + 20 + 60 + 15 = 135.
        int[] exit = h.call(() -> {
            ScrollBar rows = (ScrollBar) field(panel, "scrollBar");
            short[] codes = ((app.battle.StringTable) field(panel, "table")).shorts;
            int row = 0;
            while (codes[row] != 13) {
                row++;
            }
            return new int[] {panel.left + rows.left + rows.width / 2, panel.top + rows.top + rows.cellSize * row + rows.cellSize / 2 - rows.pos};
        });
        tapUntil(exit[0], exit[1], "the exit countdown", () -> NinjaGame.getInstance().serverHost > 0);
        h.waitFor("the login screen", WAIT, () -> GameCore.getInstance().getSession() instanceof LoginScreen);
        h.waitFor("the connection closed", WAIT, () -> !DownloadStats.getInstance().isConnected());
        // Also waits until the server counts no open connections, so the session is closed on its
        // side too.
        h.waitFor("the server's session closed", WAIT, () -> h.server.connections() == 0);
    }

    /** A character record from the list (S:-122/-128) as the select screen keeps it. */
    @Test
    public void theListReadsEachCharactersRecord() {
        SaveSlotScreen select = login("token-alice");
        // Entry 0 is read as the list holds it, before any world is entered.
        LocalPlayer aiko = entry(select, 0);
        assertEquals("Aiko", aiko.displayName);
        assertEquals(2, aiko.stance);
        assertEquals(2, aiko.baseFrame);
        assertTrue(aiko.maxHp > 0);
        assertEquals(aiko.maxHp, aiko.currentHp);
        // the start items: item 1 worn in slot 2, nothing else worn
        assertEquals(1, aiko.wornItems[2].itemId);
        assertNull(aiko.wornItems[0]);
        assertNull(entry(select, 1));
    }

    /** A taken name is refused with the server's text; the create view stays open. */
    @Test
    public void aTakenNameIsRefusedWithTheServersText() {
        h.server.grantToken("token-i7-taken", "i7taken");
        SaveSlotScreen select = login("token-i7-taken");
        // The name is already taken by another account, so the session never changes and create
        // returns null.
        assertNull(create(select, 2, "Aiko"));
        // The refusal is checked on the banner's current message, read by field name.
        h.waitFor("the server's text", WAIT, () -> field(TitleBanner.getInstance(), "current") != null
                && "The name Aiko is taken.".equals(field(field(TitleBanner.getInstance(), "current"), "text")));
        assertSame(select, h.scene());
        // editMode still true means the create view stayed open after the refusal.
        assertTrue((Boolean) h.call(() -> field(select, "editMode")));
    }

    /** With every cell taken no column opens the create view: the left one picks the third character. */
    @Test
    public void aFullListPicksFromEveryColumn() {
        // This token's account fills all three cells.
        SaveSlotScreen select = login("token-kaito");
        // Entry 2 is shown in the left column.
        assertEquals("Saburo", entry(select, 2).displayName);
        tapColumn(select, 0);
        h.waitFor("the world", WAIT, () -> GameCore.getInstance().getSession() instanceof GameScreen2);
        // editMode stays false: with a full list the left column picks a character instead of
        // opening the create view.
        assertFalse((Boolean) h.call(() -> field(select, "editMode")));
        assertEquals("Saburo", h.call(() -> LocalPlayer.getInstance().displayName));
    }

    // ---- the steps ----

    /** Logs in with a sign-in token (the login button of the desktop login) and waits for the list to settle. */
    private SaveSlotScreen login(String token) {
        // Sets the token and refreshes the login buttons in one run, so the button state reflects
        // the token before the tap.
        h.run(() -> {
            NinjaGame.getInstance().setToken(token);
            ((LoginScreen) GameCore.getInstance().getSession()).updateLoginButtons();
        });
        tapOn(h.call(() -> button(GameCore.getInstance().getSession(), 1001)));
        h.waitFor("the character select", WAIT, () -> GameCore.getInstance().getSession() instanceof SaveSlotScreen);
        SaveSlotScreen select = (SaveSlotScreen) h.scene();
        // The list animates in; columns are computed from its panel only after slotList stops
        // running.
        waitSettled(select);
        return select;
    }

    /** Opens the create view, picks a choice (0..8), types the name and confirms: the next list, or null when refused. */
    private SaveSlotScreen create(SaveSlotScreen select, int choice, String name) {
        openCreateView(select);
        // Choices 0..4 use the left icon of the five option nodes and choices 5..8 the right one
        // (choice % 5 picks the node). For choice 6 that is node 1, x = left + 42 + 15, y = top +
        // 5 + 15.
        int[] icon = h.call(() -> {
            Object node = ((PathMover) field(select, "optionList")).nodes.elementAt(choice % 5);
            int x = ((app.ui.component.UiFactory) node).left + (choice < 5 ? 5 : 42) + 15;
            return new int[] {x, ((app.ui.component.UiFactory) node).top + 5 + 15};
        });
        // Taps until selectedIndex equals the choice, which also confirms the mapping from choice
        // to icon.
        tapUntil(icon[0], icon[1], "choice " + choice, () -> (Integer) field(select, "selectedIndex") == choice);
        Activity2 field = h.call(() -> (Activity2) field(select, "nameInput"));
        // the name is typed in the host's text input (the desktop launcher's dialog), which the in-game
        // keyboard also hands the field to (its key table is hidden)
        h.tapOn(field);
        h.answerTextInput(name);
        h.waitFor("the name typed", WAIT, () -> name.equals(field.getText()));
        // The banner's message before confirming; a different, non-null message afterwards tells a
        // refusal apart from an older notice.
        Object banner = h.call(() -> field(TitleBanner.getInstance(), "current"));
        tapOn(field(select, "firstButton"));
        // the next list, or a refusal (the server's text in the banner)
        h.waitFor("the new list", WAIT, () -> GameCore.getInstance().getSession() != select
                || field(TitleBanner.getInstance(), "current") != null && field(TitleBanner.getInstance(), "current") != banner);
        Stage next = h.scene();
        // A changed session is taken as the new list and cast to SaveSlotScreen; an unchanged one
        // means refused, hence null.
        return next != select ? (SaveSlotScreen) next : null;
    }

    /** A tap on the first empty column (entry n shows in column 1, 2, 0 for n = 0, 1, 2). */
    private void openCreateView(SaveSlotScreen select) {
        // With n entries the first empty one is entry n, shown in column (n + 1) % 3: no entries
        // gives column 1, two entries give column 0.
        int empty = h.call(() -> ((Vector) field(select, "slotEntries")).size());
        tapUntil(columnX(select, (empty + 1) % 3), columnY(select), "the create view", () -> (Boolean) field(select, "editMode"));
        // Both path movers must stop and the name input must unlock before create taps an icon or
        // the field.
        h.waitFor("the create view settled", WAIT, () -> !((PathMover) field(select, "optionList")).running
                && !((PathMover) field(select, "slotList")).running && !((Activity2) field(select, "nameInput")).locked);
    }

    /** Taps a column of the list (0 left, 1 middle, 2 right) once the list has settled. */
    private void tapColumn(SaveSlotScreen select, int column) {
        // A single tap; the caller must already have waited for the list to settle.
        h.tap(columnX(select, column), columnY(select));
    }

    private int columnX(SaveSlotScreen select, int column) {
        // The middle of the column's cell: with left 10 and cellSize 80, column 2 gives 10 + 160 +
        // 40 = 210.
        return h.call(() -> {
            ScrollBar panel = (ScrollBar) field(select, "slotPanel");
            return panel.left + panel.cellSize * column + panel.cellSize / 2;
        });
    }

    private int columnY(SaveSlotScreen select) {
        // The vertical middle of the slot panel, the same for all three columns.
        return h.call(() -> {
            ScrollBar panel = (ScrollBar) field(select, "slotPanel");
            return panel.top + panel.height / 2;
        });
    }

    /** The character a column shows (0 left, 1 middle, 2 right: entries 2, 0, 1), null for an empty one. */
    private LocalPlayer entry(SaveSlotScreen select, int index) {
        return h.call(() -> {
            Vector entries = (Vector) field(select, "slotEntries");
            // Looks up by position in slotEntries; an index at or past its size is an empty cell
            // and gives null.
            return index < entries.size() ? ((SlotEntry) entries.get(index)).player : null;
        });
    }

    private void waitSettled(SaveSlotScreen select) {
        // Settled means this screen is still the session and its slotList mover has stopped.
        h.waitFor("the list settled", WAIT, () -> GameCore.getInstance().getSession() == select
                && !((PathMover) field(select, "slotList")).running);
    }

    private void tapUntil(int x, int y, String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + WAIT;
        // The condition is checked before each tap, through h.call, so one that already holds
        // sends no tap at all; otherwise taps repeat every 300 ms until it holds or WAIT runs out.
        while (!h.call(done::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out tapping for " + what);
            }
            h.tap(x, y);
            GameHost.sleep(300);
        }
    }

    private void waitFor(String what, BooleanSupplier done) {
        h.waitFor(what, WAIT, done);
    }

    private void tapOn(Object widget) {
        // Casts to Sprite so that widgets read by field name can be passed as Object.
        h.tapOn((Sprite) widget);
    }

    private void backToLogin() {
        h.run(() -> {
            Stage scene = GameCore.getInstance().getSession();
            // Clearing serverHost makes the exit-countdown checks (serverHost > 0) start from
            // false in the next test.
            NinjaGame.getInstance().serverHost = 0;
            // Resets only when needed: another screen, a dialog stacked on the login, or an open
            // connection.
            if (!(scene instanceof LoginScreen) || scene.sceneStack.size() > 1 || DownloadStats.getInstance().isConnected()) {
                // an expected drop (as leaving is), so no relogin follows
                GameCore.getInstance().loggedIn = true;
                DownloadStats.getInstance().disconnect();
                // loggedIn is cleared right after the disconnect, so the new login screen starts
                // logged out.
                GameCore.getInstance().loggedIn = false;
                GameCore.getInstance().setScreen(LoginScreen.create());
            }
        });
        h.waitFor("the login screen", WAIT, () -> GameCore.getInstance().getSession() instanceof LoginScreen);
    }

    private static Button2 firstButton(WidgetGroup group) {
        // Returns the first Button2 among the group's direct children, in child order; a group
        // with none fails the test.
        for (Object child : group.children) {
            if (child instanceof Button2) {
                return (Button2) child;
            }
        }
        throw new AssertionError("no button on " + group);
    }
}
