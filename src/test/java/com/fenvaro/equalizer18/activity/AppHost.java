package com.fenvaro.equalizer18.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenvaro.equalizer18.service.EqService;

import app.equalizer.broadcast.MusicMonitor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Starts the app from its launcher entry in Robolectric, doing between the app's calls what the
 * system does: it opens the activity LaunchActivity hands off to, and runs the service MainActivity
 * starts (listed as running, created, started, then bound to the connections that asked for it).
 * Robolectric runs no service on its own, and would answer a bind itself with no service behind it.
 */
public final class AppHost {
    private AppHost() {
    }

    public static ActivityController<MainActivity> start() {
        // A service that an earlier test left running keeps polling its own AudioManager and would
        // report that test's play state into this one: its music monitor is stopped first.
        EqService previous = EqService.getInstance();
        // There is no earlier instance when this is the first test to start the service.
        if (previous != null) {
            ((MusicMonitor) field(previous, "musicMonitor")).stopChecking();
        }
        Application app = RuntimeEnvironment.getApplication();
        ComponentName serviceName = new ComponentName(app, EqService.class);
        // Robolectric would otherwise answer the bind with no service behind it. This way the
        // connections wait and are connected to the real service below.
        shadowOf(app).declareComponentUnbindable(serviceName);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create through resume on the launcher activity.
        Activity launch = Robolectric.buildActivity(activityClass(launcher), launcher).setup().get();
        // Runs what the launcher activity posted, so its hand-off has started.
        ShadowLooper.idleMainLooper();
        Intent handOff = shadowOf(launch).getNextStartedActivity();
        // Only create runs here; the service it starts is listed as running before the rest of the
        // lifecycle.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, handOff).create();

        Intent serviceIntent = shadowOf(app).getNextStartedService();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = serviceIntent.getComponent();
        // Listed as running, so a running-services query made in the steps below finds it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        main.start().postCreate(null).resume().visible().windowFocusChanged(true);

        // Flags 0 and start id 1.
        EqService service = Robolectric.buildService(EqService.class, serviceIntent).create().startCommand(0, 1).get();
        // The loop goes over a copy, so binds or unbinds made while connecting do not disturb it.
        for (ServiceConnection connection : new ArrayList<>(shadowOf(app).getBoundServiceConnections())) {
            connection.onServiceConnected(serviceName, service.onBind(serviceIntent));
        }
        // Runs what connecting posted before the activity is handed back.
        ShadowLooper.idleMainLooper();
        return main;
    }

    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            // The launcher entry names a class this test classpath lacks.
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper's tasks due in the next ms milliseconds (animations, delayed posts). */
    public static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger's touch event at (x, y) in the view's own coordinates. */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * A private field's value, declared by the owner's class or a superclass, e.g. one of the
     * running service's effects (null once released).
     */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        // The search starts at the runtime class and goes upward, so a subclass field hides a
        // superclass field of the same name.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        // No class up to Object declares it.
        throw new IllegalStateException("no field " + name);
    }
}
