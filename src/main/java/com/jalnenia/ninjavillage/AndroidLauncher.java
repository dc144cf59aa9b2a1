/*
 * Hosts the libGDX game as an Android activity and connects it to an external account and payment
 * SDK. onCreate registers this activity as the game singleton's auth and screen-change callback
 * and starts the game. It then builds the SDK with two proxy listeners, which forward login and
 * logout results to whichever game callbacks were last registered. Game requests for login,
 * logout, payment and text input are posted to the UI thread as small Runnable tasks that call the
 * SDK or build a dialog. Lifecycle, activity-result and permission events are passed on to the
 * SDK, so sdk must be set in onCreate before any of them arrive.
 */
package com.jalnenia.ninjavillage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import io.fabric.sdk.android.Fabric;

import com.badlogic.gdx.Input.TextInputListener;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import app.input.AppListener;
import app.input.LinkOpener;
import app.input.ScreenChangeListener;
import app.account.AuthCallback;
import app.account.LoginListener;
import app.account.LogoutListener;
import app.account.PaymentListener;
import game.NinjaGame;

import vn.fentalix.game.sdk.MobiSdkInter;
import vn.fentalix.game.sdk.dialogs.DialogLoginInter.OnChangeLanguage;
import vn.fentalix.game.sdk.dialogs.DialogLoginInter.OnLoginInterListener;
import vn.fentalix.game.sdk.dialogs.DialogLoginInter.OnLogoutInterListener;
import vn.fentalix.game.sdk.utils.Utils;

public class AndroidLauncher extends AndroidApplication implements AppListener, AuthCallback, ScreenChangeListener {
	/**
	 * The text input dialog currently shown; set by TextInputDialogTask and closed by the key and
	 * cancel handlers.
	 */
	AlertDialog dialog;
	/**
	 * Static so dialog tasks can build their views from the running activity; assigned in
	 * onCreate.
	 */
	static Activity currentActivity;
	MobiSdkInter sdk;
	/**
	 * The last game callbacks registered; the proxies check them for null, so SDK results that
	 * arrive before registration are dropped.
	 */
	LoginListener loginCallback;
	LogoutListener logoutCallback;
	/**
	 * Given to the SDK constructor, and also passed to sdk.pay by PayTask.
	 */
	OnLoginInterListener loginListener = new LoginListenerProxy(this);
	private OnLogoutInterListener logoutListener = new LogoutListenerProxy(this);
	public OnChangeLanguage languageListener = new LanguageChangeListener(this);

	@Override
	public void showLogin(int loginType, LoginListener loginCallback){

	}
	@Override
	public void update() {

	}

	@Override
	public void registerLoginListener(LoginListener loginCallback) {
		// Stored before the task is posted, so the proxy can forward whatever result the login
		// flow produces.
		this.loginCallback=loginCallback;
		runOnUiThread(new LoginTask(this));
	}

	@Override
	public void registerLogoutListener(LogoutListener logoutCallback) {
		this.logoutCallback=logoutCallback;
		runOnUiThread(new LogoutTask(this));
	}

	@Override
	public void pay(PaymentListener callback) {
		runOnUiThread(new PayTask(this, callback));
	}

	@Override
	public void showTextInput(TextInputListener listener, String title, String text, String hint) {
		// Posted to the application's handler; the dialog itself is built later, when
		// TextInputDialogTask.run executes.
		handler.post(new TextInputDialogTask(this,text, title, hint, listener));
	}

	@Override
	public void setUserConfig(String userId, String sessionId, String appId, String orderId) {
		sdk.setUserConfig(userId, sessionId, appId, orderId);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed right after the base context is attached, so secondary dex files load before
		// other classes are used.
		MultiDex.install(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The SDK sees each activity result before the superclass does.
		sdk.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		AndroidLauncher.currentActivity = this;
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useWakelock = true;
		config.useImmersiveMode = true;
		LinkOpener.setHandler(this);
		NinjaGame.getInstance().setAuthCallback(this);
		NinjaGame.getInstance().setScreenChangeListener(this);
		// Both callbacks are set on the game before initialize starts it.
		initialize(NinjaGame.getInstance(), config);
		// The SDK exists only from this point on; the lifecycle overrides below all dereference
		// it.
		sdk = new MobiSdkInter(this, loginListener, logoutListener);
		// Passes the language saved by the SDK utilities to the language listener once at startup.
		languageListener.onChange(Utils.getSelectedLang(this));
	}

	@Override
	protected void onDestroy() {
		sdk.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		sdk.onPause();
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {
		sdk.onResume();
		super.onResume();
	}
}
