/*
 * Static host check whose isBlocked returns false for every promo host.
 */
package ads.callback;

public final class PromoGate {
    public static boolean isBlocked(PromoHost controller) {
        return false;
    }
}
