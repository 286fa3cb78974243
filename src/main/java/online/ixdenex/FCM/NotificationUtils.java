/*
 * Shows a single chat notification that opens a given intent when tapped, and can clear the app's
 * notifications. A fixed channel id and notification id mean each new message replaces the one
 * already shown, instead of stacking.
 */
package online.ixdenex.FCM;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Posts and clears the app's chat notifications.
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "chat";
    /**
     * Every call to notify uses this same id, so only the latest message stays visible.
     */
    private static final int NOTIFICATION_ID = 100;

    /**
     * Shows one notification (replacing the previous one) that opens intent when tapped.
     */
    public static void showNotificationMessage(Context context, String title, String message, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O. Re-creating an existing channel with the same
            // values does nothing, so calling this for each message is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Chat messages", NotificationManager.IMPORTANCE_DEFAULT));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 together with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites
        // its extras with the newest intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public static void clearNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This cancels all of this app's shown notifications, not only the one with
        // NOTIFICATION_ID.
        manager.cancelAll();
    }
}
