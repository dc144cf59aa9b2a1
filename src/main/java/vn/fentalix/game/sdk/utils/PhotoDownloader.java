package vn.fentalix.game.sdk.utils;

import android.content.Context;
import android.widget.ImageView;

import c.c.a.c_2;
import c.c.a.f.f_2;

import vn.fentalix.game.sdk.R;

public class PhotoDownloader {
	/**
	 * Placeholder and error drawables are set on the request; a null or bad URL ends on the
	 * corrupt icon.
	 */
	public static void vLoadPhotoCenterInside(Context context, String strURL, ImageView imageView) {
		c_2.b(context).a(strURL)
				.a(new f_2().b(R.drawable.ic_photo_loading)) // shown while loading
				.a(new f_2().a(R.drawable.ic_photo_corrupt)) // will be displayed if the image cannot be loaded
				.a(new f_2().b())
				.a(imageView);
	}

	/**
	 * The same default avatar serves for both loading and failure, so an avatar slot is never left
	 * empty.
	 */
	public static void vLoadAvatarCenterInside(Context context, String strURL, ImageView imageView) {
		c_2.b(context).a(strURL)
				.a(new f_2().b(R.drawable.avatar_default)) // shown while loading
				.a(new f_2().a(R.drawable.avatar_default)) // will be displayed if the image cannot be loaded
				.a(new f_2().b())
				.a(imageView);
	}
}
