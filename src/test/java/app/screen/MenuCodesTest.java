/*
 * Exercises the own character's command menu end to end. A test may first edit the server's record
 * of its character, then enters the world, taps the character twice for the menu, picks a row by
 * its label, and checks the panel it opens on both client and server. Setting 9 is forced to 1
 * before each test and restored after, so typed amounts go through the host's text input, answered
 * by answerTextInput. Picking a row scrolls the menu list with synthetic drags until the row is in
 * view. Server records are reached by reflection, mostly under h.server's lock.
 */
package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.GameHost;
import app.battle.Camera;
import app.battle.LocalPlayer;
import app.battle.ScrollBar;
import app.battle.Skill;
import app.battle.UiStrings;
import app.battle.Waypoint;
import app.game.GameScreen2;
import app.hud.Activity2;
import app.hud.Button2;
import app.net.GameCore;
import app.ui.component.WidgetGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationLogger;

import gameserver.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The own menu's codes run in the game (GameHost) against the stand-in game server: a second tap
 * on the own character opens its menu (GameScreen2.openSelfMenu), whose rows carry CommandMenu's
 * local codes. Each job has a character of its own (accounts i18ma..i18mf, i22box): the mine
 * (code 15), the second wheel (14), a shop by privilege rank (code 1 and its sub-menu), the item
 * box and building (7: T40 50, S:56; an item taken out, T114), the item panel (13:
 * InventoryPanel4, T-20); then the rank rule.
 */
public class MenuCodesTest {
    /**
     * Time limit, in milliseconds, for each wait.
     */
    private static final long WAIT = 60000;
    private final GameHost h = GameHost.get();
    /**
     * Setting 9 as it was before the test, put back in backToLogin so later tests see it
     * unchanged.
     */
    private int savedKeyboard;

    /** Text is typed in the host's text input (setting 9 = 1), as the desktop launcher's dialog answers it. */
    @Before
    public void hostKeyboard() {
        // Login is reached first, so the setting is changed while no world screen is open.
        h.atLogin();
        savedKeyboard = h.call(() -> app.battle.Settings2.getInstance().getValue(9));
        h.run(() -> app.battle.Settings2.getInstance().setValue(9, 1));
    }

    @After
    public void backToLogin() {
        h.atLogin();
        // Restores setting 9 only after returning to login.
        h.run(() -> app.battle.Settings2.getInstance().setValue(9, savedKeyboard));
    }

    /** Code 15 in the cave: the mine asks for its slots (-123/-57 {-1}); a tap on one takes an item of it. */
    @Test
    public void theMineGivesWhatItHolds() {
        // The character is moved on the server before entering (map 2, at 80, 400), so it enters
        // in the cave where code 15 applies.
        Object manabu = hero("Manabu");
        synchronized (h.server) {
            set(manabu, "map", 2);
            set(manabu, "x", 80);
            set(manabu, "y", 400);
        }
        GameScreen2 world = enter("i18ma", manabu);
        // cityIndex 2 confirms the move took effect; isIdle lets the entry settle before the
        // character is tapped.
        h.waitFor("the cave", WAIT, () -> world.cityIndex == 2 && world.isIdle());
        MineTile mine = pick(openSelfMenu(world), UiStrings.mineTitle, MineTile.class);
        // The mine answers with two slots; the first holds item 2.
        h.waitFor("the mine's slots", WAIT, () -> mine.items.length == 2);
        assertEquals(2, mine.items[0].itemId);
        // The slot's remaining count and the server's count of item 2 are taken before the tap;
        // after it one moves across, so 5 left and 3 held become 4 and 4.
        int left = mine.values[0], potions = Player.count(h.server, "Manabu", 0, 2);
        // 1000 is the touch-zone type of the mine's grid.
        tapFirstCell(mine, 1000);
        h.waitFor("one taken", WAIT, () -> mine.values[0] == left - 1);
        assertEquals(potions + 1, Player.count(h.server, "Manabu", 0, 2));
    }

