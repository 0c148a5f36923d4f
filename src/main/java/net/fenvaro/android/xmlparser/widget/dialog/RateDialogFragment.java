/*
 * Shows a five-star rating dialog that may also carry one promotion: either the shared native ad
 * layout from AdsHelper or a promoted-app card from AdManager.getAdList(). onViewCreated wires the
 * stars through setupStars, then picks the promotion from the premium and ad-free flags, whether a
 * native ad is ready, and whether any listed package is not installed. When both kinds are
 * possible it picks one at random. In onClick, stars 1–3 store a position on rateButton's tag for
 * submit, while stars 4–5 open the store at once; both paths can write APP_RATE to default
 * preferences, which ExitAdDialogFragment reads.
 */
package net.fenvaro.android.xmlparser.widget.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.DialogFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvaro.promotion.ads.helper.AdsHelper;
import com.fenvaro.promotion.ads.widget.view.MarqueeButton;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import net.fenvaro.android.xmlparser.AdItem;
import net.fenvaro.android.xmlparser.AdManager;
import net.fenvaro.android.xmlparser.ImageLoader;
import net.fenvaro.android.xmlparser.gift.GiftViewHelper;
import net.fenvaro.android.xmlparser.utils.AppStoreHelper;
import net.fenvaro.android.xmlparser.utils.SystemUtils;

import promo.res.values.Colors;
import promo.res.values.Drawables;
import promo.res.values.Ids;
import promo.res.values.Layouts;
import promo.res.values.Strings;
import promo.res.values.Styles;

