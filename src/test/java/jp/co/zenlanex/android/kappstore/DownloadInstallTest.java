/*
 * Robolectric tests of the app details screen against the local test server. Each test starts
 * signed in, with storage granted and two packages installed, then opens the main list, taps an
 * app's row and builds Download_InstallActivity from the intent that tap started. The tests check
 * that Install and Update download the APK and hand it to the system installer, that an unassigned
 * or unavailable app yields an alert, that Open starts the installed package, and that uninstall
 * results change the buttons. Server effects are read from server.downloads, which is filled in
 * the background, so the tests wait for it.
 */
package jp.co.zenlanex.android.kappstore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import jp.co.zenlanex.android.kappstore.activities.Download_InstallActivity;
import jp.co.zenlanex.android.kappstore.activities.MainActivity;
import jp.co.zenlanex.android.kappstore.common.Common;
import stubs.server.StoreServer;

public class DownloadInstallTest extends AppTestCase {
    /**
     * Set by tapRow and kept for the rest of the test.
     */
    private MainActivity main;

    @Before
    public void signedInWithTheList() {
        // Runs after AppTestCase.startServer, so the server and the stored path already exist. The
        // two packages are on the phone, at version codes 5 and 10, before any list loads.
        signIn("alice", "alice123");
        grantStorage();
        installPackage("Expense Tracker", "jp.example.expense", 5, "1.4.0");
        installPackage("Field Notes", "jp.example.fieldnotes", 10, "2.0.0");
    }

    /** Taps the row of the app in the list; returns the row. */
    private View tapRow(String appName) {
        main = MainScreenTest.startWithList();
        // Searches the installed grid before the available one, and the first row whose title
        // matches wins. getView with a null view builds a new row from the adapter.
        for (int grid : new int[]{R.id.gridView, R.id.gridViewAvailalble}) {
            GridView view = main.findViewById(grid);
            for (int i = 0; i < view.getAdapter().getCount(); i++) {
                View row = view.getAdapter().getView(i, null, view);
                if (((TextView) row.findViewById(R.id.tvTitle)).getText().toString().equals(appName)) {
                    row.performClick();
                    return row;
                }
            }
        }
        throw new AssertionError(appName + " is not listed");
    }

    /**
     * Kept so a test can pause, stop, restart and resume the details screen around an install.
     */
    private ActivityController<Download_InstallActivity> detailsScreen;

    private Download_InstallActivity openDetails(String appName) {
        tapRow(appName);
        // Robolectric records started activities instead of showing them, so the details screen is
        // built here from the recorded intent.
        Intent intent = nextStartedActivity();
        assertEquals(Download_InstallActivity.class.getName(), intent.getComponent().getClassName());
        detailsScreen = Robolectric.buildActivity(Download_InstallActivity.class, intent).setup();
        return detailsScreen.get();
    }

