/*
 * Tests the friend-invite dialog: friends are chosen on its web page, and the SDK server checks
 * the choice before the listener hears a count. `choose` opens the dialog, checks that the page
 * lists the server's friends, posts the form to the server's request endpoint, and hands the
 * resulting URL to the web view as a page start. The listener records "cancel" or "invited
 * <count>" in `heard`, and toasts report refusals.
 */
package vn.fentalix.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import vn.fentalix.game.sdk.dialogs.DialogInviteFriends;

/** Job I5: Facebook friend invites, verified with the SDK server. */
public class InviteTest extends SdkTest {

    private android.app.Dialog invite;

    /** The invite dialog's page, the form sent as chosen, and the redirect handed to the dialog. */
    private void choose(String form) throws Exception {
        new DialogInviteFriends(activity, new MobiSdkInter.OnInviteListener() {
            @Override
            public void onCancel() {
                heard.add("cancel");
            }

            @Override
            public void onSuccess(int count) {
                heard.add("invited " + count);
            }
        });
        invite = latestDialog();
        WebView wv = invite.findViewById(R.id.wv);
        // Element 2 of the reply holds the body; both friends added by the test must appear as
        // choices.
        String page = http(shadowOf(wv).getLastLoadedUrl(), null)[2];
        assertTrue(page.contains("value=\"fb-1\"") && page.contains("value=\"fb-2\""));
        // Element 1 of the reply to the posted form is handed to the web view as the page being
        // started, standing in for the redirect to `/invite/done`.
        pageStarted(wv, http(server.url() + "/dialog/apprequests", form + "&redirect_uri=" + server.url() + "/invite/done")[1]);
    }

    @Test
    public void chosenFriendsAreVerifiedAndCounted() throws Exception {
        server.addFriend("fb-1", "Hai");
        server.addFriend("fb-2", "Ba");
        signIn("chi");
        // Clears what signing in left in `heard`, so only the invite's own call is counted.
        heard.clear();
        choose("to=fb-1&to=fb-2");
        assertFalse(invite.isShowing());
        waitFor(() -> !heard.isEmpty());
        assertEquals("[invited 2]", heard.toString());

        // fb-2 was invited just before, so the server refuses it and the listener is not called a
        // second time.
        choose("to=fb-2");
        waitFor(() -> "These friends are invited already".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, heard.size());
    }

    @Test
    public void cancelAndNoChoiceInviteNobody() throws Exception {
        server.addFriend("fb-1", "Hai");
        server.addFriend("fb-2", "Ba");
        choose("cancel=1");
        assertEquals("[cancel]", heard.toString());
        // An empty form chooses nobody: the dialog closes with a toast and the listener is not
        // called, so only the earlier "cancel" remains.
        choose("");
        assertEquals("Please choose at least one friend", ShadowToast.getTextOfLatestToast());
        assertFalse(invite.isShowing());
        assertEquals(1, heard.size());
    }

    @Test
    public void unansweredVerificationShowsTheError() throws Exception {
        server.addFriend("fb-1", "Hai");
        server.addFriend("fb-2", "Ba");
        String saved = System.getProperty("sdk.url.invite.verify");
        // Port 1 on the loopback address has nothing listening, so the check fails. The old value
        // is restored in `finally` for the tests that follow.
        System.setProperty("sdk.url.invite.verify", "http://127.0.0.1:1/none");
        try {
            choose("to=fb-1");
            waitFor(() -> "Something went wrong, please try again".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("sdk.url.invite.verify", saved);
        }
        assertTrue(heard.isEmpty());
    }
}
