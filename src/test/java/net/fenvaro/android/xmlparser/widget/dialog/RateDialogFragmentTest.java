/*
 * Exercises the rate dialog that PromotionUtils.showRateDialog opens. Submit stays disabled until
 * a star is picked. A low rating shows a thank-you toast on submit and stores APP_RATE as true in
 * the default shared preferences. A five-star tap opens the app's store listing at once. A second
 * test uses the ad-free App config and a local promo server to check that the promoted card passes
 * over an app that is already installed.
 */
package net.fenvaro.android.xmlparser.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import net.fenvaro.android.xmlparser.PromoTestSupport;
import net.fenvaro.android.xmlparser.utils.PromotionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import promo.res.values.Ids;
import promoserver.PromoServer;

@RunWith(RobolectricTestRunner.class)
public class RateDialogFragmentTest {

    /**
     * Idles the looper so the dialog's fragment transaction has run and its view exists before it
     * is looked up by tag.
     */
    private static View show(AppCompatActivity activity) {
        PromotionUtils.showRateDialog(activity);
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentByTag(RateDialogFragment.TAG).getView();
    }

    /**
     * Runs posted work first, so a null result means the dialog has been dismissed.
     */
    private static Fragment shown(AppCompatActivity activity) {
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentByTag(RateDialogFragment.TAG);
    }

    @Test
    public void lowStarsThankOnSubmitAndHighStarsOpenTheListing() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        View view = show(activity);
        View submit = view.findViewById(Ids.rateSubmitButton);
        assertFalse(submit.isEnabled());
        // Picking star 2 enables submit and marks star 2 selected while star 3 stays unselected.
        view.findViewById(Ids.star2).performClick();
        assertTrue(submit.isEnabled());
        assertTrue(view.findViewById(Ids.star2).isSelected());
        assertFalse(view.findViewById(Ids.star3).isSelected());
        submit.performClick();
        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
        assertNull(shown(activity));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("APP_RATE", false));

        // A fresh dialog; star 5 needs no submit click. It starts the listing activity, shows its
        // own toast and dismisses the dialog without finishing the activity.
        show(activity).findViewById(Ids.star5).performClick();
        // Only the end of the data URI is checked, so any listing URI ending in the package's id
        // parameter passes.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("id=equalizer.bass.volume"));
        assertEquals("Thank you for your rating!", ShadowToast.getTextOfLatestToast());
        assertNull(shown(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    @Config(application = ExitAdDialogFragmentTest.App.class)
    public void thePromotedCardShowsTheFirstAppNotYetInstalled() throws Exception {
        PromoServer server = PromoTestSupport.serve(PromoTestSupport.SERVER_FILES);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PromoTestSupport.loadAppList(activity);
        // Installing the radio package on the shadow package manager makes the card skip it. The
        // expected title, Example Recorder, is then the first served app not installed.
        PackageInfo radio = new PackageInfo();
        radio.packageName = "com.example.promo.radio";
        shadowOf(activity.getPackageManager()).installPackage(radio);

        View view = show(activity);
        assertEquals(View.VISIBLE, view.findViewById(Ids.topAdLayout).getVisibility());
        assertEquals("Example Recorder", ((TextView) view.findViewById(Ids.topAdTitle)).getText().toString());
        server.stop();
    }
}
