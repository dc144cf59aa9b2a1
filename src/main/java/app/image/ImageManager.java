/*
 * Wraps a Glide request in three steps that must come in order. with binds the requests to an
 * activity, load starts a request for the URL, and into puts the image in the view.
 */
package app.image;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import android.graphics.drawable.Drawable;

/**
 * Loads an image from a URL into a view: with(activity).load(url).into(view), through Glide.
 */
public final class ImageManager {
    private final RequestManager requests;
    /**
     * The request from the latest load. It is null until load is called, and each load replaces
     * it.
     */
    private RequestBuilder<Drawable> request;

    private ImageManager(RequestManager requests) {
        this.requests = requests;
    }

    public static ImageManager with(Activity activity) {
        return new ImageManager(Glide.with(activity));
    }

    public ImageManager load(String url) {
        request = requests.load(url);
        return this;
    }

    public void into(ImageView view) {
        request.into(view);
    }
}
