/*
 * Drives the sign-in screen under Robolectric against the local server held in server, and checks
 * what each answer leaves behind. signInWith builds a fresh LoginActivity, types both fields and
 * clicks the login button. Each test then reads the resulting alert, the stored preferences or the
 * next started activity. The last test checks that a server path changed while the screen was
 * stopped is picked up when the screen comes back.
 */
package jp.co.zenlanex.android.kappstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import jp.co.zenlanex.android.kappstore.activities.AppPreferenceActivity;
import jp.co.zenlanex.android.kappstore.activities.LoginActivity;
import jp.co.zenlanex.android.kappstore.activities.RegistrationActivity;
import jp.co.zenlanex.android.kappstore.common.Common;

public class LoginTest extends AppTestCase {

    /**
     * Each call builds and sets up a new activity, so repeated calls in one test leave the earlier
     * activities alive; their alerts are read through ShadowDialog's latest dialog.
     */
    private LoginActivity signInWith(String userID, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edtUserID)).setText(userID);
        ((EditText) activity.findViewById(R.id.edtPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        return activity;
    }

    @Test
    public void rightPasswordStoresTheUserAndEndsAtTheLicenceAlert() {
        signInWith("alice", "alice123");
        // alice's password is accepted, yet the flow stops at the licence alert; her profile
        // fields are still expected in the preferences.
        assertEquals("License has been expired.", alertText());
        assertEquals("alice", prefs.getPrefs_Value(Common.LoginID));
        assertEquals("alice@example.com", prefs.getPrefs_Value(Common.Email));
        assertEquals("1", prefs.getPrefs_Value(Common.UserGroupID));
        // the licence refused: no sign-in type, so the next start still opens the sign-in screen
        assertEquals("", prefs.getPrefs_Value(Common.PREFS_LOGIN_TYPE));
        assertNull(nextStartedActivity());
    }

    @Test
    public void emptyFieldsSendNothing() {
        LoginActivity activity = signInWith("", "");
        assertEquals("Required", ((EditText) activity.findViewById(R.id.edtUserID)).getError().toString());
        assertEquals("Required", ((EditText) activity.findViewById(R.id.edtPassword)).getError().toString());
        // The always-true condition only lets queued main-looper work run, so a dialog posted late
        // would still be caught by the next check.
        waitFor("the looper", () -> true);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("", prefs.getPrefs_Value(Common.LoginID));
    }

    @Test
    public void refusedSignInsShowTheirAlerts() {
        signInWith("alice", "wrong-password");
        assertEquals("Invalid User Password. Please check and try again.", alertText());
        // Each alert is dismissed before the next attempt so that only one is showing at a time.
        ShadowDialog.getLatestDialog().dismiss();
        signInWith("carol", "carol123");
        assertEquals("Your registration request is under process of approval. You will be notified thru given email when registration will be completed.", alertText());
        ShadowDialog.getLatestDialog().dismiss();
        signInWith("nobody", "secret1");
        assertEquals("Invalid User ID. Please check and try again.", alertText());
    }

    @Test
    public void unreachableServerShowsTheNoServerAlert() {
        // Stopping the server makes the request fail to connect, which the screen reports with the
        // no_server string.
        server.stop();
        signInWith("alice", "alice123");
        assertEquals(app.getString(R.string.no_server), alertText());
    }

    @Test
    public void opensNewUserRequestAndSettingsAndUsesAChangedPathOnReturn() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        controller.get().findViewById(R.id.btnNewUser).performClick();
        Intent registration = nextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), registration.getComponent().getClassName());
        assertEquals("New", registration.getStringExtra("Registration"));
        controller.get().findViewById(R.id.btnSettings).performClick();
        assertEquals(AppPreferenceActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        prefs.setPrefs_Value(Common.PREFS_KEY_URL, "http://127.0.0.1:" + server.port() + "/other/");
        // Going through pause, stop, restart, start and resume runs the restart path, after which
        // Common.strURL must hold the path stored while the screen was stopped.
        controller.pause().stop().restart().start().resume();
        assertEquals("http://127.0.0.1:" + server.port() + "/other/", Common.strURL);
    }
}
