/*
 * Holds what AllAngleExpandableButton draws for one button. Every setter that changes the look
 * calls owner.refresh, which redraws only once the data has been passed in with setButtonDatas. An
 * icon URL is fetched in the background through Universal Image Loader, so the background stays
 * empty until the image arrives.
 */
package vn.fentalix.game.sdk.satilitemenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import vn.fentalix.game.sdk.utils.TextUtils;

/**
 * One button of the expandable menu: its icon (a resource, or an image URL loaded later), a badge
 * text and the category it stands for.
 */
public class ButtonData {
	/**
	 * Package-private so that AllAngleExpandableButton.refresh can read these fields directly.
	 */
	Drawable icon;
	String text = "";
	int paddingPx;
	private int categoryId;
	private final AllAngleExpandableButton owner;

	private ButtonData(int paddingPx, AllAngleExpandableButton owner) {
		this.paddingPx = paddingPx;
		this.owner = owner;
	}

	/** The icon at iconUrl is loaded in the background; the button redraws when it arrives. */
	public static ButtonData buildIconButton(final Context context, String iconUrl, int paddingDp, AllAngleExpandableButton button) {
		// Padding arrives in dp and is stored in pixels; e.g. 8dp at density 3.0 is 24 px.
		final ButtonData data = new ButtonData((int) (paddingDp * context.getResources().getDisplayMetrics().density), button);
		// A blank or "null" URL skips loading and leaves no icon until setIconResId sets one.
		if (!TextUtils.isStringNull(iconUrl)) {
			// The loader must be set up before its first use, and this call does that on demand.
			ImageLoaderUtil.initImageLoader(context);
			ImageLoader.getInstance().loadImage(iconUrl, new SimpleImageLoadingListener() {
				// Only success is handled, so a failed load leaves the icon as it was.
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					data.icon = new BitmapDrawable(context.getResources(), loadedImage);
					data.owner.refresh(data);
				}
			});
		}
		return data;
	}

	public void setIconResId(Context context, int resId) {
		icon = context.getResources().getDrawable(resId);
		owner.refresh(this);
	}

	public void setText(String text) {
		this.text = text;
		owner.refresh(this);
	}

	/**
	 * Not drawn, so there is no refresh.
	 */
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getCategoryId() {
		return categoryId;
	}
}
