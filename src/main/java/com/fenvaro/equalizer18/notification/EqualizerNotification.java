/*
 * Builds the equalizer's foreground notification from two custom layouts, a collapsed one and an
 * expanded one. Both are created anew on every refreshBuilder call and wired to broadcast actions
 * for close, previous/next preset and bass and virtualizer down/up. Text takes the system
 * notification text color, and icons are tinted to match. The preset name comes from EqAnalytics,
 * strengths come from EqAnalytics, and on/off flags come from EqualizerSettings. The helper
 * methods write into the layouts stored in the two fields, so they are only meaningful after
 * refreshBuilder has created them.
 */
package com.fenvaro.equalizer18.notification;

import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.fenvaro.equalizer18.activity.MainActivity;
import com.fenvaro.equalizer18.service.EqAnalytics;

import app.intent.pending.ForegroundNotifier;
import app.intent.pending.PendingIntents;

import app.ui.kit.tools.BitmapTools;
import app.ui.kit.tools.ColorTools;
import app.ui.kit.tools.NotificationTools;

import equalizer.bass.volume.R;

public class EqualizerNotification extends ForegroundNotifier {

    /**
     * Replaced on every refreshBuilder call; the helpers always write into the pair created by the
     * latest refresh.
     */
    private RemoteViews collapsedViews;
    private RemoteViews expandedViews;

    public EqualizerNotification(final Service service) {
        super(service);
    }

    @Override
    protected CharSequence getChannelName() {
        return "Equalizer";
    }

    /**
     * Tints the drawable into a bitmap so the same icon resource can be shown in different state
     * colors.
     */
    private void setIconBitmap(RemoteViews rv, int id, int iconRes, int color) {
        rv.setImageViewBitmap(id, BitmapTools.getTintedBitmap(service, iconRes, color));
    }

    /**
     * Applies one color to every text view of both layouts; a text view added to either layout
     * needs a line here to follow the theme.
     */
    private void applyTextColor(int color) {
        collapsedViews.setTextColor(R.id.tv_equalizer, color);
        collapsedViews.setTextColor(R.id.tv_bass, color);
        collapsedViews.setTextColor(R.id.tv_virtualizer, color);
        expandedViews.setTextColor(R.id.tv_preset_name, color);
        expandedViews.setTextColor(R.id.tv_eq_name, color);
        expandedViews.setTextColor(R.id.tv_bass_value, color);
        expandedViews.setTextColor(R.id.tv_bass_name, color);
        expandedViews.setTextColor(R.id.tv_vir_value, color);
        expandedViews.setTextColor(R.id.tv_vir_name, color);
    }

    /**
     * Integer division truncates, so a strength of 750 gives 75 and shows "75%", 999 gives 99, and
     * only 1000 reaches 100 and shows "MAX". When bass is disabled the summary is "OFF" whatever
     * the strength.
     */
    private void updateBassView(int normalColor, int checkColor) {
        // strength runs from 0 to 1000, shown as a percentage
        int bassPercent = EqAnalytics.getBassStrength() * 100 / 1000;
        boolean bassEnable = EqualizerSettings.getInstance().bassEnabled;
        String summary;
        if (bassEnable) {
            if (bassPercent == 100) {
                summary = "MAX";
            } else {
                summary = bassPercent + "%";
            }
        } else {
            setIconBitmap(expandedViews, R.id.iv_bass_reduce, R.drawable.btn_notification03, normalColor);
            setIconBitmap(expandedViews, R.id.iv_bass_add, R.drawable.btn_notification04, normalColor);
            summary = "OFF";
        }
        collapsedViews.setTextViewText(R.id.tv_bass, "Bass boost: " + summary);
        expandedViews.setTextViewText(R.id.tv_bass_value, summary);
        // The reduce button takes checkColor only while enabled at 0%, and the add button only at
        // 100%, so the color marks the limit that has been reached.
        setIconBitmap(
                expandedViews,
                R.id.iv_bass_reduce,
                R.drawable.btn_notification03,
                (bassPercent == 0 && bassEnable) ? checkColor : normalColor
        );
        setIconBitmap(
                expandedViews,
                R.id.iv_bass_add,
                R.drawable.btn_notification04,
                (bassPercent == 100 && bassEnable) ? checkColor : normalColor
        );
    }

    /**
     * Uses the same 0 to 1000 scale as bass, so 500 gives 50 and shows "50%", and "OFF" replaces
     * the value when disabled.
     */
    private void updateVirtualizerView(int normalColor, int checkColor) {
        int virtualPercent = EqAnalytics.getVirtualStrength() * 100 / 1000;
        boolean virtualEnable = EqualizerSettings.getInstance().virtualizerEnabled;
        String summary;
        if (virtualEnable) {
            if (virtualPercent == 100) {
                summary = "MAX";
            } else {
                summary = virtualPercent + "%";
            }
        } else {
            summary = "OFF";
        }
        collapsedViews.setTextViewText(R.id.tv_virtualizer, "Virtualizer: " + summary);
        expandedViews.setTextViewText(R.id.tv_vir_value, summary);
        setIconBitmap(
                expandedViews,
                R.id.iv_vir_reduce,
                R.drawable.btn_notification03,
                (virtualPercent == 0 && virtualEnable) ? checkColor : normalColor
        );
        setIconBitmap(
                expandedViews,
                R.id.iv_vir_add,
                R.drawable.btn_notification04,
                (virtualPercent == 100 && virtualEnable) ? checkColor : normalColor
        );
    }

