/* Stand-in for the Google Mobile Ads SDK, which no registry serves: only what this app calls, under the SDK's names. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import java.util.regex.Pattern;

/** The stand-in's own plumbing (not an SDK class): answers arrive later on the main thread, as the SDK's do. */
public final class StandIn {
    private static final Pattern AD_UNIT_ID = Pattern.compile("ca-app-pub-\\d+/\\d+");
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandIn() {
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    /** The load error for an ad unit id that is not of the form ca-app-pub-N/N, else null. */
    public static LoadAdError checkAdUnitId(String adUnitId) {
        if (adUnitId == null || !AD_UNIT_ID.matcher(adUnitId).matches()) {
            return new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit ID: " + adUnitId);
        }
        return null;
    }

    /** The placeholder ad: a solid box with the word "Ad". */
    public static TextView placeholder(Context context) {
        TextView box = new TextView(context);
        box.setText("Ad");
        box.setGravity(Gravity.CENTER);
        box.setTextColor(Color.WHITE);
        box.setBackgroundColor(0xFF3949AB);
        return box;
    }

    /** Shows a full-screen ad once: it reports shown, then dismissed; a second show fails. */
    public static final class FullScreen {
        private FullScreenContentCallback callback;
        private boolean shown;

        public void setCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        public void show() {
            final boolean again = shown;
            shown = true;
            post(() -> {
                if (callback == null) {
                    return;
                }
                if (again) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(0, "The ad has already been shown."));
                    return;
                }
                callback.onAdShowedFullScreenContent();
                post(() -> callback.onAdDismissedFullScreenContent());
            });
        }
    }
}
