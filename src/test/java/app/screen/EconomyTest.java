package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.GameHost;
import app.battle.Camera;
import app.battle.ItemList;
import app.battle.LocalPlayer;
import app.battle.Npc;
import app.battle.Offer;
import app.battle.ScrollBar;
import app.battle.Skill;
import app.battle.Waypoint;
import app.game.GameScreen2;
import app.hud.Activity2;
import app.hud.Button2;
import app.hud.CountdownDialog;
import app.net.GameCore;
import app.ui.component.Sprite;
import app.ui.component.WidgetGroup;

import gameserver.Player;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * The economy, in the game (GameHost) against the stand-in game server, each job with
 * its own characters (stubs/gameserver-data/accounts.txt): F1 buying in the Smith's shop and in
 * the gold shop (the HUD main menu's Shop), F2 the player market (its Market), F3 a trade with a
 * second player (a small protocol client, gameserver.Player), F4 the mailbox; then the rules they
 * rest on (the shop's price and quantity checks, the gold shop's rank area, the trade's lock and
 * confirm order, the mail fee).
 */
public class EconomyTest {
    private static final long WAIT = 60000;
    private static final int GOLD = 0, GEMS = 2;
    private final GameHost h = GameHost.get();
    private final List<Player> others = new ArrayList<>();

    @After
    public void leave() throws Exception {
        for (Player p : others) {
            p.close();
        }
        h.atLogin();
    }

    /** F1: the Smith's "Buy" opens his shop; two wooden swords (10 gold each) are bought. */
    @Test
    public void buyingInTheSmithsShop() {
        GameScreen2 world = enter("i10shop");
        talkTo(world, 1);
        tapRow(top(CommandMenu.class), "list", 1);
        ItemGridPanel shop = top(ItemGridPanel.class);
        tapHit(shop, 2000);
        PurchaseScreen buy = top(PurchaseScreen.class);
        tapHit(buy, 1002);
        tapHit(buy, 1003);
        h.waitFor("the swords", WAIT, () -> bagCount(0) == 3);
        assertEquals(80, (int) h.call(() -> LocalPlayer.getInstance().attackXp));
        assertEquals(80, Player.money(h.server, "Tomo", GOLD));
        assertEquals(3, Player.count(h.server, "Tomo", 0, 0));
    }

    /**
     * The purchase screen weighs quantity and price before it sends: the quantity stays at one or
     * more, and a cost above the purse only blinks "not enough" (Shiro has 12 gold: one sword, not two).
     */
    @Test
    public void theShopChecksQuantityAndPriceBeforeSending() {
        GameScreen2 world = enter("i10shop2");
        talkTo(world, 1);
        tapRow(top(CommandMenu.class), "list", 1);
        tapHit(top(ItemGridPanel.class), 2000);
        PurchaseScreen buy = top(PurchaseScreen.class);
        Activity2 quantity = (Activity2) h.call(() -> GameHost.field(buy, "quantitySlider"));
        tapHit(buy, 1001);
        assertEquals("1", h.call(quantity::getText));
        tapHit(buy, 1002);
        tapHit(buy, 1003);
        h.waitFor("the blink", WAIT, () -> (Integer) GameHost.field(buy, "flashTimer") > 0);
        assertFalse(h.call(() -> (Boolean) GameHost.field(buy, "affordable")));
        tapHit(buy, 1001);
        tapHit(buy, 1003);
        h.waitFor("the sword", WAIT, () -> bagCount(0) == 2);
        assertEquals(2, Player.money(h.server, "Shiro", GOLD));
    }

    /** The server refuses what a full bag cannot take, with its text; Genji keeps his gold. */
    @Test
    public void aFullBagTakesNothingFromTheShop() {
        GameScreen2 world = enter("i10shop3");
        talkTo(world, 1);
        tapRow(top(CommandMenu.class), "list", 1);
        tapHit(top(ItemGridPanel.class), 2000);
        tapHit(top(PurchaseScreen.class), 1003);
        h.waitFor("the refusal", WAIT, () -> h.banners().contains("Your bag is full."));
        assertEquals(100, (int) h.call(() -> LocalPlayer.getInstance().attackXp));
        assertEquals(100, Player.money(h.server, "Genji", GOLD));
    }

    /**
     * The gold shop (the HUD main menu's Shop; CardScreen, T40 6): Sayuri buys a wooden sword
     * (10 gold) on its first page, the Gold area, through the purchase screen (T121).
     */
    @Test
    public void theGoldShopFromTheMainMenuBuys() {
        GameScreen2 world = enter("i19shop");
        mainMenuRow(world, 1);
        CardScreen shop = top(CardScreen.class);
        tapHit(shop, 2000);
        tapHit(top(PurchaseScreen.class), 1003);
        h.waitFor("the sword", WAIT, () -> bagCount(0) == 2);
        assertEquals(90, (int) h.call(() -> LocalPlayer.getInstance().attackXp));
        assertEquals(90, Player.money(h.server, "Sayuri", GOLD));
    }

    /**
     * The gold shop's tabs ask for their pages; the Rank Area (T40 39) offers each item as a rank
     * bundle, bought at once (T121, no purchase screen): Satsuki pays 8 gold for a cloth shirt.
     */
    @Test
    public void theRankAreaBuysABundleAtOnce() {
        GameScreen2 world = enter("i19shop2");
        mainMenuRow(world, 1);
        CardScreen shop = top(CardScreen.class);
        int[] at = h.call(() -> {
            ItemList pager = (ItemList) GameHost.field(shop, "pager");
            ScrollBar tabs = (ScrollBar) GameHost.field(pager, "grid");
            return new int[] {shop.left + pager.left + tabs.cellSize * 5 / 2, shop.top + pager.top + pager.height / 2, shop.left + pager.left + tabs.cellSize / 2};
        });
        // the rank area picked and left for the loaded first page before its answer: the answer builds it
        h.run(() -> {
            h.tap(at[0], at[1]);
            h.tap(at[2], at[1]);
        });
        h.waitFor("the rank area built", WAIT, () -> shop.cards[2] != null);
        h.tap(at[0], at[1]);
        h.waitFor("the rank area", WAIT, () -> shop.options != null);
        tapHit(shop, 2000);
        h.waitFor("the shirt", WAIT, () -> bagCount(1) == 1);
        assertEquals(92, Player.money(h.server, "Satsuki", GOLD));
    }

    /**
     * F2: Tetsu puts a wooden sword on the player market for 15 gems (and pays the 10 gem fee);
     * Mirai's market screen (the HUD main menu's Market) lists it, and Mirai buys it.
     */
    @Test
    public void buyingOnTheMarket() throws Exception {
        GameScreen2 world = enter("i10market");
        Player taro = second("i10seller");
        taro.list(0, 0, 15);
        taro.waitFor(-45);
        mainMenuRow(world, 3);
        VillageScreen market = top(VillageScreen.class);
        h.waitFor("the listing", WAIT, () -> row(world, "Tetsu") >= 0);
        int row = h.call(() -> row(world, "Tetsu"));
        assertEquals(15, world.equipArray[row].amount);
        tapHit(market, 7000 + row);
        tapHit(top(CountdownDialog.class), 2000);
        h.waitFor("the sword", WAIT, () -> bagCount(0) == 2);
        assertEquals(45, (int) h.call(() -> LocalPlayer.getInstance().strengthXp));
        h.waitFor("the page without it", WAIT, () -> row(world, "Tetsu") < 0);
        assertEquals(0, Player.money(h.server, "Tetsu", GEMS));
    }

    /**
     * F2, selling: Chika puts her sword in the market screen's slot (its bag page and item menu),
     * and lists it once she has set a price (none is refused by the client); the fee of the first
     * tier (10 gems) is paid and the listing shows among her own.
     */
    @Test
    public void sellingOnTheMarket() throws Exception {
        GameScreen2 world = enter("i10market2");
        mainMenuRow(world, 3);
        VillageScreen market = top(VillageScreen.class);
        h.tapTab(market, 1);
        h.waitFor("the bag page", WAIT, () -> market.getSelectedIndex() == 1);
        ScrollBar grid = h.call(() -> ((ScrollBar[]) GameHost.field(market, "gridPanels"))[0]);
        h.tap(market.left + grid.left + grid.cellSize / 2, market.top + grid.top + grid.cellSize / 2);
        h.waitFor("the item menu", WAIT, () -> market.popup instanceof app.ui.ItemMenu);
        int[] at = h.call(() -> {
            for (Button2 b : (Button2[]) GameHost.field(market.popup, "buttons")) {
                if (b.eventId == 120) {
                    return new int[] {market.left + market.popup.left + b.left + b.width / 2, market.top + market.popup.top + b.top + b.height / 2};
                }
            }
            throw new AssertionError("no Put in");
        });
        h.tap(at[0], at[1]);
        h.waitFor("the sword held", WAIT, () -> market.heldItem != null && market.getSelectedIndex() == 0);
        tapHit(market, 1010);
        h.waitFor("the refusal", WAIT, () -> h.banners().contains("Selling price is invalid."));
        typeIn((Activity2) h.call(() -> GameHost.field(market, "quantityField")), "25");
        tapHit(market, 1010);
        h.waitFor("the own listing", WAIT, () -> world.itemArray.length == 1);
        assertEquals(25, world.itemArray[0].amount);
        assertEquals(5, (int) h.call(() -> LocalPlayer.getInstance().strengthXp));
        assertEquals(0, Player.count(h.server, "Chika", 0, 0));
    }

    /**
     * F3: Kiri asks Sana to trade from Sana's player menu; Kiri offers 20 gems (the trade's purse
     * dialog), Sana a wooden sword; each side locks, then confirms once both have locked and the
     * countdown is over: the goods change hands.
     */
    @Test
    public void tradingGemsForASword() throws Exception {
        GameScreen2 world = enter("i10trade");
        Player sora = second("i10trade2");
        ExchangeScreen trade = tradeTwentyGems(world, sora, "Kiri");
        tapHit(trade, 1001);
        assertEquals(1, trade.stage);
        // no confirming before the partner has locked
        tapHit(trade, 1001);
        assertEquals(1, trade.stage);
        sora.lockTrade(0, 0);
        h.waitFor("Sana's offer", WAIT, () -> trade.limit == 1 && trade.rightItems[0] != null);
        assertEquals(0, trade.rightItems[0].itemId);
        // nor while the countdown runs
        tapHit(trade, 1001);
        assertEquals(1, trade.stage);
        h.waitFor("the countdown", WAIT, () -> trade.deadline < System.currentTimeMillis() + 999);
        tapHit(trade, 1001);
        assertEquals(2, trade.stage);
        sora.confirmTrade();
        h.waitFor("the trade closed", WAIT, () -> !world.sceneStack.contains(trade));
        h.waitFor("the sword", WAIT, () -> bagCount(0) == 2);
        assertEquals(30, (int) h.call(() -> LocalPlayer.getInstance().strengthXp));
        assertEquals(20, Player.money(h.server, "Sana", GEMS));
        assertEquals(0, Player.count(h.server, "Sana", 0, 0));
    }

    /**
     * The partner walks away from the trade (T83): the window closes with the server's word, and
     * the 20 gems Nobu had put in the offer are back in his purse.
     */
    @Test
    public void aCancelledTradeGivesTheOfferBack() throws Exception {
        GameScreen2 world = enter("i10trade3");
        Player jubei = second("i10trade4");
        ExchangeScreen trade = tradeTwentyGems(world, jubei, "Nobu");
        jubei.cancelTrade();
        h.waitFor("the trade closed", WAIT, () -> !world.sceneStack.contains(trade));
        assertTrue(h.banners().contains("The trade was cancelled."));
        h.waitFor("the gems back", WAIT, () -> LocalPlayer.getInstance().strengthXp == 50);
        assertEquals(50, Player.money(h.server, "Nobu", GEMS));
    }

    /**
     * F4: Haru's letter with 5 gems and a sword waits in Yuna's mailbox (the Smith's "Mailbox");
     * reading it takes what it carries, and the letter, now empty, is deleted.
     */
    @Test
    public void readingAndDeletingMail() throws Exception {
        GameScreen2 world = enter("i10mail");
        Player haru = second("i10mail2");
        haru.mail("Yuna", "Hello", "A gift for you", 5, 0);
        h.waitFor("the letter", WAIT, () -> world.dialogs.size() == 1);
        talkTo(world, 1);
        tapRow(top(CommandMenu.class), "list", 6);
        TradeScreen box = top(TradeScreen.class);
        Offer letter = h.call(() -> (Offer) world.dialogs.get(0));
        assertEquals("Haru", letter.title);
        assertEquals("Hello", letter.subtitle);
        assertTrue(letter.attached);
        tapRow(box, "itemList", 0);
        h.waitFor("the goods", WAIT, () -> bagCount(0) == 2 && LocalPlayer.getInstance().strengthXp == 45);
        h.waitFor("the emptied letter", WAIT, () -> !((Offer) world.dialogs.get(0)).attached);
        h.run(() -> box.removeChild(box.popup)); // the letter's popup
        tapHit(box, 8000);
        tapHit(box, 1001);
        tapHit(top(CountdownDialog.class), 2001);
        h.waitFor("the letter deleted", WAIT, () -> world.dialogs.isEmpty());
        assertEquals(15, Player.money(h.server, "Haru", GEMS));
    }

    /**
     * A letter costs a fee of 10 gems on top of the gems it carries: the mailbox refuses what the
     * purse cannot pay, and the server takes both.
     */
    @Test
    public void writingALetterCostsAFee() throws Exception {
        GameScreen2 world = enter("i10mail3");
        talkTo(world, 1);
        tapRow(top(CommandMenu.class), "list", 6);
        TradeScreen box = top(TradeScreen.class);
        tapHit(box, 1003);
        typeIn(box.nameField, "Thanks");
        typeIn(box.valueField, "Haru");
        typeIn((Activity2) h.call(() -> GameHost.field(box, "noteField")), "See you");
        Activity2 gems = (Activity2) h.call(() -> GameHost.field(box, "quantityField"));
        typeIn(gems, "31");
        tapHit(box, 1);
        h.waitFor("the refusal", WAIT, () -> h.banners().contains("Recharged today: 30"));
        typeIn(gems, "5");
        tapHit(box, 1);
        h.waitFor("the fee", WAIT, () -> LocalPlayer.getInstance().strengthXp == 25);
        assertEquals(25, Player.money(h.server, "Sumi", GEMS));
        assertTrue(h.banners().contains("Your mail is on its way."));
    }

    // ---- steps ----

    /** Into the world with the account's character; the notice on entering is confirmed. */
    private GameScreen2 enter(String account) {
        GameScreen2 world = h.enterWorld("token-" + account, account);
        h.waitFor("the notice", WAIT, () -> world.getCurrent() != world);
        h.tapOn(h.call(() -> {
            for (Object child : world.getCurrent().children) {
                if (child instanceof Button2) {
                    return (Button2) child;
                }
            }
            throw new AssertionError("no button on the notice");
        }));
        h.waitFor("the notice confirmed", WAIT, () -> world.getCurrent() == world);
        return world;
    }

    /** A second player in the world on the same map, signed in with the account's token. */
    private Player second(String account) throws Exception {
        Player p = new Player(h.serverPort, "token-" + account);
        others.add(p);
        return p;
    }

    /**
     * Asks the other player (the only one on the map) to trade from his player menu; he says yes;
     * 20 gems are put in the offer (the trade's purse dialog), the offer page shown again.
     */
    private ExchangeScreen tradeTwentyGems(GameScreen2 world, Player other, String me) throws Exception {
        h.waitFor("the other on the map", WAIT, () -> !world.nearbyPlayers.isEmpty());
        int[] at = h.call(() -> {
            LocalPlayer p = (LocalPlayer) world.nearbyPlayers.get(0);
            return new int[] {p.left - Camera.offsetX, p.top - p.height / 2 - Camera.offsetY};
        });
        h.tap(at[0], at[1]);
        h.tap(at[0], at[1]);
        tapRow(top(CommandMenu.class), "list", 4);
        other.waitFor(41);
        other.answer(1, me, true);
        ExchangeScreen trade = top(ExchangeScreen.class);
        h.tapTab(trade, 1);
        tapHit(trade, 1002);
        ItemPickerDialog purse = top(ItemPickerDialog.class);
        typeIn((Activity2) h.call(() -> GameHost.field(purse, "amountField")), "20");
        tapHit(purse, 100);
        h.waitFor("the offer", WAIT, () -> trade.leftGems == 20 && h.top() == trade);
        assertEquals(30, (int) h.call(() -> LocalPlayer.getInstance().strengthXp));
        h.tapTab(trade, 0);
        return trade;
    }

    /**
     * Walks to an NPC of the map (taps on the ground) until it stands left of the HUD's buttons at
     * the right (the auto-play button), and taps it twice: it is picked, then talked to.
     */
    private void talkTo(GameScreen2 world, int npcType) {
        Npc npc = h.call(() -> {
            for (Object o : world.npcs) {
                if (((Npc) o).typeId == npcType) {
                    return (Npc) o;
                }
            }
            throw new AssertionError("no NPC " + npcType);
        });
        int width = h.call(() -> GameCore.getInstance().screenWidth);
        long end = System.currentTimeMillis() + WAIT;
        while (h.call(() -> npc.left - Camera.offsetX > width - 80)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the player did not walk to the NPC");
            }
            h.tap(width * 3 / 4, h.call(() -> LocalPlayer.getInstance().top - Camera.offsetY - 10));
            GameHost.sleep(1000);
        }
        for (int k = 0; k < 2; k++) {
            h.tap(h.call(() -> npc.left - Camera.offsetX), h.call(() -> npc.top - 12 - Camera.offsetY));
        }
    }

    /** The HUD main menu opened with its button, and its row of mainMenuItems tapped. */
    private void mainMenuRow(GameScreen2 world, int row) {
        tapHit(world, GameScreen2.EV_MAIN_MENU);
        h.waitFor("the main menu", WAIT, () -> {
            for (Object child : world.children) {
                if (child instanceof Button2 && ((Button2) child).eventId == GameScreen2.EV_MAIN_ROW + row) {
                    return ((Button2) child).layoutTree != null;
                }
            }
            return false;
        });
        tapHit(world, GameScreen2.EV_MAIN_ROW + row);
    }

    /** The group of that kind once it is the top one and has come to rest. */
    private <T extends WidgetGroup> T top(Class<T> type) {
        h.waitFor(type.getSimpleName(), WAIT, () -> type.isInstance(h.scene().getCurrent()) && h.scene().getCurrent().animation == null);
        return type.cast(h.top());
    }

    /** A tap on row n of a group's list (a ScrollBar field). */
    private void tapRow(WidgetGroup group, String list, int row) {
        int[] at = h.call(() -> {
            ScrollBar l = (ScrollBar) GameHost.field(group, list);
            return new int[] {group.left + l.left + l.width / 2, group.top + l.top + l.cellSize * row + l.cellSize / 2 - l.pos};
        });
        h.tap(at[0], at[1]);
    }


    /** A tap on the middle of the group's touch zone of that type, or of its button with that event. */
    private void tapHit(WidgetGroup group, int type) {
        int[] at = h.call(() -> {
            for (Object o : group.buildItems()) {
                Waypoint w = (Waypoint) o;
                if (w.type == type) {
                    return new int[] {group.left + (w.x + w.targetX) / 2, group.top + (w.y + w.targetY) / 2};
                }
            }
            for (Object child : group.children) {
                if (child instanceof Button2 && ((Button2) child).eventId == type) {
                    Sprite b = (Sprite) child;
                    return new int[] {group.left + b.left + b.width / 2, group.top + b.top + b.height / 2};
                }
            }
            throw new AssertionError("no zone " + type + " on " + group);
        });
        h.tap(at[0], at[1]);
    }

    /** The row of the market page a seller's offer is on, or -1. */
    private static int row(GameScreen2 world, String seller) {
        for (int i = 0; i < world.equipArray.length; i++) {
            if (world.equipArray[i].title.equals(seller)) {
                return i;
            }
        }
        return -1;
    }

    /** A field tapped and the text typed in the text input the game asks for. */
    private void typeIn(Activity2 field, String text) {
        h.tapOn(field);
        h.answerTextInput(text);
        h.waitFor("the text", WAIT, () -> text.equals(field.getText()));
    }

    /** How many items of a type the bag holds (the client's view). */
    private int bagCount(int itemId) {
        return h.call(() -> {
            int n = 0;
            for (Skill it : LocalPlayer.getInstance().inventory) {
                n += it != null && it.itemId == itemId ? 1 : 0;
            }
            return n;
        });
    }

}
