/*
 * Builds the on/off widget: the body opens MainActivity and the switch icon sends a service intent
 * whose action depends on whether EqService is running. The icon shows the on image only when the
 * service exists and reports the equalizer enabled.
 */
package com.fenvaro.equalizer18.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

import com.fenvaro.equalizer18.activity.MainActivity;
import com.fenvaro.equalizer18.service.EqService;

import app.intent.pending.PendingIntents;
import app.widget.BaseWidgetProvider;

import equalizer.bass.volume.R;

public class EqSwitchWidget extends BaseWidgetProvider {
    private static EqSwitchWidget instance = null;


    /**
     * Without a service the tap asks to start it, and with one it asks to toggle the switch. The
     * action is fixed into the PendingIntent when the views are built, so it only changes when
     * populateViews runs again.
     */
    private PendingIntent createSwitchIntent(Context context) {
        String action;
        if (EqService.getInstance() == null) {
            action = "equalizer.bass.volume.WIDGET_START_SERVICE";
        } else {
            action = "equalizer.bass.volume.WIDGET_CHANGE_EQ_SWITCH";
        }
        return PendingIntents.servicePendingIntentForAction(context, action, EqService.class);
    }

    public static EqSwitchWidget getInstance() {
        if (instance == null) {
            synchronized (EqSwitchWidget.class) {
                instance = new EqSwitchWidget();
            }
        }
        return instance;
    }

    @Override
    protected void populateViews(Context context, RemoteViews rv) {
        rv.setOnClickPendingIntent(R.id.widget_layout,PendingIntents.activityPendingIntentFor(context, MainActivity.class));
        rv.setOnClickPendingIntent(R.id.iv_switch, createSwitchIntent(context));
        if (EqService.getInstance() != null && EqService.getInstance().isEqEnabled()) {
            rv.setImageViewResource(R.id.iv_switch, R.drawable.btn_eq_switch_on);
        } else {
            rv.setImageViewResource(R.id.iv_switch, R.drawable.btn_eq_switch_off);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_eq_switch;
    }
}
