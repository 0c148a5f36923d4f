/* Stand-in for the Google Mobile Ads SDK, which no registry serves: only what this app calls, under the SDK's names. */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;

/** The placeholder native ad: the headline "Ad", a solid icon and a 16:9 media box; no other assets. */
public class NativeAd {
    private final Image icon = new Image(new ColorDrawable(0xFF3949AB));
    private final MediaContent mediaContent = () -> 16f / 9f;
    private boolean destroyed;

    /**
     * The SDK's NativeAd is abstract; this one is built directly and ignores the context.
     */
    public NativeAd(Context context) {
    }

    public String getHeadline() {
        return destroyed ? null : "Ad";
    }

    public String getBody() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public Image getIcon() {
        return destroyed ? null : icon;
    }

    public MediaContent getMediaContent() {
        return destroyed ? null : mediaContent;
    }

    public void destroy() {
        destroyed = true;
    }

    public static class Image {
        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
