package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.GameHost;
import app.battle.Camera;
import app.battle.FloatingText;
import app.battle.HintBanner;
import app.battle.ItemList;
import app.battle.LocalPlayer;
import app.battle.Monster;
import app.battle.Npc;
import app.battle.ScrollBar;
import app.battle.SpeechBubble;
import app.battle.Settings2;
import app.battle.StringTable;
import app.battle.TextBlock;
import app.battle.TitleBanner;
import app.battle.UiStrings;
import app.battle.ListModel;
import app.hud.Button2;
import app.hud.RadioButton;
import app.hud.ToggleButton;
import app.net.GameCore;
import app.input.ImageUtils;
import app.net.AssetCache;
import app.net.Slot;
import app.hud.CountdownDialog;
import app.screen.CommandMenu;
import app.screen.KeyBindingListener;
import app.screen.MenuScreen;
import app.screen.MenuScreen2;
import app.screen.OptionsScreen2;
import app.ui.MenuPanel;
import app.screen.DialogScreen;
import app.ui.component.Entity;
import app.ui.component.ShortPoint;
import app.ui.component.Stage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

import gameserver.Peer;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/**
 * Play in the world, run in the game (GameHost) against the stand-in game server: D1
 * moving and fighting, D2 the NPC and player command menus, D3 NPC and quest dialogs, D4 death and
 * revive, D5 auto-play and the in-game options, D6 chat and notices; then the rules they rest on.
 */
public class WorldTest {
    private static final long WAIT = 60000;
    private final GameHost h = GameHost.get();

    @After
    public void leave() {
        h.atLogin();
    }

    /**
     * D1: a tap on the ground walks there (the server learns the place, T4); a tap on a monster
     * picks it, the first skill of the skill bar attacks it (T21): the damage shows over it, it
     * hits back, further taps on it attack again until it dies; the experience and gold come, and
     * its drop, tapped on the ground, goes into the bag.
     */
    @Test
    public void walkingAndFightingAMonster() {
        GameScreen2 world = enter("i8fight", "Hiro", 1);
        walkTo(200, 400);
        h.waitFor("the server to learn the place", WAIT, () -> Peer.state(h.server, "Hiro")[1] == 200);

        Monster slime = h.call(() -> nearestMonster(world));
        assertEquals(300, slime.left);
        tapOnActor(slime);
        h.waitFor("the slime picked", WAIT, () -> world.currentTarget == slime);
        h.tapOn(h.call(() -> GameHost.button(world, 3100)));
        h.waitFor("the damage over the slime", WAIT, () -> slime.hp < slime.maxHp && floatingTexts().size() > 0);
        FloatingText damage = (FloatingText) h.call(() -> floatingTexts().get(0));
        assertEquals(slime.maxHp - slime.hp, Integer.parseInt(damage.text));
        h.waitFor("the slime hitting back", WAIT, () -> LocalPlayer.getInstance().currentHp < LocalPlayer.getInstance().maxHp);

        h.tapUntil("the slime dead", () -> slime.state == 4, () -> tapOnActor(slime));
        h.waitFor("the experience", WAIT, () -> LocalPlayer.getInstance().experience == 40);
        assertEquals(40, Peer.experience(h.server, "Hiro"));
        h.waitFor("the gold", WAIT, () -> LocalPlayer.getInstance().attackXp == Peer.state(h.server, "Hiro")[9]);
        assertEquals(Peer.state(h.server, "Hiro")[3], (int) h.call(() -> LocalPlayer.getInstance().currentHp));

        int potions = Peer.count(h.server, "Hiro", 2);
        Vector ground = (Vector) h.call(() -> GameHost.field(world, "groundItems"));
        h.waitFor("the drop", WAIT, () -> ground.size() == 1);
        tapMap(300, 400);
        h.waitFor("the drop picked up", WAIT, () -> ground.isEmpty() && Peer.count(h.server, "Hiro", 2) == potions + 1);
        assertTrue(h.call(() -> LocalPlayer.getInstance().sumStackSizes(2)) > 0);
    }

