/*
 * Plays the event features through the running game and checks the results in the server's
 * in-memory heroes. Before each test it also edits those heroes to set up the needed state, such
 * as the kill count, gems, board stage or hit points. Server objects are reached by reflection
 * through GameHost.field and setField. Every read or write of them holds the server's monitor, the
 * same lock aliveOnBoth takes while it scans the mobs. hostKeyboard and backToLogin wrap each
 * test: setting 9 is saved, switched to 1 so that typed text goes through the host's text input,
 * and restored afterwards. The tap helpers find lists, grids and zones through a group's Waypoints
 * and their parent ScrollBar.
 */
package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.GameHost;
import app.battle.Camera;
import app.battle.ItemEntry;
import app.battle.Monster;
import app.battle.ScrollBar;
import app.battle.Settings2;
import app.battle.Waypoint;
import app.game.GameScreen2;
import app.hud.Activity2;
import app.hud.Button2;
import app.hud.CountdownDialog;
import app.net.GameCore;
import app.ui.component.WidgetGroup;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The event jobs run in the game (GameHost) against the stand-in game server, each with a
 * character of its own (accounts i12a..i12e): H1 the event hub, its lucky wheel and the event
 * schedule, H2 the board game, H4 the code typed from an image, H5 the server's prompts and the
 * player's replies, H7 the gate panel of a map; then the rules they rest on (the wheel's sector
 * for an angle, the board's moves with more dice, a wrong code). H3's gold shop (CardScreen) is
 * EconomyTest's, H6's account form AccountTest's; nothing opens the login code dialog (LoginDialog,
 * README). The second wheel (WheelScreen2) and the mine are MenuCodesTest's.
 */
public class EventsTest {
    /**
     * Upper bound in milliseconds for each wait in these tests.
     */
    private static final long WAIT = 60000;
    private final GameHost h = GameHost.get();
    /**
     * Setting 9 as it was before the test, put back by backToLogin.
     */
    private int savedKeyboard;

    /** Text is typed in the host's text input (setting 9 = 1), as the desktop launcher's dialog answers it. */
    @Before
    public void hostKeyboard() {
        // The setting is changed at the login screen, before any world is entered.
        h.atLogin();
        savedKeyboard = h.call(() -> Settings2.getInstance().getValue(9));
        h.run(() -> Settings2.getInstance().setValue(9, 1));
    }

    @After
    public void backToLogin() {
        h.atLogin();
        h.run(() -> Settings2.getInstance().setValue(9, savedKeyboard));
    }

