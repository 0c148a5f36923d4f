/*
 * Activity base that keeps a subclass-named background service running while the activity is in
 * use, unless it was opened with an exit request. On create and on each resume, it starts and
 * binds the service when ServiceUtils finds it not running. On destroy, it unbinds. An intent
 * whose boolean extra main_exit is true finishes the activity and stops further service starts.
 */
package app.base.activity;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import support.activity.BaseActivity;
import support.util.ServiceUtils;

public abstract class BaseServiceActivity extends BaseActivity implements ServiceConnection {
    /**
     * Holds the main_exit extra of the latest non-null intent; service starts are skipped while it
     * is true.
     */
    private boolean exitRequested;

    protected abstract Class<? extends Service> getServiceClass();

    private void handleExitIntent(Intent intent) {
        // The assignment inside the condition updates the flag for every non-null intent, so a new
        // intent without the extra resets it to false; a null intent leaves it unchanged.
        if (intent != null && (this.exitRequested = intent.getBooleanExtra("main_exit", false))) {
            finish();
        }
    }

    private void startBackgroundService() {
        if (!this.exitRequested) {
            try {
                if (!ServiceUtils.isServiceRunning(this, getServiceClass().getName())) {
                    Intent i = new Intent(this, getServiceClass());
                    startService(i);
                    // Flags 0 bind without auto-create, so the startService call above is what
                    // creates the service.
                    bindService(i, this, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        handleExitIntent(getIntent());
        startBackgroundService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unbindService throws when this activity never bound, for instance when the service
            // was already running at start; the catch absorbs that.
            unbindService(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleExitIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so a service that stopped while the activity was paused is started
        // again.
        startBackgroundService();
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }
}
