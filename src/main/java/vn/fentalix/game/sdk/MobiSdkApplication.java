/*
 * Registers itself as the application instance on start and sends the SDK's event and screen
 * tracking calls to Logger as single text lines.
 */
package vn.fentalix.game.sdk;

import android.app.Application;
import android.content.Context;

import vn.fentalix.game.sdk.utils.Logger;

/**
 * The application class the manifest names: it holds the SDK's event and screen tracking, which
 * goes to the log.
 */
public class MobiSdkApplication extends Application {
	private static MobiSdkApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this has run.
		instance = this;
	}

	public static MobiSdkApplication getInstance() {
		return instance;
	}

	public void trackEvent(Context context, String category, String action, String label) {
		// The line has the form "event category/action/label"; context is not used.
		Logger.e("event " + category + "/" + action + "/" + label);
	}

	public void trackScreenView(String screen) {
		Logger.e("screen " + screen);
	}
}