    /**
     * H1: the Elder's "Events" opens the hub; a prize the points reach is taken (-123/-70) and
     * the hub shows it taken; the wheel page spins (-123/-60) and the wheel stops in the sector
     * the server drew; the Elder's "Schedule" shows the server's notice and courses (S:-44).
     */
    @Test
    public void eventHubGivesAPrizeAndSpinsTheWheel() {
        // The hero's record lives on the server. Its fields are changed before the client signs
        // in, so the world loads with them.
        Object kenta = hero("Kenta");
        set(kenta, "kills", 5); // 100 points: the first prize (40) and one spin (80)
        // Emptying claimed makes the first prize takeable again, even if an earlier test took it.
        h.run(() -> ((Set<?>) GameHost.field(kenta, "claimed")).clear());
        GameScreen2 world = enter("i12a", kenta);
        WheelScreen hub = h.openFromNpc(world, 0, "Events", WheelScreen.class);
        // itemEntries[0][0][0] is the first prize of the first page. locked being true here marks
        // it as takeable, as the message says.
        ItemEntry prize = h.call(() -> hub.itemEntries[0][0][0]);
        assertEquals("Five potions", prize.label);
        assertTrue("the prize can be taken", prize.locked);
        // Potions are item 2. Counting them first means the +5 check does not rely on what the bag
        // held at the start.
        int potions = count(kenta, 2);

        // Zone 2000 takes the prize. The server records prize 1 in claimed and adds five potions.
        h.tapZone(hub, 2000);
        h.waitFor("the prize taken", WAIT, () -> !hub.itemEntries[0][0][0].locked);
        assertTrue(((Set<?>) GameHost.field(kenta, "claimed")).contains(1));
        assertEquals(potions + 5, count(kenta, 2));

        // Entry 2 of the list behind zone -9997 switches the hub to its third page. Row 3 of the
        // list behind zone 1001 then brings up the wheel page, which is recognised by backButton
        // appearing among the children.
        tapRow(hub, -9997, 2);
        h.waitFor("the third page", WAIT, () -> hub.currentIndex() == 2);
        tapRow(hub, 1001, 3);
        Button2 spin = h.call(() -> (Button2) GameHost.field(hub, "backButton"));
        h.waitFor("the wheel page", WAIT, () -> hub.children.contains(spin));
        // On this page backButton spins the wheel. animating turns true while the wheel turns and
        // false once it stops.
        h.tapOn(spin);
        h.waitFor("the wheel turning", WAIT, () -> (Boolean) GameHost.field(hub, "animating"));
        h.waitFor("the wheel stopped", WAIT, () -> !(Boolean) GameHost.field(hub, "animating"));
        // The server counted one spin and drew lastSector. The client's targetIndex must match it,
        // and the final wheelAngle must lie within that sector's range, from first to second.
        assertEquals(1, get(kenta, "spins"));
        int sector = get(kenta, "lastSector");
        assertEquals(sector, (int) h.call(() -> hub.targetIndex));
        IntPair range = ((IntPair[]) GameHost.field(hub, "sectors"))[sector];
        int angle = h.call(() -> hub.wheelAngle);
        assertTrue(angle + " in sector " + sector, angle >= range.first && angle <= range.second);

        // footerButton closes the hub, and the schedule then opens from the same NPC.
        h.tapOn(h.call(() -> (Button2) GameHost.field(hub, "footerButton")));
        h.waitFor("the hub closed", WAIT, () -> world.getCurrent() == world);
        ScheduleScreen schedule = h.openFromNpc(world, 0, "Schedule", ScheduleScreen.class);
        // Entry 1 of textLines and the second column of the first course come from what the server
        // sent.
        assertEquals("The wheel spins all week.", String.valueOf(((Vector<?>) GameHost.field(schedule, "textLines")).get(1)).trim());
        assertEquals("Board", ((String[][]) GameHost.field(schedule, "courseOptions"))[0][1]);
    }

    /**
     * H2: the Elder's "Board game" opens the board; its button rolls (T72) from the idle board,
     * which starts a game for a gem; the piece runs round the ring and stops on the cell the dice
     * reach; "Dig once" (T74 {0}) takes the stage's reward, and "Done" (T74) leaves the board idle.
     */
    @Test
    public void boardGameMovesThePieceByTheDice() {
        Object hina = hero("Hina");
        // idleBoard gives five gems and no stage, so the first roll starts a new game.
        GameScreen2 world = enter("i12b", idleBoard(hina));
        BonusBoardPanel board = h.openFromNpc(world, 0, "Board game", BonusBoardPanel.class);
        // Stage -1 is the idle board, and cursor 2 is the piece's starting cell.
        assertEquals(-1, (int) h.call(() -> world.battleState.stage));
        assertEquals(2, (int) h.call(() -> (Integer) GameHost.field(board, "cursor")));
        assertEquals(290, ((int[]) GameHost.field(board, "values"))[1]);

        // closeButton3 is the board's main button: it rolls while the board is idle and shows Done
        // after a reward.
        Button2 main = h.call(() -> (Button2) GameHost.field(board, "closeButton3"));
        h.tapOn(main);
        // paused is true while the piece runs and false once it stops.
        h.waitFor("the piece running", WAIT, () -> (Boolean) GameHost.field(board, "paused"));
        h.waitFor("the piece stopped", WAIT, () -> !(Boolean) GameHost.field(board, "paused"));
        // The ring has 22 cells, so from cell 2 the piece ends on (2 + dice) % 22; a roll of 5
        // lands on 7. The client's cursor must agree with the server's boardCell.
        int dice = (Integer) GameHost.field(session(hina), "lastDice");
        assertTrue(dice >= 1 && dice <= 6);
        assertEquals((2 + dice) % 22, get(hina, "boardCell"));
        assertEquals(get(hina, "boardCell"), (int) h.call(() -> (Integer) GameHost.field(board, "cursor")));
        // Stage 0 means a game is running, and starting it cost one of the five gems.
        assertEquals(0, (int) h.call(() -> world.battleState.stage));
        assertEquals(4, money(hina)[2]);

        // boardKind picks the reward's currency through currency[]: kind 0 is gold (index 0), 1 is
        // silver (index 3) and 2 is gems (index 2). The amount paid is intTable[kind][0].
        int kind = get(hina, "boardKind");
        int[] currency = {0, 3, 2};
        int before = money(hina)[currency[kind]];
        h.tapOn(h.call(() -> (Button2) GameHost.field(board, "optionOneButton")));
        h.waitFor("the reward taken", WAIT, () -> world.battleState.done);
        assertEquals(before + GameCore.getInstance().intTable[kind][0], money(hina)[currency[kind]]);
        // The main button's text turns to the done caption, and pressing it then returns the board
        // to stage -1 with done cleared.
        h.waitFor("the button done", WAIT, () -> main.text.equals(app.battle.UiStrings.doneCaption));
        h.tapOn(main);
        h.waitFor("the board idle", WAIT, () -> world.battleState.stage == -1 && !world.battleState.done);
    }

