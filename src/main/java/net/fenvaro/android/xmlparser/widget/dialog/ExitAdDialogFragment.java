/*
 * Shows an exit confirmation dialog that can carry a promoted-app card or a third-party native ad,
 * then either closes itself or finishes the host activity. onViewCreated picks what to show. When
 * the native ad layout from AdsHelper is missing or empty, it binds an entry from the bottom list
 * or, if that list is empty, the first general entry through bindAd. Otherwise it moves the native
 * layout into the holder and still runs bindAd. The bound items stay in topAd and bottomAd so
 * onClick can open their store links later, and initialOrientation is set in onViewCreated for
 * onConfigurationChanged.
 */
package net.fenvaro.android.xmlparser.widget.dialog;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.fenvaro.promotion.ads.helper.AdsHelper;
import com.fenvaro.promotion.ads.widget.view.MarqueeButton;
import com.fenvaro.promotion.ads.widget.view.MarqueeTextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import java.util.ArrayList;

import net.fenvaro.android.xmlparser.AdItem;
import net.fenvaro.android.xmlparser.AdManager;
import net.fenvaro.android.xmlparser.BitmapLoader;
import net.fenvaro.android.xmlparser.ImageLoader;
import net.fenvaro.android.xmlparser.application.AbstractApplication;
import net.fenvaro.android.xmlparser.gift.GiftViewHelper;

import promo.res.values.Colors;
import promo.res.values.Ids;
import promo.res.values.Layouts;
import promo.res.values.Styles;

/**
 * Exit confirmation dialog with up to three promotion areas: a top promoted-app card, a bottom
 * promoted-app card and a native ad holder. Which of them show depends on the ad-free state,
 * getMode() and whether a native ad layout has children.
 */
