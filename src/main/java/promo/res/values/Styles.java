package promo.res.values;

import equalizer.bass.volume.R;

/** Style ids of the promotion dialogs. */
public final class Styles {
    /**
     * Dialog styles as the promotion code names them.
     */
    public static final int promotionDialog = R.style.PromotionDialog;
    public static final int promotionAlertDialog = R.style.PromotionAlertDialog;
}
