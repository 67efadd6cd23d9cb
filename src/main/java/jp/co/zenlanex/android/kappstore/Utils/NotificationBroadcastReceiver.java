/*
 * Acts as a repeating sign-out reminder. Each time its alarm fires, it checks the stored email and
 * login type, and only when both are null or empty it posts the reminder and schedules itself
 * again. The delay comes from a preference read as seconds, so the chain stops at the first firing
 * after either value has been stored.
 */
package jp.co.zenlanex.android.kappstore.Utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import jp.co.zenlanex.android.kappstore.R;
import jp.co.zenlanex.android.kappstore.common.Common;

public class NotificationBroadcastReceiver extends BaseBroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Both values must be missing for the reminder to show; if either one is present, no
        // notification is posted and no new alarm is set.
        if ((globalMethods.getPrefs_Value(Common.Email) == null || globalMethods.getPrefs_Value(Common.Email).isEmpty())&&(globalMethods.getPrefs_Value(Common.PREFS_LOGIN_TYPE) == null || globalMethods.getPrefs_Value(Common.PREFS_LOGIN_TYPE).isEmpty())) {
            displayCustomNotification(context, context.getResources().getString(R.string.notification_signout_title), context.getResources().getString(R.string.notification_signout_body));
            startAlert(context);
        }
    }
    public void startAlert(Context context) {
        // The preference must hold a whole number of seconds; a null or non-numeric value makes
        // parseInt throw.
        int i = Integer.parseInt(globalMethods.getPrefs_Value(Common.PREFS_SIGNOUT_NOTIFICATION));
        Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
        // The fixed request code and the identical intent yield an equal PendingIntent each time,
        // so AlarmManager.set replaces any pending alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 234324243, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts wall-clock time and wakes the device; for example, i = 30 fires 30 000
        // ms after now.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (i * 1000), pendingIntent);
    }
}
