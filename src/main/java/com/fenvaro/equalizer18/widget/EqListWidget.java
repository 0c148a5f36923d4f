/*
 * Builds the preset list widget: a tap on the widget body opens MainActivity, while the list takes
 * its rows from MyRemoteViewsService and sends row taps to EqService. populateViews wires both,
 * and refreshListItems asks the host to reload the rows, which runs the factory's onDataSetChanged
 * and then getViewAt again. One shared instance is handed out by getInstance.
 */
package com.fenvaro.equalizer18.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.fenvaro.equalizer18.activity.MainActivity;
import com.fenvaro.equalizer18.service.EqService;

import app.intent.pending.PendingIntents;
import app.widget.BaseWidgetProvider;

import equalizer.bass.volume.R;

public class EqListWidget extends BaseWidgetProvider {
    /**
     * Shared instance, created on the first getInstance call and reused after that.
     */
    private static EqListWidget instance = null;


    public static EqListWidget getInstance() {
        if (instance == null) {
            synchronized (EqListWidget.class) {
                instance = new EqListWidget();
            }
        }
        return instance;
    }

    private void setupListAdapter(Context context,RemoteViews rv) {

        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // Widget ids are looked up by this class name, so only widgets placed from this
            // provider are found.
            ComponentName componentName = new ComponentName(context.getPackageName(), getClass().getName());
            int[] appWidgetIds = manager.getAppWidgetIds(componentName);
            // With no widget placed the list is left unwired; otherwise only the first id is
            // passed on to both intents.
            if (appWidgetIds != null && appWidgetIds.length > 0) {

                Intent clickIntent = new Intent(context, EqService.class);
                clickIntent.setAction("equalizer.bass.volume.WIDGET_ITEM_CLICK_ACTION");
                clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[0]);
                // FLAG_MUTABLE is required because each row's fill-in intent adds "click_position"
                // to this template at click time. An immutable template would drop that extra.
                // From O on, a row tap starts the idle app's service only as a foreground service.
                PendingIntent clickPendingIntentTemplate = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? PendingIntent.getForegroundService(context, 0, clickIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)
                        : PendingIntent.getService(context, 0, clickIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                rv.setPendingIntentTemplate(R.id.widget_list, clickPendingIntentTemplate);

                Intent intent = new Intent(context, MyRemoteViewsService.class);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[0]);
                // setRemoteAdapter makes the host bind MyRemoteViewsService, which returns an
                // EqListRemoteViewsFactory to build the rows.
                rv.setRemoteAdapter(R.id.widget_list, intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void populateViews(Context context, RemoteViews rv) {
        // This click covers the widget body; rows use the template set in setupListAdapter
        // instead.
        rv.setOnClickPendingIntent(R.id.widget_layout, PendingIntents.activityPendingIntentFor(context, MainActivity.class));
        setupListAdapter(context, rv);
    }

    public void refreshListItems(Context context) {
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context.getPackageName(), getClass().getName());
            int[] appWidgetIds = manager.getAppWidgetIds(componentName);
            if (appWidgetIds != null && appWidgetIds.length > 0) {
                // Makes the host call onDataSetChanged on the list factory and redraw the rows;
                // nothing happens when no widget is placed.
                manager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_list);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_eq_list;
    }
}