    /**
     * Code 14, "Wish": the second wheel asks for its state (T-10, S:-10); its button spins it
     * (T-11) and it stops in the segment the server drew, then shows the rounds and credits won and
     * that it is done.
     */
    @Test
    public void theSecondWheelStopsWhereTheServerDrew() {
        Object mamoru = hero("Mamoru");
        // Zeroing the four wheel fields means the wheel starts at phase 0, whatever an earlier run
        // left.
        synchronized (h.server) {
            for (String f : new String[] {"wheelPhase", "wheelCredits", "wheelRounds", "wheelLevel"}) {
                set(mamoru, f, 0);
            }
        }
        GameScreen2 world = enter("i18mc", mamoru);
        WheelScreen2 wheel = pick(openSelfMenu(world), UiStrings.shopNames[13], WheelScreen2.class);
        // The spin button is kept in the field named statusLabel.
        Button2 spin = (Button2) GameHost.field(wheel, "statusLabel");
        h.waitFor("the wheel ready", WAIT, () -> spin.enabled && wheel.phase == 0);
        h.tapOn(spin);
        // Spinning is awaited as true, then as false, so the stop seen is the end of a spin that
        // really started.
        h.waitFor("the wheel turning", WAIT, () -> (Boolean) GameHost.field(wheel, "spinning"));
        h.waitFor("the wheel stopped", WAIT, () -> !(Boolean) GameHost.field(wheel, "spinning"));
        // The server's wheelRounds gives the drawn segment as rounds - 1: 3 rounds means segment
        // 2.
        int rounds = get(mamoru, "wheelRounds");
        assertEquals(rounds - 1, (int) h.call(() -> wheel.segment));
        IntPair range = ((IntPair[]) GameHost.field(wheel, "segments"))[rounds - 1];
        int angle = h.call(() -> wheel.angle);
        // The stop angle must lie in that segment's range, with offset taken off for the lower
        // bound: for range 60..120 and offset 10, angle 100 passes (90 >= 60, 100 <= 120).
        assertTrue(angle + " in segment " + (rounds - 1), angle <= range.second && angle - wheel.offset >= range.first);
        h.waitFor("the result", WAIT, () -> wheel.phase == 2 && wheel.rounds == rounds);
        // The credits shown must match the server's, and the spin button is disabled once the
        // wheel is done.
        assertEquals(get(mamoru, "wheelCredits"), (int) h.call(() -> wheel.credits));
        assertFalse(h.call(() -> spin.enabled));
    }

    /**
     * Code 1, "Grocery", needs privilege rank 1, which the server sends on entering (-123/-107):
     * its sub-menu (groceryShopNames) asks for the shop (T40 2) and the shop's page shows.
     */
    @Test
    public void aShopOpensFromTheOwnMenuWithTheRankItNeeds() {
        GameScreen2 world = enter("i18mb", hero("Momiji"));
        // prayerIcon 1 marks the rank as received; the menu is opened only after it, so the
        // rank-gated row is offered.
        h.waitFor("the rank", WAIT, () -> LocalPlayer.getInstance().prayerIcon == 1);
        CommandMenu shops = pick(openSelfMenu(world), UiStrings.shopNames[1], CommandMenu.class);
        ItemGridPanel shop = pick(shops, UiStrings.groceryShopNames[0], ItemGridPanel.class);
        // The shop's items land in world.players as Skill objects; their ids must be 2 and 4, in
        // that order.
        assertEquals(Arrays.asList(2, 4), h.call(() -> {
            List<Integer> ids = new ArrayList<>();
            for (Object o : world.players) {
                ids.add((int) ((Skill) o).itemId);
            }
            return ids;
        }));
        // The shop panel must be on the world's scene stack, not just created.
        assertTrue(h.call(() -> world.sceneStack.contains(shop)));
    }

    /** The rank rule: without a privilege rank the rank rows are not shown and "Potion" (rank 2) is refused. */
    @Test
    public void rowsAboveTheRankAreRefused() {
        GameScreen2 world = enter("i18mf", hero("Masumi"));
        CommandMenu menu = openSelfMenu(world);
        String[] keys = (String[]) GameHost.field(menu, "keys");
        // Keys end with the label shown; no key may end with the first rank shop's name.
        for (String key : keys) {
            assertFalse(key, key.endsWith(UiStrings.rankShopNames[0]));
        }
        // Passing null for the panel makes pick return once the menu closes, without waiting for a
        // panel.
        pick(menu, UiStrings.shopNames[0], null);
        // The expected refusal is the rank message with "2" filled in.
        String refusal = app.battle.Util.format(UiStrings.rankRequiredMessage, "2");
        h.waitFor("the refusal", WAIT, () -> h.banners().contains(refusal));
        // A refused row opens no sub-menu, so the current screen must not be a CommandMenu.
        assertFalse(h.call(() -> world.getCurrent() instanceof CommandMenu));
    }

