/*
 * Sets up the shared Universal Image Loader with its default configuration the first time it is
 * needed; later calls find it initialised and do nothing.
 */
package vn.fentalix.game.sdk.satilitemenu;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoaderUtil {
	/** Universal Image Loader needs this once before the first load. */
	public static void initImageLoader(Context context) {
		if (!ImageLoader.getInstance().isInited()) {
			// Uses the application context, so the singleton does not hold on to an activity.
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}
}