    /**
     * D2: two taps on another player open the command menu on them; "Invite to group" sends the
     * invitation (T50), which the other player gets (S:-123/-105). Two taps on an NPC walk there
     * and talk to it (T6): the server's menu for it opens (S:-11), and a pick (T53) does what it
     * offers: "Forest" takes the player to the forest.
     */
    @Test
    public void commandMenusOfAPlayerAndAnNpc() throws Exception {
        GameScreen2 world = enter("i8npc", "Natsu", 0);
        Peer.reset(h.server, "Toma", 0, 0, 0, -1);
        try (Peer toma = new Peer(h.serverPort, "i8peer", "i8peer")) {
            toma.move(400, 400);
            h.waitFor("Toma on the map", WAIT, () -> world.findPlayerByName("Toma") != null
                    && world.findPlayerByName("Toma").left == 400 && world.findPlayerByName("Toma").walkTarget == null);
            LocalPlayer other = h.call(() -> world.findPlayerByName("Toma"));
            CommandMenu menu = openMenuOn(world, other);
            assertEquals("Toma", String.join(" ", (Vector<String>) GameHost.field(menu, "lines")));
            tapRow(menu, UiStrings.inviteToGroupLabel);
            toma.await(-123, "Natsu invites you", WAIT);
        }

        Npc elder = h.call(() -> world.findNpc(0));
        CommandMenu menu = openMenuOn(world, elder);
        assertEquals("Elder", String.join(" ", (Vector<String>) GameHost.field(menu, "lines")));
        assertEquals("Talk", label(menu, 0));
        tapRow(menu, "Forest");
        h.waitFor("the forest", WAIT, () -> world.cityIndex == 1 && world.getCurrent() == world);
        assertEquals(1, Peer.state(h.server, "Natsu")[0]);
        assertEquals("Forest", h.call(() -> world.city.name));
    }

    /**
     * D3: the Elder's "Talk" types out his pages one after the other; a tap shows a page whole,
     * the next turns it, and after the last one the dialog closes. His "Quest" asks whether to
     * take the quest: on its last page only the confirm button ends it (T10), and the quest's
     * first step is then the one the quest hint shows (S:78).
     */
    @Test
    public void npcDialogAndTakingTheQuest() {
        h.atLogin();
        Peer.reset(h.server, "Natsu", 0, 100, 0, -1);
        GameScreen2 world = h.enterWorld("token-i8npc", "i8npc");
        Npc elder = h.call(() -> world.findNpc(0));
        tapRow(openMenuOn(world, elder), "Talk");
        DialogScreen talk = dialog(world);
        Vector pages = (Vector) GameHost.field(talk, "messages");
        assertEquals(2, pages.size());
        assertEquals("Welcome to the village, young one.", String.join(" ", ((TextBlock) pages.get(0)).lines).trim());
        h.tapUntil("the dialog closed", () -> !world.sceneStack.contains(talk), () -> h.tap(200, 150));

        assertEquals(-1, (int) h.call(() -> world.actionStage));
        tapRow(openMenuOn(world, elder), "Quest");
        DialogScreen ask = dialog(world);
        Button2 confirm = (Button2) GameHost.field(ask, "confirmButton");
        h.tapUntil("the last page", () -> !confirm.locked, () -> h.tap(200, 150));
        h.tap(200, 150);
        GameHost.sleep(300);
        assertTrue(h.call(() -> world.sceneStack.contains(ask)));
        h.tapOn(confirm);
        h.waitFor("the quest taken", WAIT, () -> world.actionStage == 0 && !world.sceneStack.contains(ask));
        assertEquals(0, Peer.state(h.server, "Natsu")[6]);
        assertEquals("Defeat 3 slimes", h.call(() -> world.getCurrentEvent().label));
    }

