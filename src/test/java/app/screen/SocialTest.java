package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.GameHost;
import app.battle.ItemList;
import app.battle.LocalPlayer;
import app.battle.ScrollBar;
import app.battle.SortableItem;
import app.battle.StringTable;
import app.battle.UiStrings;
import app.game.GameScreen2;
import app.hud.Button2;
import app.ui.ChoiceMenu;
import app.hud.CountdownDialog;
import app.ui.component.WidgetGroup;

import gameserver.TestPlayer;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The social jobs, in the game (GameHost) against the stand-in game server, with the
 * other players as small protocol clients (TestPlayer): G1 friends, enemies and nearby players;
 * G2 the party; G3 the clan; G4 actions on a player from the lists; G5 rankings and rooms; then
 * the rules they rest on.
 */
public class SocialTest {
    private static final long WAIT = 30000;
    private final GameHost h = GameHost.get();
    private GameScreen2 world;

    @Before
    public void knownState() {
        h.atLogin();
        TestPlayer.reset(h.server, "Tomoe", "Kazuki", "Hotaru", "Isamu", "Chiyo", "Daichi", "Emi");
    }

    @After
    public void leave() {
        h.atLogin();
    }

    /**
     * G1: a nearby player asked from the friend list's player tab and accepting; another asked by
     * the name typed in the add dialog; a request from a third accepted in the prompt; a friend
     * ticked and removed; an enemy removed.
     */
    @Test
    public void friendsEnemiesAndNearbyPlayers() throws Exception {
        TestPlayer.enemies(h.server, "Tomoe", "Hotaru");
        try (TestPlayer kazuki = new TestPlayer(h.server, "token-i11b", "i11b", 0);
                TestPlayer hotaru = new TestPlayer(h.server, "token-i11c", "i11c", 0);
                TestPlayer isamu = new TestPlayer(h.server, "token-i11d", "i11d", 0)) {
            FriendListPanel panel = (FriendListPanel) openFromMenu(8);
            // the player tab: the local player, then the players on the map
            tapTab(panel, 2);
            List<String> players = h.call(() -> names(panel.allPlayers));
            assertEquals("Tomoe", players.get(0));
            assertEquals(4, players.size());
            tapRow(panel, list(panel, 2), players.indexOf("Kazuki"));
            tapChoice(panel, UiStrings.makeFriendLabel);
            assertEquals("Tomoe", kazuki.awaitText(-93));
            kazuki.acceptFriend("Tomoe");
            h.waitFor("Kazuki among the friends", WAIT, () -> world.friendList.size() == 1);
            tapTab(panel, 0);
            h.waitFor("the friend tab", WAIT, () -> h.call(() -> labels(panel.friends)).equals(List.of("Kazuki")));
            assertTrue(h.call(() -> ((SortableItem) panel.friends.get(0)).selected));

            // a name typed in the add dialog (the friend tab's button 1002)
            h.tapOn(h.call(() -> GameHost.button(panel, 1002)));
            NameDialog ask = (NameDialog) waitForTop("the add dialog", () -> world.getCurrent() instanceof NameDialog);
            typeInto((app.hud.Activity2) GameHost.field(ask, "nameField"), "Isamu");
            h.tapOn(h.call(() -> GameHost.button(ask, 1001)));
            assertEquals("Tomoe", isamu.awaitText(-93));
            isamu.acceptFriend("Tomoe");
            h.waitFor("Isamu among the friends", WAIT, () -> world.friendList.size() == 2);
            h.tapOn(h.call(() -> GameHost.button(ask, 1002)));

            // a request from another player: the prompt's accept button answers T79
            hotaru.askFriend("Tomoe");
            CountdownDialog prompt = (CountdownDialog) waitForTop("the friend request", () -> world.getCurrent() instanceof CountdownDialog);
            h.tapOn(h.call(() -> GameHost.button(prompt, 2112)));
            h.waitFor("Hotaru among the friends", WAIT, () -> world.friendList.size() == 3);
            assertEquals(List.of("Kazuki", "Isamu", "Hotaru"), TestPlayer.friends(h.server, "Tomoe"));

            // Kazuki's box ticked, then the remove button (1004)
            h.waitFor("the friend list on top", WAIT, () -> world.getCurrent() == panel);
            int row = h.call(() -> labels(panel.friends).indexOf("Kazuki"));
            tapCheck(panel, 0, row);
            h.tapOn(h.call(() -> GameHost.button(panel, 1004)));
            h.waitFor("Kazuki removed", WAIT, () -> !labels(panel.friends).contains("Kazuki") && panel.friends.size() == 2);
            assertEquals(List.of("Isamu", "Hotaru"), TestPlayer.friends(h.server, "Tomoe"));
            assertEquals(List.of(), TestPlayer.friends(h.server, "Kazuki"));

            // the enemy tab: Hotaru, online; removed from its menu (T-18, S:-21)
            tapTab(panel, 1);
            h.waitFor("the enemy tab", WAIT, () -> panel.enemies.size() == 1);
            tapRow(panel, list(panel, 1), 0);
            tapChoice(panel, UiStrings.removeEnemiesLabel);
            h.waitFor("the enemy removed", WAIT, () -> panel.enemies.isEmpty() && world.enemyList.isEmpty());
        }
    }

