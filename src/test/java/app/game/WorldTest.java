package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.GameHost;
import app.battle.Camera;
import app.battle.FloatingText;
import app.battle.LocalPlayer;
import app.battle.Monster;
import app.ui.component.Entity;

import gameserver.Peer;

import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

/**
 * Issue 8, play in the world, run in the game (GameHost) against the stand-in game server: D1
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

        tapUntil("the slime dead", () -> slime.state == 4, () -> tapOnActor(slime));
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

    private void tapUntil(String what, BooleanSupplier done, Runnable tap) {
        long end = System.currentTimeMillis() + WAIT;
        while (!h.call(done::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out tapping for " + what);
            }
            tap.run();
            GameHost.sleep(300);
        }
    }
}
