/*
 * Tests each Smith service in the running game, one account per test. The steps are shared: enter
 * opens the world, openFromNpc opens a service screen, and putIn picks a bag item on the screen's
 * last tab and chooses its put-in event from the item menu. press taps the screen's button 0 on
 * the first tab and, when asked, confirms with OK. Results are checked on the client's screen and
 * bag, and also on the server through its heroes map, read while holding the server's lock. Every
 * test ends back at login.
 */
package app.screen;

import static org.junit.Assert.assertEquals;

import app.GameHost;
import app.battle.LocalPlayer;
import app.battle.ScrollBar;
import app.battle.Skill;
import app.game.GameScreen2;
import app.hud.Activity2;
import app.hud.Button2;
import app.hud.CountdownDialog;
import app.ui.ItemMenu;

import gameserver.Player;
import gameserver.TestPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;

/**
 * The item services (F5) and the exchange list (F6), in the game (GameHost) against the
 * stand-in game server, each with a character of its own (accounts i18ba..i18bf, i22offer): the
 * Smith's menu opens each screen (the server answers -123/-86, or -123/-87 for the list); items
 * are put in from the screen's inventory tab through the item menu, the screen's button asks the
 * server (after its confirmation) and the answer (S:117) shows on the screen.
 */
public class BankTest {
    private static final long WAIT = 60000;
    /**
     * The NPC number passed to openFromNpc for every service here.
     */
    private static final int SMITH = 1;
    private final GameHost h = GameHost.get();

    @After
    public void backToLogin() {
        h.atLogin();
    }

    /**
     * F5, move an enhancement (FusionScreen, T104): the +4 sword, a plain sword of the same group
     * and a stone; the second sword takes the +4, the first goes back to +0, a stone is used.
     */
    @Test
    public void anEnhancementMovesOntoAnotherSword() {
        GameScreen2 world = enter("i18ba", "Bunta");
        FusionScreen fusion = h.openFromNpc(world, SMITH, "Move enhancement", FusionScreen.class);
        // The first sword is the one at +4. 116 is this screen's put-in event, and each put-in is
        // confirmed once its input slot is filled.
        putIn(fusion, it -> it.itemId == 0 && it.level == 4, 116, () -> fusion.inputs[0] != null);
        // The effects test tells the plain sword apart from other level-0 swords in the bag.
        putIn(fusion, it -> it.itemId == 0 && it.level == 0 && it.effectList.length() > 0, 116, () -> fusion.inputs[1] != null);
        putIn(fusion, it -> it.itemId == 8, 116, () -> fusion.inputs[2] != null);
        press(fusion, true);
        h.waitFor("the merge done", WAIT, () -> fusion.pending && fusion.animation2 != null);
        // The server's bag lists three swords in order as id:level:effects, and after the move
        // only one is at level 4.
        assertEquals("[0:0:, 0:0:0,5,9,0, 0:4:0,5,9,0]", swords("Bunta"));
        // One stone is left with the server after the merge used one.
        assertEquals(1, Player.count(h.server, "Bunta", 0, 8));
        h.waitFor("the +4 in the bag", WAIT, () -> bag(it -> it.itemId == 0 && it.level == 4).size() == 1);
    }

    /**
     * F5, the crystal upgrade (BankPanel, T106): ten crystals raise the talisman's first charm by
     * one (the preview's count); the talisman stays on the screen with it, the crystals are gone.
     */
    @Test
    public void crystalsRaiseTheTalismansCharm() {
        GameScreen2 world = enter("i18bb", "Botan");
        BankPanel bank = h.openFromNpc(world, SMITH, "Crystal upgrade", BankPanel.class);
        // On this screen put-in is event 118. The talisman goes to the equipped slot and the
        // crystals to the backpack slot.
        putIn(bank, it -> it.itemId == 7, 118, () -> bank.equipped[0] != null);
        putIn(bank, it -> it.itemId == 160, 118, () -> bank.backpack[0] != null);
        // Passes false because this service asks for no confirmation.
        press(bank, false);
        // Done means three things: the cooldown has started, the talisman is still shown, and the
        // crystals slot is empty.
        h.waitFor("the upgrade done", WAIT, () -> bank.cooldown > 0 && bank.equipped[0] != null && bank.backpack[0] == null);
        assertEquals("0,6,9,0;0,3,9,0", h.call(() -> bank.equipped[0].effectList));
        assertEquals(0, Player.count(h.server, "Botan", 0, 160));
    }