    /**
     * G2: a party made on the party screen, a nearby player invited from it, another one's request
     * to join accepted, a member put out, the party closed to newcomers, then left; and a party
     * found in the requests tab joined.
     */
    @Test
    public void theParty() throws Exception {
        try (TestPlayer kazuki = new TestPlayer(h.server, "token-i11b", "i11b", 0);
                TestPlayer hotaru = new TestPlayer(h.server, "token-i11c", "i11c", 0)) {
            TradeScreen3 panel = (TradeScreen3) openFromMenu(9);
            assertTrue(h.call(() -> world.friendStatus.isEmpty()));
            tapTab(panel, 0);
            h.tapOn(panel.actionButton);
            h.waitFor("a party of one", WAIT, () -> world.friendStatus.members.size() == 1 && world.friendStatus.isLeader());

            // the search tab: Kazuki invited
            tapTab(panel, 2);
            int row = h.call(() -> names(panel.items).indexOf("Kazuki"));
            tapRow(panel, partyList(panel, 2), row);
            tapChoice(panel, UiStrings.inviteLabel);
            assertEquals("Tomoe", kazuki.awaitText(-123, -105));
            kazuki.answerParty("Tomoe", true);
            h.waitFor("Kazuki in the party", WAIT, () -> world.friendStatus.hasMember("Kazuki"));

            // Hotaru asks to join; the prompt's accept button takes her in
            hotaru.askToJoin("Tomoe");
            CountdownDialog prompt = (CountdownDialog) waitForTop("the request", () -> world.getCurrent() instanceof CountdownDialog);
            h.tapOn(h.call(() -> GameHost.button(prompt, 2114)));
            h.waitFor("Hotaru in the party", WAIT, () -> world.friendStatus.members.size() == 3);
            assertEquals(List.of("Tomoe", "Kazuki", "Hotaru"), TestPlayer.party(h.server, "Tomoe"));

            // the members tab: Hotaru put out by the leader (T46)
            h.waitFor("the party screen on top", WAIT, () -> world.getCurrent() == panel);
            tapTab(panel, 0);
            tapRow(panel, partyList(panel, 0), 2);
            tapChoice(panel, UiStrings.kickFromGroupLabel);
            h.waitFor("Hotaru out", WAIT, () -> world.friendStatus.members.size() == 2);
            assertEquals(List.of("Tomoe", "Kazuki"), TestPlayer.party(h.server, "Tomoe"));

            // the leader's check box closes the party (T42), the second button leaves it (T44)
            h.tapOn(panel.backButton);
            h.waitFor("the party closed", WAIT, () -> world.friendStatus.leaderSet && panel.backButton.isChecked());
            h.tapOn(panel.secondaryButton);
            h.waitFor("the party left", WAIT, () -> world.friendStatus.isEmpty());
            assertEquals(List.of(), TestPlayer.party(h.server, "Kazuki"));

            // Kazuki's new party in the requests tab (T45, S:-89), joined (T51) once he says yes
            kazuki.openParty();
            tapTab(panel, 1);
            h.waitFor("the open parties", WAIT, () -> panel.offers.size() == 1);
            tapRow(panel, partyList(panel, 1), 0);
            tapChoice(panel, UiStrings.trophyLabel);
            assertEquals("Tomoe", kazuki.awaitText(-123, -105));
            kazuki.answerParty("Tomoe", true);
            h.waitFor("in Kazuki's party", WAIT, () -> world.friendStatus.members.size() == 2 && !world.friendStatus.isLeader());
            assertEquals(List.of("Kazuki", "Tomoe"), TestPlayer.party(h.server, "Kazuki"));
        }
    }

