package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.GameHost;
import app.battle.LocalPlayer;
import app.battle.ScrollBar;
import app.game.GameScreen2;
import app.ui.ItemMenu;
import app.ui.component.WidgetGroup;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

/**
 * The forge and the quest hand-in, run in the game (GameHost) against the stand-in game
 * server: the Smith's Forge (ForgeScreen, T107 answered by S:117) and Enhance (ForgeDialog, T-46),
 * opened by S:45, and the Elder's Quest on a step that asks for items (StorageWindow, T10). Each
 * test plays its own character (stubs/gameserver-data/accounts.txt).
 */
public class ForgeTest {
    private static final long WAIT = 60000;
    private final GameHost h = GameHost.get();

    @After
    public void backToLogin() {
        h.atLogin();
    }

    /**
     * F5: at the Smith's Forge the sword is put in from the bag (ItemMenu's put-in), the two
     * headbands filled in as fodder (worth the whole of the next level: a sure upgrade) and the
     * upgrade sent (T107); the server raises the sword, uses the headbands up and takes the silver
     * the game data's table asks; the forge shows its result (S:117) over the sword, now +1.
     */
    @Test
    public void upgradingTheSwordAtTheForge() {
        ForgeScreen forge = withTheSword("i18f1", "Forge", ForgeScreen.class, 112);
        h.waitFor("the sword in the forge", WAIT, () -> forge.equipped[0] != null && forge.equipped[0].itemId == 0);
        toFirstPage(forge);
        h.tapOn(h.call(() -> GameHost.button(forge, 2002)));
        h.waitFor("the headbands as fodder", WAIT, () -> forge.backpack[0] != null && forge.backpack[1] != null);
        h.tapOn(h.call(() -> GameHost.button(forge, 0)));
        h.waitFor("the upgrade's result", WAIT, () -> forge.resultState == 2);
        h.run(() -> {
            assertEquals(1, forge.equipped[0].level);
            assertNull(forge.backpack[0]);
            assertTrue(forge.cooldown > 0 && forge.popup != null);
            assertEquals(10, LocalPlayer.getInstance().defenceXp);
        });
        synchronized (h.server) {
            Object[] bag = bag("Fumio");
            assertEquals(1, (int) (Integer) GameHost.field(bag[0], "level"));
            assertNull(bag[2]);
            assertNull(bag[3]);
        }
    }

    /**
     * The forge sends no upgrade that the fodder pays less than a tenth of: with none in, the
     * upgrade button says the success rate must be at least 10%, and the sword stays as it is.
     * Auto-fill with the backpack full takes no fodder out of the bag.
     */
    @Test
    public void noUpgradeWithoutFodder() {
        ForgeScreen forge = withTheSword("i18f4", "Forge", ForgeScreen.class, 112);
        h.waitFor("the sword in the forge", WAIT, () -> forge.equipped[0] != null);
        toFirstPage(forge);
        h.tapOn(h.call(() -> GameHost.button(forge, 0)));
        h.waitFor("the forge's word", WAIT, () -> {
            Object line = GameHost.field(app.battle.TitleBanner.getInstance(), "current");
            return line != null && app.battle.UiStrings.successRateMinimumMessage.equals(GameHost.field(line, "text"));
        });
        // nothing went to the server, whose refusal would follow with its own words
        GameHost.sleep(1000);
        h.run(() -> {
            for (Object line : app.battle.TitleBanner.getInstance().messages) {
                assertEquals(app.battle.UiStrings.successRateMinimumMessage, GameHost.field(line, "text"));
            }
        });
        assertEquals(0, h.call(() -> forge.resultState).intValue());
        synchronized (h.server) {
            assertEquals(0, (int) (Integer) GameHost.field(bag("Fubuki")[0], "level"));
        }
        // with the backpack full, auto-fill leaves the headband in the bag
        h.run(() -> java.util.Arrays.fill(forge.backpack, forge.equipped[0]));
        h.tapOn(h.call(() -> GameHost.button(forge, 2002)));
        h.run(() -> assertTrue(java.util.Arrays.stream(LocalPlayer.getInstance().inventory).anyMatch(item -> item != null && item.itemId == 6)));
    }

