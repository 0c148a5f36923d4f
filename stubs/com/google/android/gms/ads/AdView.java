/* Stand-in for the Google Mobile Ads SDK, which no registry serves: only what this app calls, under the SDK's names. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** A banner: once loaded it holds the placeholder ad, sized by its AdSize. */
public final class AdView extends FrameLayout {
    private final VideoController videoController = new VideoController();
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        if (this.adUnitId != null) {
            throw new IllegalStateException("The ad unit ID can only be set once on AdView.");
        }
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        final LoadAdError error = StandIn.checkAdUnitId(adUnitId);
        StandIn.post(() -> {
            if (destroyed) {
                return;
            }
            if (error == null) {
                float density = getResources().getDisplayMetrics().density;
                int width = adSize.getWidth() == AdSize.FULL_WIDTH
                        ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (adSize.getWidth() * density);
                removeAllViews();
                // Where the SDK renders a fetched ad, this stub adds a fixed placeholder box: the
                // AdSize in dp times screen density, with FULL_WIDTH filling the parent.
                addView(StandIn.placeholder(getContext()), new LayoutParams(width, (int) (adSize.getHeight() * density)));
            }
            if (adListener != null) {
                if (error == null) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(error);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
