/*
 * Checks and requests the external-storage read and write runtime permissions for the activities
 * that extend this one, and shows blocking dialogs when they are refused.
 * requestRuntimePermissions fills the shared permissionsList with the permissions still missing
 * and asks the system for them under STORAGE_PERMISSION_REQUEST_CODE. onRequestPermissionsResult
 * then reports success through the stored OnNeverShowListener, asks again, or opens the settings
 * dialog. Both custom dialogs are cached in fields, built on first display and set back to null
 * when dismissed, so the next call rebuilds them.
 */
package jp.co.zenlanex.android.kappstore.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import java.util.ArrayList;
import java.util.List;

import jp.co.zenlanex.android.kappstore.R;
import jp.co.zenlanex.android.kappstore.common.GlobalMethods;
import jp.co.zenlanex.android.kappstore.listener.OnNeverShowListener;

public class BaseActivity extends Activity {
    /**
     * Matched in onRequestPermissionsResult; results carrying any other request code go to the
     * superclass instead.
     */
    public static int STORAGE_PERMISSION_REQUEST_CODE = 1111;
    /**
     * Stored by requestRuntimePermissions so the later result callback can report back;
     * onCheck(true) is sent once both storage permissions are held.
     */
    OnNeverShowListener onNeverShowListener;
    GlobalMethods globalMethods;
    Dialog customPermissionDialog = null, customPermissionDeniedDialog = null;
    private String TAG = BaseActivity.class.getSimpleName();
    /**
     * Shared by checkPermssion and requestRuntimePermissions, each of which clears it first;
     * addPermission adds each permission not yet granted.
     */
    private List<String> permissionsList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because neverShowAgainMethod reads preferences through it, so subclasses
        // must call super.onCreate before using that method.
        globalMethods = new GlobalMethods(this);

    }

    /**
     * Returns true only when permissionsList ends up empty, that is, both permissions are granted
     * or the device is below API 23, where addPermission adds nothing.
     */
    protected boolean checkPermssion() {
        List<String> permissionsNeeded = new ArrayList<>();
        permissionsList.clear();
        if (addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add(this.getString(R.string.access_external_storage));
        if (addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE))
            permissionsNeeded.add(this.getString(R.string.access_external_storage));

        if (permissionsList.size() > 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * On API 23+ an ungranted permission is added to the list, and the result is true when no
     * rationale should be shown. A granted permission, or any pre-M device, adds nothing and
     * returns false.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                return !shouldShowRequestPermissionRationale(permission);
            }else{
                Log.d(TAG, "addPermission: "+permission+" granted");
            }
        }
        return false;
    }

    /**
     * Saves the listener, then either asks the system for the missing permissions or reports
     * success at once; the answer to a system request arrives later in onRequestPermissionsResult.
     */
    protected void requestRuntimePermissions(OnNeverShowListener onNeverShowListener) {
        this.onNeverShowListener = onNeverShowListener;
        List<String> permissionsNeeded = new ArrayList<>();
        permissionsList.clear();
        if (addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add(this.getString(R.string.access_external_storage));
        if (addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE))
            permissionsNeeded.add(this.getString(R.string.access_external_storage));

        if (permissionsList.size() > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only the missing permissions are requested; for example, if READ alone is
                // ungranted the array has a single element.
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        STORAGE_PERMISSION_REQUEST_CODE);
                // Any cached permission dialog is closed so it does not stay on screen alongside
                // the system prompt.
                dismissCustomPermissionDialogs();
            }
        } else {
            // Nothing is missing, so success is reported synchronously without a system prompt.
            if (this.onNeverShowListener != null)
                this.onNeverShowListener.onCheck(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {

            if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
                ArrayList<String> perms = new ArrayList<>();

                boolean flag = true;
                // grantResults is indexed in step with permissions; one ungranted entry is enough
                // to clear flag.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED){
                        flag = false;
                        Log.d(TAG, "onRequestPermissionsResult: "+permissions[i]);

                    }

                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // A denial whose rationale flag is now false cannot be asked again through
                        // the prompt, so it is collected in perms.
                        if (!shouldShowRequestPermissionRationale(permissions[i])) {
                            perms.add(permissions[i]);
                            Log.d(TAG, "onRequestPermissionsResult: permanent denied: " + permissions[i]);
                        }
                    }
                }

                if (flag) {
                    if (this.onNeverShowListener != null)
                        this.onNeverShowListener.onCheck(true);
                } else {
                    // Every denial can still be re-asked, so the request is repeated; this repeats
                    // until all are granted or one can no longer be asked.
                    if (perms.isEmpty()) {
                        requestRuntimePermissions(onNeverShowListener);
                    } else {
                        // At least one permission can no longer be requested, so the user is sent
                        // toward the app's settings page instead.
                        displayNeverAskAgainDialog();
                    }

                }
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

        } catch (Throwable e) {
            // Any exception thrown while handling the result is only printed, and the listener is
            // not called.
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the stored "should_show" flag was true and both rationale flags are now
     * false. The stored flag is rewritten only when at least one rationale flag is true, and it
     * takes the read value; e.g. stored true, write false, read false stores nothing and returns
     * true.
     */
    protected boolean neverShowAgainMethod() {
        boolean prevShouldShowStatus = globalMethods.getBooleanPrefs_Value("should_show");
        boolean writeCurrShouldShowStatus = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean readCurrentShouldShowStatus = shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
        /*If any of the 2 permission unavailable*/
        if (writeCurrShouldShowStatus || readCurrentShouldShowStatus) {
            globalMethods.setPrefs_Value("should_show", readCurrentShouldShowStatus);
        }
        return (prevShouldShowStatus && !readCurrentShouldShowStatus && !writeCurrShouldShowStatus);

    }

    /**
     * Builds the Settings / Exit dialog on first use and reuses the cached one afterwards; it
     * cannot be cancelled by back or an outside touch.
     */
    protected void displayNeverAskAgainDialog() {
        if (customPermissionDialog == null) {
            customPermissionDialog = new Dialog(BaseActivity.this);
            customPermissionDialog.setCancelable(false);
            customPermissionDialog.setCanceledOnTouchOutside(false);
            customPermissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customPermissionDialog.setContentView(R.layout.custom_warning_dialog);


            TextView title = (TextView) customPermissionDialog.findViewById(R.id.dialog_title);
            title.setText(getResources().getString(R.string.permission));

            TextView textView = (TextView) customPermissionDialog.findViewById(R.id.text);
            textView.setText(getResources().getString(R.string.permission_alert_msg));

            Button bt_ok = (Button) customPermissionDialog.findViewById(R.id.bt_ok);
            Button bt_close = (Button) customPermissionDialog.findViewById(R.id.bt_close);

            bt_ok.setText(getResources().getString(R.string.settings));
            bt_close.setText(getResources().getString(R.string.exit));


            bt_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A "package" URI with this app's name makes the settings screen open on this
                    // app's own details page.
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                    // The field is cleared after dismissal so the next call builds a fresh dialog.
                    if (customPermissionDialog.isShowing()) {
                        customPermissionDialog.dismiss();
                        customPermissionDialog = null;
                    }

                }
            });

            bt_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (customPermissionDialog.isShowing()) {
                        customPermissionDialog.dismiss();
                        customPermissionDialog = null;
                    }
                    // Exit closes this activity whether or not the dialog was showing.
                    finish();
                }
            });


        }
        // Prevents showing the same dialog twice when this method is called repeatedly.
        if (!customPermissionDialog.isShowing()) {
            customPermissionDialog.show();
        }

    }

    /**
     * The same listener handles both buttons, so it has to check its which argument to tell OK
     * from Cancel.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(new ContextThemeWrapper(BaseActivity.this, R.style.AlertDialogCustom))
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }

    @Override
    protected void onDestroy() {
        // Dialogs are closed before the activity is destroyed so their windows are not leaked.
        dismissCustomPermissionDialogs();
        super.onDestroy();
    }

    /**
     * Dismisses whichever dialogs are showing and nulls both fields, so later calls rebuild them.
     */
    private void dismissCustomPermissionDialogs() {
        if (customPermissionDialog != null) {
            if (customPermissionDialog.isShowing())
                customPermissionDialog.dismiss();
            customPermissionDialog = null;
        }
        if (customPermissionDeniedDialog != null) {
            if (customPermissionDeniedDialog.isShowing())
                customPermissionDeniedDialog.dismiss();
            customPermissionDeniedDialog = null;
        }
    }

    /**
     * Single-button variant of the warning dialog: the close button is hidden, and OK dismisses it
     * and then behaves like the back key.
     */
    void permissionDeniedDialog() {
        if (customPermissionDeniedDialog == null) {
            customPermissionDeniedDialog = new Dialog(BaseActivity.this);
            customPermissionDeniedDialog.setCancelable(false);
            customPermissionDeniedDialog.setCanceledOnTouchOutside(false);
            customPermissionDeniedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customPermissionDeniedDialog.setContentView(R.layout.custom_warning_dialog);


            TextView title = (TextView) customPermissionDeniedDialog.findViewById(R.id.dialog_title);
            title.setText(getResources().getString(R.string.permission));

            TextView textView = (TextView) customPermissionDeniedDialog.findViewById(R.id.text);
            textView.setText(getResources().getString(R.string.install_app_screen_permission_msg));

            Button bt_ok = (Button) customPermissionDeniedDialog.findViewById(R.id.bt_ok);
            Button bt_close = (Button) customPermissionDeniedDialog.findViewById(R.id.bt_close);
            // Hidden, so OK is the only way to leave this non-cancellable dialog.
            bt_close.setVisibility(View.GONE);


            bt_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (customPermissionDeniedDialog.isShowing()) {
                        customPermissionDeniedDialog.dismiss();
                        customPermissionDeniedDialog = null;
                    }
                    onBackPressed();

                }
            });

        }
        if (!customPermissionDeniedDialog.isShowing()) {
            customPermissionDeniedDialog.show();
        }

    }
}
