package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.GameHost;
import app.battle.LocalPlayer;
import app.battle.ScrollBar;
import app.battle.ScrollList;
import app.game.GameScreen2;
import app.hud.Activity2;
import app.hud.Button2;
import app.net.GameCore;
import app.ui.component.Sprite;
import app.ui.component.UiFactory;
import app.ui.component.WidgetGroup;


import org.junit.After;
import org.junit.Test;

/**
 * The character sheet, the inventory and its item actions, missions and the upgrade
 * preview, run in the game (GameHost) against the stand-in game server; each test plays its own
 * character (stubs/gameserver-data/accounts.txt), so the server's state of one does not reach
 * another.
 */
public class SheetTest {
    private static final long WAIT = 60000;
    private final GameHost h = GameHost.get();

    @After
    public void backToLogin() {
        h.atLogin();
    }

    /**
     * E1: the portrait in the game menu opens the character sheet with the points the server
     * keeps (S:120, S:-49); points added on the Attributes page and confirmed reach the server
     * (T62), which the sheet shows again.
     */
    @Test
    public void statPointsSpentOnTheSheetReachTheServer() {
        BattleScreen sheet = openSheet("token-i9a", "i9a");
        h.waitFor("the sheet's points", WAIT, () -> sheet.loaded && sheet.freePoints == 5);
        tapRow(sheet, field(sheet, "tabBar", ScrollList.class), 2);
        h.waitFor("the attributes page", WAIT, () -> sheet.getTabIndex() == 2);
        h.tapOn(button(sheet, 2002));
        h.tapOn(button(sheet, 2002));
        h.tapOn(button(sheet, 2004));
        h.waitFor("three points placed", WAIT, () -> sheet.freePoints == 2);
        h.tapOn(button(sheet, 2010));
        h.waitFor("the server's points", WAIT, () -> sheet.hpStat == 2 && sheet.attackStat == 1);
        assertEquals(2, (int) h.call(() -> sheet.freePoints));
        assertEquals(2, (int) h.call(() -> GameScreen2.getInstance().experienceTotal));

        // the info card of the Equipment page (-123/-73, answered by S:73)
        tapRow(sheet, field(sheet, "tabBar", ScrollList.class), 0);
        h.waitFor("the equipment page", WAIT, () -> sheet.getTabIndex() == 0);
        h.tap(sheet.left + 190, sheet.top + 140);
        h.waitFor("the info card", WAIT, () -> sheet.popup instanceof app.ui.OneButtonDialog);
        String card = String.join(" ", h.call(() -> ((app.ui.OneButtonDialog) sheet.popup).textLines));
        assertTrue(card, card.contains("Misaki"));
    }

    /**
     * The sheet's Skills page: a skill point raises the chosen skill a rank (T14, answered by
     * S:15); "Choose" (T126) is not offered for the skill already chosen, nor a raise without a
     * point. A card with a short text has room to show it.
     */
    @Test
    public void aSkillPointRaisesASkill() {
        BattleScreen sheet = openSheet("token-i9f", "i9f");
        GameScreen2 world = GameScreen2.getInstance();
        h.waitFor("the sheet's points", WAIT, () -> sheet.loaded && sheet.bonusPoints == 1);
        tapRow(sheet, field(sheet, "tabBar", ScrollList.class), 3);
        h.waitFor("the skills page", WAIT, () -> sheet.getTabIndex() == 3);
        app.ui.ThreeButtonDialog skill = openSkill(sheet);
        Button2[] buttons = field(skill, "buttons", Button2[].class);
        assertTrue("the chosen skill is not chosen again", h.call(() -> buttons[2].focused));
        assertTrue("a point raises it", !h.call(() -> buttons[1].focused));
        tapIn(sheet, skill, buttons[1]);
        h.waitFor("the skill raised", WAIT, () -> world.effectArray[0].state == 2 && sheet.bonusPoints == 0);
        assertEquals(14, h.call(() -> new app.battle.Trait(world.effectArray[0].displayName).values[1]).intValue());
        skill = openSkill(sheet);
        assertTrue("no point, no raise", h.call(() -> field(sheet.popup, "buttons", Button2[].class)[1].focused));
        // a card with a short text still has room for it
        app.ui.ThreeButtonDialog shortCard = h.call(() -> UiFactory.addCheckbox("One line", sheet, 0, 0, 220, true, true, true));
        assertTrue(field(shortCard, "textLayout", ScrollBar.class).height >= 13);
    }

