package net.fenvaro.android.xmlparser.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/** Store links and the installed-package check. */
public class AppStoreHelper {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0: this only asks whether the package exists. NameNotFoundException means it
            // is not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The Amazon store page of this app. */
    public static void openStoreHome(Activity activity) {
        // The amzn scheme opens the Amazon Appstore app; the web page is the fallback.
        open(activity, "amzn://apps/android?p=" + activity.getPackageName(),
                "https://www.amazon.com/gp/mas/dl/android?p=" + activity.getPackageName());
    }

    /** The store listing; query is the package name, optionally followed by "&referrer=...". */
    public static void openStoreListing(Activity activity, String query) {
        // The query is inserted raw, so a referrer in it must already be percent-encoded.
        open(activity, "market://details?id=" + query,
                "https://play.google.com/store/apps/details?id=" + query);
    }

    public static void openUpdateListing(Activity activity, String packageName) {
        // An update listing is a plain store listing with no referrer.
        openStoreListing(activity, packageName);
    }

    /** Opens the store app, or the web page when no store app takes the link. */
    private static void open(Activity activity, String storeUri, String webUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUri));
        // A null result means no installed app handles the store scheme.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUri));
        }
        activity.startActivity(intent);
    }
}