    /**
     * G3: a clanless player asks to join a clan from the clan list (-123/-92); its leader takes
     * her in (-97) and hands her the lead (-99); as the leader she opens the clan window from the
     * game menu, makes a member deputy, puts another out, gives the first a title, buys the clan
     * shop's good with the clan's coins, and reads it all in the log.
     */
    @Test
    public void theClan() throws Exception {
        TestPlayer.clan(h.server, "Leaf", 500, "Kazuki", "Hotaru", "Isamu");
        try (TestPlayer kazuki = new TestPlayer(h.server, "token-i11b", "i11b", 0)) {
            ListScreen clans = (ListScreen) openFromMenu(10);
            int row = h.call(() -> Arrays.stream(clans.entries).map(e -> e.label).collect(java.util.stream.Collectors.toList()).indexOf("Leaf"));
            assertEquals("Kazuki", clans.entries[row].name);
            // the row's join button (3000 + row), placed in the list
            ScrollBar clanRows = (ScrollBar) GameHost.field(clans, "list");
            int[] join = h.call(() -> new int[] {clans.left + clanRows.left + clans.slots[row].left + clans.slots[row].width / 2,
                clans.top + clanRows.top + clans.slots[row].top - clanRows.pos + clans.slots[row].height / 2});
            h.tap(join[0], join[1]);
            kazuki.awaitText(-109, "Tomoe asks to join the clan.");
            kazuki.clanTakeIn("Tomoe");
            h.waitFor("in the clan", WAIT, () -> LocalPlayer.getInstance().chatLine != null);
            kazuki.clanRank("Tomoe", 5);
            h.waitFor("the clan's leader", WAIT, () -> TestPlayer.clanRank(h.server, "Tomoe") == 5);
            h.waitFor("the clan list closed", WAIT, () -> world.getCurrent() == world);

            ClanMembersScreen clan = (ClanMembersScreen) menu(10);
            assertEquals("Leaf", GameHost.field(clan, "clanName"));
            assertEquals(5, clan.myRank);
            assertEquals(4, (int) h.call(() -> clan.members.size()));

            // the members tab: Isamu made deputy (-99 {name, 4}; S:-123/-72)
            tapClanTab(clan, 1);
            tapRow(clan, clanList(clan, 1), memberRow(clan, "Isamu"));
            tapChoice(clan, UiStrings.appointViceChiefMessage);
            h.waitFor("Isamu's new rank", WAIT, () -> member(clan, "Isamu").flags == 4);
            assertEquals(4, TestPlayer.clanRank(h.server, "Isamu"));

            // Hotaru put out (-91); the window comes again without her
            tapRow(clan, clanList(clan, 1), memberRow(clan, "Hotaru"));
            tapChoice(clan, UiStrings.titleLabel);
            h.waitFor("Hotaru gone", WAIT, () -> clan.members.size() == 3);
            assertEquals(-1, TestPlayer.clanRank(h.server, "Hotaru"));

            // Kazuki's title typed in the member dialog (-98); he hears it (S:65)
            tapRow(clan, clanList(clan, 1), memberRow(clan, "Kazuki"));
            tapChoice(clan, UiStrings.createClanTitle);
            MemberDetailScreen detail = (MemberDetailScreen) waitForTop("the member dialog", () -> world.getCurrent() instanceof MemberDetailScreen);
            typeInto((app.hud.Activity2) GameHost.field(detail, "titleField"), "Swordmaster");
            h.tapOn(h.call(() -> GameHost.button(detail, 100)));
            assertEquals("Swordmaster", kazuki.awaitText(65));
            assertEquals("Swordmaster", TestPlayer.title(h.server, "Kazuki"));

            // the shop tab: the good's card, its buy button, the confirmation (-68 {0})
            h.waitFor("the clan window on top", WAIT, () -> world.getCurrent() == clan);
            tapClanTab(clan, 3);
            tapRow(clan, clanList(clan, 2), 0);
            h.waitFor("the good's card", WAIT, () -> clan.children.stream().anyMatch(c -> c instanceof app.ui.TextDialog));
            h.tap(h.call(() -> {
                app.ui.TextDialog card = (app.ui.TextDialog) clan.children.stream().filter(c -> c instanceof app.ui.TextDialog).findFirst().get();
                Button2 buy = ((Button2[]) GameHost.field(card, "buttons"))[1];
                return clan.left + card.left + buy.left + buy.width / 2;
            }), h.call(() -> {
                app.ui.TextDialog card = (app.ui.TextDialog) clan.children.stream().filter(c -> c instanceof app.ui.TextDialog).findFirst().get();
                Button2 buy = ((Button2[]) GameHost.field(card, "buttons"))[1];
                return clan.top + card.top + buy.top + buy.height / 2;
            }));
            CountdownDialog confirm = (CountdownDialog) waitForTop("the confirmation", () -> world.getCurrent() instanceof CountdownDialog);
            h.tapOn(h.call(() -> GameHost.button(confirm, 2003)));
            h.waitFor("the coins spent", WAIT, () -> (Integer) GameHost.field(clan, "coins") == 400);
            assertEquals(400, TestPlayer.clanCoins(h.server, "Tomoe"));
            assertTrue(h.call(() -> clan.friendList.contains(0)));

            // the slot tab: a tap on a cell past the clan's slots opens nothing
            tapClanTab(clan, 2);
            app.battle.GridScroller cells = (app.battle.GridScroller) GameHost.field(clan, "slotGrid");
            int empty = h.call(() -> clan.slots.size());
            h.errors.clear();
            h.tap(h.call(() -> clan.left + cells.left + empty % 6 * cells.cellSize + cells.cellSize / 2),
                    h.call(() -> clan.top + cells.top + empty / 6 * cells.cellSize + cells.cellSize / 2 - cells.pos));
            h.waitFor("the empty cell tapped", WAIT, () -> cells.hoverIndex == empty);
            assertSame(clan, h.call(() -> world.getCurrent()));
            assertEquals(List.of(), h.errors.stream().filter(e -> !e.contains("AssetCache")).collect(java.util.stream.Collectors.toList()));

            // the log tab
            tapClanTab(clan, 4);
            String log = h.call(() -> String.join(" ", (List<String>) GameHost.field(clan, "textLines")));
            assertTrue(log, log.contains("Tomoe put Hotaru out of the clan.") && log.contains("Tomoe bought from the clan's coins."));
        }
    }

