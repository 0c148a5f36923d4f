/*
 * Runs the promotion features against a local PromoServer serving files from disk: the app list
 * feeds the ad lists, the navigation header's promoted app, the gift badge and the gift screen,
 * and checkUpdate decides whether to offer an update. PromoTestSupport.serve points AdManager at
 * the server, and its await helper idles the main looper until background loads have posted their
 * results. Each test stops its servers before returning.
 */
package net.fenvaro.android.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import equalizer.bass.volume.R;

import net.fenvaro.android.xmlparser.gift.GiftWithGameActivity;
import net.fenvaro.android.xmlparser.widget.view.GiftBadgeActionView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import promoserver.PromoServer;

@RunWith(RobolectricTestRunner.class)
public class PromotionManagerTest {
    /**
     * A fresh empty folder per test, deleted afterwards, holds the files for the check that finds
     * no newer version.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void appListFeedsDrawerHeaderGiftsAndBadge() throws Exception {
        PromoServer server = PromoTestSupport.serve(PromoTestSupport.SERVER_FILES);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The served MediaAppList.xml gives three main entries and two bottom entries.
        PromoTestSupport.loadAppList(activity);
        assertEquals(3, AdManager.getAdList().size());
        assertEquals(2, AdManager.getBottomAdList().size());
        AdItem first = AdManager.getAdList().get(0);
        assertEquals("com.example.promo.radio", first.getPackageName());
        // The icon URL is built on the server's base URL.
        assertEquals(server.getBaseUrl() + "/icon_radio.png", first.getIconUrl());

        View header = LayoutInflater.from(activity).inflate(R.layout.nav_header, null);
        ImageView icon = header.findViewById(R.id.promotion_play_icon_layout_icon);
        TextView info = header.findViewById(R.id.promotion_play_icon_layout_app_info);
        View layout = header.findViewById(R.id.promotion_play_icon_layout);
        // The header text is set at once from the first entry while its icon loads in the
        // background, hence the await.
        PromotionManager.showPromotionApp(activity, header.findViewById(R.id.promotion_play_icon_layout), icon, info);
        assertEquals("Example Radio - Radio stations", info.getText().toString());
        PromoTestSupport.await(() -> icon.getDrawable() instanceof BitmapDrawable);
        // A click opens a store link for that package carrying a referrer parameter.
        layout.performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("id=com.example.promo.radio&referrer="));

        GiftBadgeActionView badge = new GiftBadgeActionView(activity, null);
        TextView badgeText = badge.findViewById(R.id.promo_gift_badge);
        // Three gifts are counted before anything is installed.
        assertEquals("3", badgeText.getText().toString());
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.promo.radio";
        // Installing the first promoted package drops it from the gifts, so refreshBadge lowers
        // the count from 3 to 2.
        shadowOf(activity.getPackageManager()).installPackage(installed);
        badge.refreshBadge();
        assertEquals(2, PromotionManager.getGiftCount());
        assertEquals("2", badgeText.getText().toString());

        GiftWithGameActivity gifts = Robolectric.buildActivity(GiftWithGameActivity.class).setup().get();
        ListView list = gifts.findViewById(R.id.promo_gift_list);
        // The gift screen lists the two uninstalled apps, with recorder first now that radio is
        // installed.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("com.example.promo.recorder", ((AdItem) list.getAdapter().getItem(0)).getPackageName());
        server.stop();
    }

    @Test
    public void checkUpdateShowsTheDialogOnlyForANewerVersion() throws Exception {
        PromoServer server = PromoTestSupport.serve(PromoTestSupport.SERVER_FILES);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PromotionManager.checkUpdate(activity);
        // checkUpdate fetches in the background, so the dialog appears only after the main looper
        // runs the posted result.
        PromoTestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button opens the store listing for the app's own package.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent listing = shadowOf(activity).getNextStartedActivity();
        assertTrue(listing.getDataString().endsWith("id=equalizer.bass.volume"));
        server.stop();

        // the same version as installed: no dialog
        File none = folder.newFolder();
        // This update file declares versionCode 0, and the empty app list lets the later list load
        // succeed.
        Files.write(new File(none, "update.xml").toPath(), "<update versionCode=\"0\"/>".getBytes());
        Files.write(new File(none, "MediaAppList.xml").toPath(), "<MediaAppList/>".getBytes());
        server = PromoTestSupport.serve(none);
        // Dialogs from the first half are forgotten, so any dialog found afterwards came from this
        // check.
        ShadowDialog.reset();
        PromotionManager.checkUpdate(activity);
        // the list loads on the same background thread, after the update check
        PromoTestSupport.loadAppList(activity);
        // Once the list has arrived the earlier update check has also answered, so a null latest
        // dialog means none was shown.
        Dialog latest = ShadowDialog.getLatestDialog();
        assertNull(latest);
        server.stop();
    }
}
