/*
 * Runs when the text input dialog is cancelled and moves the follow-up work onto the libGDX thread
 * with Gdx.app.postRunnable. There, TextInputConfirmTask either delivers the input or reopens the
 * dialog.
 */
package com.jalnenia.ninjavillage;

import android.content.DialogInterface;

import com.badlogic.gdx.Gdx;

class TextInputCancelListener implements DialogInterface.OnCancelListener {
	final TextInputDialogTask dialogTask;

	TextInputCancelListener(TextInputDialogTask dialogTask) {
		this.dialogTask = dialogTask;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Gdx.app.postRunnable(new TextInputConfirmTask(this));
	}
}