    /**
     * G4: from a row of a list (the rankings), a player's character sheet (T20, S:73), a friend
     * request (T77) and a private chat whose line reaches the player (T24, S:-59).
     */
    @Test
    public void actionsOnAPlayerFromAList() throws Exception {
        TestPlayer.score(h.server, "Kazuki", 900000, 0);
        try (TestPlayer kazuki = new TestPlayer(h.server, "token-i11b", "i11b", 0)) {
            enter();
            RecordsPanel ranks = (RecordsPanel) elderMenu("Rankings");
            tapRanked(ranks, "Kazuki");
            tapChoice(ranks, UiStrings.insuranceTitle);
            assertEquals("Tomoe", kazuki.awaitText(-93));

            tapRanked(ranks, "Kazuki");
            tapChoice(ranks, UiStrings.viewInfoLabelShort);
            BattleScreen sheet = (BattleScreen) waitForTop("Kazuki's sheet", () -> world.getCurrent() instanceof BattleScreen);
            assertEquals("Kazuki", h.call(() -> sheet.state.displayName));
            h.tapOn(h.call(() -> GameHost.button(sheet, -7)));
            h.waitFor("the sheet closed", WAIT, () -> !world.sceneStack.contains(sheet));

            RecordsPanel again = world.getCurrent() instanceof RecordsPanel ? (RecordsPanel) world.getCurrent() : (RecordsPanel) elderMenu("Rankings");
            tapRanked(again, "Kazuki");
            tapChoice(again, UiStrings.privateChatLabel);
            DefaultPanel chat = (DefaultPanel) waitForTop("the private chat", () -> world.getCurrent() instanceof DefaultPanel);
            typeInto(h.call(() -> chat.chatInput), "See you at the gate");
            h.key(com.badlogic.gdx.Input.Keys.ENTER);
            TestPlayer.Line line = kazuki.awaitLine(-59);
            assertEquals("Tomoe", line.from);
            assertEquals("See you at the gate", line.text);
        }
    }

