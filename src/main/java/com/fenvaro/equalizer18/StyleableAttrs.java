package com.fenvaro.equalizer18;

import equalizer.bass.volume.R;

/**
 * Attribute arrays of the custom views, in the index order their code reads. The ids are pinned
 * in ascending order in res/values/public.xml, as obtainStyledAttributes needs sorted arrays.
 */
public final class StyleableAttrs {
    /** 0 text size (dp), 1 max, 2 progress, 3 touch enabled. */
    public static final int[] ARC_SEEKBAR = {R.attr.arcTextSize, R.attr.arcMax, R.attr.arcProgress, R.attr.arcTouchEnabled};
    /** 0 corner radius. */
    public static final int[] BEZIER_GROUP = {R.attr.bezierRadius};
    /** 0 max, 1 progress. */
    public static final int[] EQ_SEEKBAR = {R.attr.eqMax, R.attr.eqProgress};
    /** 0 icon mode, 1 default image, 2 selected image, 3 label. */
    public static final int[] LEVEL_BUTTON = {R.attr.iconMode, R.attr.imageDefault, R.attr.imageSelected, R.attr.levelLabel};

    /**
     * No instances; the arrays are shared, so nothing may write into them, or later
     * obtainStyledAttributes calls read changed ids.
     */
    private StyleableAttrs() {
    }
}
