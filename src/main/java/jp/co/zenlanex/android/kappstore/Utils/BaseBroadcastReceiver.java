/*
 * Posts a local notification that opens LoginActivity when tapped, and serves as the base for the
 * receivers that extend it. Subclasses call super.onReceive first so that globalMethods and the
 * notification manager are ready before they read preferences or post anything. On Android O and
 * later, displayCustomNotification creates a channel with id "0" once per receiver object and
 * posts with notification id 0. On older versions it posts with id 1251 through a freshly fetched
 * manager. Both branches use a one-shot PendingIntent with request code 1251.
 */
package jp.co.zenlanex.android.kappstore.Utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import jp.co.zenlanex.android.kappstore.R;
import jp.co.zenlanex.android.kappstore.activities.LoginActivity;
import jp.co.zenlanex.android.kappstore.common.GlobalMethods;

public class BaseBroadcastReceiver  extends BroadcastReceiver {
    /**
     * Set only in onReceive, so a subclass that reads preferences before calling super.onReceive
     * would find it null.
     */
    GlobalMethods globalMethods;
    /**
     * Created at most once per receiver object, so the channel's name and description come from
     * the first call's title and description and later calls reuse it.
     */
    private NotificationChannel mChannel;
    private NotificationManager notifManager;
    public void onReceive(Context context, Intent intent){
        globalMethods = new GlobalMethods(context);
        notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    public void displayCustomNotification(Context context, String title, String description) {
        // Null when displayCustomNotification is called on an object whose onReceive has not run.
        if (notifManager == null) {
            notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            if (mChannel == null) {
                // The id "0" must match the builder's channel id below or the notification has no
                // channel to post to; the title becomes the channel name users see in settings.
                mChannel = new NotificationChannel("0", title, importance);
                mChannel.setDescription(description);
                mChannel.enableVibration(true);
                notifManager.createNotificationChannel(mChannel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "0");
            // setFlags replaces the flags added earlier, so the final set is CLEAR_TOP plus
            // SINGLE_TOP, which reuses an existing LoginActivity at the top instead of recreating
            // it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_ONE_SHOT lets the intent fire only once; FLAG_IMMUTABLE is required for
            // PendingIntents on Android 12 and later.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1251, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            builder.setContentTitle(title)
                    .setSmallIcon(getNotificationIcon())   // required
                    .setContentText(description)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_appstoreicon))
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setContentIntent(pendingIntent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            Notification notification = builder.build();
            // A fixed id of 0 makes each new call replace the previous notification on this path
            // instead of stacking them.
            notifManager.notify(0, notification);
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent;
            // FLAG_IMMUTABLE exists only from API 23, so older devices get a plain one-shot
            // intent.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getActivity(context, 1251, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 1251, intent, PendingIntent.FLAG_ONE_SHOT);
            }
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The channel-less builder is only reached below Android O, where channels do not
            // exist.
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(context)
                            .setContentTitle(title)
                            .setContentText(description)
                            .setAutoCancel(true)
                            .setColor(ContextCompat.getColor(context, R.color.button_background_blue))
                            .setSound(defaultSoundUri)
                            .setSmallIcon(getNotificationIcon())
                            .setContentIntent(pendingIntent)
                            .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(description));
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // This branch uses id 1251, so it never replaces a notification posted by the Android
            // O branch, which uses id 0.
            notificationManager.notify(1251, notificationBuilder.build());
        }
    }
    /**
     * Both branches return the same drawable, so the icon does not depend on the Android version.
     */
    private int getNotificationIcon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // for 5.0+
            return R.drawable.ic_appstoreicon;
        }else {
            // for lower versions
            return R.drawable.ic_appstoreicon;
        }
    }
}
