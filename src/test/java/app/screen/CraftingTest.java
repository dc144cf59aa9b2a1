/*
 * Tests gift codes and the clan's gem and coin transfers in the running game, each test with a
 * character of its own. enter sets the world field and has to run first, because menu, clanOption
 * and waitForTop all read that field. menu opens a game-menu row found by its code in the menu's
 * table, and clanOption opens an entry of the clan window's options popup by label. awaitBanner
 * finds the server's text whether the banner is showing it or still has it queued. The clan tests
 * first reset their characters and build the clan on the server, so every run starts from the same
 * amounts.
 */
package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.GameHost;
import app.battle.LocalPlayer;
import app.battle.ScrollBar;
import app.battle.StringTable;
import app.battle.TitleBanner;
import app.battle.UiStrings;
import app.game.GameScreen2;
import app.hud.Activity2;
import app.hud.Button2;
import app.ui.ChoiceMenu;
import app.ui.component.WidgetGroup;

import gameserver.TestPlayer;

import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;

/**
 * F6 (amounts typed into the clan's transfer prompts) and F7 (gift codes), in the game
 * (GameHost) against the stand-in game server; each test plays its own character
 * (stubs/gameserver-data/accounts.txt, accounts i10x...).
 */
public class CraftingTest {
    /**
     * Thirty seconds, the upper limit for every wait here.
     */
    private static final long WAIT = 30000;
    private final GameHost h = GameHost.get();
    /**
     * Set by enter; every later step finds screens through it.
     */
    private GameScreen2 world;

    @After
    public void backToLogin() {
        h.atLogin();
    }

    /**
     * F7: the game menu's gift row opens the code panel; a code from the server's list, typed and
     * confirmed (-123/-110), brings its gold and item once; the same code again, and a code the
     * server does not know, are refused with the server's text and bring nothing.
     */
    @Test
    public void aGiftCodeIsTakenOnce() {
        enter("token-i10xa", "i10xa", "Hideo");
        LocalPlayer me = h.call(LocalPlayer::getInstance);
        // The test counts gold in attackXp.
        int gold = h.call(() -> me.attackXp);
        // Potions are item 2, added up over every stack by its multiplier.
        int potions = h.call(() -> Arrays.stream(me.inventory).filter(it -> it != null && it.itemId == 2).mapToInt(it -> it.getMultiplier()).sum());
        // Row code 11 opens the gift-code panel, and button 1001 sends the text typed into it.
        TextSubmitPanel panel = (TextSubmitPanel) menu(11);
        Activity2 field = (Activity2) GameHost.field(panel, "textInput");
        h.typeInto(field, "welcome");
        h.tapOn(h.call(() -> GameHost.button(panel, 1001)));
        awaitBanner("The gift is yours.");
        h.waitFor("the gift's gold", WAIT, () -> me.attackXp == gold + 100);
        h.waitFor("the gift's potion", WAIT, () -> Arrays.stream(me.inventory).filter(it -> it != null && it.itemId == 2).mapToInt(it -> it.getMultiplier()).sum() == potions + 1);

        // The field still holds the same code, so this sends it a second time.
        h.tapOn(h.call(() -> GameHost.button(panel, 1001)));
        awaitBanner("This code has been used.");
        // the banner joins a text to the one it shows when their first eight letters match
        h.waitFor("the banner gone", WAIT, () -> TitleBanner.getInstance().current == null && TitleBanner.getInstance().messages.isEmpty());
        h.typeInto(field, "NOSUCHCODE");
        h.tapOn(h.call(() -> GameHost.button(panel, 1001)));
        awaitBanner("This code is not valid.");
        // Gold is still the one gift's 100 above the start, so neither refusal gave anything.
        assertEquals(gold + 100, (int) h.call(() -> me.attackXp));
    }

    /** F7's rule: a gift whose item finds no room in the bag is refused with the server's text; nothing is given. */
    @Test
    public void aFullBagTakesNoGift() {
        enter("token-i10xe", "i10xe", "Kaede");
        LocalPlayer me = h.call(LocalPlayer::getInstance);
        int gold = h.call(() -> me.attackXp);
        // Empty slots are written as -1, so the same string serves both to check the precondition
        // and to compare afterwards.
        String bag = h.call(() -> Arrays.toString(Arrays.stream(me.inventory).mapToInt(it -> it == null ? -1 : it.itemId).toArray()));
        // The refusal is only tested when the bag really is full before the code is sent.
        assertTrue(bag, !bag.contains("-1"));
        TextSubmitPanel panel = (TextSubmitPanel) menu(11);
        h.typeInto((Activity2) GameHost.field(panel, "textInput"), "WELCOME");
        h.tapOn(h.call(() -> GameHost.button(panel, 1001)));
        awaitBanner("Your bag is full.");
        assertEquals(gold, (int) h.call(() -> me.attackXp));
        assertEquals(bag, h.call(() -> Arrays.toString(Arrays.stream(me.inventory).mapToInt(it -> it == null ? -1 : it.itemId).toArray())));
    }

