package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.GameHost;
import app.battle.Camera;
import app.battle.LocalPlayer;
import app.battle.Npc;
import app.battle.ScrollBar;
import app.battle.Settings2;
import app.game.GameScreen2;
import app.hud.Activity2;
import app.net.GameCore;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Issue 19's account dialog in the game (GameHost) against the stand-in game server (account
 * i19aacct): the server's account window, asked for at the Smith, opens the form (S:-123/-112);
 * its request (-123/-114) and its Report bug link, the bug report (-123/-111).
 */
public class AccountTest {
    private static final long WAIT = 60000;
    private final GameHost h = GameHost.get();
    private int savedKeyboard;

    /** Text is typed in the host's text input (setting 9 = 1), as the desktop launcher's dialog answers it. */
    @Before
    public void hostKeyboard() {
        h.atLogin();
        savedKeyboard = h.call(() -> Settings2.getInstance().getValue(9));
        h.run(() -> Settings2.getInstance().setValue(9, 1));
    }

    @After
    public void backToLogin() {
        h.atLogin();
        h.run(() -> Settings2.getInstance().setValue(9, savedKeyboard));
    }

    /**
     * H6: the Smith's "Account" opens the account form with the server's options; a new account
     * asked for with its name and password opens on the server and the form's fields are emptied;
     * the form's Report bug link opens the bug report, whose report reaches the server.
     */
    @Test
    public void theAccountFormIsSentAndOpensTheBugReport() {
        GameScreen2 world = h.enterWorld("token-i19aacct", "i19aacct");
        h.waitFor("the notice", WAIT, () -> world.getCurrent() != world);
        h.tapOn(h.call(() -> GameHost.button(world.getCurrent(), 100)));
        h.waitFor("the notice confirmed", WAIT, () -> world.getCurrent() == world);
        Npc smith = h.call(() -> (Npc) world.npcs.stream().filter(n -> ((Npc) n).typeId == 1).findFirst().get());
        int width = h.call(() -> GameCore.getInstance().screenWidth);
        tapUntil("the Smith on the screen", () -> smith.left - Camera.offsetX < width - 40,
                () -> h.tap(width * 3 / 4, h.call(() -> LocalPlayer.getInstance().top - Camera.offsetY - 10)));
        tapUntil("the Smith's menu", () -> world.getCurrent() instanceof CommandMenu, () -> h.tap(
                h.call(() -> smith.left - Camera.offsetX), h.call(() -> smith.top - 15 - Camera.offsetY)));
        CommandMenu menu = (CommandMenu) h.top();
        h.waitFor("the menu shown", WAIT, () -> menu.animation == null);
        int[] row = h.call(() -> {
            ScrollBar rows = (ScrollBar) GameHost.field(menu, "list");
            String[] keys = (String[]) GameHost.field(menu, "keys");
            int k = 0;
            while (!keys[k].endsWith("Account")) {
                k++;
            }
            return new int[] {menu.left + rows.left + rows.width / 2, menu.top + rows.top + rows.cellSize * k + rows.cellSize / 2 - rows.pos};
        });
        tapUntil("the account form", () -> world.getCurrent() instanceof AccountDialog, () -> h.tap(row[0], row[1]));
        AccountDialog form = (AccountDialog) h.top();
        assertEquals("New account", h.call(() -> ((String[]) GameHost.field(form, "optionNames"))[0]));

        Activity2 name = (Activity2) GameHost.field(form, "nameField");
        Activity2 password = (Activity2) GameHost.field(form, "passwordField");
        type(name, "i19anew");
        type(password, "secret");
        h.tapOn(h.call(() -> GameHost.button(form, 1002)));
        Map<String, ?> accounts = (Map<String, ?>) GameHost.field(h.server, "accounts");
        h.waitFor("the new account", WAIT, () -> accounts.containsKey("i19anew"));
        assertEquals("secret", GameHost.field(accounts.get("i19anew"), "password"));
        h.waitFor("the form emptied and shown again", WAIT, () -> "".equals(name.getText()) && world.getCurrent() == form);

        tapUntil("the bug report", () -> world.getCurrent() instanceof OptionsDialog,
                () -> h.tap(h.call(() -> form.left + form.width - 24), h.call(() -> form.top + 145)));
        OptionsDialog report = (OptionsDialog) h.top();
        type((Activity2) GameHost.field(report, "nameField"), "Login");
        type((Activity2) GameHost.field(report, "valueField"), "The form was slow");
        h.tapOn(h.call(() -> GameHost.button(report, 1002)));
        List<String> reports = (List<String>) GameHost.field(h.server, "reports");
        h.waitFor("the report", WAIT, () -> reports.contains("Osamu [-1] Login: The form was slow"));
    }

    private void type(Activity2 field, String text) {
        h.tapOn(field);
        h.answerTextInput(text);
        h.waitFor("the text typed", WAIT, () -> text.equals(field.getText()));
    }

    private void tapUntil(String what, BooleanSupplier done, Runnable tap) {
        long end = System.currentTimeMillis() + WAIT;
        while (!h.call(done::getAsBoolean)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            tap.run();
            GameHost.sleep(400);
        }
    }
}