    /**
     * E2: in the sheet's inventory a potion is drunk (Use, T22: the stack shrinks), the sword put on
     * (Use and its confirm: it leaves the bag for its worn slot) and, from the Equipment page,
     * taken off again (T113: back into the bag).
     */
    @Test
    public void itemsAreUsedPutOnAndTakenOff() {
        BattleScreen sheet = openSheet("token-i9b", "i9b");
        LocalPlayer me = h.call(LocalPlayer::getInstance);
        openInventory(sheet);
        assertEquals(3, (int) h.call(() -> me.inventory[1].getMultiplier()));
        itemAction(sheet, 1, 104);
        h.waitFor("a potion drunk", WAIT, () -> me.inventory[1].getMultiplier() == 2);

        itemAction(sheet, 0, 104);
        confirm(2001);
        h.waitFor("the sword worn", WAIT, () -> me.inventory[0] == null && me.wornItems[1] != null && me.wornItems[1].itemId == 0);

        h.tap(sheet.left + 20 + 44, sheet.top + 15);
        h.waitFor("the information page", WAIT, () -> sheet.getState() == 0 && sheet.getTabIndex() == 0);
        // the weapon (worn slot 1) is the first cell of the right column on the Equipment page
        ScrollBar right = h.call(() -> ((ScrollBar[][]) GameHost.field(sheet, "slotGrids"))[0][1]);
        h.tap(sheet.left + right.left + right.cellSize / 2, sheet.top + right.top + right.cellSize / 2);
        h.waitFor("the item menu", WAIT, () -> sheet.popup instanceof app.ui.ItemMenu);
        h.tapMenuButton(sheet, 105);
        h.waitFor("the sword back in the bag", WAIT, () -> me.wornItems[1] == null && me.inventory[0] != null && me.inventory[0].itemId == 0);
    }

    /**
     * E2: a piece worn in the spare set (Spare and its confirm, T36) shows on the sheet's Spare
     * set page, where it is taken off again (T37).
     */
    @Test
    public void aPieceIsWornInTheSpareSet() {
        BattleScreen sheet = openSheet("token-i9i", "i9i");
        LocalPlayer me = h.call(LocalPlayer::getInstance);
        openInventory(sheet);
        itemAction(sheet, 0, 127);
        confirm(2002);
        h.waitFor("the sword in the spare set", WAIT, () -> me.inventory[0] == null && me.hiddenItems[1] != null && me.wornItems[1] == null);
        h.tap(sheet.left + 20 + 44, sheet.top + 15);
        h.waitFor("the information page", WAIT, () -> sheet.getState() == 0);
        tapRow(sheet, field(sheet, "tabBar", ScrollList.class), 1);
        h.waitFor("the spare set page", WAIT, () -> sheet.getTabIndex() == 1);
        ScrollBar right = h.call(() -> ((ScrollBar[][]) GameHost.field(sheet, "slotGrids"))[1][1]);
        h.tap(sheet.left + right.left + right.cellSize / 2, sheet.top + right.top + right.cellSize / 2);
        h.waitFor("the item menu", WAIT, () -> sheet.popup instanceof app.ui.ItemMenu);
        h.tapMenuButton(sheet, 128);
        h.waitFor("the sword back in the bag", WAIT, () -> me.hiddenItems[1] == null && me.inventory[0] != null);
    }

    /**
     * E2: a charm thrown away after its confirm (T111: it leaves the bag and lies on the ground
     * where the player stands); two of the three potions split off into a slot of their own
     * (the quantity panel, T118).
     */
    @Test
    public void itemsAreThrownAwayAndStacksSplit() {
        BattleScreen sheet = openSheet("token-i9d", "i9d");
        LocalPlayer me = h.call(LocalPlayer::getInstance);
        GameScreen2 world = GameScreen2.getInstance();
        openInventory(sheet);
        int grounds = h.call(() -> field(world, "groundItems", java.util.Vector.class).size());
        itemAction(sheet, 2, 109);
        confirm(2005);
        h.waitFor("the charm thrown away", WAIT, () -> me.inventory[2] == null && field(world, "groundItems", java.util.Vector.class).size() == grounds + 1);

        itemAction(sheet, 1, 102);
        h.waitFor("the quantity panel", WAIT, () -> world.getCurrent() instanceof QuantityPanel);
        QuantityPanel panel = (QuantityPanel) h.top();
        h.tapOn(button(panel, 1002));
        h.waitFor("two", WAIT, () -> field(panel, "countField", Activity2.class).getIntValue() == 2);
        h.tapOn(button(panel, 1003));
        h.waitFor("the stack split", WAIT, () -> me.inventory[1].getMultiplier() == 1
                && me.inventory[2] != null && me.inventory[2].itemId == 2 && me.inventory[2].getMultiplier() == 2);
    }

