package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.content.Context;

import net.fenvaro.android.xmlparser.utils.AppStoreHelper;

import java.util.ArrayList;

/**
 * Holds the loaded promoted-app list, the promotion server's base URL and the purchase state that
 * decides whether ads show.
 */
public class AdManager {
    /** Base URL of the promotion server; set from the setting R.string.promotion_base_url. */
    public static String baseUrl;
    /** Which entry of the bottom list the exit dialog shows; advanced each time it is shown. */
    public static int bottomAdIndex;

    /**
     * Never null: setAdList turns null into an empty list.
     */
    private static ArrayList<AdItem> adList = new ArrayList<>();
    private static boolean adClicked;
    /**
     * Empty until a list has been stored.
     */
    private static String referrerTag = "";
    // Purchase state. No billing service is built in: both answer unpaid, and nothing in the
    // app sets them (only a test may).
    static boolean premium;
    static boolean adFree;

    public static ArrayList<AdItem> getAdList() {
        return adList;
    }

    /** The entries marked for the exit dialog's bottom card. */
    public static ArrayList<AdItem> getBottomAdList() {
        ArrayList<AdItem> bottom = new ArrayList<>();
        // Keeps the order of the full list; bottomAdIndex indexes this filtered list.
        for (AdItem item : adList) {
            if (item.isExitBottom()) {
                bottom.add(item);
            }
        }
        return bottom;
    }

    static void setAdList(ArrayList<AdItem> list, String tag) {
        // The list is replaced, not cleared, so a caller still holding the old list keeps seeing
        // the old entries.
        adList = list != null ? list : new ArrayList<>();
        referrerTag = tag;
    }

    /** Premium users see no ads and no promoted apps. */
    public static boolean isPremium(Context context) {
        return premium;
    }

    /** Ad-free users see promoted apps but no ads. */
    public static boolean isAdFree(Context context) {
        // Premium implies ad-free.
        return adFree || premium;
    }

    public static void setAdClicked(boolean clicked) {
        adClicked = clicked;
    }

    /** True after the user left for a promoted app's listing, until the host clears it. */
    public static boolean isAdClicked() {
        return adClicked;
    }

    /** The referrer's source tag: the package of this app. */
    public static String getReferrerTag() {
        return referrerTag;
    }

    /** Opens the store listing of a promoted app; referrer is appended to the listing's query. */
    public static void openAdLink(Activity activity, String packageName, String referrer) {
        // referrer is joined straight onto the package name, so a non-empty one starts with "&".
        AppStoreHelper.openStoreListing(activity, packageName + referrer);
    }
}
