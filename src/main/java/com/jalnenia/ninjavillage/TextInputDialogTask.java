/*
 * Builds and shows a single-line text input dialog for showTextInput and stores it in
 * launcher.dialog. It forces the soft keyboard open, then attaches a cancel listener and an Enter
 * key listener. Its fields are the state those listeners share: confirmed is set by
 * TextInputKeyListener and consumed by TextInputConfirmTask.
 */
package com.jalnenia.ninjavillage;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.badlogic.gdx.Input.TextInputListener;

class TextInputDialogTask implements Runnable {
	final AndroidLauncher launcher;
	final String initialText;
	final String title;
	final String hint;
	final TextInputListener listener;
	/**
	 * Created in run and null until then; the confirm task reads its text.
	 */
	EditText input;
	String lastText;
	boolean confirmed;

	TextInputDialogTask(AndroidLauncher android, String text, String title, String hint, TextInputListener listener) {
		this.launcher = android;
		this.initialText = text;
		this.title = title;
		this.hint = hint;
		this.listener = listener;
	}

	public void run() {
		// Reset on every run; compared with initialText when the dialog is cancelled without
		// confirmation.
		lastText = initialText;
		AlertDialog.Builder alert = new AlertDialog.Builder(AndroidLauncher.currentActivity);
		this.input = new EditText(AndroidLauncher.currentActivity);
		alert.setTitle(this.title);
		this.input.setHint(this.hint);
		this.input.setText(this.initialText);
		this.input.setSingleLine();
		alert.setView(this.input);
		alert.setOnCancelListener(new TextInputCancelListener(this));
		launcher.dialog=alert.show();
		// Puts the cursor after the preset text; for example, with "abc" it sits at position 3.
		this.input.setSelection(input.getText().length());
		InputMethodManager mgr = (InputMethodManager)AndroidLauncher.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up; the key and confirm handlers hide it again through
		// hideSoftInputFromWindow.
		mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		this.input.setOnKeyListener(new TextInputKeyListener(this));
	}
}