    /**
     * E2: Write on a blank letter (T-3): the letter gets its writer's mark (the effect the item
     * menu shows, with the writer's portrait); a written letter is no longer written on.
     */
    @Test
    public void aBlankLetterIsWrittenOn() {
        BattleScreen sheet = openSheet("token-i9j", "i9j");
        LocalPlayer me = h.call(LocalPlayer::getInstance);
        openInventory(sheet);
        itemAction(sheet, 3, 131);
        h.waitFor("the letter written", WAIT, () -> me.inventory[3].effectList.length() > 0);
        int[] mark = h.call(() -> me.inventory[3].parseEffects()[0].values);
        assertEquals(me.getExperienceLevel(), mark[1]);
        assertEquals(GameCore.getInstance().mapRecords[me.baseFrame].iconId, mark[4]);
        h.tap(sheet.left + 7 + 3 * 32 + 16, sheet.top + 32 + 16);
        h.waitFor("the item menu", WAIT, () -> sheet.popup instanceof app.ui.ItemMenu);
        assertTrue(h.call(() -> offers(sheet, 104) && !offers(sheet, 131)));
    }

    /**
     * E3: the game menu's Mission row (T40 72) opens the missions with today's counts
     * (S:-123/-61); the salary, confirmed, pays the daily mission that is done (T9).
     */
    @Test
    public void theDailySalaryPaysTheMissionsDone() {
        GameScreen2 world = enter("token-i9c", "i9c");
        LocalPlayer me = h.call(LocalPlayer::getInstance);
        int gold = h.call(() -> me.attackXp);
        menuRow(world, 7);
        h.waitFor("the missions", WAIT, () -> world.getCurrent() instanceof ItemListScreen);
        ItemListScreen missions = (ItemListScreen) h.top();
        assertEquals(3, h.call(() -> missions.stockCounts[0]).intValue());
        h.tapOn(button(missions, 1012));
        confirm(2001);
        h.waitFor("the salary paid", WAIT, () -> me.attackXp == gold + 100);
    }

    /**
     * E4: the Smith's Upgrade preview shows the worn weapon at the four upgrade levels (S:115:
     * 8, 12, 14 and 16); a slot shows the piece as it is; closing tells the server (T35).
     */
    @Test
    public void theSmithPreviewsTheWornWeaponUpgraded() {
        GameScreen2 world = enter("token-i9e", "i9e");
        talkTo(world, 1);
        CommandMenu menu = (CommandMenu) h.top();
        int[] at = h.call(() -> {
            ScrollBar list = field(menu, "list", ScrollBar.class);
            return new int[] {menu.left + list.left + list.width / 2, menu.top + list.top + list.cellSize * 5 + list.cellSize / 2 - list.pos};
        });
        h.tap(at[0], at[1]);
        h.waitFor("the preview", WAIT, () -> world.getCurrent() instanceof EquipScreen);
        EquipScreen preview = (EquipScreen) h.top();
        app.battle.Skill[] shown = field(preview, "items", app.battle.Skill[].class);
        h.run(() -> {
            int[] levels = {8, 12, 14, 16};
            for (int i = 0; i < 4; i++) {
                assertEquals(0, shown[i].itemId);
                assertEquals(levels[i], shown[i].level);
            }
        });
        ScrollBar first = h.call(() -> field(preview, "slots", ScrollBar[].class)[0]);
        h.tap(preview.left + first.left + 15, preview.top + first.top + 15);
        h.waitFor("the piece as it is", WAIT, () -> preview.popup instanceof app.ui.ItemMenu);
        h.run(() -> assertEquals(0, ((app.battle.Skill) GameHost.field(preview.popup, "item")).level));
        h.tapMenuButton(preview, 100);
        h.waitFor("the piece's menu closed", WAIT, () -> preview.popup == null);
        h.tapOn(button(preview, 1000));
        h.waitFor("the preview closed", WAIT, () -> world.getCurrent() == world);
    }

    /**
     * What the item menu offers follows the item: a piece above the player's level or cut for
     * the other gender (its template's tier) is not used or worn; a stack is used several at once
     * and split; a bound item is not thrown away.
     */
    @Test
    public void theItemMenuOffersWhatTheItemAllows() {
        BattleScreen sheet = openSheet("token-i9g", "i9g");
        openInventory(sheet);
        // the sword needs level 1
        assertOffers(sheet, 0, new int[] {109}, new int[] {104, 127});
        // three potions
        assertOffers(sheet, 1, new int[] {104, 149, 102, 109}, new int[] {127});
        // a headband cut for him, she wears none
        assertOffers(sheet, 2, new int[] {109}, new int[] {104, 127});
        // a bound charm
        assertOffers(sheet, 3, new int[] {104}, new int[] {109});
    }