public class RateDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG = RateDialogFragment.class.getCanonicalName();
    /**
     * Enabled by a tap on stars 1–3, which also tag it with that star's 0-based position for the
     * submit click.
     */
    private MarqueeButton rateButton;
    private Group ratingGroup;
    private LottieAnimationView lottieView;
    /**
     * Copy of the stars in order star1..star5, so indexOf gives positions 0–4.
     */
    private List<View> starViews;
    /**
     * Filled in setupStars with keys 0–4 mapped to the five star level drawables.
     */
    private SparseIntArray starDrawableIds;

    private ConstraintLayout adContainer;
    /**
     * Promoted-app list read once in onViewCreated and scanned by showAdItem.
     */
    private ArrayList<AdItem> adItems;
    /**
     * Item bound by showAdItem; null until then, in which case top card and download clicks do
     * nothing.
     */
    private AdItem adItem;
    private int initialOrientation;

    /**
     * Default shared preferences, assigned in onViewCreated before any click can write APP_RATE.
     */
    private SharedPreferences prefs;

    public static RateDialogFragment newInstance() {
        return new RateDialogFragment();
    }

    /**
     * Moves the shared native layout adLayout out of any current parent and into the holder
     * adView, then clears the root parent's background and recolors the headline and body to theme
     * colors. The detach is needed because addView throws for a child that already has a parent.
     */
    private void addAdView(FrameLayout adLayout, FrameLayout adView) {
        if (adLayout.getParent() != null) {
            ((ViewGroup) adLayout.getParent()).removeAllViews();
        }
        adView.removeAllViews();
        adView.addView(adLayout);

        View rootView = adLayout.findViewById(Ids.nativeAdRoot);
        if (rootView.getParent() != null && rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).setBackgroundColor(Color.TRANSPARENT);
        }

        TextView headline = adLayout.findViewById(Ids.nativeAdHeadline);
        TextView body = adLayout.findViewById(Ids.nativeAdBody);

        int textColorPrimary = ContextCompat.getColor(requireContext(), Colors.textColorPrimary);
        int textColorSecondary = ContextCompat.getColor(requireContext(), Colors.textColorSecondary);
        headline.setTextColor(textColorPrimary);
        body.setTextColor(textColorSecondary);
    }

    /**
     * Needs ratingGroup and lottieView assigned first, as onViewCreated does. It shows the rating
     * group, mirrors the animation for right-to-left layouts, copies the star list, fills the
     * drawable map, and routes every star's clicks to onClick. When the animation ends, the
     * animation view is hidden and starGroup is shown.
     */
    private void setupStars(Group starGroup, List<View> stars) {
        ratingGroup.setVisibility(View.VISIBLE);
        if (SystemUtils.isRtl(requireContext())) {
            // scaleX of -1 flips the animation horizontally.
            lottieView.setScaleX(-1f);
        }
        starViews = new ArrayList<>(stars);
        starDrawableIds = new SparseIntArray();
        starDrawableIds.put(0, Drawables.starLevel1);
        starDrawableIds.put(1, Drawables.starLevel2);
        starDrawableIds.put(2, Drawables.starLevel3);
        starDrawableIds.put(3, Drawables.starLevel4);
        starDrawableIds.put(4, Drawables.starLevel5);

        lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                lottieView.setVisibility(View.INVISIBLE);
                starGroup.setVisibility(View.VISIBLE);
            }
        });

        for (View star : starViews) {
            star.setOnClickListener(this);
        }
    }

    /**
     * Returns with no change for a null or empty list. The card is visible only when at least one
     * promoted package is not installed, and it binds the first of those.
     */
    private void showAdItem(AppCompatTextView adTopTitleView, AppCompatTextView adTopSubtitleView, AppCompatImageView adTopIconImageView, MarqueeButton adLink) {
        if (adItems == null || adItems.isEmpty()) {
            return;
        }
        boolean isAppInstalled = false;
        // Defaults to the first item. The loop replaces it with the first package that is not
        // installed. With A installed, B and C not, it picks B and the card shows. With all
        // installed, it keeps A, isAppInstalled stays true and the card is hidden, though still
        // bound.
        adItem = adItems.get(0);
        for (AdItem item : adItems) {
            isAppInstalled = AppStoreHelper.isAppInstalled(requireActivity(), item.getPackageName());
            if (!isAppInstalled) {
                adItem = item;
                break;
            }
        }
        adContainer.setVisibility(isAppInstalled ? View.GONE : View.VISIBLE);

        GiftViewHelper.setTitle(adTopTitleView, GiftViewHelper.getTitleColor(this.requireContext()), adItem.getTitle(), adItem.getTitle());
        GiftViewHelper.setSubtitle(adTopSubtitleView, GiftViewHelper.getSubtitleColor(this.requireContext()), adItem.getSubtitle(), adItem.getDetail());
        // Same pattern as the exit dialog: a non-null immediate return is set now, and the
        // callback covers a later load.
        Bitmap icon = new ImageLoader().loadImage(AdManager.baseUrl, adItem, (imageView, bitmap) -> {
            if (bitmap != null) {
                adTopIconImageView.setImageBitmap(bitmap);
            }
        });
        if (icon != null) {
            adTopIconImageView.setImageBitmap(icon);
        }
        adContainer.setOnClickListener(this);
        adLink.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation from saved state, dismiss is called and the style is never set.
        if (savedInstanceState != null) {
            dismiss();
            return;
        }
        // Read by getTheme() in onCreateDialog, so it is set before the dialog exists.
        setStyle(STYLE_NORMAL, Styles.promotionDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Runs only on API 21 and up with a non-null getDialog(). On API 23 and up the second call
        // replaces the first color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (this.getDialog() != null) {
                this.getDialog().setCanceledOnTouchOutside(true);
                Window window = this.getDialog().getWindow();
                if (window != null) {
                    int color = ContextCompat.getColor(this.getDialog().getContext(), Colors.navigationBarDividerColor);
                    // Alpha 51 of 255 is about 20% opacity.
                    window.setNavigationBarColor(ColorUtils.setAlphaComponent(color, 51));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        window.setNavigationBarColor(color);
                    }
                }
            }
        }
        return inflater.inflate(Layouts.rateDialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Compared in onConfigurationChanged; any other orientation calls dismiss().
        initialOrientation = getResources().getConfiguration().orientation;
        FrameLayout flLayoutClose = view.findViewById(Ids.rateCloseLayout);
        // The holder that receives the native layout, not the native layout itself.
        FrameLayout adLayout = view.findViewById(Ids.nativeAdHolder);

        ratingGroup = view.findViewById(Ids.ratingGroup);
        Group starGroup = view.findViewById(Ids.starGroup);
        AppCompatImageView star1 = view.findViewById(Ids.star1);
        AppCompatImageView star2 = view.findViewById(Ids.star2);
        AppCompatImageView star3 = view.findViewById(Ids.star3);
        AppCompatImageView star4 = view.findViewById(Ids.star4);
        AppCompatImageView star5 = view.findViewById(Ids.star5);
        lottieView = view.findViewById(Ids.rateLottie);
        adContainer = view.findViewById(Ids.topAdLayout);
        AppCompatTextView adTopTitleView = view.findViewById(Ids.topAdTitle);
        AppCompatTextView adTopSubtitleView = view.findViewById(Ids.topAdSubtitle);
        AppCompatImageView adTopIconImageView = view.findViewById(Ids.topAdIcon);

        rateButton = view.findViewById(Ids.rateSubmitButton);
        MarqueeButton cancelButton = view.findViewById(Ids.rateExitButton);
        MarqueeButton adLink = view.findViewById(Ids.topAdDownloadButton);

        prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());

        boolean isPremium = AdManager.isPremium(requireContext());
        adItems = AdManager.getAdList();

        // Runs before the promotion choice so the stars work whatever promotion path follows.
        setupStars(starGroup, Arrays.asList(star1, star2, star3, star4, star5));
        // Premium hides both promotions; otherwise the ad-free flag decides between the card alone
        // and the full choice.
        if (!isPremium) {
            boolean isAdFree = AdManager.isAdFree(requireContext());
            if (isAdFree) {
                if (adItems == null || adItems.isEmpty()) {
                    adContainer.setVisibility(View.GONE);
                } else {
                    showAdItem(adTopTitleView, adTopSubtitleView, adTopIconImageView, adLink);
                }
                adLayout.setVisibility(View.GONE);
            } else {
                FrameLayout adLayoutAds = AdsHelper.getInstance(requireActivity().getApplication()).getNativeAdLayout();
                // A native ad counts as ready only when its layout exists and has at least one
                // child.
                boolean isAdAvailable = adLayoutAds != null && adLayoutAds.getChildCount() > 0;

                // true when at least one promoted app is not installed yet
                boolean hasNewApp = false;
                // Stops at the first package not installed. [installed, not installed] gives false
                // at the break, so hasNewApp is true. All installed leaves true after the loop, so
                // hasNewApp is false.
                if (adItems != null && !adItems.isEmpty()) {
                    boolean isAppInstalled = false;
                    for (AdItem item : adItems) {
                        isAppInstalled = AppStoreHelper.isAppInstalled(requireActivity(), item.getPackageName());
                        if (!isAppInstalled) {
                            break;
                        }
                    }
                    hasNewApp = !isAppInstalled;
                }

                if (hasNewApp && isAdAvailable) {
                    // nextInt(2) returns 0 or 1, so each promotion has an even chance: 0 shows the
                    // native ad, 1 the promoted card.
                    Random random = new Random(System.currentTimeMillis());
                    if (random.nextInt(2) == 0) {
                        addAdView(adLayoutAds, adLayout);
                        adContainer.setVisibility(View.GONE);
                    } else {
                        showAdItem(adTopTitleView, adTopSubtitleView, adTopIconImageView, adLink);
                        adLayout.setVisibility(View.GONE);
                    }
                } else if (isAdAvailable) {
                    addAdView(adLayoutAds, adLayout);
                    adContainer.setVisibility(View.GONE);
                } else if (hasNewApp) {
                    showAdItem(adTopTitleView, adTopSubtitleView, adTopIconImageView, adLink);
                    adLayout.setVisibility(View.GONE);
                } else {
                    adContainer.setVisibility(View.GONE);
                    adLayout.setVisibility(View.GONE);
                }
            }
        } else {
            adContainer.setVisibility(View.GONE);
            adLayout.setVisibility(View.GONE);
        }
        view.findViewById(Ids.rateContent).setOnClickListener(this);
        flLayoutClose.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != initialOrientation) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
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
        int id = view.getId();
        // Stars 1–3 only pick a rating and wait for submit. Tapping star3 gives position 2, so
        // stars at indices 0, 1 and 2 are selected and the rest cleared.
        if (id == Ids.star1 || id == Ids.star2 || id == Ids.star3) {
            rateButton.setEnabled(true);
            // A running intro animation is hidden and cancelled so the star row can be used at
            // once.
            if (lottieView.isAnimating()) {
                lottieView.setVisibility(View.INVISIBLE);
                lottieView.cancelAnimation();
            }
            int position = starViews.indexOf(view);
            for (int i = 0; i < starViews.size(); i++) {
                View star = starViews.get(i);
                star.setSelected(i <= position);
            }
            rateButton.setTag(position);
        } else if (id == Ids.star4 || id == Ids.star5) {
            // a high rating goes straight to the store
            AdManager.setAdClicked(true);
            // The Amazon store opens its home screen; any other store opens this app's own listing
            // by package name.
            if (SystemUtils.isAmazonStore()) {
                AppStoreHelper.openStoreHome(requireActivity());
            } else {
                AppStoreHelper.openStoreListing(requireActivity(), requireContext().getPackageName());
            }
            Toast.makeText(requireContext(), Strings.rateStoreThanks, Toast.LENGTH_SHORT).show();
            // Marks the app as rated so ExitAdDialogFragment changes its native-ad layout.
            prefs.edit().putBoolean("APP_RATE", true).apply();
            dismiss();
        } else if (id == Ids.topAdLayout || id == Ids.topAdDownloadButton) {
            if (this.adItem != null) {
                AdManager.setAdClicked(true);
                AdManager.openAdLink(requireActivity(), adItem.getPackageName(),
                        "&referrer=utm_source%3Dexampleapps_exit_bottom_ad_" + AdManager.getReferrerTag() + "%26utm_medium%3Dclick_download");
            }
        } else if (id == Ids.rateSubmitButton) {
            // The tag is null until a star 1–3 is tapped; submit then only calls dismiss() and stores
            // nothing.
            if (rateButton.getTag() != null) {
                // Stars 1–3 give positions 0–2, all below 5 − 2 = 3, so any set tag shows the
                // feedback toast and stores APP_RATE.
                int rateResult = (Integer) rateButton.getTag();
                if (rateResult < starViews.size() - 2) {
                    Toast.makeText(requireContext(), Strings.rateFeedbackThanks, Toast.LENGTH_SHORT).show();
                    prefs.edit().putBoolean("APP_RATE", true).apply();
                }
            }
            dismiss();
        } else if (id == Ids.rateCloseLayout) {
            // The close layout only dismisses; the exit button below also finishes the activity.
            dismiss();
        } else if (id == Ids.rateExitButton) {
            dismiss();
            requireActivity().finish();
        }
    }
}
