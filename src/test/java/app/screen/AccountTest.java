/*
 * Drives the account form from end to end through GameHost. It enters the world and opens the form
 * from the Smith, types a name and password and sends it. Then it checks on the server's accounts
 * map that the account exists with that password, and that the form comes back emptied. From the
 * form's Report bug link it opens the bug report, fills and sends it, and waits for the line in
 * the server's reports list. Setting 9 is switched to 1 before each test and put back afterwards.
 */
package app.screen;

import static org.junit.Assert.assertEquals;

import app.GameHost;
import app.battle.Settings2;
import app.game.GameScreen2;
import app.hud.Activity2;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The account dialog in the game (GameHost) against the stand-in game server (account
 * i19aacct): the server's account window, asked for at the Smith, opens the form (S:-123/-112);
 * its request (-123/-114) and its Report bug link, the bug report (-123/-111).
 */
public class AccountTest {
    /**
     * Sixty seconds, the upper limit for every wait on the game or the server.
     */
    private static final long WAIT = 60000;
    private final GameHost h = GameHost.get();
    private int savedKeyboard;

    /** Text is typed in the host's text input (setting 9 = 1), as the desktop launcher's dialog answers it. */
    @Before
    public void hostKeyboard() {
        h.atLogin();
        // The player's own value is saved here so that the method after the test can restore it.
        savedKeyboard = h.call(() -> Settings2.getInstance().getValue(9));
        h.run(() -> Settings2.getInstance().setValue(9, 1));
    }

    @After
    public void backToLogin() {
        // Goes back to the login screen first, so the setting is restored outside the world.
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
        h.confirmNotice(world);
        AccountDialog form = h.openFromNpc(world, 1, "Account", AccountDialog.class);
        // Option 0 of the options that came from the server has to be the new-account entry.
        assertEquals("New account", h.call(() -> ((String[]) GameHost.field(form, "optionNames"))[0]));

        Activity2 name = (Activity2) GameHost.field(form, "nameField");
        Activity2 password = (Activity2) GameHost.field(form, "passwordField");
        type(name, "i19anew");
        type(password, "secret");
        // Button 1002 sends the form with the two fields typed above.
        h.tapOn(h.call(() -> GameHost.button(form, 1002)));
        // The server's accounts are keyed by name, so the new one is found by the name typed in.
        Map<String, ?> accounts = (Map<String, ?>) GameHost.field(h.server, "accounts");
        h.waitFor("the new account", WAIT, () -> accounts.containsKey("i19anew"));
        assertEquals("secret", GameHost.field(accounts.get("i19anew"), "password"));
        // Both conditions must hold: the name field is cleared, and the form is once more the
        // world's top screen.
        h.waitFor("the form emptied and shown again", WAIT, () -> "".equals(name.getText()) && world.getCurrent() == form);

        // The link is tapped at 24 px in from the form's right edge and 145 px below its top, and
        // the tap repeats until an OptionsDialog is on top.
        h.tapUntil("the bug report", () -> world.getCurrent() instanceof OptionsDialog,
                () -> h.tap(h.call(() -> form.left + form.width - 24), h.call(() -> form.top + 145)));
        OptionsDialog report = (OptionsDialog) h.top();
        type((Activity2) GameHost.field(report, "nameField"), "Login");
        type((Activity2) GameHost.field(report, "valueField"), "The form was slow");
        h.tapOn(h.call(() -> GameHost.button(report, 1002)));
        List<String> reports = (List<String>) GameHost.field(h.server, "reports");
        // The server keeps each report as one line made of the reporter, a bracketed number, the
        // field name and the text.
        h.waitFor("the report", WAIT, () -> reports.contains("Osamu [-1] Login: The form was slow"));
    }

    /**
     * Taps the field, answers the host's text input with the text, then waits until the field
     * shows exactly that text.
     */
    private void type(Activity2 field, String text) {
        h.tapOn(field);
        h.answerTextInput(text);
        h.waitFor("the text typed", WAIT, () -> text.equals(field.getText()));
    }

}
