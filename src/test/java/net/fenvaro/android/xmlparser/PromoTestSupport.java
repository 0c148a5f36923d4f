package net.fenvaro.android.xmlparser;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import promoserver.PromoServer;

/** Serves a folder through the promotion server stand-in and loads the app list as the app does. */
public final class PromoTestSupport {
    /**
     * A relative path, resolved against the directory the tests run in.
     */
    public static final File SERVER_FILES = new File("stubs/promoserver/files");

    public static PromoServer serve(File folder) throws Exception {
        // Port 0 lets the system pick a free port; getBaseUrl then holds that port.
        PromoServer server = PromoServer.start(folder, 0);
        // A static field, so it stays set for later tests in the same process until another test
        // changes it.
        AdManager.baseUrl = server.getBaseUrl();
        return server;
    }

    /** BaseAdActivity.initAds and its onAppListLoaded, for any activity. */
    public static void loadAppList(Activity activity) {
        // Empties the list first, so a result from an earlier load does not count as this one.
        AdManager.setAdList(new ArrayList<>(), "");
        ArrayList<ArrayList<AdItem>> loaded = new ArrayList<>();
        PromotionManager.loadAppList(activity, "/MediaAppList.xml");
        PromotionManager.setAppListListener(activity, list -> {
            PromotionManager.setAppList(list);
            loaded.add(list);
            return true;
        });
        await(() -> !loaded.isEmpty());
    }

    /** Runs the main looper until done holds (background loads post their answers to it). */
    public static void await(BooleanSupplier done) {
        // Fails after 10 s instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                // Gives the background thread time to finish and post its answer before the looper
                // runs again.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
