/* Stand-in for the Google Mobile Ads SDK, which no registry serves: only what this app calls, under the SDK's names. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.StandIn;

public final class InterstitialAd {
    private final StandIn.FullScreen screen = new StandIn.FullScreen();

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback callback) {
        final LoadAdError error = StandIn.checkAdUnitId(adUnitId);
        StandIn.post(() -> {
            if (error == null) {
                callback.onAdLoaded(new InterstitialAd());
            } else {
                callback.onAdFailedToLoad(error);
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        screen.setCallback(callback);
    }

    /**
     * The activity is ignored; unlike the SDK, nothing is drawn, and the callback just hears
     * shown, then dismissed.
     */
    public void show(Activity activity) {
        screen.show();
    }
}
