/*
 * Forwards the SDK's logout success to the game's registered LogoutListener, and does nothing
 * while no listener has been registered.
 */
package com.jalnenia.ninjavillage;

import vn.fentalix.game.sdk.dialogs.DialogLoginInter.OnLogoutInterListener;

class LogoutListenerProxy implements OnLogoutInterListener {
	final AndroidLauncher launcher;

	LogoutListenerProxy(AndroidLauncher launcher) {
		this.launcher = launcher;
	}

	@Override
	public void onLogoutSuccessful() {
		if(launcher.logoutCallback !=null){
			launcher.logoutCallback.onLogoutSuccessful();
		}
	}
}
