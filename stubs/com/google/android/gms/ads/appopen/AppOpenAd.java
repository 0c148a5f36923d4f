/* Stand-in for the Google Mobile Ads SDK, which no registry serves: only what this app calls, under the SDK's names. */
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.StandIn;

public final class AppOpenAd {
    private final StandIn.FullScreen screen = new StandIn.FullScreen();

    private AppOpenAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, int orientation,
                            final AppOpenAdLoadCallback callback) {
        final LoadAdError error = StandIn.checkAdUnitId(adUnitId);
        StandIn.post(() -> {
            if (error == null) {
                callback.onAdLoaded(new AppOpenAd());
            } else {
                callback.onAdFailedToLoad(error);
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        screen.setCallback(callback);
    }

    /**
     * The activity is ignored here; the SDK shows the ad over it, while this stub only reports
     * shown, then dismissed.
     */
    public void show(Activity activity) {
        screen.show();
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError error) {
        }
    }
}
