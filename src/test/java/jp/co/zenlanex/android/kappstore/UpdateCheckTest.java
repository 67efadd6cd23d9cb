package jp.co.zenlanex.android.kappstore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.List;

import jp.co.zenlanex.android.kappstore.common.Common;
import jp.co.zenlanex.android.kappstore.db.DataHelper;
import jp.co.zenlanex.android.kappstore.webservice.WebInterfacing;

/** The background check, started by the alarm that GlobalMethods.setScheduleNotification sets. */
public class UpdateCheckTest extends AppTestCase {

    @Before
    public void signedInWithTheListStored() {
        signIn("alice", "alice123");
        new DataHelper(app).insert(new WebInterfacing(app, serverPath).getApplication_Info(new ArrayList<>()));
        installPackage("Field Notes", "jp.example.fieldnotes", 12, "2.1.0");
    }

    /** Runs the check as the alarm starts it; returns the notifications it posted. */
    private List<String> check() {
        prefs.setScheduleNotification(180 * 60);
        List<ScheduledAlarm> alarms = alarmsFor(CheckUpdateService.class);
        assertEquals(1, alarms.size());
        Intent intent = shadowOf(alarms.get(0).operation).getSavedIntent();
        Robolectric.buildService(CheckUpdateService.class, intent).create().startCommand(0, 1);
        waitFor("a notification", () -> !notificationTexts().isEmpty());
        return notificationTexts();
    }

    @Test
    public void newlyAssignedApp() {
        server.apps.get("4").groups.add("1");
        assertEquals(List.of("Larkfield Depot: 'Lab Inventory v. 3.0.1 ' application is available."), check());
        assertEquals("Lab Inventory", prefs.getPrefs_Value(Common.NewApp_PrefsKey_Name));
    }

    @Test
    public void updateOfAnInstalledApp() {
        server.apps.get("2").version = "2.2.0";
        server.apps.get("2").code = 13;
        assertEquals(List.of("Larkfield Depot: 'Field Notes v. 2.2.0' update available."), check());
    }

    @Test
    public void appNoLongerAssigned() {
        server.apps.get("3").groups.clear();
        assertEquals(List.of("Larkfield Depot: 'Shift Planner v. 0.9.2' application is no more assigned to you."), check());
    }

    @Test
    public void severalNewApps() {
        server.apps.get("4").groups.add("1");
        server.apps.get("5").version = "1.1.0";
        server.apps.get("5").code = 3;
        assertEquals(List.of("Larkfield Depot: Multiple new applications are available.Lab Inventory,Safety Checklist,"), check());
    }

    @Test
    public void newerStoreApp() {
        server.apps.get("9").code = 44;
        server.apps.get("9").version = "3.0.0";
        assertEquals(List.of("Larkfield Depot: 'Larkfield Depot' updates are available."), check());
        assertEquals("3.0.0", prefs.getPrefs_Value(Common.SelfApp_PrefsKey_Version));
    }
}
