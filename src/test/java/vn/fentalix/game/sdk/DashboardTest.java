package vn.fentalix.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;

/** Job I3: the floating dashboard button, its menu, the pages with their tabs, and hiding it. */
public class DashboardTest extends SdkTest {

    @Before
    public void signedInWithPages() throws Exception {
        server.addPage("news", "page", "News");
        server.addPage("events", "page", "Events", "Current", "Past");
        server.addPage("invite", "Invite", "Invite friends");
        server.post("news");
        signIn("user" + System.nanoTime());
        waitFor(() -> MobiSdkInter.mDashboardButton != null && MobiSdkInter.mDashboardButton.getVisibility() == View.VISIBLE);
    }

    private String badge() {
        return ((TextView) MobiSdkInter.mDashboardButton.getChildAt(1)).getText().toString();
    }

    /** Taps the floating button, waits for the menu to fan out and picks the button at index. */
    private Dialog openPage(int index) {
        MobiSdkInter.mDashboardButton.performClick();
        ViewGroup menu = latestDialog().findViewById(R.id.button_expandable);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, menu.getChildAt(index).getVisibility());
        menu.getChildAt(index).performClick();
        idle();
        return latestDialog();
    }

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
        assertFalse(MobiSdkInter.mDashboardButton.isShown());
        assertEquals("News", ((TextView) dashboard.findViewById(R.id.tvTitle)).getText().toString());
        WebView news = loaded(dashboard.getWindow().getDecorView(), "/dashboard/news?app_id=");
        assertEquals("200", http(shadowOf(news).getLastLoadedUrl(), null)[0]);
        shadowOf(news).getWebViewClient().onPageFinished(news, shadowOf(news).getLastLoadedUrl());
        assertEquals(View.GONE, dashboard.findViewById(R.id.rlShowLoading).getVisibility());

        MobiSdkInter.mDashboardButton.updateNotify(activity);
        waitFor(() -> badge().equals("0"));
        dashboard.findViewById(R.id.imgClose).performClick();
        idle();
        assertEquals(View.VISIBLE, MobiSdkInter.mDashboardButton.getVisibility());
        waitFor(() -> server.logs().contains("log:close_db") && server.logs().contains("track:open_db"));
    }

    @Test
    public void tabbedPageLoadsItsSecondTabAndTheListSwitchesPages() throws Exception {
        Dialog dashboard = openPage(2);
        TextView first = dashboard.findViewById(R.id.tvSelection1), second = dashboard.findViewById(R.id.tvSelection2);
        assertEquals("Current", first.getText().toString());
        assertEquals("Past", second.getText().toString());
        WebView current = loaded(dashboard.getWindow().getDecorView(), "/dashboard/events/0?");
        shadowOf(current).getWebViewClient().onPageFinished(current, shadowOf(current).getLastLoadedUrl());
        second.performClick();
        assertEquals(activity.getResources().getColor(R.color.greenText), second.getCurrentTextColor());
        assertTrue(loaded(dashboard.getWindow().getDecorView(), "/dashboard/events/1?") != null);

        ListView menu = dashboard.findViewById(R.id.lvMenu);
        menu.performItemClick(null, 0, 0);
        assertEquals("News", ((TextView) dashboard.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(loaded(dashboard.getWindow().getDecorView(), "/dashboard/news?") != null);
    }

    @Test
    public void confirmedCloseHidesTheButtonForGood() {
        MobiSdkInter.mDashboardButton.performLongClick();
        latestDialog().findViewById(R.id.btnCancel).performClick();
        assertEquals(View.VISIBLE, MobiSdkInter.mDashboardButton.getVisibility());
        MobiSdkInter.mDashboardButton.performLongClick();
        latestDialog().findViewById(R.id.btnAccept).performClick();
        sdk.onPause();
        sdk.onResume();
        assertEquals(View.GONE, MobiSdkInter.mDashboardButton.getVisibility());
    }
}
