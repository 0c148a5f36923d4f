/*
 * Base for home-screen widget providers. Subclasses supply a layout and fill a RemoteViews for it;
 * this class builds the views and pushes them to the widget manager. onUpdate records the ids the
 * system passes and rebuilds. refresh rebuilds on demand and targets those ids if this instance
 * has them, otherwise every widget of the concrete provider class.
 */
package app.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;
import android.widget.Toast;

import app.base.DialogStrings;

public abstract class BaseWidgetProvider extends AppWidgetProvider {

    /**
     * Set only by onUpdate on this instance, and null until then.
     */
    protected int[] appWidgetIds;

    protected RemoteViews remoteViews;

    // When set, the next update shows a one-time toast and clears the flag.
    protected static boolean toastPending = false;

    protected abstract void populateViews(Context context, RemoteViews remoteViews);

    protected abstract int getLayoutId();

    private void updateWidget(Context context, RemoteViews remoteViews) {
        try {
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // With no recorded ids, the ComponentName of the runtime class addresses every widget
            // of that subclass. Update errors are printed and swallowed.
            if (appWidgetIds != null) {
                appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
            } else {
                ComponentName componentName = new ComponentName(context, this.getClass());
                appWidgetManager.updateAppWidget(componentName, remoteViews);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refresh(Context context) {
        remoteViews = new RemoteViews(context.getPackageName(), getLayoutId());
        populateViews(context, remoteViews);
        updateWidget(context, remoteViews);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        this.appWidgetIds = appWidgetIds;

        // toastPending is static and shared by every subclass, so whichever provider updates first
        // shows the toast.
        if (BaseWidgetProvider.toastPending) {
            Toast.makeText(context, DialogStrings.widgetToast, Toast.LENGTH_SHORT).show();
            BaseWidgetProvider.toastPending = false;
        }

        // This local RemoteViews shadows the field, which only refresh assigns.
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId());
        populateViews(context, remoteViews);
        updateWidget(context, remoteViews);
    }
}