    /**
     * F5, dismantling an enhanced piece (BankPanel2, T105): the +3 sword goes back to +0 and pays
     * a third of its three upgrade costs (10 + 20 + 40) in gold, as the screen showed.
     */
    @Test
    public void aDismantledSwordPaysAThirdOfItsUpgrades() {
        GameScreen2 world = enter("i18bc", "Benkei");
        BankPanel2 bank = h.openFromNpc(world, SMITH, "Dismantle", BankPanel2.class);
        putIn(bank, it -> it.itemId == 0 && it.level == 3, 114, () -> bank.equipSlots[0] != null);
        firstTab(bank);
        // The preview shows a third of 10 + 20 + 40 = 70, and integer division gives 23.
        assertEquals(23, (int) h.call(() -> GameHost.field(bank, "sellValue")));
        // The gold is read before the press, so the check after it measures only the payout.
        int gold = Player.money(h.server, "Benkei", 0);
        press(bank, true);
        // The sword leaves slot 0 and the result shows in slot 1.
        h.waitFor("the dismantle done", WAIT, () -> bank.pending && bank.equipSlots[0] == null && bank.equipSlots[1] != null);
        assertEquals(gold + 23, Player.money(h.server, "Benkei", 0));
        // The dismantled sword now shows as plain, next to a second plain sword.
        assertEquals("[0:0:, 0:0:]", swords("Benkei"));
    }

    /**
     * F5, dismantling a skin (InventoryPanel3, T-51): the +2 fox skin becomes a plain one and its
     * part (a herb effect) comes out as a herb.
     */
    @Test
    public void aDismantledSkinGivesItsParts() {
        GameScreen2 world = enter("i18bd", "Banri");
        InventoryPanel3 skins = h.openFromNpc(world, SMITH, "Skin dismantle", InventoryPanel3.class);
        putIn(skins, it -> it.itemId == 9, 145, () -> skins.equippedSlots[0] != null);
        firstTab(skins);
        // Slot 1 previews the part, item 4, before anything is sent.
        h.waitFor("the parts shown", WAIT, () -> skins.bagSlots[1] != null && skins.bagSlots[1].itemId == 4);
        press(skins, true);
        h.waitFor("the dismantle done", WAIT, () -> skins.confirmed && skins.equippedSlots[0] == null);
        // The server gives one item 4 for the skin's part.
        assertEquals(1, Player.count(h.server, "Banri", 0, 4));
        h.waitFor("a plain skin in the bag", WAIT, () -> bag(it -> it.itemId == 9 && it.level == 0).size() == 1);
    }

    /**
     * F5, taking the gems out (TradePanel, T-47): the sword's fire gem of level 2 comes out as three
     * bound fire ores (the game data's flagTable 0 + 1 + 2) for a third of that in gold.
     */
    @Test
    public void theGemComesOutOfTheSword() {
        GameScreen2 world = enter("i18be", "Byakko");
        TradePanel gems = h.openFromNpc(world, SMITH, "Remove gems", TradePanel.class);
        putIn(gems, it -> it.itemId == 0 && it.hasEffect8(), 147, () -> gems.itemSlots[0] != null);
        firstTab(gems);
        // The preview shows the gem as one entry with a count of 3.
        h.waitFor("the gems shown", WAIT, () -> gems.extracted[0] != null && gems.extracted[0].getMultiplier() == 3);
        press(gems, true);
        h.waitFor("the gems taken out", WAIT, () -> gems.busy && gems.itemSlots[0] == null);
        // Item 406 is the ore the gem turns into, and three of them reach the server.
        assertEquals(3, Player.count(h.server, "Byakko", 0, 406));
        assertEquals(49, Player.money(h.server, "Byakko", 0));
        // The sword stays in the bag with its gem removed.
        assertEquals("[0:0:, 0:0:0,5,9,0]", swords("Byakko"));
    }

