/*
 * Adapts the SDK login dialog's callbacks to the game's LoginListener stored on AndroidLauncher.
 * Each failure message or successful user and session id is forwarded only when a callback has
 * been registered. If none has, the result is silently dropped.
 */
package com.jalnenia.ninjavillage;

import vn.fentalix.game.sdk.dialogs.DialogLoginInter.OnLoginInterListener;

class LoginListenerProxy implements OnLoginInterListener {
	final AndroidLauncher launcher;

	LoginListenerProxy(AndroidLauncher android) {
		this.launcher = android;
	}

	@Override
	public void onLoginFailed(String msg) {
		if(launcher.loginCallback !=null){
			launcher.loginCallback.onLoginFailed(msg);
		}
	}

	@Override
	public void onLoginSuccessful(String userId, String sessionId) {
		if(launcher.loginCallback !=null){
			launcher.loginCallback.onLoginSuccessful(userId, sessionId);
		}
	}
}