    /** With the bag full a worn piece is not taken off: the server says so, the piece stays on. */
    @Test
    public void aFullBagTakesNothingOff() {
        BattleScreen sheet = openSheet("token-i9h", "i9h");
        LocalPlayer me = h.call(LocalPlayer::getInstance);
        h.waitFor("the bag", WAIT, () -> me.inventory.length > 0 && me.inventory[me.inventory.length - 1] != null);
        // the shirt (worn slot 2) is the second cell of the left column on the Equipment page
        ScrollBar left = h.call(() -> ((ScrollBar[][]) GameHost.field(sheet, "slotGrids"))[0][0]);
        h.tap(sheet.left + left.left + left.cellSize / 2, sheet.top + left.top + left.cellSize * 3 / 2);
        h.waitFor("the item menu", WAIT, () -> sheet.popup instanceof app.ui.ItemMenu);
        h.tapMenuButton(sheet, 105);
        h.waitFor("the server's text", WAIT, () -> {
            Object line = GameHost.field(app.battle.TitleBanner.getInstance(), "current");
            return line != null && "Your bag is full.".equals(GameHost.field(line, "text"));
        });
        assertEquals(1, (int) h.call(() -> me.wornItems[2].itemId));
    }

    // ---- the steps ----

    /** Into the world with the account's character, the entry notice confirmed. */
    private GameScreen2 enter(String token, String account) {
        GameScreen2 world = h.enterWorld(token, account);
        h.waitFor("the notice", WAIT, () -> world.getCurrent() != world);
        h.tapOn(h.call(() -> firstButton(world.getCurrent())));
        h.waitFor("the notice confirmed", WAIT, () -> world.getCurrent() == world);
        return world;
    }

    /**
     * Walks towards an NPC of the map until it shows, then taps it twice (target, talk) until its
     * menu opens.
     */
    private void talkTo(GameScreen2 world, int npcType) {
        app.battle.Npc npc = h.call(() -> {
            for (Object o : world.npcs) {
                if (((app.battle.Npc) o).typeId == npcType) {
                    return (app.battle.Npc) o;
                }
            }
            throw new AssertionError("no NPC " + npcType);
        });
        long end = System.currentTimeMillis() + WAIT;
        while (!h.call(() -> world.getCurrent() instanceof CommandMenu)) {
            assertTrue("the NPC's menu", System.currentTimeMillis() < end);
            int[] at = h.call(() -> new int[] {npc.left - app.battle.Camera.offsetX,
                npc.top - (npc.height > 0 ? npc.height : 40) / 2 - app.battle.Camera.offsetY});
            int width = h.call(() -> GameCore.getInstance().screenWidth);
            h.tap(Math.min(at[0], width - 60), at[1]);
            GameHost.sleep(300);
        }
    }

    /** The game menu (top right), then its row of the given action code. */
    private void menuRow(GameScreen2 world, int code) {
        h.tapOn(h.call(() -> GameHost.button(world, 3001)));
        h.waitFor("the game menu", WAIT, () -> world.getCurrent() instanceof MenuScreen2 && world.getCurrent().animation == null);
        MenuScreen2 menu = (MenuScreen2) h.top();
        int[] at = h.call(() -> {
            ScrollBar rows = field(menu, "scrollBar", ScrollBar.class);
            short[] codes = field(menu, "table", app.battle.StringTable.class).shorts;
            int row = 0;
            while (codes[row] != code) {
                row++;
            }
            return new int[] {menu.left + rows.left + rows.width / 2, menu.top + rows.top + rows.cellSize * row + rows.cellSize / 2 - rows.pos};
        });
        h.tap(at[0], at[1]);
    }

    /** The game menu (top right), then its portrait: the own character sheet. */
    private BattleScreen openSheet(String token, String account) {
        GameScreen2 world = enter(token, account);
        h.tapOn(h.call(() -> GameHost.button(world, 3001)));
        h.waitFor("the game menu", WAIT, () -> world.getCurrent() instanceof MenuScreen2 && world.getCurrent().animation == null);
        WidgetGroup menu = h.top();
        h.tap(menu.left + 40, menu.top + 30);
        h.waitFor("the character sheet", WAIT, () -> world.getCurrent() instanceof BattleScreen);
        return (BattleScreen) h.top();
    }