    /**
     * D4: knocked out by a monster, the player sees the death menu; closed, it opens again at the
     * next tap on the map. Revive (T48) brings the player back where they fell, for gold; knocked
     * out again, retreat asks first and then (T49) takes the player home to the village, healed.
     */
    @Test
    public void deathReviveAndRetreat() {
        h.atLogin();
        Peer.reset(h.server, "Gonta", 1, 0, 0, -1);
        Peer.setHp(h.server, "Gonta", 1);
        GameScreen2 world = h.enterWorld("token-i8dead", "i8dead");
        MenuScreen menu = knockedOut(world);
        h.tapOn(GameHost.button(menu, 100));
        h.waitFor("the menu closed", WAIT, () -> !world.sceneStack.contains(menu));
        tapMap(150, 400);
        h.waitFor("the death menu again", WAIT, () -> world.getCurrent() instanceof MenuScreen);
        int gold = Peer.state(h.server, "Gonta")[9];
        h.tapOn(GameHost.button((MenuScreen) h.top(), 101));
        h.waitFor("revived", WAIT, () -> LocalPlayer.getInstance().currentHp == LocalPlayer.getInstance().maxHp);
        assertEquals(1, (int) h.call(() -> world.cityIndex));
        assertEquals(gold - 10, Peer.state(h.server, "Gonta")[9]);
        assertTrue(h.call(() -> world.getCurrent() == world));

        Peer.setHp(h.server, "Gonta", 1);
        MenuScreen again = knockedOut(world);
        h.tapOn(GameHost.button(again, 102));
        h.waitFor("the question", WAIT, () -> world.getCurrent() instanceof CountdownDialog);
        h.tapOn(GameHost.button(h.top(), 2003));
        h.waitFor("home in the village", WAIT, () -> world.cityIndex == 0 && LocalPlayer.getInstance().currentHp > 0);
        int[] gonta = Peer.state(h.server, "Gonta");
        assertEquals(0, gonta[0]);
        assertEquals(gonta[4], gonta[3]);
        assertEquals(gold - 10, gonta[9]);
    }

    /**
     * D5: the game menu's options open on the world; on the key tab a tap on a key cell takes the
     * next key pressed as that binding, saved in arr_keys, and the world walks by it; Reset brings
     * the default keys back. The auto button starts auto-play: the player goes after the nearest
     * monster and fights it on its own until it dies; a second tap stops it.
     */
    @Test
    public void optionsKeysAndAutoPlay() {
        h.atLogin();
        Peer.reset(h.server, "Suzu", 1, 0, 0, -1);
        GameScreen2 world = h.enterWorld("token-i8auto", "i8auto");
        OptionsScreen2 options = openOptions(world);
        ItemList tabs = (ItemList) GameHost.field(options, "menuPanel");
        h.tapUntil("the key tab", () -> tabs.model.count == 3, () -> h.tap(options.left + 36 + 60 * 3, options.top + 41));
        int[] cell = h.call(() -> {
            ScrollBar rows = (ScrollBar) GameHost.field(options, "scrollBarX");
            Button2 moveUp = ((Button2[]) GameHost.field(options, "gridCellsX"))[4];
            return new int[] {options.left + rows.left + moveUp.left + moveUp.width / 2, options.top + rows.top + moveUp.top - rows.pos + moveUp.height / 2};
        });
        h.tap(cell[0], cell[1]);
        h.waitFor("the key awaited", WAIT, () -> ImageUtils.input.listener instanceof KeyBindingListener);
        h.key(Input.Keys.W);
        // the cell's field asked for text (the in-game keyboard, whose keys are hidden, hands it
        // to the host's text input): the player closes that dialog
        h.answerTextInput(null);
        assertEquals(Input.Keys.W, (int) h.call(() -> AssetCache.loadKeyBindings()[4]));
        assertEquals(Input.Keys.W, ((short[]) GameHost.field(options, "keyCodes"))[4]);
        h.tapOn(GameHost.button(options, -7));
        h.waitFor("the options closed", WAIT, () -> world.getCurrent() == world);

        int top = h.call(() -> LocalPlayer.getInstance().top);
        h.run(() -> Gdx.input.getInputProcessor().keyDown(Input.Keys.W));
        h.waitFor("the walk up", WAIT, () -> LocalPlayer.getInstance().top < top - 20);
        h.run(() -> Gdx.input.getInputProcessor().keyUp(Input.Keys.W));
        h.waitFor("the server to learn the place", WAIT, () -> Peer.state(h.server, "Suzu")[2] < top - 20);

        OptionsScreen2 again = openOptions(world);
        h.tapUntil("the key tab", () -> tabs.model.count == 3, () -> h.tap(again.left + 36 + 60 * 3, again.top + 41));
        h.tapOn(GameHost.button(again, 5000));
        assertEquals(Input.Keys.UP, (int) h.call(() -> AssetCache.loadKeyBindings()[4]));
        h.tapOn(GameHost.button(again, -7));
        h.waitFor("the options closed", WAIT, () -> world.getCurrent() == world);

        h.tapOn(h.call(() -> GameHost.button(world, 1020)));
        h.waitFor("auto-play on", WAIT, () -> OptionsScreen2.getInstance().isActive());
        h.waitFor("a monster beaten on its own", WAIT, () -> LocalPlayer.getInstance().experience > 0);
        assertTrue(Peer.experience(h.server, "Suzu") > 0);
        h.tapOn(h.call(() -> GameHost.button(world, 1020)));
        h.waitFor("auto-play off", WAIT, () -> !OptionsScreen2.getInstance().isActive());
    }

