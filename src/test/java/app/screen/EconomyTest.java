package app.screen;

import static org.junit.Assert.assertEquals;

import app.GameHost;
import app.battle.Camera;
import app.battle.LocalPlayer;
import app.battle.ScrollBar;
import app.battle.Skill;
import app.battle.Waypoint;
import app.game.GameScreen2;
import app.hud.Button2;
import app.ui.component.Entity;
import app.ui.component.Sprite;
import app.ui.component.WidgetGroup;

import java.io.File;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

/**
 * Issue 10, the economy, in the game (GameHost) against the stand-in game server.
 */
public class EconomyTest {
    private static final long WAIT = 60000;
    private final GameHost h = GameHost.get();

    @After
    public void leave() {
        h.atLogin();
    }

    /** F1: the Smith's "Buy" opens his shop; three potions are bought for 15 gold. */
    @Test
    public void buyingInTheSmithsShop() {
        GameScreen2 world = enter("i10shop");
        talkTo(world, 1);
        tapRow(menu(CommandMenu.class), 1);
        ItemGridPanel shop = menu(ItemGridPanel.class);
        h.saveFrame(new File("target/f1-shop.png"));
        tapHit(shop, 2002);
        PurchaseScreen buy = menu(PurchaseScreen.class);
        tapHit(buy, 1002);
        tapHit(buy, 1002);
        h.saveFrame(new File("target/f1-buy.png"));
        tapHit(buy, 1003);
        h.waitFor("the potions", WAIT, () -> count(2) == 6);
        assertEquals(85, (int) h.call(() -> LocalPlayer.getInstance().attackXp));
    }

    // ---- steps ----

    /** Into the world with the account's character; the notice on entering is confirmed. */
    private GameScreen2 enter(String account) {
        GameScreen2 world = h.enterWorld("token-" + account, account);
        h.waitFor("the notice", WAIT, () -> world.getCurrent() != world);
        h.saveFrame(new File("target/enter.png"));
        tapOn(h.call(() -> firstButton(world.getCurrent())));
        h.waitFor("the notice confirmed", WAIT, () -> world.getCurrent() == world);
        return world;
    }

    /** Two taps on an NPC of the map: the first picks it, the second talks to it. */
    private void talkTo(GameScreen2 world, int npcType) {
        for (int k = 0; k < 2; k++) {
            int[] at = h.call(() -> {
                for (Object o : world.npcs) {
                    Entity npc = (Entity) o;
                    if (((app.battle.Npc) npc).typeId == npcType) {
                        return new int[] {npc.left - Camera.offsetX, npc.top - (npc.height > 0 ? npc.height : 40) / 2 - Camera.offsetY};
                    }
                }
                throw new AssertionError("no NPC " + npcType);
            });
            h.tap(at[0], at[1]);
        }
    }

    /** The group of that kind once it is the top one. */
    private <T extends WidgetGroup> T menu(Class<T> type) {
        h.waitFor(type.getSimpleName(), WAIT, () -> type.isInstance(h.scene().getCurrent()));
        return type.cast(h.top());
    }

    /** A tap on row n of a CommandMenu's list. */
    private void tapRow(CommandMenu menu, int row) {
        int[] at = h.call(() -> {
            ScrollBar list = (ScrollBar) GameHost.field(menu, "list");
            return new int[] {menu.left + list.left + list.width / 2, menu.top + list.top + list.cellSize * row + list.cellSize / 2 - list.pos};
        });
        h.tap(at[0], at[1]);
    }

    /** A tap on the middle of the group's touch zone of that type. */
    private void tapHit(WidgetGroup group, int type) {
        int[] at = h.call(() -> {
            Vector zones = group.buildItems();
            for (Object o : zones) {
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

    /** How many items of a type the bag holds. */
    private int count(int itemId) {
        return h.call(() -> {
            int n = 0;
            for (Skill it : LocalPlayer.getInstance().inventory) {
                n += it != null && it.itemId == itemId ? it.getMultiplier() : 0;
            }
            return n;
        });
    }

    private void tapOn(Sprite sprite) {
        h.tapOn(sprite);
    }

    private static Button2 firstButton(WidgetGroup group) {
        for (Object child : group.children) {
            if (child instanceof Button2) {
                return (Button2) child;
            }
        }
        throw new AssertionError("no button on " + group);
    }
}
