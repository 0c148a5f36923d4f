package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import equalizer.bass.volume.R;

import net.fenvaro.android.xmlparser.update.UpdateResult;
import net.fenvaro.android.xmlparser.utils.AppStoreHelper;
import net.fenvaro.android.xmlparser.widget.dialog.ExitAdDialogFragment;
import net.fenvaro.android.xmlparser.widget.dialog.UpdateDialogHelper;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The promotion side of the app: loads the promoted-app list and the update notice from the
 * promotion server (AdManager.baseUrl), shows promoted apps, counts the gifts (promoted apps not
 * installed yet) and runs the exit dialog.
 */
public class PromotionManager {
    /** Path of the update notice on the promotion server. */
    public static final String UPDATE_PATH = "/update.xml";

    /**
     * One background thread, so list and update fetches run one at a time in call order.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Holds the application context, so this static field keeps no activity.
     */
    private static Context appContext;
    private static AppListListener listener;
    private static UpdateResult pendingUpdate;
    private static int promotionIndex;

    private static void init(Context context) {
        appContext = context.getApplicationContext();
        // The resource is read only while baseUrl is unset; a value set earlier stays.
        if (AdManager.baseUrl == null) {
            AdManager.baseUrl = appContext.getString(R.string.promotion_base_url);
        }
    }

    /**
     * Loads the app list at path on the promotion server in the background. When it has loaded,
     * the listener gets it on the main thread; the list is stored unless the listener took it.
     */
    public static void loadAppList(Context context, String path) {
        init(context);
        // baseUrl and path are joined directly, so path starts with "/".
        String listUrl = AdManager.baseUrl + path;
        IO.execute(() -> {
            ArrayList<AdItem> list;
            try (InputStream in = new URL(listUrl).openStream()) {
                list = parseAppList(in, listUrl);
            } catch (Exception e) {
                e.printStackTrace();
                // On a network or parse failure nothing is posted: the listener is not called and
                // the stored list stays.
                return;
            }
            MAIN.post(() -> {
                // listener is read when the list arrives on the main thread, not when the load
                // started.
                if (listener == null || !listener.onAppListLoaded(list)) {
                    setAppList(list);
                }
            });
        });
    }

