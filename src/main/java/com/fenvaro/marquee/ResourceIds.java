package com.fenvaro.marquee;

import equalizer.bass.volume.R;

/**
 * Drawable ids of the steering wheel (joystick) on the marquee settings screen; all are vectors.
 */
public final class ResourceIds {

    /**
     * These fields are not final, so they can be reassigned at run time. Readers get whichever id
     * is set at the moment they read it.
     */
    public static int wheelBackground = R.drawable.marquee_wheel_background;
    public static int wheelKnob = R.drawable.marquee_wheel_knob;
    public static int wheelLeft = R.drawable.marquee_wheel_left;
    public static int wheelTop = R.drawable.marquee_wheel_top;
    public static int wheelRight = R.drawable.marquee_wheel_right;
    public static int wheelBottom = R.drawable.marquee_wheel_bottom;

    private ResourceIds() {
    }
}
