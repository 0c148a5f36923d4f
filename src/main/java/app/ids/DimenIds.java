/*
 * Holds one fixed dimension resource id constant.
 */
package app.ids;

public final class DimenIds {
    public static final int paddingDimen = 2131820991;
}