    /**
     * Code 7, "Chest": the chest's window (T40 50) opens the item box (S:56) with the resources the
     * player holds; one of them put into the building (UpgradeDialog, -123/-45) shows less held.
     */
    @Test
    public void theChestOpensTheBuildingWithItsResources() {
        Object minoru = hero("Minoru");
        synchronized (h.server) {
            // Resources 30, 20, 10 and money 50 are set on the server before entry so the box
            // shows known numbers.
            int[] res = (int[]) GameHost.field(minoru, "resources");
            res[0] = 30;
            res[1] = 20;
            res[2] = 10;
            money(minoru)[0] = 50;
        }
        GameScreen2 world = enter("i18md", minoru);
        BuildingScreen box = pick(openSelfMenu(world), UiStrings.shopNames[7], BuildingScreen.class);
        h.waitFor("the resources", WAIT, () -> box.showSlots && box.stoneCount == 30);
        // Stone, iron, wood and gold appear in the same order as the values set above.
        assertEquals(Arrays.asList(30, 20, 10, 50), h.call(() -> Arrays.asList(box.stoneCount, box.ironCount, box.woodCount, box.goldCount)));

        h.tapTab(box, 0);
        h.waitFor("the item box page", WAIT, () -> box.getTabIndex() == 0);
        // 5005 is the touch zone of the stone resource, which opens its choice popup.
        h.tapZone(box, 5005);
        h.waitFor("the stone's choice", WAIT, () -> box.popup != null);
        ScrollBar choice = (ScrollBar) GameHost.field(box.popup, "itemList");
        // Taps the first row of the popup's list, adding the box, popup and list origins to reach
        // screen coordinates.
        h.tap(box.left + box.popup.left + choice.left + choice.width / 2, box.top + box.popup.top + choice.top + choice.cellSize / 2);
        h.waitFor("the dialog", WAIT, () -> world.getCurrent() instanceof UpgradeDialog);
        UpgradeDialog dialog = (UpgradeDialog) h.call(world::getCurrent);
        Activity2 amount = (Activity2) GameHost.field(dialog, "actionButton");
        h.tapOn(amount);
        // The amount goes through the host's text input because setting 9 is 1.
        h.answerTextInput("12");
        h.waitFor("the amount", WAIT, () -> "12".equals(amount.getText()));
        // Button 100 confirms the dialog.
        h.tapOn(h.call(() -> GameHost.button(dialog, 100)));
        // 30 - 12 = 18 on both sides, and the server's built counter holds the 12.
        h.waitFor("the stone used", WAIT, () -> box.stoneCount == 18);
        assertEquals(18, ((int[]) GameHost.field(minoru, "resources"))[0]);
        assertEquals(12, get(minoru, "built"));
    }

    /**
     * Code 7, "Chest": the item box paints its grid, rows of 9, with no error a frame, and its item's
     * "Take out" (T114) moves the item into the bag.
     */
    @Test
    public void anItemIsTakenOutOfTheBox() {
        GameScreen2 world = enter("i22box", hero("Tansu"));
        BuildingScreen box = pick(openSelfMenu(world), UiStrings.shopNames[7], BuildingScreen.class);
        h.tapTab(box, 0);
        // A non-null reservedItems[0] shows the box's contents have arrived.
        h.waitFor("the item box page", WAIT, () -> box.getTabIndex() == 0 && LocalPlayer.getInstance().reservedItems[0] != null);
        // A concurrent list, since the logger may be called from the render loop while the test
        // thread reads it.
        List<String> errors = new CopyOnWriteArrayList<>();
        ApplicationLogger logger = h.call(Gdx.app::getApplicationLogger);
        // Wraps the desktop logger so each error message is recorded and still logged.
        h.run(() -> Gdx.app.setApplicationLogger(new Lwjgl3ApplicationLogger() {
            @Override
            public void error(String tag, String message) {
                errors.add(message);
                super.error(tag, message);
            }
        }));
        try {
            long frame = h.call(Gdx.graphics::getFrameId);
            // Waits until more than two frames past the start, so the grid has been painted with
            // the logger in place.
            h.waitFor("frames painted", WAIT, () -> Gdx.graphics.getFrameId() > frame + 2);
            assertEquals(List.of(), errors);
        } finally {
            // The original logger is put back in finally, so a failed assertion does not leave the
            // wrapper installed.
            h.run(() -> Gdx.app.setApplicationLogger(logger));
        }
        tapFirstCell(box, 5001);
        h.waitFor("the item menu", WAIT, () -> box.popup instanceof app.ui.ItemMenu);
        // 107 is the item menu's take-out button.
        h.tapMenuButton(box, 107);
        h.waitFor("the charm taken out", WAIT, () -> LocalPlayer.getInstance().reservedItems[0] == null);
        // Item 5 is checked on the server under both first arguments of Player.count, then in the
        // client's inventory.
        assertEquals(0, Player.count(h.server, "Tansu", 4, 5));
        assertEquals(1, Player.count(h.server, "Tansu", 0, 5));
        assertTrue(h.call(() -> Arrays.stream(LocalPlayer.getInstance().inventory).anyMatch(i -> i != null && i.itemId == 5)));
    }

