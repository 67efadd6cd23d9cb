/*
 * Exercises the main app list against the local StoreServer, the installed packages, the database
 * behind DataHelper and the alarms the screen schedules. The @Before method signs alice in and
 * installs three packages, so every test starts from a known mix of apps to open, update or
 * downgrade. startWithList builds MainActivity and waits for a grid adapter, and rows flattens a
 * grid into text so that whole lists can be compared at once. Other tests cover the storage
 * permission, fragment re-creation, the menu and sign-out.
 */
package jp.co.zenlanex.android.kappstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.zenlanex.android.kappstore.Utils.NotificationBroadcastReceiver;
import jp.co.zenlanex.android.kappstore.Utils.RecurringNotificationBroadcastReceiver;
import jp.co.zenlanex.android.kappstore.activities.AboutActivity;
import jp.co.zenlanex.android.kappstore.activities.AppPreferenceActivity;
import jp.co.zenlanex.android.kappstore.activities.LoginActivity;
import jp.co.zenlanex.android.kappstore.activities.MainActivity;
import jp.co.zenlanex.android.kappstore.activities.RegistrationActivity;
import jp.co.zenlanex.android.kappstore.common.Common;
import jp.co.zenlanex.android.kappstore.db.DataHelper;
import jp.co.zenlanex.android.kappstore.firebase.KappFirebaseMessagingService;

public class MainScreenTest extends AppTestCase {

    /**
     * Expense Tracker is expected to match the server, Field Notes to be behind it and Shift
     * Planner ahead of it, which gives the Open, Update and Downgrade rows asserted below.
     */
    @Before
    public void signedInWithThreeAppsInstalled() {
        signIn("alice", "alice123");
        installPackage("Expense Tracker", "jp.example.expense", 5, "1.4.0");
        installPackage("Field Notes", "jp.example.fieldnotes", 10, "2.0.0");
        installPackage("Shift Planner", "jp.example.shifts", 4, "1.0.0");
    }