    /** F6, the exchange list (InventoryPanel): its "next" (-123/-87) brings the next seven characters. */
    @Test
    public void theExchangeListTurnsToTheNextPage() {
        GameScreen2 world = enter("i18bf", "Bokuden");
        InventoryPanel list = h.openFromNpc(world, SMITH, "Exchange list", InventoryPanel.class);
        // The list is taken from the server and sorted case-insensitively, and is expected to
        // match the screen's order. subList(7, 14) needs at least 14 characters on the server.
        List<String> names = names();
        h.waitFor("the first page", WAIT, () -> rows(list).equals(names.subList(0, 7)));
        // Button 102 turns to the next page.
        h.tapOn(h.call(() -> GameHost.button(list, 102)));
        h.waitFor("the second page", WAIT, () -> rows(list).equals(names.subList(7, 14)));
    }

    /**
     * F6, an offer on the exchange list (its first button, StatsDialog, -123/-89; the button takes
     * a tap on the last page): 100 gold at 4,000 a gold; the bill, 400,000, is taken from the
     * locked silver the dialog shows available.
     */
    @Test
    public void anOfferOnTheExchangeListPaysItsBill() {
        GameScreen2 world = enter("i22offer", "Kyo");
        InventoryPanel list = h.openFromNpc(world, SMITH, "Exchange list", InventoryPanel.class);
        // Button 100 is the list's first button, the one that opens the offer.
        Button2 sell = h.call(() -> GameHost.button(list, 100));
        // Presses next until the sell button is no longer focused, which the test takes as the
        // last page.
        h.tapUntil("the last page, where the list takes an offer", () -> !sell.focused, () -> h.tapOn(h.call(() -> GameHost.button(list, 102))));
        h.tapOn(sell);
        h.waitFor("the offer dialog", WAIT, () -> world.getCurrent() instanceof StatsDialog);
        StatsDialog dialog = (StatsDialog) h.call(world::getCurrent);
        // The price goes into the dialog's field named actionButton, and button 100 sends the
        // offer.
        h.typeInto((Activity2) GameHost.field(dialog, "actionButton"), "4000");
        h.tapOn(h.call(() -> GameHost.button(dialog, 100)));
        // The client's defenceXp and the server's money of kind 3 both have to reach 100000 once
        // the bill is paid.
        h.waitFor("the bill paid", WAIT, () -> LocalPlayer.getInstance().defenceXp == 100000);
        assertEquals(100000, Player.money(h.server, "Kyo", 3));
    }

    // ---- the steps ----

    /** Into the world; the help notice of a first entry confirmed. */
    private GameScreen2 enter(String account, String hero) {
        // Read before entering, so the decision reflects the state at entry and not what entering
        // changes.
        boolean notice = !TestPlayer.helpSeen(h.server, hero);
        GameScreen2 world = h.enterWorld("token-" + account, account);
        if (notice) {
            h.confirmNotice(world);
        }
        return world;
    }



