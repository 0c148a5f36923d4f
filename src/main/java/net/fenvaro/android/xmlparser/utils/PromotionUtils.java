package net.fenvaro.android.xmlparser.utils;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import net.fenvaro.android.xmlparser.AdManager;
import net.fenvaro.android.xmlparser.widget.dialog.RateDialogFragment;

/**
 * Promotion switches and the rate dialog.
 */
public class PromotionUtils {

    /** Promoted apps, gifts and their badges show to everyone but premium users. */
    public static boolean isPromotionEnabled(Context context) {
        return !AdManager.isPremium(context);
    }

    public static void showRateDialog(FragmentActivity activity) {
        // A new dialog on each call; the tag names it in the fragment manager.
        RateDialogFragment.newInstance().show(activity.getSupportFragmentManager(), RateDialogFragment.TAG);
    }
}
