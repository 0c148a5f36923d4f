/*
 * Constant aliases of R.id values, grouped by the dialog layout that holds the views. Callers find
 * views through these names. When an id is renamed in a layout, only the matching line here
 * changes, as long as the layouts keep declaring every id listed.
 */
package promo.res.values;

import equalizer.bass.volume.R;

/** View ids of the promotion dialogs, and of the native ad layout that they host. */
public final class Ids {
    // exit dialog
    public static final int exitContent = R.id.promo_exit_content;
    public static final int exitCloseLayout = R.id.promo_exit_close_layout;
    public static final int exitTopAdFrame = R.id.promo_exit_top_ad_frame;
    public static final int exitCloseText = R.id.promo_exit_close_text;
    public static final int exitConfirmText = R.id.promo_exit_confirm_text;
    /**
     * The bottomAd entries name the parts of the exit dialog's bottom ad row: its layout, banner,
     * icon, title, subtitle and download button.
     */
    public static final int bottomAdLayout = R.id.promo_bottom_ad_layout;
    public static final int bottomAdBanner = R.id.promo_bottom_ad_banner;
    public static final int bottomAdIcon = R.id.promo_bottom_ad_icon;
    public static final int bottomAdTitle = R.id.promo_bottom_ad_title;
    public static final int bottomAdSubtitle = R.id.promo_bottom_ad_subtitle;
    public static final int bottomAdDownloadButton = R.id.promo_bottom_ad_download;
    // promoted-app card (exit and rate dialogs)
    public static final int topAdLayout = R.id.promo_top_ad_layout;
    public static final int topAdTitle = R.id.promo_top_ad_title;
    public static final int topAdSubtitle = R.id.promo_top_ad_subtitle;
    public static final int topAdIcon = R.id.promo_top_ad_icon;
    public static final int topAdBanner = R.id.promo_top_ad_banner;
    public static final int topAdDownloadButton = R.id.promo_top_ad_download;
    // native ad (exit and rate dialogs)
    public static final int nativeAdHolder = R.id.promo_native_ad_holder;
    /**
     * Unlike the rest, these ids have no promo_ prefix, so the native ad layout has to declare
     * native_ad_root, tv_headline and tv_body under exactly these names.
     */
    public static final int nativeAdRoot = R.id.native_ad_root;
    public static final int nativeAdHeadline = R.id.tv_headline;
    public static final int nativeAdBody = R.id.tv_body;
    // rate dialog
    public static final int rateContent = R.id.promo_rate_content;
    public static final int rateCloseLayout = R.id.promo_rate_close_layout;
    public static final int ratingGroup = R.id.promo_rating_group;
    public static final int starGroup = R.id.promo_star_group;
    /**
     * The five star views in order from star1 to star5, inside the star group of the rate dialog.
     */
    public static final int star1 = R.id.promo_star1;
    public static final int star2 = R.id.promo_star2;
    public static final int star3 = R.id.promo_star3;
    public static final int star4 = R.id.promo_star4;
    public static final int star5 = R.id.promo_star5;
    public static final int rateLottie = R.id.promo_rate_lottie;
    public static final int rateSubmitButton = R.id.promo_rate_submit;
    public static final int rateExitButton = R.id.promo_rate_exit;
    // prompt dialog
    public static final int dialogClose = R.id.promo_dialog_close;
}
