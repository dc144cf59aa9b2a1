/*
 * Robolectric tests for the floating dashboard button, its fan-out menu, the page dialogs it opens
 * and the ways it gets hidden. Setup registers pages on the test server, posts to one of them and
 * signs in a new user, then waits until the button is visible. The badge and openPage helpers read
 * and drive the button, and loaded searches a dialog's view tree for the WebView that loaded a
 * given path. Each test then checks the outcome through view visibility, titles, loaded URLs,
 * registered receivers and the server's logs.
 */
package vn.fentalix.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Job I3: the floating dashboard button, its menu, the pages with their tabs, and hiding it. */
public class DashboardTest extends SdkTest {

    @Before
    public void signedInWithPages() throws Exception {
        server.addPage("news", "page", "News");
        // This page gets two extra labels, which the tabbed test later reads as its tab titles
        // Current and Past.
        server.addPage("events", "page", "Events", "Current", "Past");
        server.addPage("invite", "Invite", "Invite friends");
        // Posting to this page is what lets the first test expect the badge to read at least 1.
        server.post("news");
        // The nanoTime suffix gives each test its own user name.
        signIn("user" + System.nanoTime());
        // The button appears some time after sign-in, so the setup polls for it instead of
        // asserting at once.
        waitFor(() -> MobiSdkInter.mDashboardButton != null && MobiSdkInter.mDashboardButton.getVisibility() == View.VISIBLE);
    }

    private String badge() {
        // Child 1 of the button must be a TextView holding the count; callers that parse it fail
        // if it is not a number.
        return ((TextView) MobiSdkInter.mDashboardButton.getChildAt(1)).getText().toString();
    }

    /** Taps the floating button, waits for the menu to fan out and picks the button at index. */
    private Dialog openPage(int index) {
        MobiSdkInter.mDashboardButton.performClick();
        ViewGroup menu = latestDialog().findViewById(R.id.button_expandable);
        // Advancing the main looper by 600 ms lets the menu finish fanning out; without it the
        // chosen child may not be VISIBLE yet and the assert fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, menu.getChildAt(index).getVisibility());
        menu.getChildAt(index).performClick();
        idle();
        // After the click the newest dialog is the opened page, not the menu, so a page test
        // receives its dialog here.
        return latestDialog();
    }

