/*
 * Sets and cancels a one-shot wake-up alarm that broadcasts to
 * RecurringNotificationBroadcastReceiver. Both calls build the same PendingIntent, so cancel finds
 * the alarm that the schedule call set.
 */
package jp.co.zenlanex.android.kappstore.firebase;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import jp.co.zenlanex.android.kappstore.Utils.RecurringNotificationBroadcastReceiver;

/**
 * Schedules the "updates are available" reminder that RecurringNotificationBroadcastReceiver posts.
 */
public class KappFirebaseMessagingService {
    /**
     * One request code for the reminder, so a new schedule replaces the one before.
     */
    private static final int RECURRING_NOTIFICATION_REQUEST_CODE = 3;

    /**
     * atMillis is wall-clock time in milliseconds; set fires only once, so each further reminder
     * needs another call.
     */
    public static void scheduleRecurringApplicationUpdateNotification(Context context, long atMillis) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, atMillis, getRecurringNotificationIntent(context));
    }

    public static void cancelRecurringApplicationUpdateNotification(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getRecurringNotificationIntent(context));
    }

    private static PendingIntent getRecurringNotificationIntent(Context context) {
        Intent intent = new Intent(context, RecurringNotificationBroadcastReceiver.class);
        // FLAG_UPDATE_CURRENT reuses any matching PendingIntent, and FLAG_IMMUTABLE stops whoever
        // receives it from changing the intent.
        return PendingIntent.getBroadcast(context, RECURRING_NOTIFICATION_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
