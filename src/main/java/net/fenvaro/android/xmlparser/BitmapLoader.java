package net.fenvaro.android.xmlparser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Loads images of the promotion server in the background and keeps them in memory. */
public class BitmapLoader {
    public interface Callback {
        /** On the main thread; bitmap is null when the image could not be loaded. */
        void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * The cache counts entries, not bytes: at most 32 bitmaps stay, and the least recently used
     * goes first.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<>(32);
    /**
     * One thread, so downloads run one after another in request order.
     */
    static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static Bitmap getCached(String cacheKey) {
        return CACHE.get(cacheKey);
    }

    /**
     * Returns the cached bitmap for cacheKey at once (the callback is then not called), else
     * null, and hands the image at url to the callback when it has loaded.
     */
    public static Bitmap load(String url, String cacheKey, Callback callback) {
        Bitmap cached = CACHE.get(cacheKey);
        if (cached != null) {
            return cached;
        }
        // A key not cached yet is fetched again on every call, even while an earlier fetch of it
        // is still running.
        EXECUTOR.execute(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Failures are not cached, so the next load tries again.
            if (bitmap != null) {
                CACHE.put(cacheKey, bitmap);
            }
            Bitmap result = bitmap;
            // The callback always comes on the main thread, with null when the image could not be
            // loaded.
            MAIN.post(() -> callback.onBitmapLoaded(result));
        });
        return null;
    }
}
