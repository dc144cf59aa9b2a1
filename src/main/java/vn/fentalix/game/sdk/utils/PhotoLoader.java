package vn.fentalix.game.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import c.i.a.b.e_2;
import c.i.a.b.f_2;
import c.i.a.b.g_2;
import c.i.a.b.f.c_2;

import vn.fentalix.game.sdk.R;

public class PhotoLoader {
    /**
     * Shared, static options built once for every loadPhotoOrigin call; changes here affect all
     * callers.
     */
    public static f_2 displayImageOptions;

    static {
        final e_2 builder = new e_2();
        builder.c(R.drawable.ic_photo_loading);
        builder.a(R.drawable.ic_photo_corrupt);
        builder.b(R.drawable.ic_photo_corrupt);
        // The three boolean flags are set on the builder as a group; keep them together when
        // editing.
        builder.a(true);
        builder.b(true);
        builder.c(true);
        // RGB_565 uses 2 bytes per pixel instead of 4, halving memory use but dropping alpha.
        builder.a(Bitmap.Config.RGB_565);
        displayImageOptions = builder.a();
    }

    public static void loadPhotoOrigin(String inPhotoUrl, final ImageView view, Context context) {
        g_2.a().a(inPhotoUrl, displayImageOptions, new c_2() {
            @Override
            public void onLoadingStarted(String imageUri, View vW) {
                // The callbacks set the view directly as well as through the options, so the view
                // shows state even if the options are ignored.
                view.setImageResource(R.drawable.ic_photo_loading);
            }

            @Override
            public void onLoadingFailed(String imageUri, View vW, c.i.a.b.a.c_2 failReason) {
                view.setImageResource(R.drawable.ic_photo_corrupt);

            }

            @Override
            public void onLoadingComplete(String imageUri, View vW, Bitmap loadedImage) {
                view.setImageBitmap(loadedImage);
            }

        });
    }

    public static void loadPhotoOrigin(String inPhotoUrl, final ImageView view, Context context,
            final OnImageLoaderListener listener) {
        g_2.a().a(inPhotoUrl, displayImageOptions, new c_2() {
            @Override
            public void onLoadingStarted(String imageUri, View vW) {
                view.setImageResource(R.drawable.ic_photo_loading);
            }

            @Override
            public void onLoadingFailed(String imageUri, View vW, c.i.a.b.a.c_2 failReason) {
                view.setImageResource(R.drawable.ic_photo_corrupt);

            }

            @Override
            public void onLoadingComplete(String imageUri, View vW, Bitmap loadedImage) {
                view.setImageBitmap(loadedImage);
                // The listener is told only on success; a failure never calls it.
                listener.onImageLoaded();
            }

        });
    }

    public static void loadPhotoOrigin(String inPhotoUrl, final ImageView view, Context context,
            final OnImageLoaderBitmapListener listener) {
        g_2.a().a(inPhotoUrl, displayImageOptions, new c_2() {
            @Override
            public void onLoadingStarted(String imageUri, View vW) {
                // The start of loading is reported to the listener as a failure, so
                // onImageLoadFailed may be called before onImageLoaded for the same request.
                view.setImageResource(R.drawable.logo_soha_game);
                listener.onImageLoadFailed();
            }

            @Override
            public void onLoadingFailed(String imageUri, View vW, c.i.a.b.a.c_2 failReason) {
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
