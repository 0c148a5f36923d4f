package com.fenvaro.equalizer18.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import app.equalizer.EqualizerPresetStore;
import app.equalizer.broadcast.EqPrefs;
import shared.equalizer.preset.model.EqPreset;

import equalizer.bass.volume.R;

@RunWith(RobolectricTestRunner.class)
public class EqServiceTest {

    @Test
    public void startsInTheForegroundWithItsNotificationAndThePresets() {
        Context context = RuntimeEnvironment.getApplication();
        EqPreset rock = new EqualizerPresetStore(context).getAllPresets().get(9);
        EqPrefs.saveBandLevels(context, rock.getBandLevels());
        ServiceController<EqService> controller = Robolectric.buildService(EqService.class).create().startCommand(0, 1);
        EqService service = controller.get();

        assertEquals(1001, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(R.drawable.icon_custom, shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId());
        assertEquals(10, service.getPresets().size());
        assertEquals("Rock", service.getPresetName());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Notification posted = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(1001);
        TextView equalizer = posted.contentView.apply(context, new FrameLayout(context)).findViewById(R.id.tv_equalizer);
        assertEquals("Equalizer: Rock", equalizer.getText().toString());
        controller.destroy();
    }
}