    /**
     * D5: the auto-play settings: a setting ticked on the Auto page is saved in the player's auto
     * file; on the session page (the tab strip's last cell, dragged into sight) a pick is sent
     * (T-15), the server keeps it and the options close.
     */
    @Test
    public void autoPlaySettingsAreSavedAndSent() {
        GameScreen2 world = enter("i19aauto", "Orin", 0);
        OptionsScreen2 options = openOptions(world);
        ItemList tabs = (ItemList) GameHost.field(options, "menuPanel");
        h.tapUntil("the auto tab", () -> tabs.model.count == 0, () -> h.tap(options.left + 36, options.top + 41));
        h.tapOn(((ToggleButton[][]) GameHost.field(options, "buttons"))[0][4]);
        String file = "auto" + h.call(() -> LocalPlayer.getInstance().id);
        h.waitFor("the setting saved", WAIT, () -> AssetCache.readFile(file)[4] == 0);

        int y = h.call(() -> options.top + 41), from = h.call(() -> options.left + 200);
        h.touchDown(from, y);
        for (int dx = 10; dx <= 120; dx += 10) {
            int x = from - dx;
            h.run(() -> Gdx.input.getInputProcessor().touchDragged(x * GameCore.getInstance().levelCount, y * GameCore.getInstance().levelCount, 0));
        }
        h.touchUp(from - 120, y);
        h.waitFor("the strip settled", WAIT, () -> tabs.grid.pos == tabs.grid.target);
        h.tapUntil("the session tab", () -> tabs.model.count == 4,
                () -> h.tap(h.call(() -> options.left + 6 + 60 * 4 + 30 - tabs.grid.pos), y));
        RadioButton twoHours = h.call(() -> (RadioButton) ((ListModel) ((ListModel[]) GameHost.field(options, "counters"))[2]).items.get(2));
        h.tapOn(twoHours);
        h.waitFor("the options closed", WAIT, () -> world.getCurrent() == world);
        h.waitFor("the session kept", WAIT, () -> Peer.state(h.server, "Orin")[8] == 3);
    }

    /**
     * D6: a line typed in the chat panel goes to the map (T24): the other player there gets it
     * and the sender's panel shows it; the other's map line and private message show on their
     * channels; a level the other player reaches is announced by the server (S:27) among the
     * notices.
     */
    @Test
    public void chatAndServerNotices() throws Exception {
        h.atLogin();
        Peer.reset(h.server, "Rei", 1, 0, 0, -1);
        Peer.reset(h.server, "Toma", 1, 95, 0, -1);
        GameScreen2 world = h.enterWorld("token-i8chat", "i8chat");
        int keyboard = h.call(() -> Settings2.getInstance().getValue(9));
        h.run(() -> Settings2.getInstance().setValue(9, 1));
        try (Peer toma = new Peer(h.serverPort, "i8peer", "i8peer")) {
            h.tapOn(h.call(() -> GameHost.button(world, 3002)));
            h.waitFor("the chat panel", WAIT, () -> world.getCurrent() instanceof MenuPanel);
            MenuPanel chat = (MenuPanel) h.top();
            h.tapUntil("the map tab", () -> chat.channel == 0, () -> h.tap(chat.left + 4 + 2 + 33, chat.top + 29 + 12));
            h.tapOn(chat.input);
            h.answerTextInput("Hello Toma");
            h.waitFor("the line typed", WAIT, () -> "Hello Toma".equals(chat.input.getText()));
            h.tapOn(GameHost.button(chat, 1003));
            toma.await(21, "Hello Toma", WAIT);
            h.waitFor("the own line", WAIT, () -> MenuPanel.getLines(0).contains("Rei: Hello Toma"));
            assertEquals("", h.call(() -> chat.input.getText()));

            toma.chat(0, "", "Hi Rei");
            h.waitFor("Toma's line", WAIT, () -> MenuPanel.getLines(0).contains("Toma: Hi Rei"));
            toma.chat(1, "Rei", "Psst");
            h.waitFor("Toma's private line", WAIT, () -> MenuPanel.getLines(1).contains("Toma: Psst"));
            // a channel that keeps its most lines still shows a new one
            h.run(() -> {
                for (int i = 0; i < 60; i++) {
                    MenuPanel.addMenuItem(0, "", "line " + i);
                }
            });
            h.waitFor("the channel full", WAIT, () -> ((java.util.Vector) GameHost.field(chat, "shown")).contains("line 59"));
            toma.chat(0, "", "Still here");
            h.waitFor("the new line in a full channel", WAIT, () -> ((java.util.Vector) GameHost.field(chat, "shown")).contains("Toma: Still here"));

            long end = System.currentTimeMillis() + WAIT;
            while (!h.call(() -> MenuPanel.getLines(7).contains(UiStrings.noticeLabel + ": Toma reached level 1."))) {
                assertTrue("Toma's level announced", System.currentTimeMillis() < end);
                toma.attack(h.call(() -> nearestMonster(world).id));
                GameHost.sleep(500);
            }
        } finally {
            h.run(() -> Settings2.getInstance().setValue(9, keyboard));
        }
    }