    /**
     * G5: the Elder's rankings (S:76, list 0; the panel asks again with T-22), best first; the
     * top players (list 1) under another measure picked in their tabs (T-22); the map's rooms
     * (S:4), one joined (T-7, S:3).
     */
    @Test
    public void rankingsAndRooms() throws Exception {
        try (TestPlayer kazuki = new TestPlayer(h.server, "token-i11b", "i11b", 0)) {
            TestPlayer.score(h.server, "Kazuki", 900000, 1000000);
            TestPlayer.score(h.server, "Tomoe", 800000, 1000001);
            enter();
            RecordsPanel ranks = (RecordsPanel) elderMenu("Rankings");
            h.waitFor("the rankings", WAIT, () -> ranks.records.length > 1);
            assertFalse("the first filter's actions are open", ((app.hud.ItemListPanel) GameHost.field(ranks, "actionButton")).locked);
            assertEquals(List.of("Kazuki", "Tomoe"), h.call(() -> List.of(ranks.records[0].name, ranks.records[1].name)));
            h.tapOn(h.call(() -> GameHost.button(ranks, -7)));

            SaveListScreen top = (SaveListScreen) elderMenu("Top players");
            h.waitFor("the top players", WAIT, () -> top.entries.length > 1 && "Kazuki".equals(top.entries[0].name));
            // the second tab: by monsters beaten
            ItemList tabs = (ItemList) GameHost.field(top, "dropdown");
            int[] at = h.call(() -> new int[] {top.left + tabs.left + tabs.grid.left + tabs.grid.cellSize * 3 / 2, top.top + tabs.top + tabs.grid.top + tabs.grid.height / 2});
            h.tap(at[0], at[1]);
            h.waitFor("by monsters beaten", WAIT, () -> tabs.model.count == 1 && "Tomoe".equals(top.entries[0].name));
            assertEquals("Kazuki", top.entries[1].name);
            h.tapOn(h.call(() -> GameHost.button(top, -7)));

            RoomListPanel rooms = (RoomListPanel) elderMenu("Rooms");
            assertEquals(5, (int) h.call(() -> rooms.entries.size()));
            assertEquals(0, world.baseY);
            // a tap on the second name column of room 2, then the join entry
            ScrollBar list = (ScrollBar) GameHost.field(rooms, "listView");
            at = h.call(() -> new int[] {rooms.left + 200, rooms.top + list.top + 2 * list.cellSize + list.cellSize / 2});
            h.tap(at[0], at[1]);
            tapChoice(rooms, UiStrings.notLockedLabel);
            h.waitFor("in room 2", WAIT, () -> world.baseY == 2 && !world.sceneStack.contains(rooms));
            assertEquals(2, TestPlayer.room(h.server, "Tomoe"));
        }
    }

    // ---- the rules ----

