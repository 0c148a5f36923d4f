package app.ids;

/**
 * Holds a fixed layout resource id; keep in step with resources.
 */
public final class LayoutIds {
    public static final int secondaryLayout = 2131492892;
}
