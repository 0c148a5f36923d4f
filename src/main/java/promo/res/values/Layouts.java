/*
 * Aliases of the three dialog layouts, the exit, rate and prompt dialogs whose views Ids names.
 */
package promo.res.values;

import equalizer.bass.volume.R;

/** Layout ids of the promotion dialogs. */
public final class Layouts {
    public static final int exitDialog = R.layout.promo_dialog_exit;
    public static final int rateDialog = R.layout.promo_dialog_rate;
    public static final int promptDialog = R.layout.promo_dialog_prompt;
}
