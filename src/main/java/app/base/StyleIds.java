/*
 * Constant holder for a one-element styleable attribute array and a zero value.
 */
package app.base;

public final class StyleIds {
    public static final int[] styleableAttrs = new int[]{2130968643};
    public static final int zero = 0;
}
