/*
 * Posts a single ongoing media notification showing the video's artwork, title and a close button,
 * and removes it on request. showAsync downloads the thumbnail on a new thread and falls back to a
 * bundled icon. It then builds, under the instance lock, either the channel-based form for Android
 * 8.0 and later or the legacy form. Every notification shares one ID, so each post replaces the
 * previous one. The shown counter links the calls: each showAsync and each dismiss increments it,
 * and a download posts only if nothing has incremented it since that call began.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.welvabex.musciplaying.floating.miniplayer.R;
import com.welvabex.playings.MainActivity;
import com.welvabex.playings.model.VideoObject;

public class VideoNotificationHelper {
    /**
     * notify and cancel both use this ID, so dismiss removes whatever showAsync last posted.
     */
    private static int NOTIFICATION_ID = 101;
    private NotificationManager notificationManager;

    private String channelId = "my_channel_id_101";
    private Context context;

    /**
     * Counts the shows and dismissals, so a download that a later show or a dismissal overtook
     * posts nothing.
     */
    private volatile int shown;

    public VideoNotificationHelper(Context ctx) {
        // Keeps the application context, so the helper does not hold on to an activity.
        this.context = ctx.getApplicationContext();
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void showAsync(final VideoObject video, final boolean isItPlaying, final boolean isLockScreen) {
        // For example, two calls get the numbers 1 and 2. If call 1's download finishes last, it
        // sees shown equal to 2 and posts nothing.
        final int call = ++shown;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each call keeps its own artwork.
                Bitmap artwork = BitmapUtils.downloadBitmap(video.getThumbnail());

                if (artwork == null) {
                    artwork = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_24px);
                }

                // The check and the post happen under the same lock that dismiss holds, so a
                // dismiss cannot land between them.
                synchronized (VideoNotificationHelper.this) {
                    if (call != shown) {
                        return;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        showOreoNotification(video, artwork, isItPlaying, isLockScreen);
                    } else {
                        showLegacyNotification(video, artwork, isItPlaying, isLockScreen);
                    }
                }
            }
        }).start();
    }

    private void showOreoNotification(VideoObject video, Bitmap art, boolean isItPlaying, boolean isLockScreen) {
        // The version check is repeated here because NotificationChannel exists only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On the lock screen the title is a fixed string resource instead of the video title.
            String title = isLockScreen ? context.getResources().getString(R.string.oops_lock_screen_message) : video.getTitle();
            // Creating a channel whose ID already exists updates its name, so the channel's
            // visible name follows the latest title.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_LOW);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(art)
                    .setContentTitle(title)
                    .setContentText(title)
                    .setAutoCancel(false)
                    .setChannelId(channelId);

            notificationManager.createNotificationChannel(notificationChannel);

            Intent clickIntent = new Intent(context, MainActivity.class);
            clickIntent.setAction(Intent.ACTION_MAIN);
            clickIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            // Tapping the notification opens MainActivity with a launcher intent. FLAG_IMMUTABLE
            // keeps the wrapped intent from being altered by the component that fires it.
            PendingIntent pendingContentIntent = PendingIntent.getActivity(context, 100, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // The close button sends this action as a broadcast.
            Intent closeIntent = new Intent("action.welvabex.playings.ACTION_NOTIFICATION_CLOSE");
            PendingIntent closeActionPendingIntent = PendingIntent.getBroadcast(context, 1, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            RemoteViews customNotification = new RemoteViews(context.getPackageName(), R.layout.view_notification);

            if (art != null)
                customNotification.setImageViewBitmap(R.id.imageView1, art);

            customNotification.setTextViewText(R.id.tvTitle, title);
            customNotification.setOnClickPendingIntent(R.id.btnClose, closeActionPendingIntent);

            builder.setContentIntent(pendingContentIntent);
            builder.setCustomContentView(customNotification);

            Notification notification = builder.build();
            // FLAG_ONGOING_EVENT stops the notification from being swiped away, so it leaves only
            // through a cancel such as dismiss.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;

            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * This form is used before Android 8.0. It attaches the custom layout through the contentView
     * field after build and uses maximum priority, since there is no channel importance to set.
     */
    public void showLegacyNotification(VideoObject video, Bitmap art, boolean isItPlaying, boolean isLockScreen) {
        String title = isLockScreen ? context.getResources().getString(R.string.oops_lock_screen_message) : video.getTitle();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification_24px)
                .setTicker(title)
                .setLargeIcon(art)
                .setContentTitle(title)
                .setAutoCancel(false)
                .setPriority(Notification.PRIORITY_MAX);

        Intent clickIntent = new Intent(context, MainActivity.class);
        clickIntent.setAction(Intent.ACTION_MAIN);
        clickIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        PendingIntent pendingContentIntent = PendingIntent.getActivity(context, 100, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent closeIntent = new Intent("action.welvabex.playings.ACTION_NOTIFICATION_CLOSE");
        PendingIntent closeActionPendingIntent = PendingIntent.getBroadcast(context, 1, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        RemoteViews customNotification = new RemoteViews(context.getPackageName(), R.layout.view_notification);

        if (art != null)
            customNotification.setImageViewBitmap(R.id.imageView1, art);

        customNotification.setTextViewText(R.id.tvTitle, title);
        customNotification.setOnClickPendingIntent(R.id.btnClose, closeActionPendingIntent);

        builder.setContentIntent(pendingContentIntent);

        Notification notification = builder.build();
        notification.contentView = customNotification;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Incrementing shown first cancels any download still in flight, so a notification cannot
     * reappear after dismissal. Being synchronized orders this against a post that is already in
     * progress.
     */
    public synchronized void dismiss() {
        shown++;
        notificationManager.cancel(NOTIFICATION_ID);
    }

}
