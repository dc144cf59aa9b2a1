/*
 * Tests the server notice that can stand between login and the game. While it shows, the game
 * hears nothing. A retry passes once the server drops the notice, and a logout ends the session.
 * `noticeAfterLogin` registers a new user through the page and waits until the newest dialog is
 * the notice, found by its retry button. The notice is cleared after every test so that it cannot
 * block the logins of other tests.
 */
package vn.fentalix.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;

import vn.fentalix.game.sdk.utils.Utils;

/** Job I4: the server's notice stands between the login and the game. */
public class NoticeTest extends SdkTest {

    @After
    public void clearNotice() throws Exception {
        server.setNotice(null, false, false, null);
    }

    private Dialog noticeAfterLogin(String user) throws Exception {
        loginThroughPage("/register", "username=" + user + "&password=pw&email=");
        // The notice dialog is recognised by having a retry button; any other newest dialog keeps
        // the wait going.
        waitFor(() -> latestDialog() != null && latestDialog().findViewById(R.id.btRetry) != null);
        return latestDialog();
    }

    @Test
    public void retryAfterTheNoticeIsGoneLetsTheLoginThrough() throws Exception {
        server.setNotice("Maintenance until 10:00", true, false, "http://127.0.0.1/detail");
        Dialog notice = noticeAfterLogin("an");
        assertEquals("Maintenance until 10:00", ((TextView) notice.findViewById(R.id.tv)).getText().toString());
        // With the flags set here the logout button is hidden, and the game hears nothing while
        // the notice is shown.
        assertEquals(View.GONE, notice.findViewById(R.id.btLogout).getVisibility());
        assertTrue(heard.isEmpty());

        notice.findViewById(R.id.btDetail).performClick();
        // The detail button opens the notice's link in a viewing activity.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, detail.getAction());
        assertEquals("http://127.0.0.1/detail", detail.getDataString());

        // Retry asks the server again; with the notice gone the dialog closes and the held login
        // reaches the game.
        server.setNotice(null, false, false, null);
        notice.findViewById(R.id.btRetry).performClick();
        assertFalse(notice.isShowing());
        waitFor(() -> heardStart("login "));
    }

    @Test
    public void logoutFromTheNoticeEndsTheSession() throws Exception {
        server.setNotice("Account locked", false, true, "");
        Dialog notice = noticeAfterLogin("binh");
        // With these flags and an empty link, only the logout button is left.
        assertEquals(View.GONE, notice.findViewById(R.id.btRetry).getVisibility());
        assertEquals(View.GONE, notice.findViewById(R.id.btDetail).getVisibility());
        notice.findViewById(R.id.btLogout).performClick();
        // Logout from the notice tells the game and clears the stored token and user id.
        assertEquals("[logout]", heard.toString());
        assertEquals("", Utils.getSoapAccessToken(activity));
        assertEquals("", Utils.getUserId(activity));
    }
}
