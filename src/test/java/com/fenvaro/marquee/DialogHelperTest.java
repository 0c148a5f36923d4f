/*
 * Checks the marquee helpers against real pixels: NATIVE graphics mode renders views into bitmaps,
 * so the border, the cutout ring and the colours can be sampled. updateMarqueeState starts or
 * stops a MarqueeView and sets its visibility, while refreshSmallCircle recolours a
 * MarqueeSmallCircleView from settings a MarqueeView saved, so the second test writes through one
 * view and reads through another.
 */
package com.fenvaro.marquee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.fenvaro.marquee.view.MarqueeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Measures and lays out at exactly w × h before drawing, since an unlaid view has zero size
     * and draws nothing; ARGB_8888 keeps alpha, so a clear pixel reads as alpha 0.
     */
    private static Bitmap render(View view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void marqueeRunsWhilePlayingAndDrawsBorderAndCutout() {
        MarqueeView view = new MarqueeView(context);
        // A circular cutout centred at (200, 60); the checks below sample its ring and its centre.
        view.setCutoutType(MarqueeView.CUTOUT_CIRCLE);
        view.setCutoutOffset(200, 60);

        DialogHelper.updateMarqueeState(context, view, true);
        assertTrue(view.isRunning());
        assertEquals(View.VISIBLE, view.getVisibility());
        // In a 400 × 800 render the border is sampled at x = 2 and the untouched middle at x =
        // 200.
        Bitmap before = render(view, 400, 800);
        assertNotEquals(0, Color.alpha(before.getPixel(2, 400)));    // border
        assertEquals(0, Color.alpha(before.getPixel(200, 400)));     // inside stays clear
        // x = 212 lies 12 px right of the cutout centre, inside the 10..14 px ring.
        assertNotEquals(0, Color.alpha(before.getPixel(212, 60)));   // ring of the punch hole (10..14 px)
        assertEquals(0, Color.alpha(before.getPixel(200, 60)));      // the hole itself

        // Advancing the main looper by 160 ms runs the animation work posted in that time, so the
        // same border pixel must change colour; a stopped marquee would fail this.
        ShadowLooper.idleMainLooper(160, TimeUnit.MILLISECONDS);
        assertNotEquals(before.getPixel(2, 400), render(view, 400, 800).getPixel(2, 400)); // the light moved

        // INVISIBLE hides the marquee but keeps its layout space.
        DialogHelper.updateMarqueeState(context, view, false);
        assertFalse(view.isRunning());
        assertEquals(View.INVISIBLE, view.getVisibility());
    }

    @Test
    public void smallCircleShowsSavedColoursAndGreyWhenOff() {
        MarqueeView settings = new MarqueeView(context);
        settings.setColor(0, Color.RED);
        settings.setColor(1, Color.GREEN);
        settings.setColor(2, Color.BLUE);
        // refreshSmallCircle reads the saved settings, so saveSettings must come before it.
        settings.saveSettings();

        MarqueeSmallCircleView circle = new MarqueeSmallCircleView(context);
        DialogHelper.refreshSmallCircle(context, circle);
        Bitmap ring = render(circle, 60, 60);
        // The 60 × 60 ring is centred at (30, 30); (55, 30) lies 25 px out at angle 0, and (17,
        // 51) about 25 px out at 120 degrees, since 30 + 25·cos120° ≈ 17.5 and 30 + 25·sin120° ≈
        // 51.7 with y growing downward.
        int at0 = ring.getPixel(55, 30);                          // angle 0 on the ring
        assertTrue(Color.red(at0) > 200 && Color.green(at0) < 60 && Color.blue(at0) < 60);
        int at120 = ring.getPixel(17, 51);                        // angle 120
        assertTrue(Color.green(at120) > 200 && Color.red(at120) < 60 && Color.blue(at120) < 60);

        settings.setMarqueeEnabled(false);
        settings.saveSettings();
        DialogHelper.refreshSmallCircle(context, circle);
        int off = render(circle, 60, 60).getPixel(55, 30);
        // With the marquee off the ring turns grey, so red and blue sit within 40 of each other;
        // the saved red at angle 0 would fail this.
        assertEquals(Color.red(off), Color.blue(off), 40);
    }
}