    /** H2's rule: the second dice choice rolls two dice and takes one of the first bonus item (a potion). */
    @Test
    public void twoDiceTakeABonusItemAndAddUp() {
        Object hina = hero("Hina");
        GameScreen2 world = enter("i12b", idleBoard(hina));
        BonusBoardPanel board = h.openFromNpc(world, 0, "Board game", BonusBoardPanel.class);
        int potions = count(hina, 2);
        // At least one potion is required, because the two-dice roll uses one up.
        assertTrue(potions > 0);
        app.hud.RadioButton two = h.call(() -> ((app.hud.RadioButton[]) GameHost.field(board, "tabButtons"))[1]);
        // The radio button losing focus means the choices are open. Tapping tabButtons[1] picks
        // two dice, which shows as the choice list's scroll being 1.
        h.waitFor("the choices open", WAIT, () -> !two.focused);
        h.tapOn(two);
        h.waitFor("two dice chosen", WAIT, () -> ((app.battle.ListModel) GameHost.field(board, "choice")).scroll == 1);
        h.tapOn(h.call(() -> (Button2) GameHost.field(board, "closeButton3")));
        h.waitFor("the piece running", WAIT, () -> (Boolean) GameHost.field(board, "paused"));
        int dice = (Integer) GameHost.field(session(hina), "lastDice");
        // Two dice give 2 to 12. Counted from cell 2 the target is (2 + dice) % 22, so a 12 gives
        // 14, and both the battle state's index and the board's target must hold it.
        assertTrue(dice + " from two dice", dice >= 2 && dice <= 12);
        assertEquals(potions - 1, count(hina, 2));
        assertEquals((2 + dice) % 22, (int) h.call(() -> world.battleState.index));
        assertEquals((2 + dice) % 22, (int) h.call(() -> (Integer) GameHost.field(board, "target")));
    }

    /**
     * H4: after the world file's count of monsters beaten the server asks for the code in an image
     * (S:-123/-44); it is typed in the dialog's field and confirmed (-123/-44 {text}); the right
     * code closes the dialog.
     */
    @Test
    public void theCodeFromTheImageIsTypedToGoOn() {
        Object ryo = hero("Ryo");
        set(ryo, "kills", 24);
        // Returns with the code dialog on top, and its image must be present.
        InputDialog dialog = fightUntilCodeAsked(ryo);
        assertNotNull(h.call(() -> dialog.image));
        // The server's expected code is read from the hero, typed into inputField and sent with
        // button 190. A right code makes the server clear captcha.
        String code = (String) GameHost.field(ryo, "captcha");
        typeInto(dialog, "inputField", code);
        h.tapOn(h.call(() -> GameHost.button(dialog, 190)));
        GameScreen2 world = GameScreen2.getInstance();
        h.waitFor("the dialog closed", WAIT, () -> !world.sceneStack.contains(dialog));
        assertEquals(null, GameHost.field(ryo, "captcha"));
    }