public class ExitAdDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Canonical class name, usable as the fragment tag when showing this dialog.
     */
    public static final String TAG = ExitAdDialogFragment.class.getCanonicalName();
    /**
     * Set only by bindAd from the first general list entry; while null, clicks on the top card and
     * banner do nothing.
     */
    private AdItem topAd;
    /**
     * Set in onViewCreated only on the path with no native ad and a non-empty bottom list; read by
     * the download button click.
     */
    private AdItem bottomAd;
    /**
     * Orientation captured in onViewCreated; onConfigurationChanged dismisses when the new
     * orientation differs.
     */
    private int initialOrientation;

    public static ExitAdDialogFragment newInstance() {
        return new ExitAdDialogFragment();
    }

    /**
     * Fills the given top-card views from the first AdManager.getAdList() entry, or hides clAd and
     * leaves topAd untouched when the list is null or empty. It does not change clAd's visibility
     * on success, so a card hidden by the caller stays hidden while still bound. Card and banner
     * clicks go to onClick.
     */
    private void bindAd(AppCompatTextView adTitleView, AppCompatTextView adSubtitleView,
                        AppCompatImageView adIconImageView, AppCompatImageView adBannerImageView,
                        ConstraintLayout clAd, FrameLayout adFrame) {
        ArrayList<AdItem> adItemList = AdManager.getAdList();
        if (adItemList == null || adItemList.isEmpty()) {
            clAd.setVisibility(View.GONE);
            return;
        }
        // Stored before binding so onClick can later open this item's link.
        this.topAd = adItemList.get(0);

        GiftViewHelper.setTitle(adTitleView, GiftViewHelper.getTitleColor(this.requireContext()), this.topAd.getTitle(), this.topAd.getTitle());
        GiftViewHelper.setSubtitle(adSubtitleView, GiftViewHelper.getSubtitleColor(this.requireContext()), this.topAd.getSubtitle(), this.topAd.getDetail());
        // The icon may come back right away as the return value or later through the callback;
        // either path sets it only when the bitmap is non-null.
        Bitmap icon = new ImageLoader().loadImage(AdManager.baseUrl, this.topAd, (imageView, bitmap) -> {
            if (bitmap != null) {
                adIconImageView.setImageBitmap(bitmap);
            }
        });
        if (icon != null) {
            adIconImageView.setImageBitmap(icon);
        }
        clAd.setOnClickListener(this);
        adBannerImageView.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation from saved state, dismiss is called and setup returns before the style is set.
        if (savedInstanceState != null) {
            dismiss();
            return;
        }
        // getTheme() in onCreateDialog reads this style, so it must be set here, before the dialog
        // is built.
        setStyle(STYLE_NORMAL, Styles.promotionDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Runs only on API 21 and up, and only when getDialog() is non-null. On API 23 and up the second
        // call overwrites the first, so the plain resource color is the one kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (this.getDialog() != null) {
                this.getDialog().setCanceledOnTouchOutside(true);
                Window window = this.getDialog().getWindow();
                if (window != null) {
                    int color = ContextCompat.getColor(this.getDialog().getContext(), Colors.navigationBarDividerColor);
                    // Alpha 51 of 255 gives the divider color about 20% opacity (51 / 255 = 0.2).
                    window.setNavigationBarColor(ColorUtils.setAlphaComponent(color, 51));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        window.setNavigationBarColor(color);
                    }
                }
            }
        }
        // attachToRoot is false because the fragment framework adds the returned view itself.
        return inflater.inflate(Layouts.exitDialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialOrientation = getResources().getConfiguration().orientation;
        FrameLayout flLayoutClose = view.findViewById(Ids.exitCloseLayout);
        FrameLayout adTopFrame = view.findViewById(Ids.exitTopAdFrame);
        FrameLayout adHolder = view.findViewById(Ids.nativeAdHolder);
        ConstraintLayout adBottomLayout = view.findViewById(Ids.bottomAdLayout);
        AppCompatImageView adBottomBannerImageView = view.findViewById(Ids.bottomAdBanner);
        AppCompatImageView adBottomIconImageView = view.findViewById(Ids.bottomAdIcon);
        MarqueeTextView adBottomTitleView = view.findViewById(Ids.bottomAdTitle);
        MarqueeTextView adBottomSubtitleView = view.findViewById(Ids.bottomAdSubtitle);
        MarqueeButton btnBottomDownload = view.findViewById(Ids.bottomAdDownloadButton);
        MarqueeTextView txtClose = view.findViewById(Ids.exitCloseText);
        MarqueeTextView txtExit = view.findViewById(Ids.exitConfirmText);
        ConstraintLayout clTopAd = view.findViewById(Ids.topAdLayout);
        AppCompatTextView adTopTitleView = view.findViewById(Ids.topAdTitle);
        AppCompatTextView adTopSubtitleView = view.findViewById(Ids.topAdSubtitle);
        AppCompatImageView adTopIconImageView = view.findViewById(Ids.topAdIcon);
        AppCompatImageView adTopBannerImageView = view.findViewById(Ids.topAdBanner);

        // Ad-free users skip every promotion; only the top card and its frame are hidden below.
        boolean isCanShowAd = !AdManager.isAdFree(requireContext());
        if (isCanShowAd) {
            // Mode 0 is the only case where the top frame and top card or bottom layout are made
            // visible; other modes hide them.
            boolean isGGAd = ((AbstractApplication) requireActivity().getApplication()).getMode() == 0;
            FrameLayout adLayout = AdsHelper.getInstance(requireActivity().getApplication()).getNativeAdLayout();
            // No native ad ready (null or no children), so promoted-app cards from AdManager are
            // used instead.
            if (adLayout == null || adLayout.getChildCount() == 0) {
                // show ads store
                adHolder.setVisibility(View.GONE);
                ArrayList<AdItem> bottomAdItems = AdManager.getBottomAdList();
                // With no bottom items, the top card is used. In non-zero mode the card stays
                // hidden, yet bindAd still fills it and sets topAd.
                if (bottomAdItems == null || bottomAdItems.isEmpty()) {
                    if (isGGAd) {
                        clTopAd.setVisibility(View.VISIBLE);
                        adBottomLayout.setVisibility(View.GONE);
                        adTopFrame.setVisibility(View.VISIBLE);
                    } else {
                        clTopAd.setVisibility(View.GONE);
                        adTopFrame.setVisibility(View.GONE);
                    }
                    bindAd(adTopTitleView, adTopSubtitleView, adTopIconImageView, adTopBannerImageView, clTopAd, adTopFrame);
                } else {
                    clTopAd.setVisibility(View.GONE);
                    if (isGGAd) {
                        adBottomLayout.setVisibility(View.VISIBLE);
                        adTopFrame.setVisibility(View.VISIBLE);
                    } else {
                        adTopFrame.setVisibility(View.GONE);
                    }
                    // Falls back to the first item when bottomAdIndex is at or past the end. With
                    // 2 items, index 2 picks item 0 and index 1 picks item 1.
                    if (bottomAdItems.size() <= AdManager.bottomAdIndex) {
                        bottomAd = bottomAdItems.get(0);
                    } else {
                        bottomAd = bottomAdItems.get(AdManager.bottomAdIndex);
                    }
                    GiftViewHelper.setTitle(adBottomTitleView, GiftViewHelper.getTitleColor(requireActivity()), bottomAd.getTitle(), bottomAd.getTitle());
                    GiftViewHelper.setSubtitle(adBottomSubtitleView, GiftViewHelper.getSubtitleColor(requireActivity()), bottomAd.getSubtitle(), bottomAd.getDetail());

                    // The icon and banner loads get different second arguments built from baseUrl
                    // and the package name; the banner's adds the ".icon_bannerPath" suffix.
                    BitmapLoader.load(bottomAd.getIconUrl(), AdManager.baseUrl + bottomAd.getPackageName(), bitmap -> {
                        if (bitmap != null) {
                            adBottomIconImageView.setImageBitmap(bitmap);
                        }
                    });
                    BitmapLoader.load(bottomAd.getBannerUrl(), AdManager.baseUrl + bottomAd.getPackageName() + ".icon_bannerPath", bitmap -> {
                        if (bitmap != null) {
                            adBottomBannerImageView.setImageBitmap(bitmap);
                        }
                    });
                    // Only the download button opens the bottom item; the bottom layout itself
                    // gets no click listener here.
                    btnBottomDownload.setOnClickListener(this);
                }
            } else {
                // show native ad; the top app card depends on whether the app was already rated
                if (PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean("APP_RATE", false)) {
                    // APP_RATE is written true by RateDialogFragment after a store visit or a
                    // low-star submit.
                    if (isGGAd) {
                        adBottomLayout.setVisibility(View.GONE);
                        clTopAd.setVisibility(View.VISIBLE);
                        adTopFrame.setVisibility(View.VISIBLE);
                    } else {
                        clTopAd.setVisibility(View.GONE);
                        adTopFrame.setVisibility(View.GONE);
                    }
                } else {
                    // Not rated yet: the top card is hidden but the top frame is shown. bindAd
                    // below still sets topAd without making the card visible.
                    clTopAd.setVisibility(View.GONE);
                    adBottomLayout.setVisibility(View.GONE);
                    adTopFrame.setVisibility(View.VISIBLE);
                }
                adHolder.setVisibility(View.VISIBLE);
                // The native layout is a shared instance that may still sit in another parent,
                // such as the rate dialog's holder. addView throws if the child already has a
                // parent, so it is detached first.
                if (adLayout.getParent() != null) {
                    ((ViewGroup) adLayout.getParent()).removeAllViews();
                }
                adHolder.removeAllViews();
                adHolder.addView(adLayout);

                // Clears the background of the native ad root's parent so the dialog's own
                // background shows through.
                View rootView = adLayout.findViewById(Ids.nativeAdRoot);
                if (rootView.getParent() != null && rootView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) rootView.getParent()).setBackgroundColor(Color.TRANSPARENT);
                }

                TextView headline = adLayout.findViewById(Ids.nativeAdHeadline);
                TextView body = adLayout.findViewById(Ids.nativeAdBody);
                // Recolors the native ad text to this app's theme colors.
                int textColorPrimary = ContextCompat.getColor(requireContext(), Colors.textColorPrimary);
                int textColorSecondary = ContextCompat.getColor(requireContext(), Colors.textColorSecondary);
                headline.setTextColor(textColorPrimary);
                body.setTextColor(textColorSecondary);

                bindAd(adTopTitleView, adTopSubtitleView, adTopIconImageView, adTopBannerImageView, clTopAd, adTopFrame);
            }
        } else {
            // Only the top card and frame are hidden; the bottom layout and native holder keep the
            // visibility the layout inflated them with.
            clTopAd.setVisibility(View.GONE);
            adTopFrame.setVisibility(View.GONE);
        }
        view.findViewById(Ids.exitContent).setOnClickListener(this);
        flLayoutClose.setOnClickListener(this);
        txtClose.setOnClickListener(this);
        txtExit.setOnClickListener(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back also runs dismiss and finishes requireActivity(), the same as the exit confirm text.
        return new Dialog(requireContext(), getTheme()) {
            @Override
            public void onBackPressed() {
                super.onBackPressed();
                dismiss();
                requireActivity().finish();
            }
        };
    }

    @Override
    public void onClick(View view) {
        // Exit confirm finishes requireActivity(). Close text and close layout only call dismiss. A null ad makes
        // its clicks do nothing. Clicks on exitContent match no branch and are only consumed.
        int id = view.getId();
        if (id == Ids.exitConfirmText) {
            dismiss();
            requireActivity().finish();
        } else if (id == Ids.topAdLayout || id == Ids.topAdBanner) {
            if (topAd != null) {
                AdManager.setAdClicked(true);
                AdManager.openAdLink(requireActivity(), topAd.getPackageName(),
                        "&referrer=utm_source%3Dexampleapps_exit_bottom_ad_" + AdManager.getReferrerTag() + "%26utm_medium%3Dclick_download");
            }
        } else if (id == Ids.bottomAdDownloadButton) {
            if (bottomAd != null) {
                AdManager.setAdClicked(true);
                AdManager.openAdLink(requireActivity(), bottomAd.getPackageName(),
                        "&referrer=utm_source%3Dexampleapps_exit_bottom_ad_" + AdManager.getReferrerTag() + "%26utm_medium%3Dclick_download");
            }
        } else if (id == Ids.exitCloseText || id == Ids.exitCloseLayout) {
            dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any change away from the orientation recorded at view creation calls dismiss(). Changes that
        // keep it do nothing.
        if (newConfig.orientation != initialOrientation) {
            dismiss();
        }
    }
}
