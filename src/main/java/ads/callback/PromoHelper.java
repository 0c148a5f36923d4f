/*
 * Static hook taking a promo ad listener and a token; it performs no work.
 */
package ads.callback;

public final class PromoHelper {
    public static void launchTarget(PromoAdListener controller, String token) {
    }
}
