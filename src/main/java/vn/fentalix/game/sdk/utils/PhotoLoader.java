/*
 * Loads an image URL through the shared Universal Image Loader singleton with one set of display
 * options, then updates the given ImageView by hand: a placeholder at start, a fallback drawable
 * on failure and the bitmap on success. The three loadPhotoOrigin overloads differ only in their
 * drawables and in which callback they fire. The library requires ImageLoader to be initialised
 * before getInstance() is used here.
 */
package vn.fentalix.game.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import vn.fentalix.game.sdk.R;

public class PhotoLoader {
    /**
     * Public and mutable, so reassigning it changes every later load.
     */
    public static DisplayImageOptions displayImageOptions;

    static {
        final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.ic_photo_loading);
        // A null or empty URL shows the corrupt drawable.
        builder.showImageForEmptyUri(R.drawable.ic_photo_corrupt);
        builder.showImageOnFail(R.drawable.ic_photo_corrupt);
        // Memory and disk caching let a repeated URL load without refetching it.
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        // Rotates the decoded bitmap according to its EXIF orientation.
        builder.considerExifParams(true);
        // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha; a 1000x1000 image takes
        // about 2 MB instead of 4 MB.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        displayImageOptions = builder.build();
    }

    public static void loadPhotoOrigin(String inPhotoUrl, final ImageView view, Context context) {
        // loadImage does not bind the view to the library, so the listener must set the view
        // itself in every outcome.
        ImageLoader.getInstance().loadImage(inPhotoUrl, displayImageOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View vW) {
                // Replaces any earlier image so the view does not show stale content while
                // loading.
                view.setImageResource(R.drawable.ic_photo_loading);
            }

            @Override
            public void onLoadingFailed(String imageUri, View vW, FailReason failReason) {
                view.setImageResource(R.drawable.ic_photo_corrupt);

            }

            @Override
            public void onLoadingComplete(String imageUri, View vW, Bitmap loadedImage) {
                view.setImageBitmap(loadedImage);
            }

        });
    }

    /**
     * The listener is told only about success; on failure the view just shows the corrupt
     * drawable.
     */
    public static void loadPhotoOrigin(String inPhotoUrl, final ImageView view, Context context,
            final OnImageLoaderListener listener) {
        ImageLoader.getInstance().loadImage(inPhotoUrl, displayImageOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View vW) {
                view.setImageResource(R.drawable.ic_photo_loading);
            }

            @Override
            public void onLoadingFailed(String imageUri, View vW, FailReason failReason) {
                view.setImageResource(R.drawable.ic_photo_corrupt);

            }

            @Override
            public void onLoadingComplete(String imageUri, View vW, Bitmap loadedImage) {
                view.setImageBitmap(loadedImage);
                listener.onImageLoaded();
            }

        });
    }

    /**
     * Uses the logo drawable both while loading and on failure, and reports both outcomes, passing
     * the bitmap on success.
     */
    public static void loadPhotoOrigin(String inPhotoUrl, final ImageView view, Context context,
            final OnImageLoaderBitmapListener listener) {
        ImageLoader.getInstance().loadImage(inPhotoUrl, displayImageOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View vW) {
                view.setImageResource(R.drawable.logo_soha_game);
            }

            @Override
            public void onLoadingFailed(String imageUri, View vW, FailReason failReason) {
                view.setImageResource(R.drawable.logo_soha_game);
                listener.onImageLoadFailed();
            }

            @Override
            public void onLoadingComplete(String imageUri, View vW, Bitmap loadedImage) {
                view.setImageBitmap(loadedImage);
                listener.onImageLoaded(loadedImage);
            }

        });
    }

    public interface OnImageLoaderListener {
        void onImageLoaded();
    }

    public interface OnImageLoaderBitmapListener {
        void onImageLoaded(Bitmap icon);

        void onImageLoadFailed();
    }
}
