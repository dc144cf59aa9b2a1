/*
 * Relays the SDK payment dialog's dismiss and success events to the PaymentListener held by
 * PayTask. The callback is called without a null check, so PayTask must be given a non-null one.
 */
package com.jalnenia.ninjavillage;

import vn.fentalix.game.sdk.dialogs.DialogPaymentInter.OnPaymentListener;

class PaymentListenerProxy implements OnPaymentListener {
	final PayTask payTask;

	PaymentListenerProxy(PayTask task) {
		payTask = task;
	}

	@Override
	public void onDismiss() {
		payTask.callback.onDismiss();
	}

	@Override
	public void onSuccessful(String s) {
		payTask.callback.onSuccessful(s);
	}
}
