/*
 * Tests the registration screen in its two modes, chosen by the Registration extra: New for a user
 * request and Update for the signed-in user's profile. open starts the screen and, in New mode,
 * waits until the groups spinner has been filled from the server. fill types the six text fields,
 * and send submits the form, confirms it and returns the answer text. Results are checked on
 * screen and in the server's user records, and for Update also in the stored password.
 */
package jp.co.zenlanex.android.kappstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import jp.co.zenlanex.android.kappstore.activities.RegistrationActivity;
import jp.co.zenlanex.android.kappstore.common.Common;
import stubs.server.StoreServer;

public class RegistrationTest extends AppTestCase {

    private RegistrationActivity open(String request) {
        Intent intent = new Intent(app, RegistrationActivity.class).putExtra("Registration", request);
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
        // Update mode skips this wait, and its test reads the spinner's selection straight after
        // setup.
        if (request.equals("New")) {
            waitFor("the groups", () -> ((Spinner) activity.findViewById(R.id.groups_spinner)).getAdapter() != null);
        }
        return activity;
    }

    private static void fill(RegistrationActivity activity, String first, String last, String email, String id, String password, String confirm) {
        ((EditText) activity.findViewById(R.id.edtfirstname)).setText(first);
        ((EditText) activity.findViewById(R.id.edtlastname)).setText(last);
        ((EditText) activity.findViewById(R.id.edtemail)).setText(email);
        ((EditText) activity.findViewById(R.id.edtloginid)).setText(id);
        ((EditText) activity.findViewById(R.id.edtpassword)).setText(password);
        ((EditText) activity.findViewById(R.id.edtconfirm)).setText(confirm);
    }

    /** Sends the form and confirms it; returns the message the app answers with. */
    private static String send(RegistrationActivity activity) {
        // Focus goes on the confirm field first, as it would after the user finished typing.
        focusField(activity);
        activity.findViewById(R.id.btnRegistration).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.bt_ok).performClick();
        // The answer may come after a network round trip, so the wait ends on a showing dialog
        // that is not the confirmation and has either a standard message view or the app's own
        // info layout.
        waitFor("the answer", () -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().isShowing()
                && (ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                || ShadowDialog.getLatestDialog().findViewById(R.id.dialog_info) != null));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // A standard AlertDialog shows its text in android.R.id.message; any other dialog is read
        // through alertText.
        return message != null ? message.getText().toString() : alertText();
    }

    /** The field the user typed in last holds the focus (Robolectric tracks it apart from the views). */
    private static void focusField(RegistrationActivity activity) {
        shadowOf(activity).setCurrentFocus(activity.findViewById(R.id.edtconfirm));
    }

    @Test
    public void newUserRequestIsStoredAsPendingInTheChosenGroup() {
        RegistrationActivity activity = open("New");
        Spinner groups = activity.findViewById(R.id.groups_spinner);
        assertEquals(3, groups.getAdapter().getCount());
        assertEquals("Engineering", groups.getAdapter().getItem(0));
        // Choosing Engineering, the first of three groups, must be stored on the server as group
        // id 2.
        groups.setSelection(0);
        fill(activity, "Erin", "Evans", "erin@example.com", "erin", "erin1234", "erin1234");
        assertEquals(app.getString(R.string.request_submit), send(activity));
        StoreServer.User erin = server.users.get("erin");
        assertEquals("2", erin.status);
        assertEquals("2", erin.groupId);
        assertEquals("erin1234", erin.password);
        // fill never touches the company field, so KLTD is the value the form already held.
        assertEquals("KLTD", erin.company);
    }

    @Test
    public void everyFieldIsCheckedBeforeSending() {
        RegistrationActivity activity = open("New");
        // nothing holds the focus yet
        ((EditText) activity.findViewById(R.id.edtcompany)).setText("");
        // The company field is cleared too, so all seven fields are empty, each one gets the
        // Required error and no confirmation opens.
        activity.findViewById(R.id.btnRegistration).performClick();
        for (int id : new int[]{R.id.edtfirstname, R.id.edtlastname, R.id.edtemail, R.id.edtloginid, R.id.edtpassword, R.id.edtconfirm, R.id.edtcompany}) {
            assertEquals("Required", ((EditText) activity.findViewById(id)).getError().toString());
        }
        // A latest dialog exists, but it has no bt_ok, so it is not the confirmation.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok));
        ((EditText) activity.findViewById(R.id.edtcompany)).setText("KLTD");

        // Each case holds the password, the confirmation, the email and the name of the expected
        // string resource, all with login ID erin12. The cases are a password equal to the login
        // ID, a five-character password, mismatched entries and an email without an @.
        String[][] cases = {
                {"erin12", "erin12", "erin@example.com", "Password_loginID"},
                {"erin1", "erin1", "erin@example.com", "Password_less_6_Char"},
                {"erin1234", "erin9999", "erin@example.com", "Password_Mismatch"},
                {"erin1234", "erin1234", "erin-at-example", "valid_email"}};
        for (String[] c : cases) {
            fill(activity, "Erin", "Evans", c[2], "erin12", c[0], c[1]);
            activity.findViewById(R.id.btnRegistration).performClick();
            // The resource is looked up by name at run time, so the case table can stay plain
            // strings.
            int message = activity.getResources().getIdentifier(c[3], "string", activity.getPackageName());
            assertEquals(c[3], activity.getString(message), alertText());
            ShadowDialog.getLatestDialog().dismiss();
        }
        // None of the invalid forms reached the server.
        assertFalse(server.users.containsKey("erin12"));
    }

    @Test
    public void existingUserIdIsRefused() {
        RegistrationActivity activity = open("New");
        fill(activity, "Al", "Archer", "al@example.com", "alice", "other123", "other123");
        assertEquals(app.getString(R.string.id_exist), send(activity));
        // The duplicate is refused and the existing user's password is left unchanged.
        assertEquals("alice123", server.users.get("alice").password);
    }

    @Test
    public void profileUpdateChangesThePasswordButNotToARecentOne() {
        signIn("alice", "alice123");
        RegistrationActivity activity = open("Update");
        assertEquals("Alice", ((EditText) activity.findViewById(R.id.edtfirstname)).getText().toString());
        // In Update mode the login ID is shown but cannot be edited.
        assertFalse(activity.findViewById(R.id.edtloginid).isEnabled());
        assertEquals("Sales", ((Spinner) activity.findViewById(R.id.groups_spinner)).getSelectedItem());

        ((EditText) activity.findViewById(R.id.edtpassword)).setText("alice456");
        ((EditText) activity.findViewById(R.id.edtconfirm)).setText("alice456");
        assertEquals(app.getString(R.string.reg_updated), send(activity));
        assertEquals("alice456", server.users.get("alice").password);
        assertEquals("alice456", prefs.getPrefs_Value(Common.Password));
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) activity.findViewById(R.id.edtpassword)).setText("alice123");
        ((EditText) activity.findViewById(R.id.edtconfirm)).setText("alice123");
        // Going back to alice123, used just before, is refused with last_five_pwds, and the server
        // keeps alice456.
        assertEquals(app.getString(R.string.last_five_pwds), send(activity));
        assertEquals("alice456", server.users.get("alice").password);
    }
}