    /**
     * On the screen's inventory tab, the bag item that matches is tapped and its item menu's "put
     * in" (that event) taken; waits until the screen holds it.
     */
    private void putIn(TradeScreen2 screen, Predicate<Skill> which, int putIn, BooleanSupplier held) {
        // The last tab is the inventory tab, so its index is asked from the screen.
        int last = h.call(screen::getLastIndex);
        h.tapTab(screen, last);
        h.waitFor("the inventory tab", WAIT, () -> screen.getSelectedIndex() == last);
        // The grid has nine columns: item i sits in column i % 9 and row i / 9, so i = 11 is
        // column 2, row 1. The tap aims at the cell's centre, moved up by the grid's scroll
        // position.
        int[] at = h.call(() -> {
            ScrollBar grid = ((ScrollBar[]) GameHost.field(screen, "gridPanels"))[0];
            for (int i = 0; i < screen.items2.length; i++) {
                if (screen.items2[i] != null && which.test(screen.items2[i])) {
                    return new int[] {screen.left + grid.left + grid.cellSize * (i % 9) + grid.cellSize / 2,
                            screen.top + grid.top + grid.cellSize * (i / 9) + grid.cellSize / 2 - grid.pos};
                }
            }
            // Failing here shows a missing item at once instead of a later time-out.
            throw new AssertionError("no such item on " + screen);
        });
        h.tap(at[0], at[1]);
        h.waitFor("the item menu", WAIT, () -> screen.popup instanceof ItemMenu);
        // The menu's buttons are searched by event id, because their order can differ from screen
        // to screen.
        int[] button = h.call(() -> {
            for (Button2 b : (Button2[]) GameHost.field(screen.popup, "buttons")) {
                if (b.eventId == putIn) {
                    return new int[] {screen.left + screen.popup.left + b.left + b.width / 2, screen.top + screen.popup.top + b.top + b.height / 2};
                }
            }
            throw new AssertionError("no Put in");
        });
        h.tap(button[0], button[1]);
        // Each caller passes its own test of "held", as each screen keeps items in different
        // fields.
        h.waitFor("the item put in", WAIT, held);
    }

    /** The screen's first tab, where it shows what it holds and what the service would give. */
    private void firstTab(TradeScreen2 screen) {
        h.tapTab(screen, 0);
        h.waitFor("the first tab", WAIT, () -> screen.getSelectedIndex() == 0);
        // A short pause after the tab switch before the caller reads or taps the tab.
        GameHost.sleep(300);
    }

    /** The screen's button (event 0) on its first tab, then the confirmation's OK (event 2001) when it asks. */
    private void press(TradeScreen2 screen, boolean asks) {
        firstTab(screen);
        h.tapOn(h.call(() -> GameHost.button(screen, 0)));
        if (asks) {
            // Only screens that ask show a CountdownDialog, and button 2001 on it is the OK.
            h.waitFor("the confirmation", WAIT, () -> h.scene().getCurrent() instanceof CountdownDialog);
            h.tapOn(h.call(() -> GameHost.button(h.scene().getCurrent(), 2001)));
        }
    }



    /** The client's bag items that match. */
    private List<Skill> bag(Predicate<Skill> which) {
        // The client's inventory is read inside h.call, the same way the other client reads here
        // go.
        return h.call(() -> {
            List<Skill> found = new ArrayList<>();
            for (Skill it : LocalPlayer.getInstance().inventory) {
                if (it != null && which.test(it)) {
                    found.add(it);
                }
            }
            return found;
        });
    }

    /** The names an exchange list shows. */
    private List<String> rows(InventoryPanel list) {
        return h.call(() -> {
            List<String> texts = new ArrayList<>();
            for (Object row : (List<?>) GameHost.field(list, "entries")) {
                texts.add(((app.battle.ListItem) row).text);
            }
            return texts;
        });
    }

    // ---- the stand-in server's state ----

    /** Every character the server knows, by name. */
    private List<String> names() {
        // Holds the server's lock so the heroes map is not read while the server changes it.
        synchronized (h.server) {
            List<String> names = new ArrayList<>();
            for (Object hero : ((Map<?, ?>) GameHost.field(h.server, "heroes")).values()) {
                names.add((String) GameHost.field(hero, "name"));
            }
            names.sort(String::compareToIgnoreCase);
            return names;
        }
    }

    /** The character's swords (item 0) in the bag as level:effects, in bag order. */
    private String swords(String hero) {
        synchronized (h.server) {
            List<String> found = new ArrayList<>();
            // Heroes are keyed by the lower-case name, and row 0 of box is the bag searched here.
            Object h0 = ((Map<?, ?>) GameHost.field(h.server, "heroes")).get(hero.toLowerCase());
            for (Object it : ((Object[][]) GameHost.field(h0, "box"))[0]) {
                if (it != null && (Integer) GameHost.field(it, "id") == 0) {
                    // Each entry is written as 0:level:effects, the format the asserts above
                    // compare against.
                    found.add("0:" + GameHost.field(it, "level") + ":" + GameHost.field(it, "effects"));
                }
            }
            return found.toString();
        }
    }
}
