/*
 * Drives the exit dialog that PromotionManager.onBackPressed shows, with a promo server the test
 * starts and an app list loaded from it. It checks that the close text only removes the dialog and
 * leaves the activity running, while the confirm text finishes the activity. The App config swaps
 * in a BaseApplication whose getAdSources gives an empty list.
 */
package net.fenvaro.android.xmlparser.widget.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import net.fenvaro.android.xmlparser.PromoTestSupport;
import net.fenvaro.android.xmlparser.PromotionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseApplication;
import app.component.registry.ComponentSource;
import promo.res.values.Ids;
import promoserver.PromoServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = ExitAdDialogFragmentTest.App.class)
public class ExitAdDialogFragmentTest {

    /** BaseApplication with no ad source. */
    public static class App extends BaseApplication {
        @Override
        public List<ComponentSource> getAdSources() {
            return new ArrayList<>();
        }
    }

    /**
     * Idles the main looper after the back press so posted work, such as the dialog's fragment
     * commit, runs before the lookup by tag. Without it the fragment would not be found yet and
     * getView would be called on null.
     */
    private static View exit(Activity activity) {
        PromotionManager.onBackPressed(activity);
        ShadowLooper.idleMainLooper();
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag(ExitAdDialogFragment.TAG).getView();
    }

    @Test
    public void closeKeepsTheActivityAndConfirmFinishesIt() throws Exception {
        PromoServer server = PromoTestSupport.serve(PromoTestSupport.SERVER_FILES);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PromoTestSupport.loadAppList(activity);

        exit(activity).findViewById(Ids.exitCloseText).performClick();
        // Dismissing is posted too, so the looper is idled again before checking that no fragment
        // remains under the tag.
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ExitAdDialogFragment.TAG));
        assertFalse(activity.isFinishing());

        // A second back press builds a fresh dialog, since the first one was removed; isFinishing
        // is read straight after the click, with no idle.
        exit(activity).findViewById(Ids.exitConfirmText).performClick();
        assertTrue(activity.isFinishing());
        server.stop();
    }
}
