/*
 * Covers the storage permission flow of BaseActivity as seen from MainActivity and
 * Download_InstallActivity. The first test walks one denial path to its end by changing what the
 * shadow package manager reports for shouldShowRequestPermissionRationale between answers. The
 * second shows the details screen sending the user back to the list when the permission is
 * missing.
 */
package jp.co.zenlanex.android.kappstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import jp.co.zenlanex.android.kappstore.activities.Download_InstallActivity;
import jp.co.zenlanex.android.kappstore.activities.MainActivity;

/** The storage permission flow of BaseActivity. */
public class PermissionsTest extends AppTestCase {
    /**
     * There is one entry per requested permission, write then read, in the order MainActivity asks
     * for them.
     */
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

    @Test
    public void deniedIsAskedAgainAndNeverAskAgainLeadsToTheAppSettings() {
        signIn("alice", "alice123");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();

        // While a rationale is still allowed, a denial makes the activity ask again, which shows
        // up as a new PermissionsRequest object.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(first.requestCode, first.requestedPermissions, DENIED);
        ShadowActivity.PermissionsRequest second = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(first, second);

        // A denial with no rationale is how Android reports "don't ask again", so instead of
        // asking again the activity shows an alert whose button leads to the app settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, false);
        activity.onRequestPermissionsResult(second.requestCode, second.requestedPermissions, DENIED);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_alert_msg), ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        Button settings = dialog.findViewById(R.id.bt_ok);
        assertEquals("Settings", settings.getText().toString());
        settings.performClick();
        Intent intent = nextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The settings intent targets this app's own package, whose name here ends in .prod.
        assertEquals("package:jp.co.zenlanex.android.kappstore.prod", intent.getDataString());

        // Denying once more and choosing close on the alert finishes the activity.
        activity.onRequestPermissionsResult(second.requestCode, second.requestedPermissions, DENIED);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void detailsWithoutStoragePermissionGoBackToTheList() {
        // No grantStorage call is made here, so the screen starts without the permission and
        // answers with its own dialog.
        Intent intent = new Intent(app, Download_InstallActivity.class).putExtra("AppBtn", "Install").putExtra("AppName", "Field Notes");
        Robolectric.buildActivity(Download_InstallActivity.class, intent).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.install_app_screen_permission_msg), ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        dialog.findViewById(R.id.bt_ok).performClick();
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }
}
