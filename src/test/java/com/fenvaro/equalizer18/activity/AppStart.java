package com.fenvaro.equalizer18.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.fenvaro.android.xmlparser.AdManager;
import net.fenvaro.android.xmlparser.PromotionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import promoserver.PromoServer;

/**
 * The start command (README): runs the app from its launcher entry in Robolectric, with the
 * promotion server stand-in behind the promotion setting, prints the main screen's visible texts
 * and draws the screen into target/main-screen.png. Not a test: run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // The server's address is read back below, not fixed here.
        PromoServer server = PromoServer.start(new File("stubs/promoserver/files"), 0);
        // This must be set before the app starts, so its first requests go to this server.
        AdManager.baseUrl = server.getBaseUrl();
        try {
            MainActivity main = AppHost.start().get();
            // The ads and the promoted-app list start two seconds after the screen (MainActivity.init).
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
            // Waits up to about 5 s for the gifts. Unlike the tests, it goes on with whatever has
            // arrived and asserts nothing.
            for (int i = 0; i < 500 && PromotionManager.getGiftCount() == 0; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            View screen = main.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            collectTexts(screen, texts);
            System.out.println("Main screen:\n" + texts);

            // The bitmap takes the window's laid-out size.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/main-screen.png");
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen drawn into " + png.getAbsolutePath());
        } finally {
            // The server stops even when starting the app throws.
            server.stop();
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Hidden views are skipped along with their children, so only text on screen is printed.
        if (!view.isShown()) {
            return;
        }
        // Empty TextViews add no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
