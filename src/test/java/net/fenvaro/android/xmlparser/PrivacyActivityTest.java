/*
 * Checks that PrivacyActivity loads privacy.html under the promotion base URL from resources:
 * PrivacyActivity.start is called from a plain activity, and the intent it starts builds the
 * activity whose WebView URL is read.
 */
package net.fenvaro.android.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import equalizer.bass.volume.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    @Test
    public void showsThePolicyPageOfThePromotionServer() {
        // AdManager.baseUrl is static and PromoTestSupport.serve sets it, so it is cleared here
        // and the URL falls back to promotion_base_url.
        AdManager.baseUrl = null;
        AppCompatActivity main = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PrivacyActivity.start(main, null, false);
        Intent started = shadowOf(main).getNextStartedActivity();
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, started).setup().get();
        WebView webView = privacy.findViewById(R.id.promo_privacy_web);
        assertEquals(main.getString(R.string.promotion_base_url) + "/privacy.html", shadowOf(webView).getLastLoadedUrl());
    }
}