    /**
     * The friend tab lists those asking first, then friends online, then those offline, each
     * group by name from Z to A (SortableItem.ORDER); its Online box keeps only the first two.
     */
    @Test
    public void theFriendListsRequestsThenOnlineThenOffline() throws Exception {
        TestPlayer.friends(h.server, "Tomoe", List.of("Daichi", "Kazuki", "Chiyo", "Hotaru"), List.of("Emi"));
        try (TestPlayer kazuki = new TestPlayer(h.server, "token-i11b", "i11b", 0);
                TestPlayer hotaru = new TestPlayer(h.server, "token-i11c", "i11c", 0)) {
            FriendListPanel panel = (FriendListPanel) openFromMenu(8);
            tapTab(panel, 0);
            assertEquals(List.of("Emi", "Kazuki", "Hotaru", "Daichi", "Chiyo"), h.call(() -> labels(panel.friends)));
            app.hud.ToggleButton online = (app.hud.ToggleButton) GameHost.field(panel, "friendFilter");
            assertTrue(!h.call(online::isChecked));
            h.tapOn(online);
            h.waitFor("online only", WAIT, () -> labels(panel.friends).equals(List.of("Emi", "Kazuki", "Hotaru")));
            h.tapOn(online);
            h.waitFor("all again", WAIT, () -> panel.friends.size() == 5);
        }
    }

    /**
     * A party of six is full: the requests tab marks it so and offers no joining; invited into it
     * anyway, the player stays out (the server refuses a seventh).
     */
    @Test
    public void aPartyOfSixTakesNoMore() throws Exception {
        TestPlayer.formParty(h.server, "Kazuki", "Hotaru", "Isamu", "Chiyo", "Daichi", "Emi");
        try (TestPlayer kazuki = new TestPlayer(h.server, "token-i11b", "i11b", 0)) {
            TradeScreen3 panel = (TradeScreen3) openFromMenu(9);
            tapTab(panel, 1);
            h.waitFor("the open parties", WAIT, () -> panel.offers.size() == 1);
            assertTrue(h.call(() -> ((app.battle.PlayerGroup) panel.offers.get(0)).isMaxed()));
            tapRow(panel, partyList(panel, 1), 0);
            h.waitFor("the row's menu", WAIT, () -> panel.children.stream().anyMatch(c -> c instanceof ChoiceMenu));
            ChoiceMenu menu = h.call(() -> (ChoiceMenu) panel.children.stream().filter(c -> c instanceof ChoiceMenu).findFirst().get());
            assertTrue(!Arrays.asList((String[]) GameHost.field(menu, "itemLabels")).contains(UiStrings.trophyLabel));

            kazuki.invite("Tomoe");
            CountdownDialog prompt = (CountdownDialog) waitForTop("the invitation", () -> world.getCurrent() instanceof CountdownDialog);
            h.tapOn(h.call(() -> GameHost.button(prompt, 2114)));
            h.waitFor("the server's answer", WAIT, () -> GameHost.field(app.battle.TitleBanner.getInstance(), "current") != null
                    && "The party is full.".equals(GameHost.field(GameHost.field(app.battle.TitleBanner.getInstance(), "current"), "text")));
            assertTrue(h.call(() -> world.friendStatus.isEmpty()));
            assertEquals(6, TestPlayer.party(h.server, "Kazuki").size());
        }
    }

    // ---- the steps ----

    /** Into the world as Tomoe, the entry notice confirmed. */
    private void enter() {
        boolean notice = !TestPlayer.helpSeen(h.server, "Tomoe");
        world = h.enterWorld("token-i11a", "i11a");
        if (!notice) {
            return;
        }
        waitForTop("the notice", () -> world.getCurrent() != world);
        h.tapOn(h.call(() -> (Button2) world.getCurrent().children.stream().filter(c -> c instanceof Button2).findFirst().get()));
        h.waitFor("the notice confirmed", WAIT, () -> world.getCurrent() == world);
    }

