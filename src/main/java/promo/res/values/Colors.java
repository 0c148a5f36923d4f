/*
 * Constant aliases of R.color ids, so promotion code such as GiftViewHelper reads its colours
 * through one class.
 */
package promo.res.values;

import equalizer.bass.volume.R;

/** Colour ids of the promotion screens. */
public final class Colors {
    public static final int navigationBarDividerColor = R.color.promo_navigation_bar_divider;
    public static final int textColorPrimary = R.color.promo_text_primary;
    public static final int textColorSecondary = R.color.promo_text_secondary;
}