    /** H4's rule: a wrong code is refused with another image; the code stays asked for. */
    @Test
    public void aWrongCodeBringsAnotherImage() {
        Object ryo = hero("Ryo");
        set(ryo, "kills", 49);
        InputDialog first = fightUntilCodeAsked(ryo);
        String code = (String) GameHost.field(ryo, "captcha");
        // Sends any code but the expected one: 9999, or 0000 when 9999 happens to be the right
        // code.
        typeInto(first, "inputField", "9999".equals(code) ? "0000" : "9999");
        h.tapOn(h.call(() -> GameHost.button(first, 190)));
        GameScreen2 world = GameScreen2.getInstance();
        // A new InputDialog replaces the first one, and captcha stays set on the server.
        h.waitFor("another image", WAIT, () -> world.getCurrent() instanceof InputDialog && world.getCurrent() != first);
        assertFalse(h.call(() -> world.sceneStack.contains(first)));
        assertNotNull(GameHost.field(ryo, "captcha"));
    }

    /**
     * H5: the notice on entering (S:12) is confirmed (T-89); a rest (S:-23) fills its bar and a tap
     * answers (T7): the player is healed and the bar closes; the clan name asked for (S:32) is
     * typed in the box (T-93); the warning of a point reset (S:86) is confirmed (-122/0).
     */
    @Test
    public void serverPromptsAreAnswered() {
        Object nami = hero("Nami");
        GameScreen2 world = enter("i12d", nami);
        // Entering confirmed the first-entry notice, so helpSeen is now true on the server.
        assertTrue((Boolean) GameHost.field(nami, "helpSeen"));

        set(nami, "hp", 10);
        // The Rest bar runs up to maxProgress, and then any tap, here at (100, 100), answers it
        // and closes it.
        ProgressBar bar = h.openFromNpc(world, 0, "Rest", ProgressBar.class);
        h.waitFor("the bar full", WAIT, () -> bar.progress == bar.maxProgress);
        h.tap(100, 100);
        h.waitFor("the bar closed", WAIT, () -> world.getCurrent() == world);
        // The client's currentHp must equal the server's healed hp, which is now above the 10 set
        // before.
        assertEquals(get(nami, "hp"), (int) h.call(() -> app.battle.LocalPlayer.getInstance().currentHp));
        assertTrue(get(nami, "hp") > 10);

        MessageBox box = h.openFromNpc(world, 0, "Found a clan", MessageBox.class);
        // The box's activity2 field takes the clan name and button 100 sends it. The server then
        // sets clan with that name.
        typeInto(box, "activity2", "Leaf12");
        h.tapOn(h.call(() -> GameHost.button(box, 100)));
        h.waitFor("the box closed", WAIT, () -> world.getCurrent() == world);
        h.waitFor("the clan founded", WAIT, () -> GameHost.field(nami, "clan") != null);
        assertEquals("Leaf12", GameHost.field(GameHost.field(nami, "clan"), "name"));

        // With 100 gold, no free points and 3 in the first stat, a reset returns the 3 as free
        // points and charges 50 gold, which leaves 50.
        money(nami)[0] = 100;
        set(nami, "freePoints", 0);
        ((int[]) GameHost.field(nami, "stats"))[0] = 3;
        CountdownDialog alert = h.openFromNpc(world, 1, "Reset points", CountdownDialog.class);
        // Button 10002 confirms the warning.
        h.tapOn(h.call(() -> GameHost.button(alert, 10002)));
        h.waitFor("the alert closed", WAIT, () -> world.getCurrent() == world);
        h.waitFor("the points back", WAIT, () -> get(nami, "freePoints") == 3);
        assertEquals(50, money(nami)[0]);
    }