    private Intent waitForActivity(String action) {
        // peek leaves the intent queued for nextStartedActivity to take. The download runs in the
        // background, so the looper is pumped until the intent arrives.
        waitFor(action, () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = nextStartedActivity();
        assertEquals(action, intent.getAction());
        return intent;
    }

    @Test
    public void installChecksTheAssignmentRecordsTheDownloadAndHandsTheApkToTheInstaller() throws Exception {
        Download_InstallActivity details = openDetails("Safety Checklist");
        assertEquals("Safety Checklist", ((TextView) details.findViewById(R.id.txtAppName)).getText().toString());
        assertEquals("Version: 1.0.0", ((TextView) details.findViewById(R.id.txtVersion)).getText().toString());
        assertEquals("Size: 0.8 MB", ((TextView) details.findViewById(R.id.txtlblSize)).getText().toString());
        Button install = details.findViewById(R.id.btnDownload);
        assertEquals("Install", install.getText().toString());
        assertEquals(View.GONE, details.findViewById(R.id.btnOpen).getVisibility());

        install.performClick();
        // The installer gets a VIEW intent on a content URI with read permission granted, not a
        // raw file path.
        Intent installer = waitForActivity(Intent.ACTION_VIEW);
        assertEquals("content", installer.getData().getScheme());
        assertEquals("jp.co.zenlanex.android.kappstore.prod.provider", installer.getData().getAuthority());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The file saved in the temporary app folder must match the server's APK byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/apk/5.apk")),
                Files.readAllBytes(new File(Common.strTempAppPath, "Safety Checklist.apk").toPath()));
        // The first download record holds the app name at index 0, the user at index 1, and "Nil"
        // at index 4 before anything is installed.
        List<String> record = server.downloads.get(0);
        assertEquals("Safety Checklist", record.get(0));
        assertEquals("alice", record.get(1));
        assertEquals("Nil", record.get(4));

        // the installer installs it and the phone returns to the details
        detailsScreen.pause().stop();
        installPackage("Safety Checklist", "jp.example.safety", 2, "1.0.0");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:jp.example.safety")));
        // The package-added broadcast is handled away from the test code; the preference turning
        // "0" marks that handling as done.
        waitFor("the broadcast", () -> prefs.getPrefs_Value(Common.PrefsKey_DownloadUninstall).equals("0"));
        detailsScreen.restart().start().resume();
        assertEquals("Open", ((Button) details.findViewById(R.id.btnOpen)).getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.btnOpen).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.btnUnInstall).getVisibility());
        assertEquals(View.GONE, install.getVisibility());
        waitFor("the install record", () -> server.downloads.size() == 2);
        // Index 2 of the second record is compared with the text exactly as given, and index 4
        // must now hold a yyyy-MM-dd HH:mm:ss time.
        assertEquals("1.0.0$2.9.9", server.downloads.get(1).get(2));
        assertTrue(server.downloads.get(1).get(4).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void updateOfAnInstalledAppDownloadsTheNewVersion() {
        Download_InstallActivity details = openDetails("Field Notes");
        Button update = details.findViewById(R.id.btnOpen);
        // Field Notes is already installed, so the same btnOpen button carries "Update" instead of
        // "Open".
        assertEquals("Update", update.getText().toString());
        update.performClick();
        waitForActivity(Intent.ACTION_VIEW);
        assertTrue(new File(Common.strTempAppPath, "Field Notes.apk").exists());
    }

    @Test
    public void installRefusedWhenNoLongerAssignedOrWithoutApk() {
        // App 6 is put straight into the server's map, assigned to group 1, with empty text
        // fields.
        StoreServer.App visitors = new StoreServer.App();
        visitors.id = "6";
        visitors.name = "Visitor Log";
        visitors.version = "1.0";
        visitors.code = 1;
        visitors.packageId = "jp.example.visitors";
        visitors.size = visitors.uploadedDate = visitors.description = visitors.release = visitors.remarks = "";
        visitors.groups.add("1");
        server.apps.put("6", visitors);
        Download_InstallActivity details = openDetails("Visitor Log");
        details.findViewById(R.id.btnDownload).performClick();
        // With the app still in group 1, the first tap ends in the "not exist" alert.
        assertEquals("Application not exist.", alertText());

        server.apps.get("6").groups.clear();
        details.findViewById(R.id.btnDownload).performClick();
        // The earlier alert is still the latest dialog, so the wait lasts until its text changes.
        waitFor("the check", () -> !alertText().equals("Application not exist."));
        assertEquals("Visitor Log application is no more assigned to you.", alertText());
    }

    @Test
    public void openStartsTheInstalledAppFromItsRowAndFromItsDetails() {
        View row = tapRow("Expense Tracker");
        // Discards the details intent started by the row tap, so the next started activity is the
        // app launch from the title view.
        nextStartedActivity();
        row.findViewById(R.id.titleApp).performClick();
        assertEquals("jp.example.expense", nextStartedActivity().getComponent().getPackageName());

        Download_InstallActivity details = openDetails("Expense Tracker");
        Button open = details.findViewById(R.id.btnOpen);
        assertEquals("Open", open.getText().toString());
        open.performClick();
        assertEquals("jp.example.expense", nextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void uninstallHandsOverToTheSystemAndTheScreenUpdates() {
        Download_InstallActivity details = openDetails("Expense Tracker");
        details.findViewById(R.id.btnUnInstall).performClick();
        ShadowActivity.IntentForResult uninstall = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.intent.getAction());
        assertEquals("package:jp.example.expense", uninstall.intent.getDataString());

        // This extra asks the system uninstaller to return a result, and the two receiveResult
        // calls below depend on that.
        assertTrue(uninstall.intent.getBooleanExtra(Intent.EXTRA_RETURN_RESULT, false));

        // the user cancels: no "Uninstalled" and nothing is reported
        shadowOf(details).receiveResult(uninstall.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(View.VISIBLE, details.findViewById(R.id.btnUnInstall).getVisibility());

        // the system uninstaller removes the package and returns
        shadowOf(app.getPackageManager()).deletePackage("jp.example.expense");
        shadowOf(details).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        Button download = details.findViewById(R.id.btnDownload);
        assertEquals(View.VISIBLE, download.getVisibility());
        assertEquals("Download", download.getText().toString());
        assertEquals(View.GONE, details.findViewById(R.id.btnOpen).getVisibility());
        waitFor("the uninstall record", () -> !server.downloads.isEmpty());
        // The uninstall record carries "Unistall" at index 4.
        assertEquals("Unistall", server.downloads.get(0).get(4));
    }
}
