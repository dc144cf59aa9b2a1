/*
 * Robolectric tests for SDK login through the login page, the stored-account chooser, language
 * switching and logout. The inherited helpers sign in against a test server, and heard records
 * each game callback as a string such as "login <id> <token>", "failed <message>", "logout" or
 * "lang <code>". The tests compare those strings with the server's session state, the stored
 * access token, the saved id-token list and which dialogs are showing.
 */
package vn.fentalix.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Button;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import vn.fentalix.game.sdk.dialogs.DialogGoogleChooseAccount;
import vn.fentalix.game.sdk.dialogs.DialogLoginInter;
import vn.fentalix.game.sdk.utils.Utils;
import vn.fentalix.game.sdk.utils.VietTokenManager;

/** Job I1: SDK login, the stored account chooser, logout. */
public class LoginTest extends SdkTest {

    @Test
    public void loginThroughThePageReachesTheGameAndLogoutEndsTheSession() throws Exception {
        String token = signIn("lan");
        // signIn returns the token, and the first game callback carries a numeric id followed by
        // that same token.
        assertTrue(heard.get(0).matches("login \\d+ " + token));
        assertTrue(server.hasSession(token));
        assertEquals("lan@mail.test", Utils.getUserEmail(activity));
        // another app's id that holds this one in it
        VietTokenManager.saveVietIdToken(token + "b");

        sdk.logoutInter();
        waitFor(() -> heard.contains("logout"));
        // Logout must end the server session, empty the stored access token and remove the exact
        // token from the list while the longer entry that contains it stays.
        assertFalse(server.hasSession(token));
        assertEquals("", Utils.getSoapAccessToken(activity));
        assertFalse(Arrays.asList(VietTokenManager.getVietIdToken()).contains(token));
        assertTrue(Arrays.asList(VietTokenManager.getVietIdToken()).contains(token + "b"));
        // an id that another one holds is saved all the same
        VietTokenManager.saveVietIdToken(token);
        assertTrue(Arrays.asList(VietTokenManager.getVietIdToken()).contains(token));
        // the shared token list is written and cleared without the token going to the log
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(token)));
    }

    @Test
    public void refusedLoginReachesOnLoginFailed() throws Exception {
        // Posts credentials the test server refuses.
        loginThroughPage("/login", "username=nobody&password=x");
        waitFor(() -> heardStart("failed"));
        assertEquals("failed Wrong username or password", heard.get(0));
        // On failure the login dialog closes and no access token is stored.
        assertFalse(DialogLoginInter.mDialog.isShowing());
        assertEquals("", Utils.getSoapAccessToken(activity));
    }

    @Test
    public void storedAccountIsOfferedAndSignsInAgain() throws Exception {
        String token = signIn("minh");
        String userLine = heard.get(0);
        heard.clear();
        // The most recently saved id token is the last element of the list.
        assertEquals(token, VietTokenManager.getVietIdToken()[VietTokenManager.getVietIdToken().length - 1]);

        // A new SDK instance over the same activity acts as a relaunch, so the stored account is
        // offered in the chooser, labelled with its email.
        sdk = new MobiSdkInter(activity, login, () -> heard.add("logout"));
        sdk.loginInter(lang -> { });
        Button now = DialogGoogleChooseAccount.mDialog.findViewById(R.id.btLoginNow);
        assertEquals("minh@mail.test", now.getText().toString());
        now.performClick();
        waitFor(() -> heardStart("login "));
        // Signing in again from the chooser repeats the original login line, with the same id and
        // token.
        assertEquals(userLine, heard.get(0));

        // an account whose session the server dropped goes back to the login page
        sdk.logoutInter();
        waitFor(() -> heard.contains("logout"));
        // The token is put back after logout ended its session on the server, so picking it must
        // lead to the login page instead of a login.
        Utils.saveSoapAccessToken(activity, token);
        VietTokenManager.saveVietIdToken(token);
        sdk.loginInter(lang -> { });
        DialogGoogleChooseAccount.mDialog.findViewById(R.id.btLoginNow).performClick();
        waitFor(() -> DialogLoginInter.mDialog.isShowing());
    }

    @Test
    public void languageSwitchReloadsThePageAndTellsTheGame() throws Exception {
        sdk.loginInter(lang -> heard.add("lang " + lang));
        DialogLoginInter.mDialog.findViewById(R.id.btLanguage).performClick();
        // The language button switches to en-US, tells the game and reloads the page with that
        // lang parameter.
        assertEquals("lang en-US", heard.get(0));
        assertTrue(shadowOf((android.webkit.WebView) DialogLoginInter.mDialog.findViewById(R.id.wv))
                .getLastLoadedUrl().contains("lang=en-US"));
        DialogLoginInter.mDialog.findViewById(R.id.imgClose).performClick();
        // Closing the page counts as a failed login and is the second callback the game hears.
        assertEquals("failed Login canceled", heard.get(1));
    }

    @Test
    public void noNetworkFailsWithoutADialog() {
        // Clearing the static dialog first means the null check proves that no login dialog was
        // created.
        DialogLoginInter.mDialog = null;
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network info makes the device look offline, so login fails with a toast and a
        // callback only.
        shadowOf(cm).setActiveNetworkInfo(null);
        sdk.loginInter(lang -> { });
        assertNull(DialogLoginInter.mDialog);
        assertEquals("failed No network connection", heard.get(0));
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
    }
}
