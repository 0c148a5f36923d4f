package app.base;

public final class LayoutIds2 {
    /**
     * Fixed layout resource id kept as an int constant.
     */
    public static final int baseLayout = 2131492927;
}
