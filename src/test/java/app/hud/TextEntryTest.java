/*
 * Checks both routes by which a text field takes text, using the name field of the login screen's
 * account panel, with setting 9 choosing the route. nameField runs first in each test: it sets the
 * setting, opens the panel and records it in panel, which the assertions then compare against the
 * keyboard's owner and the request's target.
 */
package app.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.GameHost;
import app.battle.Settings2;
import app.game.LoginScreen;
import app.input.TelexKeyboard;
import app.screen.LoginPanel;

import org.junit.Test;

/**
 * Job A5: a text field takes text through the in-game keyboard (setting 9 = 0) and through the
 * host's text input (setting 9 = 1), here the name field of the login screen's account panel.
 * The in-game keyboard's key table is hidden in the code (empty): its painter fails on it and, as
 * the code does on any failure, hands the field to the host's text input and closes.
 */
public class TextEntryTest {
    private final GameHost game = GameHost.get();
    private LoginPanel panel;

    /** Opens the account panel (the login screen's event 1006) and returns its name field. */
    private Activity2 nameField(int setting9) {
        LoginScreen login = game.atLogin();
        return game.call(() -> {
            Settings2.getInstance().setValue(9, setting9);
            // Event 1006 is the account panel, opened directly by sending the event to the login
            // screen.
            login.onMessage(1006, null, null);
            panel = (LoginPanel) login.getCurrent();
            // The first Activity2 child of the panel is taken as the name field.
            for (Object child : panel.children) {
                if (child instanceof Activity2) {
                    return (Activity2) child;
                }
            }
            throw new AssertionError("no text field");
        });
    }

    @Test
    public void takesTextThroughTheInGameKeyboard() {
        Activity2 field = nameField(0);
        game.tapOn(field);
        GameHost.TextRequest asked = game.answerTextInput("demo");
        // With setting 9 at 0 the text request comes from the TelexKeyboard, which then closes and
        // hands control back to the panel.
        assertTrue(asked.over instanceof TelexKeyboard);
        game.waitFor("the keyboard to close", 5000, () -> game.scene().getCurrent() == panel);
        assertSame(panel, field.owner);
        assertEquals("demo", game.call(field::getText));
    }

    @Test
    public void takesTextThroughTheHostsTextInput() {
        Activity2 field = nameField(1);
        game.call(() -> {
            field.setText("old");
            return null;
        });
        game.tapOn(field);
        GameHost.TextRequest asked = game.answerTextInput("\u4e2d");
        // With setting 9 at 1 the panel itself asks, offering the field's current text "old" as
        // the preset.
        assertSame(panel, asked.over);
        assertEquals("old", asked.text);
        // text the game's fonts cannot show is refused
        assertEquals("old", game.call(field::getText));
        game.tapOn(field);
        // Plain text the fonts can show is accepted as typed.
        game.answerTextInput("alice");
        assertEquals("alice", game.call(field::getText));
    }
}
