/*
 * UI-thread Runnable posted by registerLoginListener; it opens the SDK login flow and hands it the
 * launcher's language listener.
 */
package com.jalnenia.ninjavillage;

class LoginTask implements Runnable {
    final AndroidLauncher launcher;

    public LoginTask(AndroidLauncher android) {
        this.launcher = android;
    }

    public void run() {
        launcher.sdk.loginInter(launcher.languageListener);
    }
}
