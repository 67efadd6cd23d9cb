/*
 * Calls the app's broadcast receivers directly with hand-built intents, then checks the
 * preferences, alarms and notifications they leave. AppInstallReceiver records package changes in
 * a flag and re-arms the update check on boot. The two reminder receivers post a notification and
 * schedule their next run.
 */
package jp.co.zenlanex.android.kappstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

import jp.co.zenlanex.android.kappstore.Utils.NotificationBroadcastReceiver;
import jp.co.zenlanex.android.kappstore.Utils.RecurringNotificationBroadcastReceiver;
import jp.co.zenlanex.android.kappstore.common.Common;

public class ReceiversTest extends AppTestCase {

    @Test
    public void packageChangesAreFlaggedAndBootReArmsTheUpdateCheck() {
        AppInstallReceiver receiver = new AppInstallReceiver();
        // Adding a package sets the flag to 0 and removing one sets it to 1; these are the only
        // values checked here.
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:jp.example.expense")));
        assertEquals("0", prefs.getPrefs_Value(Common.PrefsKey_DownloadUninstall));
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:jp.example.expense")));
        assertEquals("1", prefs.getPrefs_Value(Common.PrefsKey_DownloadUninstall));

        // With no check interval stored, boot schedules nothing; once 1440 minutes is stored, boot
        // schedules one repeating alarm of 1440 × 60 × 1000 = 86,400,000 ms.
        receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(alarmsFor(CheckUpdateService.class).isEmpty());
        prefs.setPrefs_Value(Common.PREFS_KEY_CheckUpdates, "1440");
        receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        List<ScheduledAlarm> checks = alarmsFor(CheckUpdateService.class);
        assertEquals(1, checks.size());
        assertEquals(1440 * 60 * 1000L, checks.get(0).interval);
    }

    @Test
    public void updatesReminderPostsAndComesBackInThreeHours() {
        new RecurringNotificationBroadcastReceiver().onReceive(app, new Intent(app, RecurringNotificationBroadcastReceiver.class));
        assertEquals(List.of("Zenlanex App Store: Latest updates are available and ready to download."), notificationTexts());
        List<ScheduledAlarm> next = alarmsFor(RecurringNotificationBroadcastReceiver.class);
        assertEquals(1, next.size());
        // Three hours is 10,800,000 ms, and the bound leaves ten seconds of slack.
        assertTrue(next.get(0).triggerAtTime > System.currentTimeMillis() + 10790000L);
    }

    @Test
    public void signedOutReminderOnlyWhileNoOneIsSignedIn() {
        prefs.setPrefs_Value(Common.PREFS_SIGNOUT_NOTIFICATION, "60");
        signIn("alice", "alice123");
        // While alice's sign-in is stored, the receiver posts nothing and schedules nothing.
        new NotificationBroadcastReceiver().onReceive(app, new Intent(app, NotificationBroadcastReceiver.class));
        assertTrue(notificationTexts().isEmpty());
        assertTrue(alarmsFor(NotificationBroadcastReceiver.class).isEmpty());

        // Removing the email and the sign-in type is enough for the receiver to treat the user as
        // signed out.
        prefs.deletePrefs_Value(Common.Email);
        prefs.deletePrefs_Value(Common.PREFS_LOGIN_TYPE);
        new NotificationBroadcastReceiver().onReceive(app, new Intent(app, NotificationBroadcastReceiver.class));
        assertEquals(List.of("Signed out: Please sign in to receive your application updates."), notificationTexts());
        List<ScheduledAlarm> next = alarmsFor(NotificationBroadcastReceiver.class);
        assertEquals(1, next.size());
        // The stored delay of 60 is read in seconds, which is 60,000 ms, and the bound leaves one
        // second of slack.
        assertTrue(next.get(0).triggerAtTime > System.currentTimeMillis() + 59000L);
    }
}
