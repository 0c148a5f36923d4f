/*
 * Two fixed string resource id constants.
 */
package app.ids;

public final class StringIds {
    public static final int firstString = 2131623937;
    public static final int secondString = 2131623938;
}
