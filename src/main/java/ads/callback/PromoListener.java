/*
 * Callback pair for showing and hiding an ad.
 */
package ads.callback;

public interface PromoListener {
    void showAd();

    void hideAd();
}
