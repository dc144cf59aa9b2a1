package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.GameHost;
import app.battle.Camera;
import app.battle.Npc;
import app.battle.ScrollBar;
import app.game.GameScreen2;
import app.hud.Button2;
import app.net.GameCore;
import app.ui.component.Sprite;
import app.ui.component.WidgetGroup;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class EventsTest {
    private static final long WAIT = 60000;
    private final GameHost h = GameHost.get();

    @After
    public void backToLogin() {
        h.atLogin();
    }

    @Test
    public void explore() throws Exception {
        GameScreen2 world = h.enterWorld("token-i12b", "i12b");
        confirmNotice(world);
        Object yuki = hero("Yuki");
        h.call(() -> { synchronized (h.server) { ((int[]) GameHost.field(yuki, "money"))[2] = 5; } return null; });
        talkTo(world, 0);
        pick(world, "Board game");
        h.waitFor("the board", WAIT, () -> world.getCurrent() instanceof BonusBoardPanel);
        BonusBoardPanel board = (BonusBoardPanel) h.call(world::getCurrent);
        GameHost.sleep(500);
        h.saveFrame(new File("target/i12-board.png"));
        h.tapOn((Button2) GameHost.field(board, "closeButton3"));
        GameHost.sleep(1500);
        h.saveFrame(new File("target/i12-rolling.png"));
        h.waitFor("the piece stopped", WAIT, () -> !(Boolean) GameHost.field(board, "paused"));
        h.saveFrame(new File("target/i12-rolled.png"));
        System.out.println("CURSOR " + h.call(() -> GameHost.field(board, "cursor")) + " server " + GameHost.field(yuki, "boardCell"));
        h.tapOn((Button2) GameHost.field(board, "optionOneButton"));
        GameHost.sleep(1500);
        h.saveFrame(new File("target/i12-taken.png"));
    }

    /** Taps the middle of the first touch zone of this type that the group lays out. */
    private void tapWaypoint(WidgetGroup g, int type) {
        int[] at = h.call(() -> {
            for (Object o : g.buildItems()) {
                app.battle.Waypoint w = (app.battle.Waypoint) o;
                if (w.type == type) {
                    return new int[] {g.left + (w.x + w.targetX) / 2, g.top + (w.y + w.targetY) / 2};
                }
            }
            throw new AssertionError("no touch zone " + type + " on " + g);
        });
        h.tap(at[0], at[1]);
    }

    /** Taps a row (or a column of a horizontal list) of the list behind a touch zone of this type. */
    private void tapRow(WidgetGroup g, int type, int row) {
        int[] at = h.call(() -> {
            for (Object o : g.buildItems()) {
                app.battle.Waypoint w = (app.battle.Waypoint) o;
                if (w.type == type && w.parent != null) {
                    ScrollBar p = w.parent;
                    int along = p.cellSize * row + p.cellSize / 2 - p.pos;
                    return p.orientation == 1 ? new int[] {g.left + (w.x + w.targetX) / 2, g.top + w.y + along}
                            : new int[] {g.left + w.x + along, g.top + (w.y + w.targetY) / 2};
                }
            }
            throw new AssertionError("no list " + type + " on " + g);
        });
        h.tap(at[0], at[1]);
    }

    // ---- steps ----

    private void confirmNotice(GameScreen2 world) {
        h.waitFor("the notice", WAIT, () -> world.getCurrent() instanceof NoticeDialog);
        h.tapOn(h.call(() -> firstButton(world.getCurrent())));
        h.waitFor("the notice confirmed", WAIT, () -> world.getCurrent() == world);
    }

    /** Taps an NPC of the map twice: the first tap picks it as the target, the second talks. */
    private void talkTo(GameScreen2 world, int type) {
        int[] at = h.call(() -> {
            for (Object o : world.npcs) {
                Npc npc = (Npc) o;
                if (npc.typeId == type) {
                    return new int[] {npc.left - Camera.offsetX, npc.top - 15 - Camera.offsetY};
                }
            }
            throw new AssertionError("no NPC " + type);
        });
        h.tap(at[0], at[1]);
        GameHost.sleep(100);
        h.tap(at[0], at[1]);
        h.waitFor("the NPC's menu", WAIT, () -> world.getCurrent() instanceof CommandMenu);
    }

    /** Taps the row of the open menu that shows this label. */
    private void pick(GameScreen2 world, String label) {
        CommandMenu menu = (CommandMenu) h.call(world::getCurrent);
        int[] at = h.call(() -> {
            String[] keys = (String[]) GameHost.field(menu, "keys");
            ScrollBar list = (ScrollBar) GameHost.field(menu, "list");
            for (int row = 0; row < keys.length; row++) {
                if (keys[row].endsWith(label)) {
                    return new int[] {menu.left + list.left + list.width / 2, menu.top + list.top + list.cellSize * row + list.cellSize / 2 - list.pos};
                }
            }
            throw new AssertionError("no " + label + " in the menu");
        });
        h.tap(at[0], at[1]);
    }

    private static Button2 firstButton(WidgetGroup group) {
        for (Object child : group.children) {
            if (child instanceof Button2) {
                return (Button2) child;
            }
        }
        throw new AssertionError("no button on " + group);
    }

    /** A character on the stand-in server. */
    private Object hero(String name) {
        synchronized (h.server) {
            return ((Map<?, ?>) GameHost.field(h.server, "heroes")).get(name.toLowerCase());
        }
    }

    /** Sets a number of a character on the stand-in server (its state as play would have made it). */
    private void hero(String name, String field, int value) throws Exception {
        synchronized (h.server) {
            Object hero = hero(name);
            Field f = hero.getClass().getDeclaredField(field);
            f.setAccessible(true);
            f.setInt(hero, value);
        }
    }
}