    // ---- rules ----

    /**
     * Lines "You chose <count> <item>" (the wheel's coins) that wait on a banner add up into one
     * line, on each of the three banners.
     */
    @Test
    public void countedLinesAddUpOnTheBanners() {
        String line = UiStrings.chooseLabel2 + " 2 Potion";
        String total = UiStrings.chooseLabel2 + " 4 Potion";
        h.atLogin();
        try {
            Vector<?>[] queues = h.call(() -> {
                Stage session = GameCore.getInstance().getSession();
                for (int i = 0; i < 2; i++) {
                    session.showMessage(line, 0xFF123456);
                    session.showSpeech(line, 0xFF123456);
                    session.showNotice(line, 0xFF123456);
                }
                return new Vector<?>[] {TitleBanner.getInstance().messages, SpeechBubble.getInstance().messages, HintBanner.getInstance().messages};
            });
            for (Vector<?> queue : queues) {
                assertEquals(total, h.call(() -> GameHost.field(queue.lastElement(), "text")));
            }
        } finally {
            h.run(() -> {
                TitleBanner.getInstance().messages.clear();
                TitleBanner.getInstance().current = null;
                SpeechBubble.getInstance().messages.clear();
                SpeechBubble.getInstance().current = null;
                HintBanner.getInstance().messages.clear();
                HintBanner.getInstance().current = null;
            });
        }
    }

    /**
     * Text cut into lines: a word longer than the line loses no letter where it is cut, and a
     * one-word name asked for two lines (a map item's label) comes back as one line, not a
     * missing second one.
     */
    @Test
    public void cutTextKeepsEveryLetter() {
        String word = "Thunderclapfirestormblade";
        h.atLogin();
        String[] lines = h.call(() -> Slot.getLineArray(Slot.slotB, word, 40));
        assertTrue(lines.length > 1);
        assertEquals(word, String.join("", lines));
        assertArrayEquals(new String[] {word}, Slot.splitLines(word, 2));
    }

    /**
     * Path finding: a tap beyond the Forest's rock (a wall: a closed polygon) takes the player
     * around it along its edges, never into it, to the point tapped.
     */
    @Test
    public void pathAroundAWall() {
        enter("i8fight", "Hiro", 1);
        walkTo(300, 330);
        walkTo(500, 330);
        boolean[] seen = new boolean[2];
        tapMap(720, 330);
        h.waitFor("the walk around the rock", WAIT, () -> {
            LocalPlayer me = LocalPlayer.getInstance();
            seen[0] |= me.left > 630 && me.left < 650 && me.top > 300 && me.top < 360;
            seen[1] |= me.top <= 300 || me.top >= 360;
            return me.left == 720 && me.top == 330 && me.walkTarget == null;
        });
        assertFalse("inside the rock", seen[0]);
        assertTrue("around the rock", seen[1]);
    }

