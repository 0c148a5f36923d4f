/*
 * Runs a continuation after an interstitial ad, or straight away when no ad is shown.
 */
package app.intent.pending;

import android.app.Activity;

import ads.callback.PromoListener;

import com.fenvaro.promotion.ads.helper.AdsHelper;

/**
 * Helper for show-ad-then-continue style actions.
 */
public class InterstitialAdLauncher {

    public static void showAdThen(Activity activity, final AdCallback callback) {
        PromoListener listener = new PromoListener() {
            @Override
            public void showAd() {
            }

            @Override
            public void hideAd() {
                callback.onFinished();
            }
        };
        // When activity is null or showInterstitialAd returns false, onFinished runs at once.
        // Otherwise it runs when the listener's hideAd is called. callback must not be null.
        boolean adShown = false;
        if (activity != null) {
            adShown = AdsHelper.getInstance(activity.getApplication()).showInterstitialAd(activity, "", listener);
        }
        if (!adShown) {
            callback.onFinished();
        }
    }

    public interface AdCallback {
        void onFinished();
    }
}