    /**
     * Code 13, "Exchange Crystal": the exchange panel (InventoryPanel4, type 78) takes a valued item from the bag
     * (its item menu's Put in) and its Confirm hands it in (T-20): the item is gone, its value paid.
     */
    @Test
    public void theItemPanelHandsInWhatItHolds() {
        Object michi = hero("Michi");
        GameScreen2 world = enter("i18me", michi);
        // Gold before the hand-in, so the payment can be checked as a difference.
        int gold = money(michi)[0];
        InventoryPanel4 panel = pick(openSelfMenu(world), UiStrings.shopNames[12], InventoryPanel4.class);
        // Finds the bag slot of item 10, or fails with AssertionError if there is none.
        int slot = h.call(() -> {
            Skill[] bag = LocalPlayer.getInstance().inventory;
            for (int i = 0; i < bag.length; i++) {
                if (bag[i] != null && bag[i].itemId == 10) {
                    return i;
                }
            }
            throw new AssertionError("no jade in the bag");
        });
        h.tapTab(panel, 2);
        h.waitFor("the bag page", WAIT, () -> panel.getTabIndex() == 2);
        ScrollBar grid = h.call(() -> ((ScrollBar[]) GameHost.field(panel, "gridPanels"))[0]);
        // The grid has rows of 9: slot 20 is column 2, row 2, and pos, the list's scroll offset,
        // is subtracted.
        h.tap(panel.left + grid.left + slot % 9 * grid.cellSize + grid.cellSize / 2,
                panel.top + grid.top + slot / 9 * grid.cellSize + grid.cellSize / 2 - grid.pos);
        h.waitFor("the item menu", WAIT, () -> panel.popup instanceof app.ui.ItemMenu);
        // 135 is the item menu's put-in button.
        h.tapMenuButton(panel, 135);
        h.waitFor("the jade held", WAIT, () -> panel.slots[0] != null);
        // The put-in may leave the panel on its bag page; the first page is where the confirm
        // button is.
        if (h.call(() -> panel.getTabIndex()) != 0) {
            h.tapTab(panel, 0);
            h.waitFor("the panel's page", WAIT, () -> panel.getTabIndex() == 0);
        }
        h.tapOn(h.call(() -> GameHost.button(panel, 5002)));
        h.waitFor("the jade handed in", WAIT, () -> panel.slots[0] == null);
        assertEquals(0, Player.count(h.server, "Michi", 0, 10));
        // The server pays 40 gold for the jade.
        assertEquals(gold + 40, money(michi)[0]);
        h.waitFor("the gold shown", WAIT, () -> h.banners().contains("Handed in 1 for 40 gold."));
    }

    // ---- the steps ----

    /** Into the world with the account's character; the notice on the first entry is confirmed. */
    private GameScreen2 enter(String account, Object hero) {
        // helpSeen is read before entry; the notice is confirmed only when it was not yet seen.
        boolean notice = !(Boolean) GameHost.field(hero, "helpSeen");
        GameScreen2 world = h.enterWorld("token-" + account, account);
        if (notice) {
            h.confirmNotice(world);
        }
        return world;
    }

    /** The own menu: the player's character is tapped once to pick it, and again for its menu. */
    private CommandMenu openSelfMenu(GameScreen2 world) {
        // The character must stand still before it is tapped.
        h.waitFor("the player standing", WAIT, () -> LocalPlayer.getInstance().actionState == 0);
        // Taps 20 pixels above the character's corner in screen coordinates (camera offset
        // removed) until a CommandMenu is current; one tap picks the character and another opens
        // the menu.
        h.tapUntil("the own menu", () -> world.getCurrent() instanceof CommandMenu, () -> {
            int[] at = h.call(() -> {
                LocalPlayer me = LocalPlayer.getInstance();
                return new int[] {me.left - Camera.offsetX, me.top - 20 - Camera.offsetY};
            });
            h.tap(at[0], at[1]);
        });
        CommandMenu menu = (CommandMenu) h.call(world::getCurrent);
        // The menu is used only once its animation has finished.
        h.waitFor("the menu at rest", WAIT, () -> menu.animation == null);
        return menu;
    }

