/*
 * Tests the settings and about screens. Each setting is tapped through the preference ListView,
 * its dialog is filled in, and the result is read back from the stored preferences and the
 * preference summary. tap finds the row whose adapter item is the preference, clicks it and
 * returns the latest dialog; enter types into the dialog's field, confirms, and returns the
 * field's error text or null. One test shows that switching to another server path empties the
 * local app database.
 */
package jp.co.zenlanex.android.kappstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import jp.co.zenlanex.android.kappstore.activities.AboutActivity;
import jp.co.zenlanex.android.kappstore.activities.AppPreferenceActivity;
import jp.co.zenlanex.android.kappstore.common.Common;
import jp.co.zenlanex.android.kappstore.db.DataHelper;

public class SettingsTest extends AppTestCase {

    /** Taps the setting with the given key; returns the dialog it opens. */
    private static Dialog tap(AppPreferenceActivity activity, int key) {
        // The row is matched by identity against each adapter item, so the result does not depend
        // on the row order of the preference screen.
        Preference preference = activity.findPreference(activity.getString(key));
        ListView list = activity.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        return ShadowDialog.getLatestDialog();
    }

    private static String enter(Dialog dialog, String text) {
        EditText field = dialog.findViewById(R.id.edittexturl);
        field.setText(text);
        dialog.findViewById(R.id.bt_ok).performClick();
        // Null means the entry was accepted; otherwise the result is the validation message set on
        // the field.
        return field.getError() == null ? null : field.getError().toString();
    }

    @Test
    public void serverPathTimeoutAndUpdateIntervalAreStored() {
        // With no stored path the screen opens as on a first start, and it must mark FirstTime as
        // Installed.
        prefs.deletePrefs_Value(Common.PREFS_KEY_URL);
        AppPreferenceActivity activity = Robolectric.buildActivity(AppPreferenceActivity.class).setup().get();
        assertEquals("Installed", prefs.getPrefs_Value("FirstTime"));

        Dialog path = tap(activity, R.string.key_etxtPrefServiceURL);
        assertEquals("Url required", enter(path, ""));
        assertEquals("Valid url required", enter(path, "not a server path"));
        // Rejected entries leave the stored path empty.
        assertEquals("", prefs.getPrefs_Value(Common.PREFS_KEY_URL));
        enter(path, serverPath);
        assertEquals(serverPath, prefs.getPrefs_Value(Common.PREFS_KEY_URL));
        assertEquals(serverPath, activity.findPreference(activity.getString(R.string.key_etxtPrefServiceURL)).getSummary());

        assertEquals(null, enter(tap(activity, R.string.key_etxtPrefConTimeOut), "30"));
        assertEquals("30", prefs.getPrefs_Value(Common.PREFS_KEY_Connection_Timeout));
        // The timeout is entered in seconds and stored as typed, while getDefaultTimeout returns
        // it in milliseconds: 30 × 1000 = 30000.
        assertEquals("30000", prefs.getDefaultTimeout());

        Dialog interval = tap(activity, R.string.key_listCheckUpdate);
        ((RadioButton) interval.findViewById(R.id.radioOneDay)).setChecked(true);
        // Checking the radio button alone stores 1440 minutes and updates the summary; no OK press
        // is needed.
        assertEquals("1440", prefs.getPrefs_Value(Common.PREFS_KEY_CheckUpdates));
        assertEquals("After 1 day", activity.findPreference(activity.getString(R.string.key_listCheckUpdate)).getSummary());
    }

    @Test
    public void anotherServerPathDropsTheAppsOfTheOldServer() {
        signIn("alice", "alice123");
        grantStorage();
        MainScreenTest.startWithList();
        AppPreferenceActivity activity = Robolectric.buildActivity(AppPreferenceActivity.class).setup().get();
        // Entering the same path first keeps all four apps; only a different path clears them.
        enter(tap(activity, R.string.key_etxtPrefServiceURL), serverPath);
        assertEquals(4, new DataHelper(app).getAllAppNames().size());

        String otherPath = "http://127.0.0.1:" + server.port() + "/store/";
        enter(tap(activity, R.string.key_etxtPrefServiceURL), otherPath);
        // Common.strURL follows the new path at once.
        assertEquals(otherPath, Common.strURL);
        assertTrue(new DataHelper(app).getAllAppNames().isEmpty());
    }

    @Test
    public void storedSettingsAreShown() {
        prefs.setPrefs_Value(Common.PREFS_KEY_Connection_Timeout, "45");
        prefs.setPrefs_Value(Common.PREFS_KEY_CheckUpdates, "10080");
        AppPreferenceActivity activity = Robolectric.buildActivity(AppPreferenceActivity.class).setup().get();
        assertEquals(serverPath, activity.findPreference(activity.getString(R.string.key_etxtPrefServiceURL)).getSummary());
        assertEquals("45 Sec", activity.findPreference(activity.getString(R.string.key_etxtPrefConTimeOut)).getSummary());
        // 10080 minutes is one week (7 × 24 × 60); it is shown as After 1 week and preselected as
        // radioOneWeek.
        assertEquals("After 1 week", activity.findPreference(activity.getString(R.string.key_listCheckUpdate)).getSummary());
        Dialog interval = tap(activity, R.string.key_listCheckUpdate);
        assertEquals(true, ((RadioButton) interval.findViewById(R.id.radioOneWeek)).isChecked());
    }

    @Test
    public void aboutShowsVersionAndBuildDate() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version: 2.9.9", ((TextView) activity.findViewById(R.id.txtVersion)).getText().toString());
        // The build date text must equal the toString form of BuildConfig.BUILD_TIME.
        assertEquals(BuildConfig.BUILD_TIME.toString(), ((TextView) activity.findViewById(R.id.txtBuildDate)).getText().toString());
    }
}
