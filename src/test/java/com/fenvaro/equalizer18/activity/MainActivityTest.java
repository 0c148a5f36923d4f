/*
 * Checks under Robolectric that the package's launcher entry is LaunchActivity, and that the
 * MainActivity reached through AppHost shows the four effect fragments, the drawer and the music
 * area. It also checks that this activity is bound to the running EqService and shows that
 * service's preset name.
 */
package com.fenvaro.equalizer18.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.fenvaro.equalizer18.fragment.BassFragment;
import com.fenvaro.equalizer18.fragment.BoosterFragment;
import com.fenvaro.equalizer18.fragment.EqualizerFragment;
import com.fenvaro.equalizer18.fragment.VirtualizerFragment;
import com.fenvaro.equalizer18.service.EqService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import equalizer.bass.volume.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherHandsOffToTheMainScreenWhichBindsTheRunningService() {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when no launcher activity is declared, so a
        // NullPointerException here, rather than a failed assertion, means the manifest has no
        // launcher entry.
        assertEquals(LaunchActivity.class.getName(),
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        // Every assertion below needs this activity created and its layout inflated, which
        // AppHost.start() is relied on to do.
        MainActivity main = AppHost.start().get();

        // Each fragment is looked up by its container id, and instanceof is false for null, so an
        // empty container and a fragment in the wrong container both fail.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.booster_layout) instanceof BoosterFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.equalizer_layout) instanceof EqualizerFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.bass_layout) instanceof BassFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.virtualizer_layout) instanceof VirtualizerFragment);
        assertTrue(main.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        assertNotNull(main.findViewById(R.id.music_layout));

        // A non-null instance shows that the service was created by the time the activity had been
        // set up.
        EqService service = EqService.getInstance();
        assertNotNull(service);
        // Robolectric's shadow records every connection passed to bindService, and the activity
        // itself is the ServiceConnection it binds with.
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(main));
        TextView presetLabel = main.findViewById(R.id.tv_preset);
        // The label must already equal the service's preset name, so the activity has to fill it
        // in during the bind and startup that have already run.
        assertEquals(service.getPresetName(), presetLabel.getText().toString());
    }
}
