/*
 * Static session checks: isAllowed returns true, and dismiss performs no work.
 */
package ads.callback;

public final class PromoStateUtil {
    public static boolean isAllowed(PromoSession listener) {
        return true;
    }

    public static void dismiss(PromoSession listener) {
    }
}