    /**
     * F6: in the clan window (game menu) the leader's options give gems to the clan's coins
     * (GoldTransferPanel, -123/-95 {amount as text}) and take coins out of the fund less its 1%
     * fee (RepairDialog, -123/-94 {i32}); the coins the window shows and the gems follow.
     */
    @Test
    public void gemsGoIntoTheClanFundAndComeOut() {
        // Resetting the character and building its clan with 200 coins makes the amounts below
        // hold on every run.
        TestPlayer.reset(h.server, "Masaru");
        TestPlayer.clan(h.server, "Oak", 200, "Masaru");
        enter("token-i10xb", "i10xb", "Masaru");
        LocalPlayer me = h.call(LocalPlayer::getInstance);
        // Row code 10 opens the clan window.
        ClanMembersScreen clan = (ClanMembersScreen) menu(10);
        h.waitFor("the clan's coins", WAIT, () -> (Integer) GameHost.field(clan, "coins") == 200);
        // The test counts gems in strengthXp.
        int gems = h.call(() -> me.strengthXp);

        GoldTransferPanel give = (GoldTransferPanel) clanOption(clan, UiStrings.donateLabel2);
        h.typeInto((Activity2) GameHost.field(give, "amountField"), "30");
        h.tapOn(h.call(() -> GameHost.button(give, 100)));
        // Giving 30 takes 30 gems and raises the coins from 200 to 230.
        h.waitFor("the gems given", WAIT, () -> me.strengthXp == gems - 30 && (Integer) GameHost.field(clan, "coins") == 230);
        assertEquals(230, TestPlayer.clanCoins(h.server, "Masaru"));

        // The donation panel is closed so the clan window is on top again for the next option.
        h.run(give::closeScreen);
        RepairDialog take = (RepairDialog) clanOption(clan, UiStrings.beginLabel);
        h.typeInto((Activity2) GameHost.field(take, "actionButton"), "200");
        h.tapOn(h.call(() -> GameHost.button(take, 100)));
        // Taking 200 leaves 230 - 200 = 30 coins; the 1% fee is 2, so the gems rise by 198.
        h.waitFor("the coins taken", WAIT, () -> (Integer) GameHost.field(clan, "coins") == 30 && me.strengthXp == gems - 30 + 198);
        assertEquals(30, TestPlayer.clanCoins(h.server, "Masaru"));
    }

    /**
     * F6's rules: a plain member is offered the donation but not the fund (the leader's); gems
     * beyond those held, and coins beyond the fund, are refused with the server's text and
     * nothing moves.
     */
    @Test
    public void amountsBeyondWhatIsHeldAreRefused() {
        TestPlayer.reset(h.server, "Akane", "Goro");
        TestPlayer.clan(h.server, "Elm", 100, "Goro", "Akane");
        enter("token-i10xc", "i10xc", "Akane");
        LocalPlayer me = h.call(LocalPlayer::getInstance);
        ClanMembersScreen clan = (ClanMembersScreen) menu(10);
        h.waitFor("the clan's coins", WAIT, () -> (Integer) GameHost.field(clan, "coins") == 100);
        // The member's options must hold the donation but not the fund entry.
        GoldTransferPanel give = (GoldTransferPanel) clanOption(clan, UiStrings.donateLabel2, UiStrings.beginLabel);
        h.typeInto((Activity2) GameHost.field(give, "amountField"), "25");
        h.tapOn(h.call(() -> GameHost.button(give, 100)));
        awaitBanner("Not enough gems (25 needed).");
        // The character holds 20 gems, fewer than the 25 asked, so nothing is taken.
        assertEquals(20, (int) h.call(() -> me.strengthXp));
        assertEquals(100, TestPlayer.clanCoins(h.server, "Akane"));
        h.run(give::closeScreen);
        // Logging out lets the second character enter the same clan.
        h.atLogin();

        enter("token-i10xd", "i10xd", "Goro");
        ClanMembersScreen own = (ClanMembersScreen) menu(10);
        // With null as the second label the "not offered" check always passes, because the labels
        // never contain null.
        RepairDialog take = (RepairDialog) clanOption(own, UiStrings.beginLabel, null);
        // 101 is one more than the fund's 100 coins.
        h.typeInto((Activity2) GameHost.field(take, "actionButton"), "101");
        h.tapOn(h.call(() -> GameHost.button(take, 100)));
        awaitBanner("The fund cannot give this.");
        assertEquals(100, TestPlayer.clanCoins(h.server, "Goro"));
    }