    /**
     * This method is static so that SettingsTest can reuse it. The wait ends once the installed
     * grid exists and either grid has an adapter. Checking the installed grid for null first keeps
     * the casts from running before the list is inflated.
     */
    static MainActivity startWithList() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the app list", () -> activity.findViewById(R.id.gridView) != null
                && (((GridView) activity.findViewById(R.id.gridView)).getAdapter() != null
                || ((GridView) activity.findViewById(R.id.gridViewAvailalble)).getAdapter() != null));
        return activity;
    }

    /** Each row of a grid as "name | button | installed version | available version". */
    static List<String> rows(View grid) {
        List<String> rows = new ArrayList<>();
        Adapter adapter = ((GridView) grid).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing a null convertView makes the adapter build a fresh row for each item, so no
            // recycled state carries over between items.
            View row = adapter.getView(i, null, (GridView) grid);
            // Empty text views still count, which gives rows such as "Expense Tracker | Open |
            // Installed Version: 1.4.0 | " with a trailing empty available version.
            rows.add(((TextView) row.findViewById(R.id.tvTitle)).getText() + " | " + ((Button) row.findViewById(R.id.titleApp)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.tvTitle1)).getText() + " | " + ((TextView) row.findViewById(R.id.txtAvailVer)).getText());
        }
        return rows;
    }

    @Test
    public void listShowsInstalledAppsApartFromAvailableOnes() {
        grantStorage();
        MainActivity activity = startWithList();
        assertEquals(Arrays.asList(
                "Expense Tracker | Open | Installed Version: 1.4.0 | ",
                "Field Notes | Update | Installed Version: 2.0.0 | Available Version: 2.1.0",
                "Shift Planner | Downgrade | Installed Version: 1.0.0 | Available Version: 0.9.2"), rows(activity.findViewById(R.id.gridView)));
        // Safety Checklist is on the server but not installed, so it appears only in the available
        // grid, with an Install button.
        assertEquals(Arrays.asList("Safety Checklist | Install |  | Available Version: 1.0.0"), rows(activity.findViewById(R.id.gridViewAvailalble)));
        assertEquals(4, new DataHelper(app).getAllAppNames().size());
        // not everything is up to date: the reminder comes in three hours
        List<ScheduledAlarm> reminders = alarmsFor(RecurringNotificationBroadcastReceiver.class);
        assertEquals(1, reminders.size());
        // Three hours is 10,800,000 ms, and the bound sits ten seconds below that to allow for the
        // time that passes between scheduling and this check.
        assertTrue(reminders.get(0).triggerAtTime > System.currentTimeMillis() + 10790000L);
    }

    @Test
    public void unreachableServerIsReportedAndNothingIsStored() {
        grantStorage();
        // The server is down before setup, so the first load fails and nothing reaches the
        // database.
        server.stop();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(app.getString(R.string.no_server), alertText());
        assertTrue(new DataHelper(app).getAllAppNames().isEmpty());
    }

    @Test
    public void allAppsToggleSwitchesBetweenTheViews() {
        grantStorage();
        MainActivity activity = startWithList();
        Button toggle = activity.findViewById(R.id.all_apps);
        toggle.performClick();
        assertEquals("Overview", toggle.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gridViewAllApps).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.gridViewAvailalble).getVisibility());
        assertEquals(4, ((GridView) activity.findViewById(R.id.gridViewAllApps)).getAdapter().getCount());
        toggle.performClick();
        assertEquals("All Apps", toggle.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.gridViewAllApps).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gridView).getVisibility());
    }

    @Test
    public void laterLoadTakesTheServersChanges() {
        grantStorage();
        startWithList();
        // The server's records change only after a first load has filled the database, so the
        // second startWithList shows how a later load merges them; clearing app 3's groups leaves
        // it assigned to none.
        server.apps.get("2").version = "2.2.0";
        server.apps.get("2").code = 13;
        server.apps.get("2").uploadedDate = "2026-12-10 10:00:00";
        server.apps.get("3").groups.clear();

        MainActivity activity = startWithList();
        // Shift Planner is no longer assigned but still installed: it is offered for removal
        assertEquals(Arrays.asList(
                "Expense Tracker | Open | Installed Version: 1.4.0 | ",
                "Field Notes | Update | Installed Version: 2.0.0 | Available Version: 2.2.0",
                "Shift Planner | Uninstall | Installed Version: 1.0.0 | "), rows(activity.findViewById(R.id.gridView)));
        // The local record of Shift Planner is kept, marked Common.Removed rather than deleted.
        assertEquals(Common.Removed, new DataHelper(app).getApplicationDetail("Shift Planner").getstrAppRemovedStat());
        // the row of Field Notes, scrolled away and reused for Shift Planner, keeps no available version
        GridView installed = activity.findViewById(R.id.gridView);
        // Row 1 (Field Notes) shows an available version; handing it back as convertView for row 2
        // checks that the adapter clears that text instead of keeping the old value.
        View row = installed.getAdapter().getView(1, null, installed);
        installed.getAdapter().getView(2, row, installed);
        assertEquals("", ((TextView) row.findViewById(R.id.txtAvailVer)).getText().toString());
    }

    @Test
    public void listViewMadeAgainKeepsInstalledAndAvailableAppsApart() {
        grantStorage();
        MainActivity activity = startWithList();
        Fragment list = activity.getFragmentManager().findFragmentById(R.id.container);
        // Detaching and then attaching with commitNow tears down and rebuilds the fragment's view
        // synchronously, so both grids are rebuilt from what the fragment already holds.
        activity.getFragmentManager().beginTransaction().detach(list).commitNow();
        activity.getFragmentManager().beginTransaction().attach(list).commitNow();
        assertEquals(3, ((GridView) activity.findViewById(R.id.gridView)).getAdapter().getCount());
        assertEquals(Arrays.asList("Safety Checklist | Install |  | Available Version: 1.0.0"), rows(activity.findViewById(R.id.gridViewAvailalble)));
    }

    @Test
    public void listThatNeverLoadedStillToggles() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // the system cancels the request and answers with empty results
        activity.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idle();
        Button toggle = activity.findViewById(R.id.all_apps);
        toggle.performClick();
        // After two clicks the label is back at All Apps, while the installed grid stays GONE
        // because nothing was ever loaded into it.
        toggle.performClick();
        assertEquals("All Apps", toggle.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.gridView).getVisibility());
    }

    @Test
    public void reopenedDatabaseStoresNewApps() {
        DataHelper helper = new DataHelper(app);
        // Closing and reopening the helper's database before inserting checks that insert goes
        // through the reopened connection.
        helper.dbclose();
        helper.dbOpen();
        ArrayList<clsAppInfo> apps = new ArrayList<>();
        apps.add(new clsAppInfo("alice", "5", "Safety Checklist", "1.0.0", "True", "", "", "", "False", null,
                "2026-12-01 07:30:00", 2, "jp.example.safety", "True", "0.8 MB"));
        helper.insert(apps);
        assertEquals(Arrays.asList("Safety Checklist"), helper.getAllAppNames());
    }

    @Test
    public void upToDateListCancelsTheReminder() {
        grantStorage();
        // A reminder is armed first so that the test can see the screen cancel it once every app
        // is current.
        KappFirebaseMessagingService.scheduleRecurringApplicationUpdateNotification(app, System.currentTimeMillis() + 1000);
        // Reinstalling at the server's versions, and adding Safety Checklist, leaves nothing to
        // update or install, so all four apps fall in the installed grid and the available grid is
        // hidden.
        installPackage("Field Notes", "jp.example.fieldnotes", 12, "2.1.0");
        installPackage("Shift Planner", "jp.example.shifts", 3, "0.9.2");
        installPackage("Safety Checklist", "jp.example.safety", 2, "1.0.0");
        MainActivity activity = startWithList();
        assertEquals(4, ((GridView) activity.findViewById(R.id.gridView)).getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.gridViewAvailalble).getVisibility());
        assertTrue(alarmsFor(RecurringNotificationBroadcastReceiver.class).isEmpty());
    }

    @Test
    public void withoutStoragePermissionTheListIsNotLoaded() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the looper", () -> true);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(request.requestedPermissions));
        // Without the permission the list is never inflated, so the grid cannot be found.
        assertNull(activity.findViewById(R.id.gridView));
        assertTrue(new DataHelper(app).getAllAppNames().isEmpty());

        // the user allows it: the list loads
        grantStorage();
        // The permission is granted in the shadow before the result is delivered, as the system
        // would do, so it is already held when the activity handles the answer.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor("the app list", () -> activity.findViewById(R.id.gridView) != null
                && ((GridView) activity.findViewById(R.id.gridView)).getAdapter() != null);
        assertEquals(4, new DataHelper(app).getAllAppNames().size());
    }

    @Test
    public void menuOpensEachScreen() {
        grantStorage();
        MainActivity activity = startWithList();
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        assertEquals(AppPreferenceActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_profile);
        Intent profile = nextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), profile.getComponent().getClassName());
        // The profile item opens RegistrationActivity with the Update extra, where the sign-in
        // screen's new-user button passes New.
        assertEquals("Update", profile.getStringExtra("Registration"));
        shadowOf(activity).clickMenuItem(R.id.menu_about);
        assertEquals(AboutActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signOutForgetsTheSignInAndRemindsToSignIn() {
        grantStorage();
        // The check interval is stored in minutes and the sign-out reminder delay in seconds, so
        // 180 minutes becomes an interval of 180 × 60 × 1000 = 10,800,000 ms.
        prefs.setPrefs_Value(Common.PREFS_KEY_CheckUpdates, "180");
        prefs.setPrefs_Value(Common.PREFS_SIGNOUT_NOTIFICATION, "86400");
        MainActivity activity = startWithList();
        List<ScheduledAlarm> checks = alarmsFor(CheckUpdateService.class);
        assertEquals(1, checks.size());
        assertEquals(180 * 60 * 1000L, checks.get(0).interval);

        shadowOf(activity).clickMenuItem(R.id.menu_sign_out);
        // The start of LoginActivity may be posted for later, so the test waits until the shadow
        // has a started intent to peek at.
        waitFor("the sign-in screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals("", prefs.getPrefs_Value(Common.Email));
        assertEquals("", prefs.getPrefs_Value(Common.Password));
        assertEquals("", prefs.getPrefs_Value(Common.PREFS_LOGIN_TYPE));
        assertTrue(new DataHelper(app).getAllAppNames().isEmpty());
        // Both the update-check alarm and the updates reminder are cancelled, and a single
        // signed-out reminder is armed in their place.
        assertTrue(alarmsFor(CheckUpdateService.class).isEmpty());
        assertTrue(alarmsFor(RecurringNotificationBroadcastReceiver.class).isEmpty());
        assertEquals(Arrays.asList("Signed out: Please sign in to receive your application updates."), notificationTexts());
        List<ScheduledAlarm> reminders = alarmsFor(NotificationBroadcastReceiver.class);
        assertEquals(1, reminders.size());
        // 86400 seconds is 86,400,000 ms, and the bound allows ten seconds of slack.
        assertTrue(reminders.get(0).triggerAtTime > System.currentTimeMillis() + 86390000L);
        assertTrue(activity.isFinishing());
    }
}