    /**
     * Searches depth-first and returns the first WebView whose last loaded URL contains path, or
     * null; a view that is neither a WebView nor a ViewGroup fails the loop condition and yields
     * null.
     */
    private static WebView loaded(View view, String path) {
        if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            return url != null && url.contains(path) ? (WebView) view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = loaded(((ViewGroup) view).getChildAt(i), path);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void pageOpensFromTheMenuAndClosingBringsTheButtonBack() throws Exception {
        assertTrue(Integer.parseInt(badge()) >= 1);
        Dialog dashboard = openPage(3);
        // While a page is open the floating button is hidden.
        assertFalse(MobiSdkInter.mDashboardButton.isShown());
        assertEquals("News", ((TextView) dashboard.findViewById(R.id.tvTitle)).getText().toString());
        WebView news = loaded(dashboard.getWindow().getDecorView(), "/dashboard/news?app_id=");
        // Element 0 of the http result is the status, so the exact URL the page loaded must answer
        // 200 from the test server.
        assertEquals("200", http(shadowOf(news).getLastLoadedUrl(), null)[0]);
        // The shadow WebView does not finish loads by itself, so the test calls onPageFinished,
        // which must hide the loading overlay.
        shadowOf(news).getWebViewClient().onPageFinished(news, shadowOf(news).getLastLoadedUrl());
        assertEquals(View.GONE, dashboard.findViewById(R.id.rlShowLoading).getVisibility());

        MobiSdkInter.mDashboardButton.updateNotify(activity);
        // Once the news page has been viewed, the refreshed badge drops to 0.
        waitFor(() -> badge().equals("0"));
        dashboard.findViewById(R.id.imgClose).performClick();
        idle();
        assertEquals(View.VISIBLE, MobiSdkInter.mDashboardButton.getVisibility());
        // The close log and the open track reach the server in the background, so the test waits
        // for both.
        waitFor(() -> server.logs().contains("log:close_db") && server.logs().contains("track:open_db"));
    }

    @Test
    public void anItemThatOpensNothingBringsTheButtonBack() throws Exception {
        // The item at index 1 opens no page, and the button must come back visible at once.
        openPage(1);
        assertEquals(View.VISIBLE, MobiSdkInter.mDashboardButton.getVisibility());
    }

    @Test
    public void closingThePageUnregistersThePagesReceivers() throws Exception {
        openPage(3).findViewById(R.id.imgClose).performClick();
        idle();
        // No receiver for this action may remain on the application after the page closes.
        assertTrue(shadowOf(activity.getApplication()).getReceiversForIntent(new Intent("com.update.file.upload")).isEmpty());
    }

    @Test
    public void tabbedPageLoadsItsSecondTabAndTheListSwitchesPages() throws Exception {
        Dialog dashboard = openPage(2);
        TextView first = dashboard.findViewById(R.id.tvSelection1), second = dashboard.findViewById(R.id.tvSelection2);
        assertEquals("Current", first.getText().toString());
        assertEquals("Past", second.getText().toString());
        // Tab 0 of the events page is the one loaded first.
        WebView current = loaded(dashboard.getWindow().getDecorView(), "/dashboard/events/0?");
        // the second tab, picked while the first still loads, loads once the first is done
        second.performClick();
        // The picked tab is marked with the greenText colour before its page loads.
        assertEquals(activity.getResources().getColor(R.color.greenText), second.getCurrentTextColor());
        shadowOf(current).getWebViewClient().onPageFinished(current, shadowOf(current).getLastLoadedUrl());
        assertTrue(loaded(dashboard.getWindow().getDecorView(), "/dashboard/events/1?") != null);

        ListView menu = dashboard.findViewById(R.id.lvMenu);
        // Position 0 of the side list switches the same dialog to the News page and loads it.
        menu.performItemClick(null, 0, 0);
        assertEquals("News", ((TextView) dashboard.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(loaded(dashboard.getWindow().getDecorView(), "/dashboard/news?") != null);
    }

    @Test
    public void pageFileChooserAsksForStorageThenHandsTheFileBack() throws Exception {
        Dialog dashboard = openPage(3);
        WebView news = loaded(dashboard.getWindow().getDecorView(), "/dashboard/news?");
        List<Uri[]> chosen = new ArrayList<>();
        Intent chooser = new Intent(Intent.ACTION_GET_CONTENT);
        // chosen::add serves as the ValueCallback, and createIntent returns the test's own intent
        // so the started activity can be compared with it.
        shadowOf(news).getWebChromeClient().onShowFileChooser(news, chosen::add, new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return chooser; }
        });
        // Storage permission is asked for first, under the file-picking request code.
        assertEquals(MobiSdkInter.PICKFILE_REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Only once the grant is passed to the SDK is the chooser intent started.
        sdk.onRequestPermissionsResult(MobiSdkInter.PICKFILE_REQUEST_CODE, new String[] {READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MobiSdkInter.PICKFILE_REQUEST_CODE, started.requestCode);
        assertEquals(chooser, started.intent);
        // The picked file's Uri is passed back to the page's callback as the first element of the
        // array.
        sdk.onActivityResult(MobiSdkInter.PICKFILE_REQUEST_CODE, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/1")));
        assertEquals("content://files/1", chosen.get(0)[0].toString());
    }

    @Test
    public void confirmedCloseHidesTheButtonForGood() {
        // A long press opens a confirm dialog; cancelling it leaves the button shown.
        MobiSdkInter.mDashboardButton.performLongClick();
        latestDialog().findViewById(R.id.btnCancel).performClick();
        assertEquals(View.VISIBLE, MobiSdkInter.mDashboardButton.getVisibility());
        MobiSdkInter.mDashboardButton.performLongClick();
        latestDialog().findViewById(R.id.btnAccept).performClick();
        // The pause and resume check that accepting keeps the button hidden even after the game
        // returns to the front.
        sdk.onPause();
        sdk.onResume();
        assertEquals(View.GONE, MobiSdkInter.mDashboardButton.getVisibility());
    }

    /** After a logout the button stays hidden when the game comes back to the front. */
    @Test
    public void aLogoutHidesTheButtonThroughAResume() throws Exception {
        // Holds the view that was shown before logout, so the check reads that view and not
        // whatever the static field holds afterwards.
        View button = MobiSdkInter.mDashboardButton;
        sdk.logoutInter();
        waitFor(() -> heard.contains("logout"));
        sdk.onPause();
        sdk.onResume();
        assertEquals(View.GONE, button.getVisibility());
    }
}