    /** Reads the {@code <app>} elements; icon and banner paths are resolved against listUrl. */
    static ArrayList<AdItem> parseAppList(InputStream in, String listUrl) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        ArrayList<AdItem> list = new ArrayList<>();
        URL base = new URL(listUrl);
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "app".equals(parser.getName())) {
                String packageName = parser.getAttributeValue(null, "packageName");
                // Entries without a package are skipped, since the package keys the icons and the
                // install checks.
                if (TextUtils.isEmpty(packageName)) {
                    continue;
                }
                // Relative icon and banner paths resolve against the list's URL. Example:
                // "icons/a.png" resolves next to the list file, "/a.png" from the server root.
                list.add(new AdItem(packageName,
                        parser.getAttributeValue(null, "title"),
                        parser.getAttributeValue(null, "subtitle"),
                        parser.getAttributeValue(null, "detail"),
                        new URL(base, parser.getAttributeValue(null, "icon")).toString(),
                        new URL(base, parser.getAttributeValue(null, "banner")).toString(),
                        Boolean.parseBoolean(parser.getAttributeValue(null, "exitBottom"))));
            }
        }
        return list;
    }

    public static void setAppListListener(Context context, AppListListener appListListener) {
        init(context);
        listener = appListListener;
    }

    public static void setAppList(ArrayList<AdItem> list) {
        // The referrer tag is this app's package, or empty before init has run.
        AdManager.setAdList(list, appContext != null ? appContext.getPackageName() : "");
    }

    /** Starts loading every promoted app's icon, so that the dialogs show them at once. */
    public static void preloadIcons(Context context) {
        for (AdItem item : AdManager.getAdList()) {
            // Same cache key as ImageLoader, so later loads find these icons. The empty callback
            // drops the results, which are only wanted in the cache.
            BitmapLoader.load(item.getIconUrl(), AdManager.baseUrl + item.getPackageName(), bitmap -> { });
        }
    }

    /** The promoted apps that are not installed yet. */
    public static List<AdItem> getGiftApps() {
        List<AdItem> gifts = new ArrayList<>();
        for (AdItem item : AdManager.getAdList()) {
            // Before init every app counts as a gift, since installs cannot be checked.
            if (appContext == null || !AppStoreHelper.isAppInstalled(appContext, item.getPackageName())) {
                gifts.add(item);
            }
        }
        return gifts;
    }

    public static int getGiftCount() {
        return getGiftApps().size();
    }

    /** The gift entry is hidden while there is no promoted app to offer. */
    public static boolean isGiftHidden() {
        // Hidden only when the list is empty. With every app installed the entry still shows while
        // getGiftCount is 0.
        return AdManager.getAdList().isEmpty();
    }

    /**
     * Shows the next promoted app not installed yet in the drawer header; a click opens its
     * store listing. With none, the layout is hidden.
     */
    public static void showPromotionApp(Activity activity, ViewGroup layout, ImageView iconView, TextView infoView) {
        List<AdItem> gifts = getGiftApps();
        if (gifts.isEmpty()) {
            layout.setVisibility(View.GONE);
            return;
        }
        // Example: with three gifts and promotionIndex 4, the second one shows (4 % 3 = 1). The
        // index grows on each call, so each showing moves to the next app.
        AdItem item = gifts.get(promotionIndex++ % gifts.size());
        layout.setVisibility(View.VISIBLE);
        infoView.setText(TextUtils.isEmpty(item.getSubtitle()) ? item.getTitle() : item.getTitle() + " - " + item.getSubtitle());
        // A cached icon comes back at once and the callback is not called; otherwise the callback
        // sets the icon when it loads.
        Bitmap icon = new ImageLoader(iconView).loadImage(AdManager.baseUrl, item, (view, bitmap) -> {
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            }
        });
        // Without a cached icon the view keeps its previous image until loading ends.
        if (icon != null) {
            iconView.setImageBitmap(icon);
        }
        layout.setOnClickListener(v -> {
            AdManager.setAdClicked(true);
            AdManager.openAdLink(activity, item.getPackageName(),
                    "&referrer=utm_source%3Dexampleapps_drawer_" + AdManager.getReferrerTag() + "%26utm_medium%3Dclick_download");
        });
    }

    /**
     * Reads the update notice from the promotion server. When it announces a version newer than
     * the installed one, the update dialog shows (at once, or when the activity is next resumed).
     */
    public static void checkUpdate(Activity activity) {
        init(activity);
        String updateUrl = AdManager.baseUrl + UPDATE_PATH;
        IO.execute(() -> {
            UpdateResult result;
            try (InputStream in = new URL(updateUrl).openStream()) {
                // The version is read on the background thread, and the task keeps the activity
                // until it ends.
                result = parseUpdate(in, installedVersionCode(activity));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // Null means no newer version, so nothing is stored.
            if (result != null) {
                MAIN.post(() -> {
                    // Stored before the activity check, so a finishing activity leaves it for
                    // hasPendingUpdate on the next resume.
                    pendingUpdate = result;
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        showPendingUpdate(activity);
                    }
                });
            }
        });
    }

    private static int installedVersionCode(Context context) throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return info.versionCode;
    }

    /** The {@code <update>} element, or null when its versionCode is not above installed. */
    static UpdateResult parseUpdate(InputStream in, int installed) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "update".equals(parser.getName())) {
                // A missing or non-numeric versionCode throws, and checkUpdate then shows nothing.
                int versionCode = Integer.parseInt(parser.getAttributeValue(null, "versionCode"));
                // An equal version counts as not newer.
                if (versionCode <= installed) {
                    return null;
                }
                String packageName = parser.getAttributeValue(null, "packageName");
                return new UpdateResult(packageName == null ? "" : packageName,
                        parser.getAttributeValue(null, "message"));
            }
        }
        return null;
    }

    public static boolean hasPendingUpdate() {
        return pendingUpdate != null;
    }

    public static void showPendingUpdate(Activity activity) {
        UpdateResult result = pendingUpdate;
        // Cleared before showing, so each notice shows once, even when the dialog is dismissed.
        pendingUpdate = null;
        UpdateDialogHelper.showUpdateDialog(activity, result).show();
    }

    /**
     * Back on the main screen: shows the exit dialog, which finishes the activity on confirm.
     * Throws when the activity cannot show it (the caller then finishes).
     */
    public static void onBackPressed(Activity activity) {
        int bottomCount = AdManager.getBottomAdList().size();
        if (bottomCount > 0) {
            // Advanced before showing. Example: with 3 bottom apps and index 2, the dialog gets
            // index 0. With no bottom apps the index stays.
            AdManager.bottomAdIndex = (AdManager.bottomAdIndex + 1) % bottomCount;
        }
        // The cast throws for an activity that is not a FragmentActivity, and show throws once the
        // activity's state has been saved.
        ExitAdDialogFragment.newInstance().show(((FragmentActivity) activity).getSupportFragmentManager(), ExitAdDialogFragment.TAG);
    }

    /** No promotion screen is opened for a result; the host forwards every result here. */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode) {
    }

    /** The user is back in the app, so a promoted listing opened before has been left. */
    public static void onResume(Activity activity) {
        init(activity);
        // Cleared on every resume, so isAdClicked holds only while the app is away.
        AdManager.setAdClicked(false);
    }

    /** The main screen is gone: its list listener goes with it. */
    public static void onDestroy(Application application) {
        // Dropping the listener keeps the static field from holding the main screen. A list that
        // arrives later is stored directly.
        listener = null;
    }
}
