/*
 * UI-thread Runnable posted by pay. It starts an SDK payment, wraps the game's PaymentListener in
 * a proxy, and also hands over the launcher's login listener.
 */
package com.jalnenia.ninjavillage;

import app.account.PaymentListener;

class PayTask implements Runnable {
	final AndroidLauncher launcher;
	final PaymentListener callback;

	public PayTask(AndroidLauncher android, PaymentListener callback) {
		this.launcher = android;
		this.callback = callback;
	}

	public void run() {
		launcher.sdk.pay(new PaymentListenerProxy(this), launcher.loginListener);
	}
}
