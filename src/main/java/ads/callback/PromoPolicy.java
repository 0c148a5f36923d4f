/*
 * Static promo policy: canShow returns true for every controller, while onShown and onHidden do
 * nothing.
 */
package ads.callback;

public final class PromoPolicy {
    public static boolean canShow(PromoController controller) {
        return true;
    }

    public static void onShown(PromoController controller) {
    }

    public static void onHidden(PromoController controller) {
    }
}