    /**
     * H7: walking up to the forest's gate opens its panel (S:-55), which asks the server for its
     * slots (-123/-55 {-1}); a tap on a slot hands in the item asked for (-123/-55 {slot}), the
     * slot's number drops (S:-123/-85) and, nothing more asked for, the gate's wall opens (S:17).
     */
    @Test
    public void theGateTakesWhatItAsksForAndOpens() {
        Object taro = hero("Taro");
        GameScreen2 world = enter("i12e", taro);
        // Passing null as the class means no screen is awaited here; the forest is recognised
        // instead by cityIndex 1 and an idle world.
        h.openFromNpc(world, 0, "Forest", null);
        h.waitFor("the forest", WAIT, () -> world.cityIndex == 1 && world.isIdle());
        // Walls are counted first, so the opened gate shows as one polygon fewer.
        int walls = h.call(() -> world.polygons.size());
        // Repeated taps 60 pixels in from the right edge, at mid-height, walk toward the gate
        // until its panel is the current scene.
        h.tapUntil("the gate", () -> world.getCurrent() instanceof GateTile,
                () -> h.tap(GameCore.getInstance().screenWidth - 60, GameCore.getInstance().screenHeight / 2));
        GateTile gate = (GateTile) h.call(world::getCurrent);
        // The panel's slots arrive from the server: one slot asking for item 0 with a value of 1
        // still owed, and the character holds exactly one of that item.
        h.waitFor("the gate's slots", WAIT, () -> gate.items.length == 1);
        assertEquals(0, gate.items[0].itemId);
        assertEquals(1, gate.values[0]);
        assertEquals(1, count(taro, 0));

        // Tapping the first cell of the grid behind zone 1000 hands the item in. The slot's value
        // drops to 0, the bag loses the item, and the wall disappears.
        tapCell(gate, 1000);
        h.waitFor("the item handed in", WAIT, () -> gate.values[0] == 0);
        assertEquals(0, count(taro, 0));
        h.waitFor("the wall gone", WAIT, () -> world.polygons.size() == walls - 1);
    }

    /** H1's rule: from any speed the wheel slows down and stops inside the sector it is told, whatever the random margin. */
    @Test
    public void theWheelStopsInsideTheSectorItIsTold() {
        Object kenta = hero("Kenta");
        GameScreen2 world = enter("i12a", kenta);
        WheelScreen hub = h.openFromNpc(world, 0, "Events", WheelScreen.class);
        // Every sector is tried with both a small margin and a large one.
        IntPair[] sectors = (IntPair[]) GameHost.field(hub, "sectors");
        for (int sector = 0; sector < sectors.length; sector++) {
            for (int margin : new int[] {5, 50}) {
                int target = sector;
                // Sets the wheel up as a spin would leave it: angle 0, speed 47, stopOffset equal
                // to the margin. onFocusGained is then called as the per-frame step, at most 5000
                // times.
                int angle = h.call(() -> {
                    setField(hub, "animating", true);
                    hub.wheelAngle = 0;
                    hub.spinSpeed = 47;
                    hub.frameCounter = 0;
                    hub.stopOffset = margin;
                    hub.targetIndex = target;
                    for (int frame = 0; frame < 5000 && (Boolean) GameHost.field(hub, "animating"); frame++) {
                        hub.onFocusGained();
                    }
                    // Still animating after 5000 frames means the wheel never stopped, and the
                    // test fails.
                    assertFalse("the wheel stopped", (Boolean) GameHost.field(hub, "animating"));
                    return hub.wheelAngle;
                });
                // The stop angle may pass the sector's start by the margin but never its end:
                // angle − margin ≥ first and angle ≤ second.
                assertTrue(angle + " in sector " + sector, angle - margin >= sectors[sector].first && angle <= sectors[sector].second);
            }
        }
    }

    // ---- the steps ----

