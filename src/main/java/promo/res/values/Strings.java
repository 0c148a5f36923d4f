/*
 * Constant aliases of four R.string ids used by the promotion dialogs, so callers reach these
 * texts through one class.
 */
package promo.res.values;

import equalizer.bass.volume.R;

/** String ids of the promotion dialogs. */
public final class Strings {
    public static final int rateStoreThanks = R.string.promo_rate_store_thanks;
    public static final int rateFeedbackThanks = R.string.promo_rate_feedback_thanks;
    public static final int updateTitle = R.string.promo_update_title;
    public static final int promptConfirm = R.string.promo_prompt_confirm;
}
