/*
 * Drives the two home-screen widgets inside Robolectric the way a launcher would: a widget is
 * created through the shadow AppWidgetManager, its views are clicked, and the service intents
 * those clicks start are fed into an EqService built by a ServiceController. Each test calls
 * placeOnHomeScreen before creating its widget, so updates the service sends later reach the
 * placed widget through the proxy. State is checked through the drawable resource id behind each
 * ImageView, so the assertions follow what the widget shows and not only the service's fields.
 */
package com.fenvaro.equalizer18.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;

import com.android.internal.appwidget.IAppWidgetService;
import com.fenvaro.equalizer18.activity.MainActivity;
import com.fenvaro.equalizer18.service.EqService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

import equalizer.bass.volume.R;

/** Runs the two home-screen widgets as a launcher host does. */
@RunWith(RobolectricTestRunner.class)
public class EqWidgetsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(context);
    /**
     * The shadow wraps the same manager instance that the proxy writes into, so widgets created
     * through it receive the routed updates.
     */
    private final ShadowAppWidgetManager host = shadowOf(manager);

    /**
     * Robolectric's manager has no system service behind it: this one passes updates by provider
     * name and list-change notices on to the placed widgets, as the system does.
     */
    private void placeOnHomeScreen() {
        // Recreating views on every update makes getViewFor return views built from the latest
        // RemoteViews, which is why list(widget) is fetched again after an update.
        host.setAlwaysRecreateViewsDuringUpdate(true);
        // mService is replaced by a dynamic proxy over the hidden IAppWidgetService; only two
        // method names are handled, and every other call gets the default return below.
        ReflectionHelpers.setField(manager, "mService", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IAppWidgetService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("updateAppWidgetProvider")) {
                        // A provider-wide update carries the ComponentName in args[0]; it is
                        // fanned out to every widget id placed for that provider through the
                        // per-id update the shadow implements.
                        manager.updateAppWidget(manager.getAppWidgetIds((ComponentName) args[0]), (RemoteViews) args[1]);
                    } else if (method.getName().equals("notifyAppWidgetViewDataChanged")) {
                        // args[1] holds the affected widget ids; notifying each list's adapter
                        // makes rows built afterwards reflect the changed data.
                        for (int id : (int[]) args[1]) {
                            ((BaseAdapter) list(id).getAdapter()).notifyDataSetChanged();
                        }
                    }
                    // Methods returning boolean get false and all others null; a method with
                    // another primitive return type would fail to unbox null, so only void, object
                    // and boolean methods may reach this proxy.
                    return method.getReturnType() == boolean.class ? false : null;
                }));
    }

    /**
     * Looks the ListView up in the widget's current host view, which is replaced on each update.
     */
    private ListView list(int widgetId) {
        return host.getViewFor(widgetId).findViewById(R.id.widget_list);
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, so tests can compare it
     * with R.drawable constants.
     */
    private static int imageOf(View view, int imageId) {
        return shadowOf(((ImageView) view.findViewById(imageId)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicks the switch and takes the intent it started off Robolectric's started-service queue,
     * so each tap's intent can be read only once.
     */
    private Intent tapSwitch(int widgetId) {
        host.getViewFor(widgetId).findViewById(R.id.iv_switch).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void switchWidgetStartsTheServiceTogglesAllEffectsAndOpensTheApp() {
        placeOnHomeScreen();
        // createWidget runs the provider's update and builds the host view, so the switch shows
        // its off image before any service exists.
        int widget = host.createWidget(EqSwitchWidget.class, R.layout.widget_eq_switch);
        assertEquals(R.drawable.btn_eq_switch_off, imageOf(host.getViewFor(widget), R.id.iv_switch));

        // With no service running the switch asks for the service to be started, not for a toggle.
        Intent start = tapSwitch(widget);
        assertEquals("equalizer.bass.volume.WIDGET_START_SERVICE", start.getAction());
        // An idle app's service may only be started from a widget as a foreground service.
        assertNotNull(PendingIntent.getForegroundService(context, 0, start, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE));
        // The service is built from that same intent with start id 1; idling the main looper lets
        // work posted to the main thread, such as the widget refresh, finish before the checks.
        ServiceController<EqService> service = Robolectric.buildService(EqService.class, start).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(true, service.get().isEqEnabled());
        assertEquals(R.drawable.btn_eq_switch_on, imageOf(host.getViewFor(widget), R.id.iv_switch));

        // With the service running the same switch now carries a toggle action, so the click
        // intent depends on the service's state.
        Intent toggle = tapSwitch(widget);
        assertEquals("equalizer.bass.volume.WIDGET_CHANGE_EQ_SWITCH", toggle.getAction());
        // withIntent replaces the intent for the next startCommand, and start id 2 keeps the ids
        // rising as the system would.
        service.withIntent(toggle).startCommand(0, 2);
        ShadowLooper.idleMainLooper();
        assertEquals(false, service.get().isEqEnabled());
        assertEquals(R.drawable.btn_eq_switch_off, imageOf(host.getViewFor(widget), R.id.iv_switch));

        // A click on the widget root, outside the switch, opens MainActivity.
        host.getViewFor(widget).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        service.destroy();
    }

    @Test
    public void listWidgetShowsThePresetsAndATappedRowSelectsThatPreset() {
        // The service is started before the widget is placed, so its presets exist when the
        // widget's list is first filled.
        ServiceController<EqService> service = Robolectric.buildService(EqService.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        placeOnHomeScreen();
        int widget = host.createWidget(EqListWidget.class, R.layout.widget_eq_list);
        int current = service.get().getPresetIndex();
        // tapped is the row after the current preset, wrapping to 0: with 10 presets and current 9
        // it is (9 + 1) % 10 = 0, so it differs from current whenever there are at least two
        // presets.
        int tapped = (current + 1) % service.get().getPresets().size();
        ListView list = list(widget);
        assertEquals(service.get().getPresets().size(), list.getAdapter().getCount());
        // Row backgrounds mark the selection: the current preset's row uses item_1_bg_selected and
        // every other row item_1_bg.
        assertEquals(R.drawable.item_1_bg_selected, imageOf(list.getAdapter().getView(current, null, list), R.id.iv_bg));
        assertEquals(R.drawable.item_1_bg, imageOf(list.getAdapter().getView(tapped, null, list), R.id.iv_bg));

        // Laid out as on the home screen; the host marks each row as a list item, which arms its fill-in.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        // Layout creates child views for the rows that fit; getChildAt(tapped) relies on the list
        // being at its top and row tapped lying within the 1600 px height.
        list.layout(0, 0, 480, 1600);
        RemoteViews item = (RemoteViews) list.getAdapter().getItem(tapped);
        item.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        // Reapplying onto the child the ListView actually holds, not a fresh getView result, puts
        // the fill-in on the view performItemClick passes on.
        item.reapply(context, list.getChildAt(tapped));
        // Position and id are both tapped here.
        list.performItemClick(list.getChildAt(tapped), tapped, tapped);
        Intent click = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("equalizer.bass.volume.WIDGET_ITEM_CLICK_ACTION", click.getAction());
        // click_position arrives only through the row's fill-in; -1 would mean the extra never
        // merged in.
        assertEquals(tapped, click.getIntExtra("click_position", -1));
        // FLAG_NO_CREATE returns null unless a matching PendingIntent already exists; this one is
        // mutable, as fill-in extras require, while the switch's intent above is immutable.
        assertNotNull(PendingIntent.getForegroundService(context, 0, click, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE));
        service.withIntent(click).startCommand(0, 2);
        ShadowLooper.idleMainLooper();

        assertEquals(tapped, service.get().getPresetIndex());
        // The update recreated the widget views, so the list is fetched again before the selected
        // background is checked on both rows.
        list = list(widget);
        assertEquals(R.drawable.item_1_bg_selected, imageOf(list.getAdapter().getView(tapped, null, list), R.id.iv_bg));
        assertEquals(R.drawable.item_1_bg, imageOf(list.getAdapter().getView(current, null, list), R.id.iv_bg));
        service.destroy();
    }
}
