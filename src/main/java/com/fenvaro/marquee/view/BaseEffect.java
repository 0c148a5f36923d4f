/*
 * Base type for effects; Callback lets an effect request redraws and read the host's width and
 * height.
 */
package com.fenvaro.marquee.view;

public abstract class BaseEffect {

    public interface Callback {
        void invalidate();

        int getWidth();

        int getHeight();
    }
}