    /** Into the world with the account's character; the notice on the first entry is confirmed. */
    private GameScreen2 enter(String account, Object hero) {
        // helpSeen is read before signing in. If it is false, the server shows the first-entry
        // notice, which is then confirmed and awaited on the server's side.
        boolean notice = !(Boolean) GameHost.field(hero, "helpSeen");
        GameScreen2 world = h.enterWorld("token-" + account, account);
        if (notice) {
            h.confirmNotice(world);
            h.waitFor("the notice acknowledged", WAIT, () -> (Boolean) GameHost.field(hero, "helpSeen"));
        }
        return world;
    }

    /** The hero with five gems and an idle board (no stage, nothing taken). */
    private Object idleBoard(Object hero) {
        // Five gems let a game start at the cost of one. boardStage -1 together with boardDone
        // false is the idle board.
        gems(hero, 5);
        set(hero, "boardStage", -1);
        set(hero, "boardDone", false);
        return hero;
    }



    /** Into the forest and at a slime (one blow from death on the server) until the server asks for the code. */
    private InputDialog fightUntilCodeAsked(Object hero) {
        set(hero, "captcha", null);
        // With captcha cleared just before, the prompt awaited below has to be a new one.
        GameScreen2 world = enter("i12c", hero);
        // If the character is already in the forest (cityIndex 1), the trip there is skipped.
        if (h.call(() -> world.cityIndex) != 1) {
            h.openFromNpc(world, 0, "Forest", null);
            h.waitFor("the forest", WAIT, () -> world.cityIndex == 1 && world.isIdle());
        }
        // at a monster alive for the client and the server (another one once it is gone); one off the
        // screen or under the HUD (monsters chase players, earlier tests' too) is walked towards
        Monster[] slime = new Monster[1];
        // Taps are clamped to x from 40 to width − 150 and y from 60 to height − 80, so they stay
        // on screen and off the HUD at the right and bottom.
        int width = h.call(() -> GameCore.getInstance().screenWidth), low = h.call(() -> GameCore.getInstance().screenHeight - 80);
        h.tapUntil("the code asked for", () -> world.getCurrent() instanceof InputDialog, () -> {
            // A new target is fetched when there is none yet or when the current one is in state
            // 4, which counts as gone.
            if (slime[0] == null || h.call(() -> slime[0].state == 4)) {
                slime[0] = aliveOnBoth(world);
            }
            if (slime[0] != null) {
                int[] at = h.call(() -> new int[] {slime[0].left - Camera.offsetX, slime[0].top - 10 - Camera.offsetY});
                h.tap(Math.max(40, Math.min(width - 150, at[0])), Math.max(60, Math.min(low, at[1])));
            }
        });
        return (InputDialog) h.call(world::getCurrent);
    }

    /** A monster of the forest alive for the client and the server, made one blow from death there; null if none. */
    private Monster aliveOnBoth(GameScreen2 world) {
        return h.call(() -> {
            // The server's monitor is held while mobs are read and hp is changed, just as get and
            // set hold it.
            synchronized (h.server) {
                // mobs is keyed by map index, and key 1 is the forest's list. A client monster
                // matches when its id equals the server mob's id, it is not in state 4, and the
                // server mob is not dead.
                for (Object mob : (List<?>) ((Map<?, ?>) GameHost.field(h.server, "mobs")).get(1)) {
                    for (Object o : (Vector<?>) GameHost.field(world, "monsters")) {
                        if (((Monster) o).state != 4 && ((Monster) o).id == (Integer) GameHost.field(mob, "id")
                                && !(Boolean) GameHost.field(mob, "dead")) {
                            setField(mob, "hp", 1);
                            return (Monster) o;
                        }
                    }
                }
            }
            // With no match this returns null, and the caller tries again on its next tap.
            return null;
        });
    }

    /** Taps a text field of a group and types the text in the host's text input. */
    private void typeInto(WidgetGroup g, String field, String text) {
        // The field is looked up on the group by name. The wait checks that the answered text has
        // reached it.
        Activity2 input = (Activity2) h.call(() -> GameHost.field(g, field));
        h.tapOn(input);
        h.answerTextInput(text);
        h.waitFor("the text typed", WAIT, () -> text.equals(input.getText()));
    }


