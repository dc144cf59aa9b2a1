/*
 * Base for SDK tests under Robolectric. Once per JVM it starts an SdkServer and a VietIdServer and
 * points the SDK's URL system properties at them. Before each test it builds a fresh activity and
 * MobiSdkInter whose login and logout callbacks append to heard. Server replies arrive on other
 * threads, so tests drive the main looper with idle or waitFor. They play the WebView by fetching
 * pages with http and passing redirects to pageStarted. loginThroughPage and signIn chain these
 * into a whole registration that ends with a session token in heard.
 */
package vn.fentalix.game.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.SdkServer;
import standin.VietIdServer;
import vn.fentalix.game.sdk.dialogs.DialogDashboardNew;
import vn.fentalix.game.sdk.dialogs.DialogLoginInter;
import vn.fentalix.game.sdk.views.DashboardButton;

/**
 * The SDK as the launcher creates it, on a plain activity, with the stand-in servers on this
 * machine; the test plays the WebView's part: it fetches the pages and hands the URLs to the
 * page callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    /**
     * Static, so both servers outlive each test instance and are shared by every subclass in the
     * JVM; startServers creates them only once.
     */
    protected static SdkServer server;
    protected static VietIdServer vietId;
    protected Activity activity;
    protected MobiSdkInter sdk;
    /** What the game hears: "login userId token", "failed message", "logout". */
    protected final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Handed to MobiSdkInter in startSdk; each callback appends one line, so a success for user 7
     * with token abc adds "login 7 abc", which signIn later splits on spaces.
     */
    protected final DialogLoginInter.OnLoginInterListener login = new DialogLoginInter.OnLoginInterListener() {
        @Override
        public void onLoginFailed(String msg) {
            heard.add("failed " + msg);
        }

        @Override
        public void onLoginSuccessful(String userId, String sessionId) {
            heard.add("login " + userId + " " + sessionId);
        }
    };

    /**
     * Synchronized and guarded by the null check, so the servers and system properties are set
     * once even if several test classes reach this; both servers are built with 0 and addressed
     * only through url().
     */
    public static synchronized void startServers() throws Exception {
        if (server != null) return;
        server = new SdkServer(0);
        vietId = new VietIdServer(0);
        String u = server.url();
        String[][] settings = {{"payment", "/payment"}, {"login", "/login"}, {"session", "/api/post/session"},
                {"logout", "/api/post/logout"}, {"notice", "/api/get/notice"}, {"dashboard", "/api/get/dashboard"},
                {"iapcreate", "/api/post/pay/iapcreate"}, {"iapverify", "/api/post/pay/iapverify"}, {"log", "/api/post/log"},
                {"track", "/api/post/track"}, {"invite.dialog", "/dialog/apprequests"}, {"invite.redirect", "/invite/done"},
                {"invite.verify", "/api/post/invite/verify"}};
        // Each row becomes sdk.url.<name> set to the server's base URL plus the path, e.g.
        // sdk.url.login is the base followed by /login; startSdk calls this before building
        // MobiSdkInter, so the properties are already set when the SDK is created.
        for (String[] s : settings) System.setProperty("sdk.url." + s[0], u + s[1]);
        System.setProperty("vietid.url", vietId.url());
        System.setProperty("vietid.debug.url", vietId.url());
    }

    @Before
    public void startSdk() throws Exception {
        startServers();
        // These static flags persist across tests in the same JVM, so each test starts with them
        // cleared rather than with whatever the previous test left.
        DashboardButton.isPendingClick = false;
        DialogDashboardNew.isShowing = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = new MobiSdkInter(activity, login, () -> heard.add("logout"));
    }

    /** As the launcher's onDestroy does. */
    @After
    public void destroySdk() {
        // JUnit runs this after every test, failing ones included, so the SDK built by startSdk is
        // released before the next one is created.
        sdk.onDestroy();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the SDK's calls answer on other threads). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 10 s, idling the main looper each round so callbacks posted
        // from background threads run; after the deadline the assert fails with "timed out" unless
        // the condition became true at the last moment.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            idle();
            if (condition.getAsBoolean()) return;
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected boolean heardStart(String prefix) {
        return heard.stream().anyMatch(h -> h.startsWith(prefix));
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** {status, Location, body} of a request to the stand-in, redirects not followed. */
    public static String[] http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects stay unfollowed so the Location header, which carries the URL the page
        // callbacks must see, is returned to the caller.
        c.setInstanceFollowRedirects(false);
        if (form != null) {
            c.setDoOutput(true);
            // Setting doOutput makes HttpURLConnection send a POST; the form must already be
            // URL-encoded, since it is written as given.
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        int code = c.getResponseCode();
        // For a status of 400 or more getInputStream throws, so the error stream is read instead;
        // it can be null when there is no body, which leaves the body string empty.
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) in.transferTo(body);
        return new String[] {String.valueOf(code), c.getHeaderField("Location"), body.toString(StandardCharsets.UTF_8)};
    }

    /** What the WebView would do with a redirect: the new page starts. */
    protected static void pageStarted(WebView wv, String url) {
        // The shadow WebView does not load pages, so calling its client's onPageStarted directly
        // is how the SDK learns of the redirect; idle then runs whatever that posted.
        shadowOf(wv).getWebViewClient().onPageStarted(wv, url, null);
        idle();
    }

    /** The login dialog's page, a form posted to it, and the redirect handed to the dialog. */
    protected String loginThroughPage(String path, String form) throws Exception {
        sdk.loginInter(lang -> heard.add("lang " + lang));
        // mDialog is static on DialogLoginInter, so this reads the dialog that loginInter has just
        // opened.
        WebView wv = DialogLoginInter.mDialog.findViewById(R.id.wv);
        String page = shadowOf(wv).getLastLoadedUrl();
        // Confirms that the page's form posts to path, so the POST below hits the same endpoint
        // the page would.
        assertTrue(http(page, null)[2].contains("action=\"" + path + "\""));
        // Index 1 of http's result is the Location header, taken as a path on the server and
        // appended to its base URL; every form also gets redirect_uri=uri_login.
        pageStarted(wv, server.url() + http(server.url() + path, form + "&redirect_uri=uri_login")[1]);
        return page;
    }

    /** A new account signed in through the login page; its session token. */
    protected String signIn(String user) throws Exception {
        // The email is the user name at mail.test, with %40 as the encoded @; user bob gives
        // bob%40mail.test.
        loginThroughPage("/register", "username=" + user + "&password=pw&email=" + user + "%40mail.test");
        waitFor(() -> heardStart("login "));
        // The last heard line is read as "login userId token", so its third word is the token.
        String[] words = heard.get(heard.size() - 1).split(" ");
        return words[2];
    }
}