    /** Picks the menu's row that shows this label (dragged into sight first) and waits for the panel it opens. */
    private <T> T pick(CommandMenu menu, String label, Class<T> panel) {
        GameScreen2 world = GameScreen2.getInstance();
        ScrollBar list = (ScrollBar) GameHost.field(menu, "list");
        // Finds the row whose key ends with the label; fails with the full key list if there is
        // none.
        int k = h.call(() -> {
            String[] keys = (String[]) GameHost.field(menu, "keys");
            for (int r = 0; r < keys.length; r++) {
                if (keys[r].endsWith(label)) {
                    return r;
                }
            }
            throw new AssertionError("no " + label + " in " + Arrays.toString(keys));
        });
        int x = h.call(() -> menu.left + list.left + list.width / 2), bottom = h.call(() -> menu.top + list.top + list.height - 4);
        // While the row's lower edge ((k + 1) cells) is below the visible end (pos + height),
        // drags up 40 pixels from near the list's bottom, at most 60 times: with cellSize 30,
        // height 120 and k 5, 180 > 120, so drags go on until pos reaches 60.
        for (int step = 0; h.call(() -> list.pos + list.height < (k + 1) * list.cellSize) && step < 60; step++) {
            h.touchDown(x, bottom);
            for (int dy = 4; dy <= 40; dy += 4) {
                int y = bottom - dy;
                // Drags go straight to the input processor in 4-pixel steps, with coordinates
                // multiplied by levelCount.
                h.run(() -> com.badlogic.gdx.Gdx.input.getInputProcessor().touchDragged(x * GameCore.getInstance().levelCount, y * GameCore.getInstance().levelCount, 0));
            }
            h.touchUp(x, bottom - 40);
            GameHost.sleep(100);
        }
        // The scroll has settled once pos has reached target.
        h.waitFor("the list settled", WAIT, () -> list.pos == list.target);
        // Taps the middle of row k, minus the scroll offset.
        h.tap(x, h.call(() -> menu.top + list.top + list.cellSize * k + list.cellSize / 2 - list.pos));
        h.waitFor("the menu closed", WAIT, () -> world.getCurrent() != menu);
        if (panel == null) {
            return null;
        }
        // The panel counts as open when it is current and its animation has finished.
        h.waitFor(panel.getSimpleName(), WAIT, () -> panel.isInstance(world.getCurrent()) && world.getCurrent().animation == null);
        return panel.cast(h.call(world::getCurrent));
    }




    /** Taps the first cell of the grid behind a touch zone of this type. */
    private void tapFirstCell(WidgetGroup g, int type) {
        int[] at = h.call(() -> {
            // Looks among the group's built items for a Waypoint of this type that belongs to a
            // grid, and taps the middle of its cell, minus the grid's scroll offset.
            for (Object o : g.buildItems()) {
                Waypoint w = (Waypoint) o;
                if (w.type == type && w.parent != null) {
                    return new int[] {g.left + w.x + w.parent.cellSize / 2, g.top + w.y + w.parent.cellSize / 2 - w.parent.pos};
                }
            }
            throw new AssertionError("no grid " + type + " on " + g);
        });
        h.tap(at[0], at[1]);
    }



    // ---- the stand-in server's state ----

    private Object hero(String name) {
        // Heroes are keyed by lowercase name; this lookup holds h.server's lock itself.
        synchronized (h.server) {
            return ((Map<?, ?>) GameHost.field(h.server, "heroes")).get(name.toLowerCase());
        }
    }

    private int get(Object owner, String name) {
        synchronized (h.server) {
            return (Integer) GameHost.field(owner, name);
        }
    }

    /**
     * Writes a field declared on the object's own class; it takes no lock, so the tests call it
     * inside a synchronized block.
     */
    private static void set(Object owner, String name, Object value) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Index 0 of this array is the gold the tests check.
     */
    private int[] money(Object hero) {
        return (int[]) GameHost.field(hero, "money");
    }

}
