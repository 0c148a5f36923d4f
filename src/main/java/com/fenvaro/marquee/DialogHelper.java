package com.fenvaro.marquee;

import android.content.Context;
import android.view.View;

import com.fenvaro.marquee.view.MarqueeView;

/**
 * Joins the saved marquee settings and the play state to the host's views.
 */
public final class DialogHelper {

    // The view last put in step with the play state, stopped and dropped by release().
    private static MarqueeView activeView;

    private DialogHelper() {
    }

    /**
     * Reloads the saved settings into the view, then applies the play state.
     */
    public static void refreshMarquee(Context context, MarqueeView view, boolean musicPlaying) {
        view.loadSettings();
        updateMarqueeState(context, view, musicPlaying);
    }

    /**
     * Shows the saved colours, and whether the light is on, on the drawer's small circle.
     */
    public static void refreshSmallCircle(Context context, MarqueeSmallCircleView view) {
        view.setColors(MarqueeView.loadColors(context), MarqueeView.loadEnabled(context));
    }

    /**
     * The light runs while music plays (and the marquee is switched on), and is hidden otherwise.
     */
    public static void updateMarqueeState(Context context, MarqueeView view, boolean musicPlaying) {
        // Set before the branch, so release() stops the last view passed in even when that view
        // was hidden.
        activeView = view;
        if (musicPlaying && view.isMarqueeEnabled()) {
            view.setVisibility(View.VISIBLE);
            view.start();
        } else {
            // Stopping removes the queued frame, so a hidden view stops redrawing itself. Hiding
            // alone would leave the frame loop running.
            view.stop();
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stops the frame loop of the recorded view and clears the static reference, so the view and
     * its context are not held after the host is gone.
     */
    public static void release() {
        if (activeView != null) {
            activeView.stop();
            activeView = null;
        }
    }
}