    /** The sheet's Inventory page (its second tab). */
    private void openInventory(BattleScreen sheet) {
        h.tap(sheet.left + 20 + 88 + 44, sheet.top + 15);
        h.waitFor("the inventory page", WAIT, () -> sheet.getState() == 1);
    }

    /** A tap on a bag cell of the inventory page, then on the action of the item menu it opens. */
    private void itemAction(TradeScreen2 screen, int slot, int action) {
        ScrollBar grid = h.call(() -> ((ScrollBar[]) GameHost.field(screen, "gridPanels"))[0]);
        int[] at = h.call(() -> new int[] {screen.left + grid.left + slot % 9 * grid.cellSize + grid.cellSize / 2,
            screen.top + grid.top + slot / 9 * grid.cellSize + grid.cellSize / 2 - grid.pos});
        h.tap(at[0], at[1]);
        h.waitFor("the item menu", WAIT, () -> screen.popup instanceof app.ui.ItemMenu);
        h.tapMenuButton(screen, action);
    }


    /** The item menu of a bag cell offers the first actions and none of the second; it is closed again. */
    private void assertOffers(TradeScreen2 screen, int slot, int[] offered, int[] not) {
        ScrollBar grid = h.call(() -> ((ScrollBar[]) GameHost.field(screen, "gridPanels"))[0]);
        h.tap(screen.left + grid.left + slot % 9 * grid.cellSize + grid.cellSize / 2,
                screen.top + grid.top + slot / 9 * grid.cellSize + grid.cellSize / 2 - grid.pos);
        h.waitFor("the item menu", WAIT, () -> screen.popup instanceof app.ui.ItemMenu);
        h.run(() -> {
            for (int action : offered) {
                assertTrue("slot " + slot + " offers " + action, offers(screen, action));
            }
            for (int action : not) {
                assertTrue("slot " + slot + " does not offer " + action, !offers(screen, action));
            }
        });
        h.tapMenuButton(screen, 100);
        h.waitFor("the item menu closed", WAIT, () -> screen.popup == null);
    }

    /** Whether the item menu open on a screen offers an action. */
    private static boolean offers(WidgetGroup screen, int action) {
        for (Button2 b : (Button2[]) GameHost.field(screen.popup, "buttons")) {
            if (b.eventId == action) {
                return true;
            }
        }
        return false;
    }

    /** The confirming button of the dialog shown over the world. */
    private void confirm(int eventId) {
        GameScreen2 world = GameScreen2.getInstance();
        h.waitFor("a dialog", WAIT, () -> world.getCurrent() instanceof app.hud.CountdownDialog);
        h.tapOn(button(h.top(), eventId));
    }

    /** Taps the first skill of the Skills page: its card with Raise and Choose. */
    private app.ui.ThreeButtonDialog openSkill(BattleScreen sheet) {
        ScrollBar rows = h.call(() -> ((ScrollBar[][]) GameHost.field(sheet, "cellGrids"))[3][0]);
        h.tap(sheet.left + rows.left + 20, sheet.top + rows.top + rows.cellSize / 2);
        h.waitFor("the skill's card", WAIT, () -> sheet.popup instanceof app.ui.ThreeButtonDialog);
        return (app.ui.ThreeButtonDialog) h.call(() -> sheet.popup);
    }

    /** A tap on a button a popup of a screen holds. */
    private void tapIn(WidgetGroup screen, app.ui.component.Sprite popup, Button2 b) {
        h.tap(screen.left + popup.left + b.left + b.width / 2, screen.top + popup.top + b.top + b.height / 2);
    }

    /** A tap on row i of a vertical list (ScrollList) of a panel. */
    private void tapRow(WidgetGroup panel, ScrollList list, int i) {
        int[] at = h.call(() -> {
            ScrollBar grid = field(list, "grid", ScrollBar.class);
            return new int[] {panel.left + list.left + grid.left + grid.width / 2,
                panel.top + list.top + grid.top + grid.cellSize * i + grid.cellSize / 2 - grid.pos};
        });
        h.tap(at[0], at[1]);
    }

    private Button2 button(WidgetGroup group, int eventId) {
        return h.call(() -> GameHost.button(group, eventId));
    }

    private static Button2 firstButton(WidgetGroup group) {
        for (Object child : group.children) {
            if (child instanceof Button2) {
                return (Button2) child;
            }
        }
        throw new AssertionError("no button on " + group);
    }

    private static <T> T field(Object owner, String name, Class<T> type) {
        return type.cast(GameHost.field(owner, name));
    }
}
