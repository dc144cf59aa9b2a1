/*
 * Completes a cancelled text input dialog on the libGDX thread. If a view has focus, it hides the
 * soft keyboard and dismisses the dialog. It then passes the typed text to the game's listener
 * when Enter has set the confirmed flag, and otherwise reopens the dialog.
 */
package com.jalnenia.ninjavillage;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class TextInputConfirmTask implements Runnable {
	private final TextInputCancelListener cancelListener;

	TextInputConfirmTask(TextInputCancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	@Override
	public void run() {
		View view = cancelListener.dialogTask.launcher.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) cancelListener.dialogTask.launcher.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			cancelListener.dialogTask.launcher.dialog.dismiss();
		}
		// The flag is cleared before the listener runs, so a later cancel of the same task is not
		// treated as a confirmation.
		if (cancelListener.dialogTask.confirmed) {
			cancelListener.dialogTask.confirmed = false;
			cancelListener.dialogTask.listener.input(cancelListener.dialogTask.input.getText().toString());
		} else {
			// Dismissed without confirming: show the input dialog again
			if(cancelListener.dialogTask.initialText.equals(cancelListener.dialogTask.lastText)) cancelListener.dialogTask.launcher.showTextInput(cancelListener.dialogTask.listener, cancelListener.dialogTask.title, cancelListener.dialogTask.initialText, cancelListener.dialogTask.hint);
		}
	}
}
