/*
 * Main screen after sign-in. onCreate loads the server path into Common.strURL, re-arms the
 * update-check schedule from preferences, and asks for runtime permissions, adding
 * ApplicationsFragment only when the callback reports true. The options menu opens settings, the
 * profile form in "Update" mode or the about screen, or starts AsyncSignOut. That task calls the
 * sign-out service in the background, then clears stored credentials, saved app data and reminders
 * before starting a fresh LoginActivity task.
 */
package jp.co.zenlanex.android.kappstore.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import jp.co.zenlanex.android.kappstore.R;
import jp.co.zenlanex.android.kappstore.Utils.NotificationBroadcastReceiver;
import jp.co.zenlanex.android.kappstore.common.Common;
import jp.co.zenlanex.android.kappstore.firebase.KappFirebaseMessagingService;
import jp.co.zenlanex.android.kappstore.fragment.ApplicationsFragment;
import jp.co.zenlanex.android.kappstore.listener.OnNeverShowListener;
import jp.co.zenlanex.android.kappstore.webservice.WebInterfacing;

/**
 * The signed-in main screen: it holds the application list once storage access is granted.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // AsyncSignOut builds its WebInterfacing from this value later.
        Common.strURL = globalMethods.getPrefs_Value(Common.PREFS_KEY_URL);

        // The stored interval is in minutes, as AppInstallReceiver re-arms it after a reboot.
        String strCheckUpdates = globalMethods.getPrefs_Value(Common.PREFS_KEY_CheckUpdates);
        // An empty value means no interval is stored, so nothing is scheduled. A stored "30" is
        // passed on as 1800, and a non-numeric value throws here.
        if (!strCheckUpdates.equals("")) {
            globalMethods.setScheduleNotification(Integer.parseInt(strCheckUpdates) * 60);
        }

        requestRuntimePermissions(new OnNeverShowListener() {
            @Override
            public void onCheck(boolean isChecked) {
                // When the callback reports false, the container is left empty and no list is
                // shown.
                if (isChecked) {
                    getFragmentManager().beginTransaction().replace(R.id.container, new ApplicationsFragment()).commit();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_settings:
                startActivity(new Intent(this, AppPreferenceActivity.class));
                return true;
            case R.id.menu_profile:
                Intent profile = new Intent(this, RegistrationActivity.class);
                profile.putExtra("Registration", "Update");
                startActivity(profile);
                return true;
            case R.id.menu_about:
                startActivity(new Intent(this, AboutActivity.class));
                return true;
            case R.id.menu_sign_out:
                new AsyncSignOut().execute();
                return true;
        }
        // Items not handled above fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Releases the licence seat on the server, then forgets the sign-in on this device whatever
     * the server answered.
     */
    private class AsyncSignOut extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            // Uses the login ID stored in preferences and the stored timeout; the reply is passed
            // on to onPostExecute.
            return new WebInterfacing(MainActivity.this, Common.strURL).user_SignOut(globalMethods.getPrefs_Value(Common.LoginID),
                    Integer.parseInt(globalMethods.getDefaultTimeout()), MainActivity.this);
        }

        @Override
        protected void onPostExecute(String result) {
            // The stored email, password and login type are removed along with all saved app data.
            globalMethods.deletePrefs_Value(Common.Email);
            globalMethods.deletePrefs_Value(Common.Password);
            globalMethods.deletePrefs_Value(Common.PREFS_LOGIN_TYPE);
            globalMethods.clearAllSavedAppData();
            // Both reminder paths are stopped: the helper's own schedule and the alarm from
            // KappFirebaseMessagingService. The explicit broadcast then goes straight to
            // NotificationBroadcastReceiver.
            globalMethods.stopSendingNotification();
            KappFirebaseMessagingService.cancelRecurringApplicationUpdateNotification(MainActivity.this);
            sendBroadcast(new Intent(MainActivity.this, NotificationBroadcastReceiver.class));
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            // Clearing the task drops the signed-in screens, so Back from the login screen cannot
            // return to them.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }
}