    /** Taps a row of a list (a column of a horizontal one) behind a touch zone of this type. */
    private void tapRow(WidgetGroup g, int type, int row) {
        int[] at = h.call(() -> {
            for (Waypoint w : zones(g)) {
                if (w.type == type && w.parent != null) {
                    ScrollBar p = w.parent;
                    // along is the centre of the cell on the list's axis, minus the scroll;
                    // cellSize 60, row 2 and pos 0 give 150. Orientation 1 puts it on y; any other
                    // orientation puts it on x, with y at the zone's middle.
                    int along = p.cellSize * row + p.cellSize / 2 - p.pos;
                    return p.orientation == 1 ? new int[] {g.left + (w.x + w.targetX) / 2, g.top + w.y + along}
                            : new int[] {g.left + w.x + along, g.top + (w.y + w.targetY) / 2};
                }
            }
            throw new AssertionError("no list " + type + " on " + g);
        });
        h.tap(at[0], at[1]);
    }

    /** Taps the first cell of the grid behind a touch zone of this type. */
    private void tapCell(WidgetGroup g, int type) {
        int[] at = h.call(() -> {
            for (Waypoint w : zones(g)) {
                if (w.type == type && w.parent != null) {
                    // The first cell's centre lies half a cell in from the zone's corner in both
                    // directions, minus the scroll on y.
                    return new int[] {g.left + w.x + w.parent.cellSize / 2, g.top + w.y + w.parent.cellSize / 2 - w.parent.pos};
                }
            }
            throw new AssertionError("no grid " + type + " on " + g);
        });
        h.tap(at[0], at[1]);
    }

    /**
     * Unchecked: the vector from buildItems is taken as Waypoints, which tapRow and tapCell rely
     * on.
     */
    @SuppressWarnings("unchecked")
    private static Vector<Waypoint> zones(WidgetGroup g) {
        return g.buildItems();
    }


    // ---- the stand-in server's state (as play would have made it) ----

    private Object hero(String name) {
        // Heroes are keyed by the lower-cased name and looked up under the server's lock.
        synchronized (h.server) {
            return ((Map<?, ?>) GameHost.field(h.server, "heroes")).get(name.toLowerCase());
        }
    }

    private Object session(Object hero) {
        // The hero's session, read for the server's lastDice.
        return GameHost.field(hero, "session");
    }

    /**
     * Reads an Integer field under the server's lock. Unboxing fails if the field is null.
     */
    private int get(Object owner, String name) {
        synchronized (h.server) {
            return (Integer) GameHost.field(owner, name);
        }
    }

    private void set(Object owner, String name, Object value) {
        synchronized (h.server) {
            setField(owner, name, value);
        }
    }

    /**
     * Takes no lock itself, so callers that touch server objects lock around it. getDeclaredField
     * finds only fields declared on the owner's own class, and any reflection error fails the
     * test.
     */
    private static void setField(Object owner, String name, Object value) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The five currencies: 0 gold, 2 gems, 3 silver. */
    private int[] money(Object hero) {
        // Indexed by the board test's currency table and by gems.
        return (int[]) GameHost.field(hero, "money");
    }

    private void gems(Object hero, int gems) {
        synchronized (h.server) {
            // Written under the server's lock, like every other change to a hero here.
            money(hero)[2] = gems;
        }
    }

    /** How many of an item the character's bag holds. */
    private int count(Object hero, int item) {
        synchronized (h.server) {
            int n = 0;
            // Only box[0], the bag, is counted. Amounts are summed, so a stack of five potions
            // counts as five.
            for (Object it : ((Object[][]) GameHost.field(hero, "box"))[0]) {
                if (it != null && (Integer) GameHost.field(it, "id") == item) {
                    n += (Integer) GameHost.field(it, "amount");
                }
            }
            return n;
        }
    }
}
