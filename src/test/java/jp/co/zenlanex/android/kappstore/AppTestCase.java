package jp.co.zenlanex.android.kappstore;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.zenlanex.android.kappstore.common.Common;
import jp.co.zenlanex.android.kappstore.common.GlobalMethods;
import jp.co.zenlanex.android.kappstore.webservice.WebInterfacing;
import stubs.server.StoreServer;

/**
 * The phone's side of every test: the replacement server on 127.0.0.1 with its seed data, and the
 * server path stored as the Settings screen stores it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected Application app;
    protected StoreServer server;
    protected String serverPath;
    protected GlobalMethods prefs;

    @Before
    public void startServer() throws IOException {
        // one external storage for all tests, as a phone has, empty at the start of each
        Path storage = Paths.get("target/phone-storage").toAbsolutePath();
        if (Files.exists(storage)) {
            try (Stream<Path> files = Files.walk(storage)) {
                // Reverse order deletes files before their directories, because File.delete fails
                // on a directory that is not empty.
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        Files.createDirectories(storage);
        ShadowEnvironment.setExternalStorageDirectory(storage);
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose a free port, which is then read back with port().
        server = new StoreServer(Paths.get("stubs/server/seed.tsv")).start(0);
        serverPath = "http://127.0.0.1:" + server.port() + "/admin/";
        prefs = new GlobalMethods(app);
        // The server path is stored under the same key the Settings screen uses, so activities
        // under test find the stub server.
        prefs.setPrefs_Value(Common.PREFS_KEY_URL, serverPath);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Stores what a sign-in stores (the licence server always refuses, so no test signs in for real). */
    protected void signIn(String userID, String password) {
        // This sets the static that LoginActivity would set, because this path bypasses the
        // screen.
        Common.strURL = serverPath;
        // The reply is ignored. Only the login type is stored afterwards, since the licence step
        // never succeeds.
        new WebInterfacing(app, serverPath).loginVerificationPOST(
                new clsUserInfo("", "", userID, "", "", "", password, "", "", "", ""), 5000);
        prefs.setPrefs_Value(Common.PREFS_LOGIN_TYPE, "KAS");
    }

    protected void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Installs a package on the phone, with its label and a launcher activity. */
    protected void installPackage(String label, String packageName, int versionCode, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.versionName = versionName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Runs the main looper until the condition holds, while background tasks and the server work. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The limit is fifteen seconds. Each pass idles the main looper so that AsyncTask results
        // posted there get delivered.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The message of the latest custom alert (GlobalMethods.showAlert), once one is showing. */
    protected static String alertText() {
        // The wait requires a showing dialog that has dialog_info, so the progress loader, which
        // is also a Dialog, does not count as an alert.
        waitFor("an alert", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_info) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.dialog_info)).getText().toString();
    }

    protected Intent nextStartedActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The alarms set on the phone that start or reach the given component. */
    protected List<ScheduledAlarm> alarmsFor(Class<?> target) {
        List<ScheduledAlarm> alarms = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Alarms whose saved intent names no component are skipped.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName())) {
                alarms.add(alarm);
            }
        }
        return alarms;
    }

    /** The texts of the notifications posted on the phone. */
    protected List<String> notificationTexts() {
        List<String> texts = new ArrayList<>();
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Title and text are joined by ": ". A missing extra appears as "null".
            texts.add(notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        return texts;
    }
}
