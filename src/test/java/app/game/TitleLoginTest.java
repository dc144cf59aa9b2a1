/*
 * Logs in from the desktop title three ways against a local sign-in server started once for the
 * class. The social buttons run the sign-in dialog through DesktopSignIn and keep the verified
 * token in a file. The login button uses that token, and the account form is typed in one key at a
 * time. Successes end on the character list, checked by its names; refusals are checked by the
 * notice banner or a CountdownDialog message. System properties point the game at the sign-in
 * server before any test, and the auth callback is cleared after all of them.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.GameHost;
import app.battle.HintBanner;
import app.battle.Settings2;
import app.battle.UiStrings;
import app.hud.Activity2;
import app.hud.Button2;
import app.hud.CountdownDialog;
import app.screen.LoginPanel;

import game.NinjaGame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.DesktopSignIn;
import standin.SdkServer;

/**
 * The desktop title's logins against the stand-ins: B2 the social buttons (sign-in stand-in, then
 * the verify service), B1 the login button with a token (-123/-76), B3 the account form
 * (-123/-124), each up to the character list (S:-122/-128); a refused login shows the server's text.
 */
public class TitleLoginTest {
    /**
     * The file the verified token is written to; tests delete it first, so its presence afterwards
     * shows that a sign-in wrote it.
     */
    private static final Path TOKEN_FILE = Paths.get("njstory/arr_token.bin");
    private static SdkServer signIn;
    /** What the player types into the sign-in stand-in's dialog. */
    private static volatile String[] typed;
    private final GameHost game = GameHost.get();

    @BeforeClass
    public static void startSignIn() throws Exception {
        signIn = new SdkServer(0);
        // One account used by both the social sign-in and the account form.
        signIn.addAccount("demo", "demo");
        System.setProperty("sdk.url.login", signIn.url() + "/login");
        System.setProperty("auth.url.verify", signIn.url() + "/api/post/auth/VerifyUser");
    }

    @AfterClass
    public static void stopSignIn() {
        NinjaGame.getInstance().setAuthCallback(null);
        signIn.stop();
    }

    @Test
    public void socialSignInKeepsTokenThenLoginButtonLogsIn() throws Exception {
        Files.deleteIfExists(TOKEN_FILE);
        LoginScreen login = Title.loginScene(game);
        // The callback answers every sign-in dialog with typed, whatever the dialog's title.
        game.run(() -> NinjaGame.getInstance().setAuthCallback(new DesktopSignIn(null, title -> typed)));
        Button2 google = Title.button(game, login, 9002);
        Button2 loginButton = Title.button(game, login, 1001);
        // With no token yet the social button is unlocked and the login button locked; after a
        // verified sign-in the two swap.
        assertFalse(google.locked);
        assertTrue(loginButton.locked);

        typed = new String[] {"demo", "demo"};
        game.tapOn(google);
        game.waitFor("the verified token", 10000, () -> NinjaGame.getInstance().getToken() != null && !loginButton.locked);
        String token = game.call(() -> NinjaGame.getInstance().getToken());
        assertTrue(signIn.hasSession(token));
        // The file holds exactly the token's bytes.
        assertEquals(token, new String(Files.readAllBytes(TOKEN_FILE)));
        assertTrue(google.locked);
        game.waitFor("the busy overlay to go", 5000, () -> game.top() == login);

        // the sign-in service vouches for the token to the game server; the login button logs in
        game.server.grantToken(token, "demo");
        game.tapOn(loginButton);
        SaveSlotScreen characters = Title.awaitCharacters(game);
        assertEquals("[Kenji]", Title.characterNames(game, characters));
    }

    /** Whether the notice banner shows the text now or has it waiting. */
    private boolean noticeShows(String text) {
        return game.call(() -> {
            HintBanner banner = HintBanner.getInstance();
            // Copies the queued messages and adds the current one so both are searched; current
            // may be null, which the loop skips.
            List<Object> entries = new ArrayList<Object>(banner.messages);
            entries.add(banner.current);
            for (Object entry : entries) {
                if (entry != null && text.equals(GameHost.field(entry, "text"))) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void failedSignInAndRefusedTokenKeepNoToken() throws Exception {
        Files.deleteIfExists(TOKEN_FILE);
        LoginScreen login = Title.loginScene(game);
        game.run(() -> NinjaGame.getInstance().setAuthCallback(new DesktopSignIn(null, title -> typed)));
        Button2 facebook = Title.button(game, login, 9001);

        // the sign-in service refuses the password: its text shows, the social buttons stay
        typed = new String[] {"demo", "wrong"};
        game.tapOn(facebook);
        game.waitFor("the sign-in service's text", 10000, () -> noticeShows("Wrong username or password"));
        assertFalse(facebook.locked);

        // a token the verify service does not know (status 401) is dropped
        new Thread(() -> login.onLoginSuccessful("demo", "forged-token")).start();
        // UiStrings.goodsLabel is the notice this refusal shows; the test also waits until nothing
        // is stacked over the login.
        game.waitFor("the verify service's refusal", 10000, () -> noticeShows(UiStrings.goodsLabel) && game.top() == login);
        assertEquals(null, game.call(() -> NinjaGame.getInstance().getToken()));
        assertFalse(Files.exists(TOKEN_FILE));
        assertFalse(facebook.locked);
    }

    /** Fills the account form through its fields (typed on the desktop's keyboard) and confirms. */
    private void accountLogin(String... fields) {
        LoginScreen login = Title.loginScene(game);
        // Keyboard setting 9 is saved, set to 2 for typing, and restored in finally even if a step
        // fails.
        int keyboard = game.call(() -> Settings2.getInstance().getValue(9));
        game.run(() -> Settings2.getInstance().setValue(9, 2));
        try {
            Title.slideMenuEntry(game, login, 1006);
            game.waitFor("the account form", 5000, () -> game.top() instanceof LoginPanel);
            LoginPanel form = (LoginPanel) game.top();
            int k = 0;
            // Fields are filled in child order, one argument per Activity2, so the arguments must
            // match the form's fields in order and count.
            for (Object child : game.call(() -> new java.util.ArrayList<Object>(form.children))) {
                if (child instanceof Activity2) {
                    Activity2 field = (Activity2) child;
                    game.tapOn(field);
                    String text = fields[k++];
                    // Types one character at a time and waits for the field to show that prefix
                    // before sending the next key.
                    for (int c = 1; c <= text.length(); c++) {
                        game.type(text.substring(c - 1, c));
                        String typedSoFar = text.substring(0, c);
                        game.waitFor("the typed text", 3000, () -> field.getText().equals(typedSoFar));
                    }
                }
            }
            game.tapOn(Title.button(game, form, 1002));
        } finally {
            game.run(() -> Settings2.getInstance().setValue(9, keyboard));
        }
    }

    @Test
    public void accountFormLogsIn() throws Exception {
        // The third field is left empty.
        accountLogin("demo", "demo", "");
        assertEquals("[Kenji]", Title.characterNames(game, Title.awaitCharacters(game)));
    }

    @Test
    public void refusedLoginShowsServerText() {
        accountLogin("demo", "wrong", "");
        // The refusal arrives as a CountdownDialog while the login scene stays current.
        game.waitFor("the server's answer", 10000, () -> game.top() instanceof CountdownDialog);
        assertEquals("Wrong account name or password.", game.call(() -> ((CountdownDialog) game.top()).message));
        assertTrue(game.scene() instanceof LoginScreen);
    }
}