    @Override
    protected void refreshBuilder(final Context context, final NotificationCompat.Builder builder) {
        collapsedViews = new RemoteViews(service.getPackageName(), R.layout.notification);
        expandedViews = new RemoteViews(service.getPackageName(), R.layout.notification_big);
        // Close is the only control wired in both layouts; preset, bass and virtualizer buttons
        // exist only in the expanded layout.
        collapsedViews.setOnClickPendingIntent(
                R.id.iv_close,
                PendingIntents.broadcastActionPendingIntent(
                        context,
                        "equalizer.bass.volume.NOTIFY_CLOSE_ACTION"
                )
        );
        expandedViews.setOnClickPendingIntent(
                R.id.iv_close,
                PendingIntents.broadcastActionPendingIntent(
                        context,
                        "equalizer.bass.volume.NOTIFY_CLOSE_ACTION"
                )
        );
        expandedViews.setOnClickPendingIntent(
                R.id.iv_preset_prev,
                PendingIntents.broadcastActionPendingIntent(
                        context,
                        "equalizer.bass.volume.NOTIFY_PREV_PRESET_ACTION"
                )
        );
        expandedViews.setOnClickPendingIntent(
                R.id.iv_preset_next,
                PendingIntents.broadcastActionPendingIntent(
                        context,
                        "equalizer.bass.volume.NOTIFY_NEXT_PRESET_ACTION"
                )
        );
        expandedViews.setOnClickPendingIntent(
                R.id.iv_bass_reduce,
                PendingIntents.broadcastActionPendingIntent(
                        context,
                        "equalizer.bass.volume.NOTIFY_REDUCE_BASS_ACTION"
                )
        );
        expandedViews.setOnClickPendingIntent(
                R.id.iv_bass_add,
                PendingIntents.broadcastActionPendingIntent(
                        context,
                        "equalizer.bass.volume.NOTIFY_ADD_BASS_ACTION"
                )
        );
        expandedViews.setOnClickPendingIntent(
                R.id.iv_vir_reduce,
                PendingIntents.broadcastActionPendingIntent(
                        context,
                        "equalizer.bass.volume.NOTIFY_REDUCE_VIR_ACTION"
                )
        );
        expandedViews.setOnClickPendingIntent(
                R.id.iv_vir_add,
                PendingIntents.broadcastActionPendingIntent(
                        context,
                        "equalizer.bass.volume.NOTIFY_ADD_VIR_ACTION"
                )
        );

        // Below API level S the collapsed layout shows its own icon view; from S on it is hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            collapsedViews.setViewVisibility(R.id.iv_icon, View.VISIBLE);
        } else {
            collapsedViews.setViewVisibility(R.id.iv_icon, View.GONE);
        }

        // Reads the text color that the system notification style gives the title view, so custom
        // text matches the current notification theme.
        int themeColor = NotificationTools.getTextColor(service, R.layout.notification, R.id.tv_title);
        applyTextColor(themeColor);
        int onColor, offColor;
        // A text color that is not light means a light background, so the "light" on/off colors
        // are chosen then.
        boolean lightTheme = !ColorTools.isLight(themeColor);
        onColor = ContextCompat.getColor(service, lightTheme ? R.color.notify_color_light_on : R.color.notify_color_dark_on);
        offColor = ContextCompat.getColor(service, lightTheme ? R.color.notify_color_light_off : R.color.notify_color_dark_off);
        setIconBitmap(expandedViews, R.id.iv_preset_prev, R.drawable.btn_notification01, onColor);
        setIconBitmap(expandedViews, R.id.iv_preset_next, R.drawable.btn_notification02, onColor);

        String equalizerPreset = EqAnalytics.getPresetName();
        collapsedViews.setTextViewText(R.id.tv_equalizer, "Equalizer: " + equalizerPreset);
        expandedViews.setTextViewText(R.id.tv_preset_name, equalizerPreset);
        // onColor is passed as the normal color and offColor as the check color, so a control at
        // its limit is drawn in the off color.
        updateBassView(onColor, offColor);
        updateVirtualizerView(onColor, offColor);

        // The inherited notificationBuilder gets the custom views for both states. Tapping the
        // body opens MainActivity, autoCancel false keeps the notification after that tap, and the
        // timestamp is reset on each refresh.
        notificationBuilder.setSmallIcon(R.drawable.icon_custom);
        notificationBuilder.setContentIntent(PendingIntents.activityPendingIntentFor(context, MainActivity.class));
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setCustomContentView(collapsedViews);
        notificationBuilder.setCustomBigContentView(expandedViews);
    }
}
