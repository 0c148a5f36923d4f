/* Stand-in for the Google Mobile Ads SDK, which no registry serves: only what this app calls, under the SDK's names. */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.StandIn;

/** Shows the media of a native ad: for the placeholder ad, a solid box with the word "Ad". */
public final class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    /**
     * Ignored here, unlike the SDK, which scales image media.
     */
    public void setImageScaleType(ImageView.ScaleType scaleType) {
    }

    public void setMediaContent(MediaContent mediaContent) {
        removeAllViews();
        addView(StandIn.placeholder(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
