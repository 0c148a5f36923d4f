package net.fenvaro.android.xmlparser.gift;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import promo.res.values.Colors;

/** Fills the title and subtitle of a promoted-app card. */
public class GiftViewHelper {

    /** Shows text, or fallback when text is empty, in the given colour. */
    public static void setTitle(TextView view, int color, String text, String fallback) {
        view.setText(TextUtils.isEmpty(text) ? fallback : text);
        view.setTextColor(color);
    }

    /** Shows the subtitle, or the detail line when the subtitle is empty. */
    public static void setSubtitle(TextView view, int color, String subtitle, String detail) {
        // Same rule as setTitle. If detail is empty too, the view is set to that empty value.
        setTitle(view, color, subtitle, detail);
    }

    /**
     * Resolved from the context on each call, so it follows that context's configuration, such as
     * night mode.
     */
    public static int getTitleColor(Context context) {
        return ContextCompat.getColor(context, Colors.textColorPrimary);
    }

    public static int getSubtitleColor(Context context) {
        return ContextCompat.getColor(context, Colors.textColorSecondary);
    }
}