    /**
     * Damage text: a number shows over an actor near the player (within 300 pixels) only; a new
     * damage number pushes out the oldest ones beyond ten, while other texts (a heal) are not
     * counted; every text goes after 20 steps.
     */
    @Test
    public void damageText() {
        Vector texts = floatingTexts();
        h.run(() -> {
            FloatingText.clearAll();
            LocalPlayer me = LocalPlayer.getInstance();
            FloatingText.spawn("7", ShortPoint.create(me.left + 301, me.top), 40, 0);
            assertTrue(texts.isEmpty());
            FloatingText.spawn("+5", ShortPoint.create(me.left + 300, me.top), 40, 1);
            for (int i = 1; i <= 12; i++) {
                FloatingText.spawn(String.valueOf(i), ShortPoint.create(me.left, me.top), 40, 0);
            }
            assertEquals(12, texts.size());
            assertEquals("+5", ((FloatingText) texts.get(0)).text);
            assertEquals("2", ((FloatingText) texts.get(1)).text);
            for (int step = 0; step < 20; step++) {
                FloatingText.tickAll();
            }
            assertEquals(12, texts.size());
            FloatingText.tickAll();
            assertTrue(texts.isEmpty());
        });
    }

    /**
     * Hp bounds: the hp bars (the HUD's and the one over a monster) are empty at or below 0 hp and
     * full at or above the maximum, whatever the server sends.
     */
    @Test
    public void hpBarsStayInTheirBounds() {
        Monster slime = new Monster();
        LocalPlayer other = new LocalPlayer(99);
        slime.maxHp = other.maxHp = 40;
        int[][] cases = {{-5, 0}, {0, 0}, {20, 22}, {40, 44}, {60, 44}};
        for (int[] c : cases) {
            slime.hp = other.currentHp = c[0];
            assertEquals(c[1], slime.scaleByHp(44));
            assertEquals(c[1], other.scaleByHp(44));
        }
    }

    /**
     * Key map persistence: arr_keys holds the nine keys in the options' order and is read back
     * as saved; a damaged file gives the default keys.
     */
    @Test
    public void keyMapPersistence() {
        short[] defaults = {45, 51, 33, 46, 19, 20, 21, 22, 48};
        short[] mine = {29, 32, 34, 35, 51, 47, 29, 32, 36};
        try {
            h.run(() -> AssetCache.saveBytes("arr_keys", keyFile(mine)));
            assertArrayEquals(mine, h.call(AssetCache::loadKeyBindings));
            h.run(() -> AssetCache.saveBytes("arr_keys", new byte[] {0, 29, 0}));
            assertArrayEquals(defaults, h.call(AssetCache::loadKeyBindings));
        } finally {
            h.run(() -> AssetCache.saveBytes("arr_keys", keyFile(defaults)));
        }
    }

    // ---- steps ----

    /** Puts the character on a map with full health and enters the world with it. */
    private GameScreen2 enter(String account, String hero, int map) {
        h.atLogin();
        Peer.reset(h.server, hero, map, 0, 0, -1);
        return h.enterWorld("token-" + account, account);
    }

    /** A tap on a point of the map (map coordinates), then waits for the player to get there. */
    private void walkTo(int x, int y) {
        tapMap(x, y);
        h.waitFor("the walk to " + x, WAIT, () -> LocalPlayer.getInstance().left == x && LocalPlayer.getInstance().walkTarget == null);
    }

    private void tapMap(int x, int y) {
        int[] at = h.call(() -> new int[] {x - Camera.offsetX, y - Camera.offsetY});
        h.tap(at[0], at[1]);
    }

    private void tapOnActor(Entity e) {
        int[] at = h.call(() -> new int[] {e.left, e.top - Math.max(e.height, 20) / 2});
        tapMap(at[0], at[1]);
    }

