/*
 * UI-thread Runnable posted by registerLogoutListener; it asks the SDK to log out the current
 * user.
 */
package com.jalnenia.ninjavillage;

class LogoutTask implements Runnable {
    final AndroidLauncher launcher;

    public LogoutTask(AndroidLauncher android) {
        this.launcher = android;
    }

    public void run() {
        launcher.sdk.logoutInter();
    }
}