    // ---- the steps ----

    /** Into the world; the help notice of a first entry confirmed. */
    private void enter(String token, String account, String hero) {
        boolean notice = !TestPlayer.helpSeen(h.server, hero);
        world = h.enterWorld(token, account);
        if (notice) {
            // Any top screen other than the world counts as the notice, and its first button
            // confirms it.
            waitForTop("the notice", () -> world.getCurrent() != world);
            h.tapOn(h.call(() -> (Button2) world.getCurrent().children.stream().filter(c -> c instanceof Button2).findFirst().get()));
            h.waitFor("the notice confirmed", WAIT, () -> world.getCurrent() == world);
        }
    }

    /** A row of the game menu (by its code); returns the panel it opens. */
    private WidgetGroup menu(int code) {
        // Button 3001 on the world opens the game menu; the wait for no animation makes sure row
        // positions are final before they are used.
        h.tapOn(h.call(() -> GameHost.button(world, 3001)));
        MenuScreen2 menu = (MenuScreen2) waitForTop("the game menu", () -> world.getCurrent() instanceof MenuScreen2 && world.getCurrent().animation == null);
        int[] at = h.call(() -> {
            ScrollBar rows = (ScrollBar) GameHost.field(menu, "scrollBar");
            short[] codes = ((StringTable) GameHost.field(menu, "table")).shorts;
            int row = 0;
            // The row is the index of the code in the table. If the code is absent, the loop runs
            // past the array's end and fails there.
            while (codes[row] != code) {
                row++;
            }
            // Taps the row's centre, moved up by the list's scroll position.
            return new int[] {menu.left + rows.left + rows.width / 2, menu.top + rows.top + rows.cellSize * row + rows.cellSize / 2 - rows.pos};
        });
        h.tap(at[0], at[1]);
        return waitForTop("the panel", () -> !(world.getCurrent() instanceof MenuScreen2) && world.getCurrent() != world);
    }

    /** The clan window's options (the line under its list), then one of them; returns what opens. */
    private WidgetGroup clanOption(ClanMembersScreen clan, String label) {
        return clanOption(clan, label, null);
    }

    /** As above; the options do not offer the second label (when given). */
    private WidgetGroup clanOption(ClanMembersScreen clan, String label, String notOffered) {
        h.waitFor("the clan window on top", WAIT, () -> world.getCurrent() == clan);
        // The options line sits under the clan list; the tap lands half a status height plus 17 px
        // in from the window's left edge, and 22 px below the list.
        h.tap(h.call(() -> clan.left + 16 + ((Integer) GameHost.field(clan, "statusHeight") + 2) / 2), h.call(() -> clan.top + clan.getListHeight() + 22));
        // The options popup is found among the clan window's children, and none there means it has
        // not opened yet.
        Supplier<ChoiceMenu> popup = () -> (ChoiceMenu) clan.children.stream().filter(c -> c instanceof ChoiceMenu).findFirst().orElse(null);
        h.waitFor("the options", WAIT, () -> popup.get() != null);
        int[] at = h.call(() -> {
            ChoiceMenu menu = popup.get();
            ScrollBar list = (ScrollBar) GameHost.field(menu, "itemList");
            int row = Arrays.asList((String[]) GameHost.field(menu, "itemLabels")).indexOf(label);
            assertTrue(label, row >= 0);
            // contains(null) is false, so a null label leaves this check passing.
            assertTrue(notOffered, !Arrays.asList((String[]) GameHost.field(menu, "itemLabels")).contains(notOffered));
            // Unlike menu, no scroll position is subtracted from the row.
            return new int[] {clan.left + menu.left + list.left + list.width / 2, clan.top + menu.top + list.top + row * list.cellSize + list.cellSize / 2};
        });
        h.tap(at[0], at[1]);
        return waitForTop(label, () -> world.getCurrent() != clan && world.getCurrent() != world);
    }

    /** The server's text shown in the banner (now or queued). */
    private void awaitBanner(String text) {
        TitleBanner banner = h.call(TitleBanner::getInstance);
        // The text counts as shown if it is on the banner now or waiting in the banner's queue.
        h.waitFor("the banner " + text, WAIT, () -> banner.current != null && text.equals(GameHost.field(banner.current, "text"))
                || banner.messages.stream().anyMatch(m -> text.equals(GameHost.field(m, "text"))));
    }

    /**
     * Waits for the condition, then returns the world's top screen.
     */
    private WidgetGroup waitForTop(String what, BooleanSupplier until) {
        h.waitFor(what, WAIT, until);
        return h.call(world::getCurrent);
    }
}
