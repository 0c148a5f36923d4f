/*
 * Holds the marquee's colours, switch drawables, feature flags and default gradient as one
 * immutable object held in a static field. A Builder starts from built-in defaults; its setters
 * each change one value and chain, and apply() builds a new theme and replaces the static one.
 * Callers of current() or getThemeColor() get the defaults until apply() runs and the new theme
 * after it, while a ColorTheme reference taken earlier keeps its old values.
 */
package com.fenvaro.marquee;

import android.graphics.Color;

import equalizer.bass.volume.R;

/**
 * The marquee's theme: the host app builds it once with {@link Builder} and {@link Builder#apply()};
 * the settings screen, the joystick and the default colours of the light read it.
 */
public final class ColorTheme {

    /**
     * Built from the Builder defaults when the class loads, and only ever replaced by a newly
     * built theme, so current() never returns null.
     */
    private static ColorTheme current = new Builder().build();

    /**
     * Drawable resource ids for the switch in its on and off states.
     */
    public final int switchOnResource;
    public final int switchOffResource;
    /**
     * Colours are ARGB ints; a top byte of 0xFF, as in every default, means fully opaque.
     */
    public final int progressBackgroundColor;
    public final int progressOffColor;
    public final int progressOnColor;
    public final int thumbOffColor;
    public final int thumbOnColor;
    public final int accentColor;
    public final int primaryColor;
    public final int selectedColor;
    /**
     * Plain flags carried over from the Builder, all true by default.
     */
    public final boolean radiusEnabled;
    public final boolean widthEnabled;
    public final boolean speedEnabled;
    /** The three gradient colours used until the user picks others. */
    public final int[] defaultColors;

    /**
     * Copies every Builder value, so calling setters on the same Builder afterwards does not
     * change this theme.
     */
    private ColorTheme(Builder b) {
        switchOnResource = b.switchOnResource;
        switchOffResource = b.switchOffResource;
        progressBackgroundColor = b.progressBackgroundColor;
        progressOffColor = b.progressOffColor;
        progressOnColor = b.progressOnColor;
        thumbOffColor = b.thumbOffColor;
        thumbOnColor = b.thumbOnColor;
        accentColor = b.accentColor;
        primaryColor = b.primaryColor;
        selectedColor = b.selectedColor;
        radiusEnabled = b.radiusEnabled;
        widthEnabled = b.widthEnabled;
        speedEnabled = b.speedEnabled;
        // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
        // otherwise, so a bad colour string fails here, inside build(), before any theme is
        // installed.
        defaultColors = new int[]{Color.parseColor(b.firstDefaultColor),
                Color.parseColor(b.secondDefaultColor), Color.parseColor(b.thirdDefaultColor)};
    }

    public static ColorTheme current() {
        return current;
    }

    /**
     * The colour of the joystick's knob and of a pressed arrow.
     */
    public static int getThemeColor() {
        // Reads the installed theme on each call, so it follows a later apply().
        return current.accentColor;
    }

    /**
     * Mutable and unsynchronized; it is meant to be filled in and applied on one thread.
     */
    public static class Builder {
        private int switchOnResource = R.drawable.btn_eq_switch_on;
        private int switchOffResource = R.drawable.btn_eq_switch_off;
        private int progressBackgroundColor = 0xFF3A3A4A;
        private int progressOffColor = 0xFF8A8A99;
        private int progressOnColor = 0xFF00CEF6;
        private int thumbOffColor = 0xFF8A8A99;
        private int thumbOnColor = 0xFF00CEF6;
        private int accentColor = 0xFF00CEF6;
        private int primaryColor = 0xFF1E1E2A;
        private int selectedColor = 0xFF00CEF6;
        private boolean radiusEnabled = true;
        private boolean widthEnabled = true;
        private boolean speedEnabled = true;
        /**
         * Kept as strings and parsed only when a theme is built; "#00cef6" gives the same colour
         * as the default accent, 0xFF00CEF6.
         */
        private String firstDefaultColor = "#00cef6";
        private String secondDefaultColor = "#00ff4f";
        private String thirdDefaultColor = "#fffa00";

        /**
         * Each setter replaces one value and returns this Builder; nothing is checked until
         * build().
         */
        public Builder setSwitchOnResource(int drawableId) {
            switchOnResource = drawableId;
            return this;
        }

        public Builder setSwitchOffResource(int drawableId) {
            switchOffResource = drawableId;
            return this;
        }

        public Builder setProgressBackgroundColor(int color) {
            progressBackgroundColor = color;
            return this;
        }

        public Builder setProgressOffColor(int color) {
            progressOffColor = color;
            return this;
        }

        public Builder setProgressOnColor(int color) {
            progressOnColor = color;
            return this;
        }

        public Builder setThumbOffColor(int color) {
            thumbOffColor = color;
            return this;
        }

        public Builder setThumbOnColor(int color) {
            thumbOnColor = color;
            return this;
        }

        public Builder setAccentColor(int color) {
            accentColor = color;
            return this;
        }

        public Builder setPrimaryColor(int color) {
            primaryColor = color;
            return this;
        }

        public Builder setSelectedColor(int color) {
            selectedColor = color;
            return this;
        }

        public Builder setRadiusEnabled(boolean enabled) {
            radiusEnabled = enabled;
            return this;
        }

        public Builder setWidthEnabled(boolean enabled) {
            widthEnabled = enabled;
            return this;
        }

        public Builder setSpeedEnabled(boolean enabled) {
            speedEnabled = enabled;
            return this;
        }

        /**
         * Must be a string Color.parseColor accepts, or build() and apply() will throw.
         */
        public Builder setFirstDefaultColor(String color) {
            firstDefaultColor = color;
            return this;
        }

        public Builder setSecondDefaultColor(String color) {
            secondDefaultColor = color;
            return this;
        }

        public Builder setThirdDefaultColor(String color) {
            thirdDefaultColor = color;
            return this;
        }

        /**
         * Package-private, so code outside com.fenvaro.marquee can install a theme only through
         * apply().
         */
        ColorTheme build() {
            return new ColorTheme(this);
        }

        /**
         * Installs the built theme as the one every marquee screen and view reads.
         */
        public void apply() {
            // Replaces the shared theme in one assignment; if build() throws, the previous theme
            // stays in place.
            current = build();
        }
    }
}
