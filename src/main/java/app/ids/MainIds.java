/*
 * Fixed resource id constants for a main layout and a main theme.
 */
package app.ids;

public final class MainIds {
    public static final int mainLayout = 2131099706;
    public static final int mainTheme = 2131100016;
}
