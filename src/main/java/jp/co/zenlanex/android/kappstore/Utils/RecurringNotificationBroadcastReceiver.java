/*
 * Builds a self-renewing reminder loop: each firing schedules the next one through
 * KappFirebaseMessagingService at a fixed interval taken from Common, then posts a notification
 * saying updates are ready. Scheduling happens before the notification is shown, so the chain
 * continues as long as this receiver runs.
 */
package jp.co.zenlanex.android.kappstore.Utils;

import android.content.Context;
import android.content.Intent;

import jp.co.zenlanex.android.kappstore.R;
import jp.co.zenlanex.android.kappstore.common.Common;
import jp.co.zenlanex.android.kappstore.firebase.KappFirebaseMessagingService;

public class RecurringNotificationBroadcastReceiver extends BaseBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // reschedule the next reminder three hours from now
        KappFirebaseMessagingService.scheduleRecurringApplicationUpdateNotification(context,
                System.currentTimeMillis() + Common.MILLIS_FOR_RECURSIVE_NOTIFICATION_INVOCATION);
        displayCustomNotification(context, context.getString(R.string.app_name), context.getString(R.string.latest_updates_are_available_and_ready_to_download));
    }
}
