/*
 * Treats an Enter key-down in the input field as confirmation. It sets the shared confirmed flag,
 * hides the keyboard and dismisses the dialog when a view has focus, then cancels the dialog so
 * that the cancel listener delivers the text.
 */
package com.jalnenia.ninjavillage;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class TextInputKeyListener implements android.view.View.OnKeyListener {
	final TextInputDialogTask dialogTask;

	TextInputKeyListener(TextInputDialogTask textInputDialogTask) {
		dialogTask = textInputDialogTask;
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
			dialogTask.confirmed = true;
			View view = dialogTask.launcher.getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) dialogTask.launcher.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				dialogTask.launcher.dialog.dismiss();
			}
			// Runs whether or not a view had focus; cancelling fires TextInputCancelListener,
			// which is the only path that hands the confirmed text to the game.
			dialogTask.launcher.dialog.cancel();
		}
		// Returns false for every key, so the field still processes them, Enter included.
		return false;
	}
}
