/*
 * Runs a service's foreground notification with one reusable NotificationCompat builder. The
 * constructor creates the channel on Android O and later, then creates the builder.
 * startForegroundNotification and updateNotification both let the subclass fill the builder
 * through refreshBuilder and post under the same id, so an update replaces the foreground
 * notification. removeNotification takes it down.
 */
package app.intent.pending;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public abstract class ForegroundNotifier {

    protected Service service;

    private NotificationManager notificationManager;

    protected NotificationCompat.Builder notificationBuilder;

    public ForegroundNotifier(Service service) {
        this.service = service;
        this.notificationManager = (NotificationManager) service.getSystemService(
                Context.NOTIFICATION_SERVICE
        );
        // getChannelId and getChannelName are called from this constructor. Subclass overrides
        // therefore run before the subclass's own fields are initialised and must not rely on
        // them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
        notificationBuilder = new NotificationCompat.Builder(service, getChannelId());
    }

    private void createChannel() {
        NotificationChannel channel = notificationManager.getNotificationChannel(
                getChannelId()
        );
        // An existing channel with this id is left unchanged. A new one gets low importance, with
        // lights, vibration and sound off.
        if (channel == null) {
            channel = new NotificationChannel(
                    getChannelId(),
                    getChannelName(),
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void removeNotification() {
        try {
            // stopForeground(true) drops the notification along with the foreground state, and
            // cancel also clears it by id. Errors are printed and swallowed.
            service.stopForeground(true);
            notificationManager.cancel(getNotificationId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startForegroundNotification() {
        // The same builder is reused on every call, so anything refreshBuilder set earlier stays
        // unless it is set again.
        refreshBuilder(service, notificationBuilder);
        try {
            service.startForeground(getNotificationId(), notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void updateNotification() {
        refreshBuilder(service, notificationBuilder);
        try {
            notificationManager.notify(getNotificationId(), notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract void refreshBuilder(Context context, NotificationCompat.Builder builder);

    protected String getChannelId() {
        return "channel_1";
    }

    protected abstract CharSequence getChannelName();

    protected int getNotificationId() {
        return 1001;
    }
}
