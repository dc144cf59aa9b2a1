/*
 * Drives the real start-up path under Robolectric. MainActivity runs past its splash delay, and
 * the Intent it starts is used to build AndroidLauncher. Each test then calls the launcher or the
 * game, and steps both threads by hand. idle() runs the Android main looper, and runGameThread()
 * drains the game's posted runnables. waitFor() repeats both until a condition holds. Results from
 * game-side listeners are gathered in heard, and tests compare its contents and order.
 */
package com.jalnenia.ninjavillage;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;

import app.account.LoginListener;
import app.account.PaymentListener;
import app.input.LinkOpener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.Array;
import game.NinjaGame;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.SdkTest;
import vn.fentalix.game.sdk.dialogs.DialogLoginInter;
import vn.fentalix.game.sdk.dialogs.DialogPaymentInter;
import vn.fentalix.game.sdk.utils.Utils;

/**
 * Jobs A1 (whole) and A2: MainActivity hands over to AndroidLauncher, which starts the game and the
 * SDK and bridges login, logout, payment and text input between them. The SDK's servers are the
 * local stand-ins; Robolectric draws no frame, so the game's posted runnables are run by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
    private ActivityController<AndroidLauncher> controller;
    private AndroidLauncher launcher;
    /**
     * A copy-on-write list, so listener callbacks can add to it from any thread while the test
     * thread reads it.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void startFromMainActivity() throws Exception {
        // Servers go up before any activity exists, so the SDK created by the launcher reaches
        // them.
        SdkTest.startServers();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        FeatureInfo gl = new FeatureInfo();
        // 0x20000 is OpenGL ES 2.0 in reqGlEsVersion's encoding (major in the high 16 bits), the
        // lowest version MainActivity lets through.
        gl.reqGlEsVersion = 0x20000;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(gl);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances the main looper by two seconds, so MainActivity's delayed start of the launcher
        // has fired before its started Intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(AndroidLauncher.class, next).setup();
        launcher = controller.get();
    }

    @After
    public void finish() {
        // Runs the rest of the lifecycle in order, so the launcher can release what it set up
        // before the next test builds a new one.
        controller.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the game's render thread would run next. */
    private void runGameThread() {
        // Removes from the front each time, so runnables run in the order they were posted. Any
        // runnable posted while draining is also run, because size is checked again on every pass.
        Array<Runnable> runnables = launcher.getRunnables();
        while (runnables.size > 0) {
            runnables.removeIndex(0).run();
        }
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 10 seconds, sleeping 10 ms between passes. Each pass first runs both
        // threads, because the condition usually depends on work posted to them.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            idle();
            runGameThread();
            if (condition.getAsBoolean()) return;
        }
        // One last check after the deadline, so a condition that came true on the final pass still
        // passes and anything else fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Posts the login page's form and hands its redirect to the SDK's login dialog. */
    private static void submitLogin(String path, String form) throws Exception {
        WebView wv = DialogLoginInter.mDialog.findViewById(R.id.wv);
        String page = shadowOf(wv).getLastLoadedUrl();
        String base = page.substring(0, page.indexOf('/', "http://".length()));
        // SdkTest.http answers with a String array whose element 1 is the redirect location. That
        // location is a path, so the base is put back in front of it.
        String location = SdkTest.http(base + path, form + "&redirect_uri=uri_login")[1];
        // Hands the redirect to the dialog's WebViewClient as a started page, just as a real
        // WebView would on following it.
        shadowOf(wv).getWebViewClient().onPageStarted(wv, base + location, null);
        idle();
    }

    @Test
    public void grantedStartRunsTheGameAndTheSdk() {
        assertSame(launcher, Gdx.app);
        assertSame(launcher, NinjaGame.getInstance().getAuthCallback());
        assertNotNull(launcher.sdk);
        // Stores the config through the launcher and reads the app id back through the SDK's
        // Utils, so both sides must use the same storage.
        launcher.setUserConfig("7", "token-7", "ninja.app", "order-1");
        assertEquals("ninja.app", Utils.getAppId(launcher));
    }

    @Test
    public void sdkLoginGivesTheGameItsTokenAndLogoutTakesItBack() throws Exception {
        // Asking the game to log in must open the SDK's login dialog once the looper has run.
        NinjaGame.getInstance().registerLoginListener();
        idle();
        assertTrue(DialogLoginInter.mDialog.isShowing());
        // A nanoTime suffix makes a new account on every run, so registering never clashes with an
        // earlier user on the same servers.
        String user = "ninja" + System.nanoTime();
        submitLogin("/register", "username=" + user + "&password=pw&email=" + user + "%40mail.test");
        waitFor(() -> NinjaGame.getInstance().getToken() != null);
        // The game's token must be exactly the access token the SDK saved.
        assertEquals(Utils.getSoapAccessToken(launcher), NinjaGame.getInstance().getToken());

        NinjaGame.getInstance().registerLogoutListener();
        waitFor(() -> NinjaGame.getInstance().getToken() == null);
    }

    @Test
    public void refusedSdkLoginReachesTheGamesListener() throws Exception {
        // Registered on the launcher directly, so the SDK's failure message is checked as the
        // launcher passes it on.
        launcher.registerLoginListener(new LoginListener() {
            public void onLoginSuccessful(String userId, String sessionId) {
                heard.add("login");
            }

            public void onLoginFailed(String msg) {
                heard.add("failed " + msg);
            }
        });
        idle();
        submitLogin("/login", "username=nobody&password=x");
        waitFor(() -> !heard.isEmpty());
        assertEquals("failed Wrong username or password", heard.get(0));
    }

    @Test
    public void textInputDeliversOnEnterAndReopensWhenCancelled() {
        Input.TextInputListener game = new Input.TextInputListener() {
            public void input(String text) {
                heard.add("input " + text);
            }

            public void canceled() {
                heard.add("canceled");
            }
        };
        // Opens the text dialog with title "Name" and preset text "Ken".
        LinkOpener.requestText(game, "Name", "Ken", "your name");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Name", shadowOf(dialog).getTitle().toString());
        EditText field = (EditText) shadowOf(dialog).getView();
        assertEquals("Ken", field.getText().toString());

        // Cancelling must not reach the game's canceled(); instead a new dialog must be shown.
        // Delivery goes through a game-thread runnable, hence idle, runGameThread, idle.
        dialog.cancel();
        idle();
        runGameThread();
        idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != dialog && again.isShowing());
        assertTrue(heard.isEmpty());

        EditText input = (EditText) shadowOf(again).getView();
        input.setText("Kenji");
        // Enter in the field submits the text; the answer reaches the listener only after the game
        // thread runs.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        runGameThread();
        assertEquals("[input Kenji]", heard.toString());
    }

    @Test
    public void paymentDialogOpensAndItsDismissReachesTheGame() throws Exception {
        launcher.pay(new PaymentListener() {
            public void onDismiss() {
                heard.add("dismiss");
            }

            public void onSuccessful(String transactionId) {
                heard.add("paid " + transactionId);
            }
        });
        idle();
        assertTrue(DialogPaymentInter.mDialog.isShowing());
        // Closing the payment dialog by its close image must call onDismiss once and nothing else.
        DialogPaymentInter.mDialog.findViewById(R.id.imgClose).performClick();
        idle();
        assertEquals("[dismiss]", heard.toString());
    }
}
