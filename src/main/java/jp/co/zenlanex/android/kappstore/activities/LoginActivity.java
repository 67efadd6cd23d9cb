/*
 * Signs a user in with a user ID and password. onCreate wires three buttons and points a
 * WebInterfacing at the stored server path. onClick checks that both fields are filled and starts
 * AsynTaskUserInfo, which calls the login service off the main thread and calls the licence
 * service only on a "0" reply. onPostExecute parses the trimmed reply as a number: 0 or 9 records
 * the sign-in type in preferences and replaces the task with MainActivity, while each listed
 * failure code shows its own alert. The loader lives in the activity's dialog field, so
 * onPreExecute and onPostExecute share it.
 */
package jp.co.zenlanex.android.kappstore.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import jp.co.zenlanex.android.kappstore.R;
import jp.co.zenlanex.android.kappstore.clsUserInfo;
import jp.co.zenlanex.android.kappstore.common.Common;
import jp.co.zenlanex.android.kappstore.common.GlobalMethods;
import jp.co.zenlanex.android.kappstore.webservice.WebInterfacing;

/**
 * Sign-in with the store's own user ID and password.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    /**
     * Built once in onCreate; the background task reads preferences, the timeout and the MAC
     * address through it.
     */
    GlobalMethods globalMethods;
    /**
     * Rebuilt by setServicePath on every create and restart, so it follows the latest stored
     * server path.
     */
    WebInterfacing webInterfacing;
    Dialog dialog;
    EditText edtUserID, edtPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        globalMethods = new GlobalMethods(this);
        edtUserID = (EditText) findViewById(R.id.edtUserID);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.btnNewUser).setOnClickListener(this);
        findViewById(R.id.btnSettings).setOnClickListener(this);
        setServicePath();
    }

    @Override
    protected void onRestart() {
        // The server path may have been changed in Settings meanwhile.
        super.onRestart();
        setServicePath();
    }

    private void setServicePath() {
        Common.strURL = globalMethods.getPrefs_Value(Common.PREFS_KEY_URL);
        if (Common.strURL.toLowerCase().startsWith("https")) {
            webInterfacing = new WebInterfacing(this, Common.strURL + "/WebService/KAppStoreService1.svc/secure/");
        } else {
            webInterfacing = new WebInterfacing(this, Common.strURL + "/WebService/KAppStoreService1.svc/basic/");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLogin:
                // The user ID is trimmed but the password is not, so spaces inside a password are
                // kept and a password of only spaces passes the empty check.
                String strUserID = edtUserID.getText().toString().trim();
                String strPassword = edtPassword.getText().toString();
                // Both checks run before the guard below, so the user sees every missing field at
                // once instead of one at a time.
                if (strUserID.equals("")) {
                    edtUserID.setError(getResources().getString(R.string.required));
                }
                if (strPassword.equals("")) {
                    edtPassword.setError(getResources().getString(R.string.required));
                }
                if (!strUserID.equals("") && !strPassword.equals("")) {
                    new AsynTaskUserInfo().execute(strUserID, strPassword);
                }
                break;
            case R.id.btnNewUser:
                Intent registration = new Intent(this, RegistrationActivity.class);
                // MainActivity's profile menu opens the same screen with "Update"; here "New" is
                // passed.
                registration.putExtra("Registration", "New");
                startActivity(registration);
                break;
            case R.id.btnSettings:
                startActivity(new Intent(this, AppPreferenceActivity.class));
                break;
        }
    }

    /**
     * Verifies the user ID (strLogin[0]) and password (strLogin[1]), then the licence, behind a
     * non-cancelable loader, and routes on the code that comes back.
     */
    public class AsynTaskUserInfo extends AsyncTask<String, Integer, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(LoginActivity.this);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_progress_loader);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strLogin) {
            try {
                // A non-numeric stored timeout throws here, and the catch below turns it into a
                // message that onPostExecute shows as an alert.
                int iTimeOut = Integer.parseInt(globalMethods.getDefaultTimeout());
                String strResult;
                // When the server is unreachable, the no_server text is returned instead; it is
                // not a number, so it ends in an alert.
                if (globalMethods.isServerReachable(LoginActivity.this, Common.strURL, iTimeOut)) {
                    clsUserInfo userInfo = new clsUserInfo("", "", strLogin[0], "", "", "", strLogin[1], "", "", "",
                            globalMethods.getMacAddress(), String.valueOf(Build.VERSION.RELEASE), "");
                    strResult = webInterfacing.loginVerificationPOST(userInfo, iTimeOut);
                    // The licence reply replaces a "0" login reply. Any other login reply, such as
                    // "5", skips the licence call and goes straight to the switch.
                    if (strResult.equals("0")) {
                        strResult = webInterfacing.license_Verification(strLogin[0], iTimeOut);
                    }
                } else {
                    strResult = getResources().getString(R.string.no_server);
                }
                // Trimming lets a reply such as "0\n" still parse as a code.
                return strResult.trim();
            } catch (Exception exception) {
                // An exception without a message arrives as the text "null" and is shown as an
                // alert like any other non-number.
                return String.valueOf(exception.getMessage());
            }
        }

        @Override
        protected void onPostExecute(String strResult) {
            // Dismissing first means every outcome, including the early return for an empty reply,
            // removes the loader.
            dialog.dismiss();
            if (strResult.equals("")) {
                return;
            }
            int iCode;
            try {
                iCode = Integer.parseInt(strResult);
            } catch (NumberFormatException exception) {
                globalMethods.showAlert("Login Verification", strResult, LoginActivity.this).show();
                return;
            }
            // Codes with no case here, such as 3 or 4, leave the login screen as it is with no
            // alert.
            switch (iCode) {
                case 0:
                case 9:
                    globalMethods.setPrefs_Value(Common.PREFS_LOGIN_TYPE, "KAS");
                    globalMethods.setPrefs_Value(Common.LoggedInnType_PrefsKey, Common.LoggedInKAS);
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the main
                    // screen does not return to this login; finish() ends this instance.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    break;
                case 1:
                    globalMethods.showAlert("Login Verification", "Your account is not active. Please contact system administrator.", LoginActivity.this).show();
                    break;
                case 2:
                    globalMethods.showAlert("Login Verification", "Your registration request is under process of approval. You will be notified thru given email when registration will be completed.", LoginActivity.this).show();
                    break;
                case 5:
                    globalMethods.showAlert("Login Verification", "Invalid User ID. Please check and try again.", LoginActivity.this).show();
                    break;
                case 6:
                    globalMethods.showAlert("Login Verification", "Invalid User Password. Please check and try again.", LoginActivity.this).show();
                    break;
                case 7:
                    globalMethods.showAlert("License Verification", "Maximum number of users are already logged-in.", LoginActivity.this).show();
                    break;
                case 8:
                    globalMethods.showAlert("License Verification", "License has been expired.", LoginActivity.this).show();
                    break;
            }
        }
    }
}
