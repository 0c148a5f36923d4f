package net.fenvaro.android.xmlparser;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** Loads the icon of a promoted app, cached under the server's base URL and the package. */
public class ImageLoader {
    public interface Callback {
        /** imageView is the view given to the loader, if any; bitmap is null on failure. */
        void onImageLoaded(ImageView imageView, Bitmap bitmap);
    }

    /**
     * Null with the no-argument constructor; it goes back to the callback as it is.
     */
    private ImageView imageView;

    public ImageLoader() {
    }

    public ImageLoader(ImageView imageView) {
        this.imageView = imageView;
    }

    /** Returns the icon at once when it is cached; otherwise it comes through the callback. */
    public Bitmap loadImage(String baseUrl, AdItem item, Callback callback) {
        // The cache key is baseUrl plus the package, not the icon URL. preloadIcons uses the same
        // key, so its icons are found here.
        return BitmapLoader.load(item.getIconUrl(), baseUrl + item.getPackageName(),
                bitmap -> callback.onImageLoaded(imageView, bitmap));
    }
}
