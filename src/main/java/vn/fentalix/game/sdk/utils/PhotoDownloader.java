package vn.fentalix.game.sdk.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import vn.fentalix.game.sdk.R;

public class PhotoDownloader {
	/**
	 * Placeholder and error drawables are set on the request; a null or bad URL ends on the
	 * corrupt icon.
	 */
	public static void vLoadPhotoCenterInside(Context context, String strURL, ImageView imageView) {
		Glide.with(context).load(strURL)
				.apply(new RequestOptions().placeholder(R.drawable.ic_photo_loading)) // shown while loading
				.apply(new RequestOptions().error(R.drawable.ic_photo_corrupt)) // will be displayed if the image cannot be loaded
				.apply(new RequestOptions().centerInside())
				.into(imageView);
	}

	/**
	 * The same default avatar serves for both loading and failure, so an avatar slot is never left
	 * empty.
	 */
	public static void vLoadAvatarCenterInside(Context context, String strURL, ImageView imageView) {
		Glide.with(context).load(strURL)
				.apply(new RequestOptions().placeholder(R.drawable.avatar_default)) // shown while loading
				.apply(new RequestOptions().error(R.drawable.avatar_default)) // will be displayed if the image cannot be loaded
				.apply(new RequestOptions().centerInside())
				.into(imageView);
	}
}