    /** The game menu (the button at the top right), then its options row (code 12). */
    private OptionsScreen2 openOptions(GameScreen2 world) {
        h.tapOn(h.call(() -> GameHost.button(world, 3001)));
        h.waitFor("the game menu", WAIT, () -> world.getCurrent() instanceof MenuScreen2 && world.getCurrent().animation == null);
        MenuScreen2 menu = (MenuScreen2) h.top();
        int[] row = h.call(() -> {
            ScrollBar rows = (ScrollBar) GameHost.field(menu, "scrollBar");
            short[] codes = ((StringTable) GameHost.field(menu, "table")).shorts;
            int i = 0;
            while (codes[i] != 12) {
                i++;
            }
            return new int[] {menu.left + rows.left + rows.width / 2, menu.top + rows.top + rows.cellSize * i + rows.cellSize / 2 - rows.pos};
        });
        h.tapUntil("the options", () -> world.getCurrent() instanceof OptionsScreen2, () -> h.tap(row[0], row[1]));
        return (OptionsScreen2) h.top();
    }

    /** Attacks the nearest monster until the player is knocked out; returns the death menu. */
    private MenuScreen knockedOut(GameScreen2 world) {
        Monster monster = h.call(() -> nearestMonster(world));
        walkTo(monster.left - 40, 400);
        tapOnActor(monster);
        h.waitFor("the monster picked", WAIT, () -> world.currentTarget == monster);
        // the skill bar lies outside the death menu, which opens over the map
        Button2 skill = h.call(() -> GameHost.button(world, 3100));
        h.tapUntil("the knock-out", () -> world.isDeadState(), () -> h.tapOn(skill));
        h.waitFor("the death menu", WAIT, () -> world.getCurrent() instanceof MenuScreen);
        return (MenuScreen) h.top();
    }

    /** Two taps on an actor: the first picks it, the second acts on it; waits for the menu that opens. */
    private CommandMenu openMenuOn(GameScreen2 world, Entity actor) {
        tapOnActor(actor);
        h.waitFor("the actor picked", WAIT, () -> world.currentTarget == actor);
        tapOnActor(actor);
        h.waitFor("the menu", WAIT, () -> world.getCurrent() instanceof CommandMenu);
        return (CommandMenu) h.top();
    }

    private String label(CommandMenu menu, int row) {
        return h.call(() -> ((String[]) GameHost.field(menu, "keys"))[row].replace(":-chat", ""));
    }

    /** A tap on the menu's row with this label; waits for the menu to close. */
    private void tapRow(CommandMenu menu, String label) {
        int[] at = h.call(() -> {
            String[] keys = (String[]) GameHost.field(menu, "keys");
            ScrollBar rows = (ScrollBar) GameHost.field(menu, "list");
            for (int row = 0; row < keys.length; row++) {
                if (keys[row].replace(":-chat", "").equals(label)) {
                    return new int[] {menu.left + rows.left + rows.width / 2, menu.top + rows.top + rows.cellSize * row + rows.cellSize / 2 - rows.pos};
                }
            }
            throw new AssertionError("no row " + label + " in " + java.util.Arrays.toString(keys));
        });
        h.waitFor("the menu shown", WAIT, () -> menu.animation == null);
        h.tapUntil("the pick of " + label, () -> !menu.screen.sceneStack.contains(menu), () -> h.tap(at[0], at[1]));
    }

    /** Waits for a dialog to open and its first page to show. */
    private DialogScreen dialog(GameScreen2 world) {
        h.waitFor("the dialog", WAIT, () -> world.getCurrent() instanceof DialogScreen
                && (Integer) GameHost.field(world.getCurrent(), "messageIndex") == 0);
        return (DialogScreen) h.top();
    }

    private static byte[] keyFile(short[] keys) {
        java.nio.ByteBuffer out = java.nio.ByteBuffer.allocate(keys.length * 2);
        for (short k : keys) {
            out.putShort(k);
        }
        return out.array();
    }

    private static Vector floatingTexts() {
        try {
            java.lang.reflect.Field f = FloatingText.class.getDeclaredField("active");
            f.setAccessible(true);
            return (Vector) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Monster nearestMonster(GameScreen2 world) {
        Vector monsters = (Vector) GameHost.field(world, "monsters");
        Monster best = null;
        for (Object o : monsters) {
            Monster m = (Monster) o;
            if (m.state != 4 && (best == null || Math.abs(m.left - LocalPlayer.getInstance().left) < Math.abs(best.left - LocalPlayer.getInstance().left))) {
                best = m;
            }
        }
        return best;
    }

}
