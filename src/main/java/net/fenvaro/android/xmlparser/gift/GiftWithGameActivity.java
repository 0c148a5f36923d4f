/*
 * Lists PromotionManager.getGiftApps in a ListView that falls back to an empty view when there are
 * none. Each row shows the title, or the package name when the title is empty, and the subtitle,
 * or the detail when the subtitle is empty. Its icon is loaded from AdManager.baseUrl. A click
 * marks the ad as clicked and opens the app's store listing with a referrer tagged by
 * AdManager.getReferrerTag.
 */
package net.fenvaro.android.xmlparser.gift;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import equalizer.bass.volume.R;

import net.fenvaro.android.xmlparser.AdItem;
import net.fenvaro.android.xmlparser.AdManager;
import net.fenvaro.android.xmlparser.ImageLoader;
import net.fenvaro.android.xmlparser.PromotionManager;

/** The gift screen: the promoted apps not installed yet; a click opens an app's listing. */
public class GiftWithGameActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promo_activity_gift);
        ListView listView = findViewById(R.id.promo_gift_list);
        listView.setEmptyView(findViewById(R.id.promo_gift_empty));
        // Resource id 0 works here only because getView is overridden and inflates its own row
        // layout.
        listView.setAdapter(new ArrayAdapter<AdItem>(this, 0, PromotionManager.getGiftApps()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused as is. With attachToRoot false, the ListView adds the
                // new row itself.
                View view = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.promo_item_gift, parent, false);
                AdItem item = getItem(position);
                GiftViewHelper.setTitle(view.findViewById(R.id.promo_gift_title),
                        GiftViewHelper.getTitleColor(getContext()), item.getTitle(), item.getPackageName());
                GiftViewHelper.setSubtitle(view.findViewById(R.id.promo_gift_subtitle),
                        GiftViewHelper.getSubtitleColor(getContext()), item.getSubtitle(), item.getDetail());
                ImageView iconView = view.findViewById(R.id.promo_gift_icon);
                // The placeholder goes in first so a recycled row never keeps the previous app's
                // icon while this one loads.
                iconView.setImageResource(R.drawable.promo_icon_placeholder);
                // A recycled row may show another app by the time its icon arrives.
                iconView.setTag(item.getPackageName());
                // A bitmap returned at once is drawn right away. A bitmap delivered later through
                // the callback is drawn only if the tag still matches.
                Bitmap icon = new ImageLoader(iconView).loadImage(AdManager.baseUrl, item, (imageView, bitmap) -> {
                    // Example: a row bound to app A and then recycled for app B carries tag B, so
                    // A's late bitmap is dropped.
                    if (bitmap != null && item.getPackageName().equals(imageView.getTag())) {
                        imageView.setImageBitmap(bitmap);
                    }
                });
                if (icon != null) {
                    iconView.setImageBitmap(icon);
                }
                return view;
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            AdItem item = (AdItem) parent.getItemAtPosition(position);
            AdManager.setAdClicked(true);
            // The referrer is URL-encoded so it rides after the package name as one parameter,
            // meaning utm_source=exampleapps_gift_<tag>&utm_medium=click_download once decoded.
            AdManager.openAdLink(this, item.getPackageName(),
                    "&referrer=utm_source%3Dexampleapps_gift_" + AdManager.getReferrerTag() + "%26utm_medium%3Dclick_download");
        });
    }
}