    /**
     * F5: at the Smith's Enhance (the enhancement forge, ForgeDialog) the sword is put in, the fire
     * ore filled in (the preview shows the fire effect on the sword, which had none), and the
     * enhancement sent (T-46): the ore pays for the fire effect's first level; the server puts it
     * on the sword and uses the ore up (S:117).
     */
    @Test
    public void enhancingTheSwordWithFireOre() {
        ForgeDialog forge = withTheSword("i18f3", "Enhance", ForgeDialog.class, 143);
        h.waitFor("the sword in", WAIT, () -> forge.team[0] != null && forge.team[0].itemId == 0);
        toFirstPage(forge);
        h.tapOn(h.call(() -> GameHost.button(forge, 2002)));
        h.waitFor("the ore and the preview", WAIT, () -> forge.inventory[0] != null && forge.team[1] != null);
        // the sword has no effects yet: the preview still gets the ore's
        assertFalse(h.call(() -> forge.team[1].effectList.isEmpty()));
        h.tapOn(h.call(() -> GameHost.button(forge, 0)));
        h.waitFor("the effect on the sword", WAIT, () -> forge.cooldown > 0 && forge.team[0].effectList.contains("199,5,-1,1"));
        h.run(() -> assertNull(forge.inventory[0]));
        synchronized (h.server) {
            Object[] bag = bag("Fujio");
            assertEquals("199,5,-1,1", GameHost.field(bag[0], "effects"));
            assertNull(bag[2]);
        }
    }

    /** Enhance's fill button with more ore in the bag than its 16 cells hold: the rest stays in the bag. */
    @Test
    public void fillingTheEnhancementLeavesTheOreItCannotHold() {
        ForgeDialog forge = withTheSword("i18f5", "Enhance", ForgeDialog.class, 143);
        h.waitFor("the sword in", WAIT, () -> forge.team[0] != null && forge.team[0].itemId == 0);
        toFirstPage(forge);
        Callable<Long> bag = () -> Arrays.stream(LocalPlayer.getInstance().inventory).filter(Objects::nonNull).count();
        long held = h.call(bag);
        h.tapOn(h.call(() -> GameHost.button(forge, 2002)));
        h.waitFor("the cells filled", WAIT, () -> forge.inventory[15] != null);
        assertEquals(held - 16, (long) h.call(bag));
    }

    /**
     * The hand-in: on the quest step that asks for two herbs, the Elder's Quest opens the hand-in
     * window; its fill button puts the herbs the step asks for in, its confirm hands them over
     * (T10): the server takes them and the step is done (S:78); the window holds them no more.
     */
    @Test
    public void handingTheHerbsIn() {
        GameScreen2 world = enter("i18f2");
        StorageWindow window = h.openFromNpc(world, 0, "Quest", StorageWindow.class);
        toFirstPage(window);
        h.tapOn(h.call(() -> GameHost.button(window, 2002)));
        h.waitFor("the herbs put in", WAIT, () -> window.countItems(4) == 2);
        h.tapOn(h.call(() -> GameHost.button(window, 5002)));
        h.waitFor("the step done", WAIT, () -> world.actionStage == 1);
        h.waitFor("the herbs handed over", WAIT, () -> window.countItems(4) == 0);
        synchronized (h.server) {
            assertEquals(1, (int) (Integer) GameHost.field(hero("Fuyuko"), "questStep"));
            for (Object it : bag("Fuyuko")) {
                assertTrue(it == null || (Integer) GameHost.field(it, "id") != 4);
            }
        }
    }

    // ---- the steps ----

    /**
     * Into the world, the Smith's line opens the forge's screen; its empty item slot turns to the
     * bag page, where the sword (the first item shown) is put in with the item menu's action.
     */
    private <T extends TradeScreen2> T withTheSword(String account, String line, Class<T> screen, int putIn) {
        T forge = h.openFromNpc(enter(account), 1, line, screen);
        ScrollBar slot = h.call(() -> ((ScrollBar[]) GameHost.field(forge, forge instanceof ForgeScreen ? "buttons" : "panels"))[0]);
        h.tap(forge.left + slot.left + slot.cellSize / 2, forge.top + slot.top + slot.cellSize / 2);
        h.waitFor("the bag page", WAIT, () -> forge.getSelectedIndex() == forge.getLastIndex());
        ScrollBar bag = h.call(() -> ((ScrollBar[]) GameHost.field(forge, "gridPanels"))[0]);
        h.tap(forge.left + bag.left + bag.cellSize / 2, forge.top + bag.top + bag.cellSize / 2);
        h.waitFor("the sword's menu", WAIT, () -> ((WidgetGroup) forge).popup instanceof ItemMenu);
        h.tapMenuButton(forge, putIn);
        return forge;
    }

    /** The screen's first page (its first tab). */
    private void toFirstPage(TradeScreen2 screen) {
        h.tap(screen.left + 20 + 44, screen.top + 15);
        h.waitFor("the first page", WAIT, () -> screen.getSelectedIndex() == 0);
    }

    /** Into the world with the account's character (token-account); the entry notice confirmed. */
    private GameScreen2 enter(String account) {
        GameScreen2 world = h.enterWorld("token-" + account, account);
        h.confirmNotice(world);
        return world;
    }





    /** A character on the stand-in server (its state, as play made it). */
    private Object hero(String name) {
        return ((Map<?, ?>) GameHost.field(h.server, "heroes")).get(name.toLowerCase());
    }

    /** A character's bag on the stand-in server. */
    private Object[] bag(String name) {
        return ((Object[][]) GameHost.field(hero(name), "box"))[0];
    }
}
