package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import equalizer.bass.volume.R;

/** Shows the privacy policy page of the promotion server. */
public class PrivacyActivity extends AppCompatActivity {
    /** Path of the privacy policy on the promotion server. */
    public static final String PRIVACY_PATH = "/privacy.html";
    private static final String EXTRA_URL = "url";

    /**
     * Opens url, or the server's policy page when it is null: in this screen, or in the browser
     * when external is true.
     */
    public static void start(Activity activity, String url, boolean external) {
        if (TextUtils.isEmpty(url)) {
            // Lets the page open before PromotionManager has set the base URL.
            if (AdManager.baseUrl == null) {
                AdManager.baseUrl = activity.getString(R.string.promotion_base_url);
            }
            // PRIVACY_PATH starts with "/", so a base URL that ends in "/" gives a double slash.
            url = AdManager.baseUrl + PRIVACY_PATH;
        }
        if (external) {
            // Without an app that can view the URL, startActivity throws to the caller.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            activity.startActivity(new Intent(activity, PrivacyActivity.class).putExtra(EXTRA_URL, url));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promo_activity_privacy);
        WebView webView = findViewById(R.id.promo_privacy_web);
        // The url extra is set by start(). When the activity is started some other way, it may be
        // null.
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