    /** Two taps on the Elder (target, then talk), then an entry of the menu the server sends; returns what opens. */
    private WidgetGroup elderMenu(String entry) {
        h.waitFor("the world on top", WAIT, () -> world.getCurrent() == world);
        app.battle.Npc elder = h.call(() -> (app.battle.Npc) world.npcs.stream().filter(n -> ((app.battle.Npc) n).typeId == 0).findFirst().get());
        int[] at = h.call(() -> new int[] {elder.left - app.battle.Camera.offsetX, elder.top - 20 - app.battle.Camera.offsetY});
        h.tap(at[0], at[1]);
        h.tap(at[0], at[1]);
        CommandMenu menu = (CommandMenu) waitForTop("the Elder's menu", () -> world.getCurrent() instanceof CommandMenu);
        ScrollBar list = (ScrollBar) GameHost.field(menu, "list");
        int row = h.call(() -> {
            String[] keys = (String[]) GameHost.field(menu, "keys");
            int r = 0;
            while (!keys[r].endsWith(entry)) {
                r++;
            }
            return r;
        });
        // rows below the list's end are scrolled up first (a drag)
        int[] from = h.call(() -> new int[] {menu.left + list.left + list.width / 2, menu.top + list.top + list.height - 4});
        for (int step = 0; h.call(() -> list.pos + list.height < (row + 1) * list.cellSize) && step < 40; step++) {
            h.touchDown(from[0], from[1]);
            for (int dy = 4; dy <= 40; dy += 4) {
                int y = from[1] - dy;
                h.run(() -> com.badlogic.gdx.Gdx.input.getInputProcessor().touchDragged(from[0] * app.net.GameCore.getInstance().levelCount,
                        y * app.net.GameCore.getInstance().levelCount, 0));
            }
            h.touchUp(from[0], from[1] - 40);
            GameHost.sleep(100);
        }
        tapRow(menu, list, row);
        return waitForTop(entry, () -> !(world.getCurrent() instanceof CommandMenu) && world.getCurrent() != world);
    }

    /** Into the world, then a row of the game menu (by its code); returns the panel it opens. */
    private WidgetGroup openFromMenu(int code) {
        enter();
        return menu(code);
    }

    /** A row of the game menu (by its code); returns the panel it opens. */
    private WidgetGroup menu(int code) {
        h.tapOn(h.call(() -> GameHost.button(world, 3001)));
        MenuScreen2 menu = (MenuScreen2) waitForTop("the game menu", () -> world.getCurrent() instanceof MenuScreen2 && world.getCurrent().animation == null);
        int row = h.call(() -> {
            short[] codes = ((StringTable) GameHost.field(menu, "table")).shorts;
            int r = 0;
            while (codes[r] != code) {
                r++;
            }
            return r;
        });
        tapRow(menu, (ScrollBar) GameHost.field(menu, "scrollBar"), row);
        return waitForTop("the panel", () -> !(world.getCurrent() instanceof MenuScreen2) && world.getCurrent() != world);
    }

    private WidgetGroup waitForTop(String what, java.util.function.BooleanSupplier until) {
        h.waitFor(what, WAIT, until);
        return h.call(world::getCurrent);
    }

    private static ScrollBar list(FriendListPanel panel, int tab) {
        return ((ScrollBar[]) GameHost.field(panel, "listViews"))[tab];
    }

    /** Taps a player's row of the rankings once they show. */
    private void tapRanked(RecordsPanel ranks, String name) {
        h.waitFor("the rankings", WAIT, () -> ranks.records.length > 0);
        int row = h.call(() -> Arrays.stream(ranks.records).map(r -> r.name).collect(java.util.stream.Collectors.toList()).indexOf(name));
        tapRow(ranks, (ScrollBar) GameHost.field(ranks, "recordList"), row);
    }

    private static ScrollBar clanList(ClanMembersScreen clan, int panel) {
        return ((ScrollBar[]) GameHost.field(clan, "panels"))[panel];
    }

    private static app.battle.Actor member(ClanMembersScreen clan, String name) {
        return (app.battle.Actor) clan.members.stream().filter(m -> ((app.battle.Actor) m).name.equals(name)).findFirst().get();
    }

    private int memberRow(ClanMembersScreen clan, String name) {
        return h.call(() -> clan.visibleMembers.indexOf(member(clan, name)));
    }

