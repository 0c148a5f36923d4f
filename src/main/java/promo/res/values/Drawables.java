/*
 * Constant aliases of five star drawable ids, numbered by level 1 to 5, so promotion code can name
 * them without reaching into R.
 */
package promo.res.values;

import equalizer.bass.volume.R;

/** Drawable ids of the promotion screens. */
public final class Drawables {
    public static final int starLevel1 = R.drawable.promo_star_level1;
    public static final int starLevel2 = R.drawable.promo_star_level2;
    public static final int starLevel3 = R.drawable.promo_star_level3;
    public static final int starLevel4 = R.drawable.promo_star_level4;
    public static final int starLevel5 = R.drawable.promo_star_level5;
}
