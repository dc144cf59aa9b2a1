/*
 * Receives language changes from the SDK login dialog; as written, neither the constructor nor
 * onChange uses its argument.
 */
package com.jalnenia.ninjavillage;

import vn.fentalix.game.sdk.dialogs.DialogLoginInter.OnChangeLanguage;

class LanguageChangeListener implements OnChangeLanguage {
	LanguageChangeListener(AndroidLauncher androidLauncher) {

	}

	@Override
	public void onChange(String s) {

	}
}
