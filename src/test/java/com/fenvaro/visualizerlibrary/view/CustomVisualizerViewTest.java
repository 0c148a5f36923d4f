/*
 * Checks CustomVisualizerView end to end: starting playback creates a Visualizer inside the view's
 * controller, a ShadowVisualizer source supplies the FFT data, and drawContent renders bars
 * through a BlurBarRenderer into a bitmap whose pixel alpha is sampled. DeviceVisualizer is
 * installed for the whole class so the view can ask for a capture size range. The second test,
 * under LEGACY graphics, checks that a destroyed SurfaceTexture's Surface is released by the
 * render loop after the callback returns.
 */
package com.fenvaro.visualizerlibrary.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.audiofx.Visualizer;
import android.view.Surface;

import com.fenvaro.equalizer18.activity.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import app.visualizer.render.BlurBarRenderer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CustomVisualizerViewTest.DeviceVisualizer.class)
public class CustomVisualizerViewTest {

    /**
     * ShadowVisualizer leaves the native capture size range out; a device reports one.
     */
    @Implements(Visualizer.class)
    public static class DeviceVisualizer extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            // The view picks its capture size from this range; it ends at 1024, the top bound, as
            // the test asserts.
            return new int[]{128, 1024};
        }
    }

    @Test
    public void capturedFftDrawsBarsUntilPlayingStops() {
        Application app = RuntimeEnvironment.getApplication();
        // Creating a Visualizer needs RECORD_AUDIO, so the permission is granted first.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CustomVisualizerView view = new CustomVisualizerView(app, null);
        // Configured as MainActivity does: baseline colour, gradient, bar width 8 px, max height 28 px.
        BlurBarRenderer renderer = new BlurBarRenderer();
        renderer.setColor(Color.parseColor("#ff9bff"));
        renderer.setColorsAndPositions(new int[]{Color.parseColor("#F851FF"), Color.parseColor("#00FFFC")}, null);
        renderer.setSpacing(8, 28);
        view.setScaleHeight(1f);
        view.setMinData(0);
        view.setRenderer(renderer);

        // The Visualizer is read by reflection from the view's controller to check it was created
        // and enabled.
        view.setPlaying(0, true);
        Visualizer visualizer = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "controller"), "visualizer");
        assertTrue(visualizer.getEnabled());
        assertEquals(1024, visualizer.getCaptureSize());
        final boolean[] released = {false};
        ShadowVisualizer shadow = shadowOf(visualizer);
        // Every FFT byte is filled with 100, enough to reach the bar cap, and release is recorded
        // so the stop can be checked.
        shadow.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                Arrays.fill(fft, (byte) 100);
                return Visualizer.SUCCESS;
            }

            @Override
            public void release() {
                released[0] = true;
            }
        });
        shadow.triggerDataCapture();

        // In a 200 × 80 bitmap a 28 px bar standing on the bottom covers y = 52..79; x = 4 lies
        // inside the first 8 px bar, so y = 70 and 53 are filled and y = 20 stays clear.
        Bitmap bitmap = Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888);
        view.drawContent(new Canvas(bitmap));
        // The first bar stands 28 px high (its cap) at the bottom; above it stays clear.
        assertEquals(255, Color.alpha(bitmap.getPixel(4, 70)));
        assertEquals(255, Color.alpha(bitmap.getPixel(4, 53)));
        assertEquals(0, Color.alpha(bitmap.getPixel(4, 20)));

        // Stopping releases the Visualizer through its source and clears the controller's
        // reference.
        view.setPlaying(0, false);
        assertTrue(released[0]);
        assertNull(ReflectionHelpers.getField(ReflectionHelpers.getField(view, "controller"), "visualizer"));
        // The bars fall off to nothing once capture has stopped.
        for (int frame = 0; frame < 20; frame++) {
            // Each frame is drawn onto a cleared bitmap so old pixels cannot hide the fall; after
            // 20 frames the first bar no longer reaches y = 60.
            bitmap.eraseColor(Color.TRANSPARENT);
            view.drawContent(new Canvas(bitmap));
        }
        assertEquals(0, Color.alpha(bitmap.getPixel(4, 60)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // its Surface keeps the valid flag that release clears
    public void aDestroyedSurfaceIsReleasedOnceItsRenderLoopEnds() throws Exception {
        CustomVisualizerView view = new CustomVisualizerView(RuntimeEnvironment.getApplication(), null);
        view.setRenderer(new BlurBarRenderer());
        // A SurfaceTexture on texture name 0 is enough to hand the view a 100 × 50 surface.
        SurfaceTexture texture = new SurfaceTexture(0);
        view.onSurfaceTextureAvailable(texture, 100, 50);
        // AppHost.field reads the view's private surface.
        Surface surface = AppHost.field(view, "surface");
        assertTrue(surface.isValid());
        // Returning false tells the platform the view will release the texture itself.
        assertFalse(view.onSurfaceTextureDestroyed(texture));
        // Release happens when the render loop ends on its own thread, so the test polls for up to
        // 200 × 10 ms = 2 s.
        for (int i = 0; i < 200 && surface.isValid(); i++) Thread.sleep(10);
        assertFalse(surface.isValid());
    }
}
