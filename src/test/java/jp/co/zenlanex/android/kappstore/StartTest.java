package jp.co.zenlanex.android.kappstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import jp.co.zenlanex.android.kappstore.activities.AzureLoginActivity;
import jp.co.zenlanex.android.kappstore.activities.LoginActivity;
import jp.co.zenlanex.android.kappstore.activities.MainActivity;
import jp.co.zenlanex.android.kappstore.common.Common;

public class StartTest extends AppTestCase {

    private String startedActivity() {
        Robolectric.buildActivity(AzureLoginActivity.class).setup();
        Intent intent = nextStartedActivity();
        return intent.getComponent().getClassName();
    }

    @Test
    public void withoutSignInOpensLoginAndStoresDefaults() {
        prefs.deletePrefs_Value(Common.PREFS_KEY_URL);
        assertEquals(LoginActivity.class.getName(), startedActivity());
        assertEquals("86400", prefs.getPrefs_Value(Common.PREFS_SIGNOUT_NOTIFICATION));
        assertEquals("0", prefs.getPrefs_Value(Common.Pref_self_update_Available));
        assertEquals("https://portal.example/admin/", prefs.getPrefs_Value(Common.PREFS_KEY_URL));
    }
}
