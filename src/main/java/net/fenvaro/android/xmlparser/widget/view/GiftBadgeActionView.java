package net.fenvaro.android.xmlparser.widget.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import equalizer.bass.volume.R;

import net.fenvaro.android.xmlparser.PromotionManager;
import net.fenvaro.android.xmlparser.gift.GiftWithGameActivity;

/** The gift button of the main screen: its badge counts the gifts, a click opens them. */
public class GiftBadgeActionView extends FrameLayout {
    private final TextView badgeView;

    public GiftBadgeActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.promo_view_gift_badge, this, true);
        badgeView = findViewById(R.id.promo_gift_badge);
        // A click starts the gift screen from the context the view was built with.
        setOnClickListener(v -> context.startActivity(new Intent(context, GiftWithGameActivity.class)));
        // The badge is set once here; refreshBadge must be called again when the count changes.
        refreshBadge();
    }

    /** Shows the gift count, or no badge when there is none. */
    public void refreshBadge() {
        int count = PromotionManager.getGiftCount();
        // The text is set even for 0, but the badge is then hidden.
        badgeView.setText(String.valueOf(count));
        badgeView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
