/*
 * Handles download-complete broadcasts, but only for the download id stored as pending in its own
 * preferences. When the system reports that download as successful and can resolve a file URI for
 * it, the receiver stores it as the ready id and clears the pending and acknowledgment keys. Only
 * after that does it try to post a localized notification whose tap opens the app's launch
 * activity with the download id attached. The notification step stops silently if permission is
 * missing, notifications or the channel are turned off, the announcement activity is in front, or
 * there is no launch intent. In each of those cases the ready id is already saved.
 */
package com.cytetor.connect;

import android.Manifest;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;

public final class AnnouncementDownloadReceiver extends BroadcastReceiver {
    /**
     * Preference file that holds the pending, ready and acknowledgment keys.
     */
    private static final String PREFS = "announcement_downloads";
    private static final String PENDING_ID = "pending_id";
    private static final String READY_ID = "ready_id";
    /**
     * Cleared along with the pending id whenever a download becomes ready.
     */
    private static final String ACK_KEY = "ack_key";
    static final String CHANNEL_ID = "connect_pro_update_ready";
    /**
     * Extra that carries the ready download id into the launch intent.
     */
    static final String EXTRA_READY_DOWNLOAD_ID =
            "com.cytetor.connect.extra.READY_DOWNLOAD_ID";
    private static final int NOTIFICATION_ID = 7301;

    @Override public void onReceive(Context context, Intent intent) {
        if (intent == null || !DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) return;
        // A missing extra gives -1, which is rejected on the next line.
        long completed = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (completed < 0) return;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Completions of any other download id are ignored.
        if (prefs.getLong(PENDING_ID, -1) != completed) return;

        DownloadManager manager =
                (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) return;
        // try-with-resources closes the cursor; a failed query or missing column counts as not
        // ready, and the pending id stays stored.
        try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(completed))) {
            if (cursor == null || !cursor.moveToFirst()
                    || cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                    != DownloadManager.STATUS_SUCCESSFUL) {
                return;
            }
        } catch (Exception ignored) {
            return;
        }
        // A successful status with no resolvable file URI is also treated as not ready.
        if (manager.getUriForDownloadedFile(completed) == null) return;
        // Record the ready download before any notification checks can bail out.
        prefs.edit().putLong(READY_ID, completed)
                .remove(PENDING_ID).remove(ACK_KEY).commit();
        // On Android 13 and later, the notification needs the runtime POST_NOTIFICATIONS
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        NotificationManager notifications =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notifications == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && !notifications.areNotificationsEnabled()) {
            return;
        }
        // Creating an existing channel does not change the importance the user set, so the channel
        // is read back and a blocked channel ends the method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID, "Connect Pro updates", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("APK update ready to install");
            notifications.createNotificationChannel(channel);
            NotificationChannel created = notifications.getNotificationChannel(CHANNEL_ID);
            if (created != null
                    && created.getImportance() == NotificationManager.IMPORTANCE_NONE) return;
        }
        SharedPreferences persistentPrefs =
                context.getSharedPreferences("xtream", Context.MODE_PRIVATE);
        // Falls back to "de" when no language is stored; "en" and "de" get their own texts, and
        // any other value gets the third set.
        String language = persistentPrefs.getString("language", "de");
        boolean english = "en".equals(language);
        boolean german = "de".equals(language);
        String title = english ? "Update ready"
                : (german ? "Update bereit" : "Güncelleme hazır");
        String message = english
                ? "Tap to review the update and start installation."
                : (german
                        ? "Tippe hier, um die Update-Info zu öffnen und die Installation zu starten."
                        : "Güncelleme bilgisini açıp kurulumu başlatmak için dokunun.");
        // Skip the notification while the announcement activity is in the foreground.
        if (MainActivity.announcementActivityForeground) return;
        Intent launch = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) return;
        // The id lets the opened activity tell which download is ready.
        launch.putExtra(EXTRA_READY_DOWNLOAD_ID, completed);
        // NEW_TASK is needed to start an activity from a receiver context; CLEAR_TOP with
        // SINGLE_TOP reuses a running instance.
        launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The request code keeps the low 31 bits of the id, so it is never negative. For example,
        // id 0x100000005 gives 5. FLAG_UPDATE_CURRENT refreshes the extras of a matching
        // PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                (int) (completed & 0x7fffffffL), launch,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Before Android O there are no channels, so high priority sets the urgency instead.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID)
                : new Notification.Builder(context).setPriority(Notification.PRIORITY_HIGH);
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setCategory(Notification.CATEGORY_STATUS)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setShowWhen(false);
        try {
            // A fixed notification id means a newer ready download replaces the earlier
            // notification.
            notifications.notify(NOTIFICATION_ID, builder.build());
        // Permission can be revoked between the check and the notify call.
        } catch (SecurityException ignored) {
        }
    }
}
