/*
 * Runs the VietID login against the local sign-in service provided by SdkTest. The tests register
 * a client and build a controller whose callback adds to results in order: an AccessToken,
 * "cancel" or an error code. login() starts VietIdAuthenActivity, which the test builds from the
 * started Intent. Then it sends the form itself and passes the redirect to the screen's WebView as
 * a started page. Success, server checks and logout are read back from the controller and from the
 * service.
 */
package com.solvevia.vietidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solvevia.vietidsdk.entities.AccessToken;
import com.solvevia.vietidsdk.entities.UserInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import vn.fentalix.game.sdk.SdkTest;

/** Job I2: VietID login through the library's own calls, its native library and the sign-in stand-in. */
public class VietIdLoginTest extends SdkTest {
    /**
     * Copy-on-write, because callbacks may come from the SDK's own threads while waitFor reads the
     * list.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();
    private VietIdController controller;

    @Before
    public void initialize() {
        // The service knows this client id and secret from here on, and the tests switch the
        // config to an unknown id to get a failure.
        vietId.registerClient("ninja-client", "ninja-secret");
        controller = VietIdController.initialized(activity, "ninja-client", "ninja-secret")
                .setLanguageDisplay("vi")
                .setOnVietIdLoginCallback(new OnVietIdLoginCallback() {
                    @Override
                    public void onSuccess(AccessToken accessToken) {
                        results.add(accessToken);
                    }

                    @Override
                    public void onCancel() {
                        results.add("cancel");
                    }

                    @Override
                    public void onFailed(VietIdException e) {
                        results.add(e.getErrorCode());
                    }
                });
        // The config carries the client id that login() puts into the authorize URL.
        controller.getConfig().setContext(activity).setClientId("ninja-client");
    }

    /** login() starts the screen; it loads the authorize page, which is fetched as the WebView would. */
    private VietIdAuthenActivity openLoginScreen() throws Exception {
        controller.login();
        // login() starts the screen with an Intent; Robolectric only records it, so the test
        // builds the activity itself.
        Intent started = shadowOf(activity).getNextStartedActivity();
        VietIdAuthenActivity screen = Robolectric.buildActivity(VietIdAuthenActivity.class, started).setup().get();
        // The screen must load exactly the URI passed in its Intent's "URI" extra.
        assertEquals(started.getStringExtra("URI"), shadowOf(screen.nativeWebView).getLastLoadedUrl());
        return screen;
    }

    /** The page's form posted; the redirect it answers with starts in the WebView. */
    private void submit(VietIdAuthenActivity screen, String path, String form) throws Exception {
        // Fetches the authorize page first. A "302" status means the page redirects by itself, so
        // its location is used and nothing is posted.
        String[] page = http(shadowOf(screen.nativeWebView).getLastLoadedUrl(), null);
        String location = page[0].equals("302") ? vietId.url() + page[1]
                : http(vietId.url() + path, form + "&client_id=ninja-client&redirect_uri=https%3A%2F%2Fapi.vietid.net")[1];
        pageStarted(screen.nativeWebView, location);
    }

    @Test
    public void loginGetsTokenAndUserInfoThenLogsOut() throws Exception {
        VietIdAuthenActivity screen = openLoginScreen();
        submit(screen, "/oauth/register", "username=hoa&password=pw");
        waitFor(() -> !results.isEmpty());
        AccessToken token = (AccessToken) results.get(0);
        assertTrue(screen.isFinishing());
        // The token handed to the callback is the one saved for the activity, so checkTokenOnLocal
        // sees it.
        assertEquals(token.getAccessToken(), AccessToken.getCurrentAccessToken(activity).getAccessToken());
        assertTrue(controller.checkTokenOnLocal());

        controller.checkTokenOnServer(new OnVietIdResponse() {
            @Override
            public void onSuccess(Object object) {
                results.add(object);
            }

            @Override
            public void onFailed(VietIdException e) {
                results.add(e.getErrorCode());
            }
        });
        // The server check adds a second result, the UserInfo of the signed-in user.
        waitFor(() -> results.size() == 2);
        assertEquals("hoa", ((UserInfo) results.get(1)).getUsername());

        controller.logout();
        // Logout must end the session on the service and clear the local token and user info.
        assertFalse(vietId.isSignedIn(token.getAccessToken()));
        assertFalse(controller.checkTokenOnLocal());
        assertEquals(0, controller.getUserInfo().getSignal());
    }

    @Test
    public void unknownAppSpentCodeAndMissingCodeFail() throws Exception {
        controller.getConfig().setClientId("unknown-client");
        VietIdAuthenActivity screen = openLoginScreen();
        // submit has no form to post here, so it relies on the authorize page answering the
        // unknown client with its own redirect. The expected code is 100.
        submit(screen, null, null);
        assertEquals(100, results.get(0));

        controller.getConfig().setClientId("ninja-client");
        screen = openLoginScreen();
        // One code is fetched once and passed to two screens. The first use succeeds (result 2),
        // and the second gets 404 (result 3).
        String redirect = http(vietId.url() + "/oauth/register",
                "username=tuan&password=pw&client_id=ninja-client&redirect_uri=https%3A%2F%2Fapi.vietid.net")[1];
        pageStarted(screen.nativeWebView, redirect);
        waitFor(() -> results.size() == 2);
        screen = openLoginScreen();
        pageStarted(screen.nativeWebView, redirect);
        waitFor(() -> results.size() == 3);
        assertEquals(404, results.get(2));

        screen = openLoginScreen();
        // An error redirect fails with 401 at once, with no waiting.
        pageStarted(screen.nativeWebView, "https://api.vietid.net?error=access_denied");
        assertEquals(401, results.get(3));
    }

    @Test
    public void offlineLoginFailsWith503() {
        // With no active network, login() starts no screen and reports 503 at once.
        shadowOf((android.net.ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        controller.login();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(503, results.get(0));
    }
}