    private void tapClanTab(ClanMembersScreen clan, int tab) {
        app.battle.ScrollList tabs = (app.battle.ScrollList) GameHost.field(clan, "tabBar");
        int[] at = h.call(() -> new int[] {clan.left + tabs.left + tabs.grid.left + tabs.grid.width / 2,
            clan.top + tabs.top + tabs.grid.top + tabs.grid.cellSize * tab + tabs.grid.cellSize / 2 - tabs.grid.pos});
        h.tap(at[0], at[1]);
        h.waitFor("clan tab " + tab, WAIT, () -> tabs.getSelected() == tab);
    }

    /** A text field tapped; the host's text input (setting 9 at 1) is answered with the text. */
    private void typeInto(app.hud.Activity2 field, String text) {
        int keyboard = h.call(() -> app.battle.Settings2.getInstance().getValue(9));
        h.run(() -> app.battle.Settings2.getInstance().setValue(9, 1));
        try {
            h.tapOn(field);
            h.answerTextInput(text);
            h.waitFor("the text typed", WAIT, () -> text.equals(field.getText()));
        } finally {
            h.run(() -> app.battle.Settings2.getInstance().setValue(9, keyboard));
        }
    }

    private static ScrollBar partyList(TradeScreen3 panel, int tab) {
        return ((ScrollBar[]) GameHost.field(panel, "listViews"))[tab];
    }

    private void tapTab(WidgetGroup panel, int tab) {
        ItemList tabs = (ItemList) GameHost.field(panel, panel instanceof TradeScreen3 ? "itemList" : panel instanceof RecordsPanel ? "filterMenu" : "tabs");
        int[] at = h.call(() -> new int[] {panel.left + tabs.left + tabs.grid.left + tabs.grid.cellSize * tab + tabs.grid.cellSize / 2,
            panel.top + tabs.top + tabs.grid.top + tabs.grid.height / 2});
        h.tap(at[0], at[1]);
        h.waitFor("tab " + tab, WAIT, () -> tabs.model.count == tab);
    }

    /** Taps the check box of a row (friends tab 0, enemies 1). */
    private void tapCheck(FriendListPanel panel, int tab, int row) {
        int[] at = h.call(() -> {
            ScrollBar list = list(panel, tab);
            app.hud.ToggleButton box = ((app.hud.ToggleButton[][]) GameHost.field(panel, "rowChecks"))[tab][row];
            return new int[] {panel.left + list.left + box.left + box.width / 2, panel.top + list.top + box.top - list.pos + box.height / 2};
        });
        h.tap(at[0], at[1]);
    }

    private void tapRow(WidgetGroup panel, ScrollBar list, int row) {
        int[] at = h.call(() -> new int[] {panel.left + list.left + list.width / 2,
            panel.top + list.top + row * list.cellSize + list.cellSize / 2 - list.pos});
        h.tap(at[0], at[1]);
    }

    /** Taps an entry of the popup menu a panel opened. */
    private void tapChoice(WidgetGroup panel, String label) {
        Supplier<ChoiceMenu> popup = () -> (ChoiceMenu) panel.children.stream().filter(c -> c instanceof ChoiceMenu).findFirst().orElse(null);
        h.waitFor("a popup menu", WAIT, () -> popup.get() != null);
        int[] at = h.call(() -> {
            ChoiceMenu menu = popup.get();
            String[] labels = (String[]) GameHost.field(menu, "itemLabels");
            ScrollBar list = (ScrollBar) GameHost.field(menu, "itemList");
            int row = Arrays.asList(labels).indexOf(label);
            if (row < 0) {
                throw new AssertionError(label + " is not in " + Arrays.toString(labels));
            }
            return new int[] {panel.left + menu.left + list.left + list.width / 2, panel.top + menu.top + list.top + row * list.cellSize + list.cellSize / 2};
        });
        h.tap(at[0], at[1]);
        // the popup closes a few frames later, unless what it opened covers the panel
        h.waitFor("the popup closed", WAIT, () -> popup.get() == null || h.scene().getCurrent() != panel);
    }

    private static List<String> names(List<?> players) {
        return players.stream().map(p -> ((app.battle.LocalPlayer) p).displayName).collect(java.util.stream.Collectors.toList());
    }

    private static List<String> labels(List<?> friends) {
        return friends.stream().map(f -> ((SortableItem) f).label).collect(java.util.stream.Collectors.toList());
    }
}
