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

    @Test
    public void keepsStoredPathAndRegistersTheDeviceOfAStoredUser() {
        prefs.setPrefs_Value(Common.LoginID, "alice");
        startedActivity();
        assertEquals(serverPath, prefs.getPrefs_Value(Common.PREFS_KEY_URL));
        waitFor("the device registration", () -> server.devices.containsKey("alice"));
        String token = prefs.getPrefs_Value(Common.FIREBASE_TOKEN_KEY);
        assertTrue(!token.isEmpty());
        assertEquals(token, server.devices.get("alice").get("DeviceTokenID"));
        assertEquals("jp.co.zenlanex.android.kappstore.prod", server.devices.get("alice").get("PackageID"));
    }

    @Test
    public void routesByTheStoredSignIn() {
        signIn("alice", "alice123");
        assertEquals(MainActivity.class.getName(), startedActivity());

        prefs.deletePrefs_Value(Common.Password);
        assertEquals(LoginActivity.class.getName(), startedActivity());

        prefs.setPrefs_Value(Common.PREFS_LOGIN_TYPE, "AzureAD");
        assertEquals(MainActivity.class.getName(), startedActivity());

        prefs.deletePrefs_Value(Common.PREFS_LOGIN_TYPE);
        assertEquals(LoginActivity.class.getName(), startedActivity());
    }
}
