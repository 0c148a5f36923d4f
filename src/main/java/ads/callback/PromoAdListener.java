/*
 * Promo listener that also loads an ad for a scope token.
 */
package ads.callback;

public interface PromoAdListener extends PromoListener {
    void loadAd(String scopeToken);
}
