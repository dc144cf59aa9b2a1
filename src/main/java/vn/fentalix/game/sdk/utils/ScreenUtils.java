/*
 * Reads the pixel size of the activity's default display and derives horizontal padding from it,
 * along with orientation and tablet checks. Orientation comes from comparing width and height.
 */
package vn.fentalix.game.sdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

public class ScreenUtils {
	@SuppressLint("NewApi")
	public static int getScreenWidth(Activity context) {
		Point point = new Point();
		WindowManager w = context.getWindowManager();
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			w.getDefaultDisplay().getSize(point);
		} else {
			w.getDefaultDisplay().getSize(point);
		}
		return point.x;
	}

	@SuppressLint("NewApi")
	public static int getScreenHeight(Activity context) {
		Point point = new Point();
		WindowManager w = context.getWindowManager();
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			w.getDefaultDisplay().getSize(point);
		} else {
			w.getDefaultDisplay().getSize(point);
		}
		return point.y;
	}

	public static void vSetPadding(Activity activity, View mVULayout) {
		int px;
		if (isPortrait(activity)) { // portrait
			// Division comes first: a width of 1080 gives 10 * 10 = 100 px per side.
			px = ((getScreenWidth(activity) / 100) * 10);
		} else { // landscape
			// In landscape, content width is 90% of the height, centred: for 1920x1080, 900 wide,
			// so (1920 - 900) / 2 = 510 px per side.
			int width = ((getScreenHeight(activity) / 100) * 90);
			px = (getScreenWidth(activity) - width) / 2;
		}

		mVULayout.setPadding(px, 0, px, 0);
	}

	public static void vSetPadding(Activity activity, View mVULayout, int top,
			int bottom) {
		int px;
		if (isPortrait(activity)) { // portrait
			px = ((getScreenWidth(activity) / 100) * 5);
		} else { // landscape
			// Multiplying first keeps the remainder: a width of 1079 gives 53, where the portrait
			// form gives 50.
			px = getScreenWidth(activity) * 5 / 100;
		}

		mVULayout.setPadding(px, top, px, bottom);
	}

	public static boolean isTablet(Context ctx) {
		int largeBit = Configuration.SCREENLAYOUT_SIZE_LARGE; // 0x3
		Configuration config = ctx.getResources().getConfiguration();
		int screenSize = config.screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		// Both the large (3) and xlarge (4) size classes count as tablets.
		return screenSize >= largeBit;
	}

	public static boolean isPortrait(Activity activity) {
		// A square screen counts as landscape.
		return getScreenWidth(activity) < getScreenHeight(activity);
	}
}
