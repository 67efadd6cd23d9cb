/*
 * Acts as the launch router. It seeds default preferences, builds the web-service client from
 * Common.strURL, and saves the Firebase token, registering the device in the background when a
 * login ID is stored. It then starts MainActivity or LoginActivity based on the stored email,
 * login type and password, and finishes itself. A second path, driven by the MSAL callback, reads
 * the identity claim from the access token, stores it in preferences, and verifies the user and
 * license on the server through AsynTaskUserInfo. Runtime permission helpers share one request
 * code so onRequestPermissionsResult handles every request made here. State is shared through the
 * static Common.strURL, the preferences behind globalMethods, and the dialog field.
 */
package jp.co.zenlanex.android.kappstore.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.exception.MsalClientException;
import com.microsoft.identity.client.exception.MsalException;
import com.microsoft.identity.client.exception.MsalServiceException;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.JWTParser;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.zenlanex.android.kappstore.AzureAdClsInfo;
import jp.co.zenlanex.android.kappstore.R;
import jp.co.zenlanex.android.kappstore.Utils.PermissionsUtils;
import jp.co.zenlanex.android.kappstore.common.Common;
import jp.co.zenlanex.android.kappstore.common.GlobalMethods;
import jp.co.zenlanex.android.kappstore.models.DeviceRegistrationModel;
import jp.co.zenlanex.android.kappstore.webservice.WebInterfacing;

public class AzureLoginActivity extends Activity implements View.OnClickListener{
    /**
     * Log tag used only by the Firebase token listener; the other logs use literal tags.
     */
    private static final String TAG = "AzureLoginActivity";
    GlobalMethods globalMethods;
    WebInterfacing webInterfacing;
    /**
     * Progress dialog shared with AsynTaskUserInfo: its onPreExecute creates and shows it, and its
     * onPostExecute dismisses it, so two overlapping tasks would leave the first dialog
     * unreachable.
     */
    Dialog dialog;

    /* Azure AD Variables */
    private ISingleAccountPublicClientApplication mSingleAccountApp;

    /**
     * Set from a successful interactive authentication and cleared in the sign-out callback;
     * signOutEvent does nothing while it is null.
     */
    private IAccount mAccount;

    // Runtime permission variables
    private List<String> permissionsList = new ArrayList<>();
    /**
     * Used by both checkRuntimePermissions and checkAndRequestPermissions, so every result from
     * either arrives in the same onRequestPermissionsResult case.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 11222;
    Boolean allPermissionsGranted = false;

    PermissionsUtils permissionsUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_azure_login);
        permissionsUtils = new PermissionsUtils();

        globalMethods = new GlobalMethods(this);

        // Seeds a default only when the preference is missing or empty, so a value the user
        // already has is never overwritten on later launches.
        if (globalMethods.getPrefs_Value(Common.PREFS_SIGNOUT_NOTIFICATION) == null || globalMethods.getPrefs_Value(Common.PREFS_SIGNOUT_NOTIFICATION).isEmpty())
        {
            globalMethods.setPrefs_Value(Common.PREFS_SIGNOUT_NOTIFICATION, "86400");
        }

        // Same seeding rule as above: "0" is written only when nothing is stored yet.
        if (globalMethods.getPrefs_Value(Common.Pref_self_update_Available)==null|| globalMethods.getPrefs_Value(Common.Pref_self_update_Available).isEmpty()){
            globalMethods.setPrefs_Value(Common.Pref_self_update_Available, "0");
        }
        // Logs the Base64 digest of each signing certificate on every launch.
        printHashKey(this);

        // The service endpoint is built from whatever Common.strURL holds when this runs.
        // Common.strURL is only reloaded from preferences below; each WebInterfacing call builds
        // its path from Common.strURL again. A URL starting with "https" selects the secure
        // service path and anything else selects the basic one.
        if (Common.strURL.toLowerCase().startsWith("https")) {
            webInterfacing = new WebInterfacing(this, Common.strURL + "/WebService/KAppStoreService1.svc/secure/");
        }
        else{
            webInterfacing = new WebInterfacing(this, Common.strURL + "/WebService/KAppStoreService1.svc/basic/");
        }

        // Reloading happens after the client above was built, so that client keeps the path taken
        // from the previous Common.strURL value.
        Common.strURL = globalMethods.getPrefs_Value(Common.PREFS_KEY_URL);

        // The stored server path is kept; only when none is stored is the default portal address
        // saved, so later reads are not blank.
        if (Common.strURL.equals("")) {
            Common.strURL = "https://portal.example/admin/";
            globalMethods.setPrefs_Value(Common.PREFS_KEY_URL, Common.strURL);
        }

        // get Firebase Token if available
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // On failure the stored token preference keeps whatever value it held
                        // before.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        // The token is saved first because AsyncRegisterDevice reads it back from
                        // preferences rather than receiving it as an argument.
                        globalMethods.setPrefs_Value(Common.FIREBASE_TOKEN_KEY, token);

                        // Device registration runs only for a user with a stored login ID; the two
                        // empty strings passed to execute are ignored by doInBackground.
                        if (globalMethods.getPrefs_Value(Common.LoginID) != null && !globalMethods.getPrefs_Value(Common.LoginID).isEmpty())
                        {
                            AsyncRegisterDevice asynTaskObj = new AsyncRegisterDevice();
                            asynTaskObj.execute("","");
                        }
                        // Log the token
                        Log.d(TAG, token);
                    }
                });

        // Routing table, for example: email set and login type "AzureAD" goes to MainActivity
        // without any password check; email set with another login type goes to MainActivity only
        // if a password is stored, otherwise to LoginActivity; no login type or no email goes to
        // LoginActivity.
        if ((globalMethods.getPrefs_Value(Common.Email) != null && !globalMethods.getPrefs_Value(Common.Email).isEmpty()))
        {
            if ((globalMethods.getPrefs_Value(Common.PREFS_LOGIN_TYPE) != null && !globalMethods.getPrefs_Value(Common.PREFS_LOGIN_TYPE).isEmpty()))
            {
                if (globalMethods.getPrefs_Value(Common.PREFS_LOGIN_TYPE).equalsIgnoreCase("AzureAD"))
                {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                }
                else
                {
                    if ((globalMethods.getPrefs_Value(Common.Password) != null && !globalMethods.getPrefs_Value(Common.Password).isEmpty()))
                    {
                        Intent intent = new Intent(this, MainActivity.class);
                        startActivity(intent);
                    }
                    else
                    {
                        Intent kas_login_intent = new Intent(this, LoginActivity.class);
                        startActivity(kas_login_intent);
                    }
                }
            }
            else
            {
                Intent kas_login_intent = new Intent(this, LoginActivity.class);
                startActivity(kas_login_intent);
            }
            // Both email branches finish here, and the else branch finishes too, so this activity
            // never stays on the back stack after onCreate.
            finish();
        }
        else
        {
            Intent kas_login_intent = new Intent(this, LoginActivity.class);
            startActivity(kas_login_intent);
            finish();
        }

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        switch(orientation)
        {
            case Configuration.ORIENTATION_PORTRAIT:
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                break;
        }
    }



    @Override
    public void onClick(View view) {
        // Matching on view id means a new button needs both its own case here and this activity
        // registered as its click listener.
        switch (view.getId()) {
            case R.id.button_signos:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /*Azure AD Codes for login and application register*/
    private AuthenticationCallback getAuthInteractiveCallback() {
        // The callback forwards success to updateUI and turns MSAL errors into dialogs; mAccount
        // must be set before updateUI runs because a failed claim check calls signOutEvent, which
        // needs it.
        return new AuthenticationCallback() {
            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {
                Log.d("TAG", "Successfully authenticated");
                mAccount = authenticationResult.getAccount();
                /* Update UI */
                updateUI(authenticationResult);
            }

            @Override
            public void onError(MsalException exception) {
                Log.d("TAG","Authentication failed: " + exception.toString());
                // Among client errors, only "device_network_not_available" always shows the Wi-Fi
                // dialog. "invalid_parameter" shows it only when an access token is already stored
                // and globalMethods reports Wi-Fi off. Every other client error code shows
                // nothing.
                if (exception instanceof MsalClientException) {
                    /* Exception inside MSAL */
                    if(!exception.getErrorCode().equals("device_network_not_available"))
                    {
                        if(!exception.getErrorCode().equals("auth_cancelled_by_sdk"))
                        {

                        }

                    }

                    if(exception.getErrorCode().equals("device_network_not_available"))
                    {
                        Dialog noWifiDialog = showDialog("Wifi Connection", getResources().getString(R.string.wifi_con));
                        noWifiDialog.show();
                    }

                    // Example: a stored access token plus Wi-Fi off gives the Wi-Fi dialog; with
                    // no stored token the same error is silent.
                    if(exception.getErrorCode().equals("invalid_parameter"))
                    {
                        if (!(globalMethods.getPrefs_Value(Common.ACCESS_TOKEN).isEmpty())) {
                            if (globalMethods.getWifiState() == false) {
                                Dialog noWifiDialog = showDialog("Wifi Connection", getResources().getString(R.string.wifi_con));
                                noWifiDialog.show();
                            }
                        }
                    }

                } else if (exception instanceof MsalServiceException) {
                    /* Exception when communicating with the STS */
                    if(!exception.getErrorCode().equals("access_denied"))
                    {

                    }
                }

            }

            // Builds the custom warning layout with the given title and message; the close button
            // dismisses the dialog and also finishes the activity, so this dialog always ends the
            // screen.
            public Dialog showDialog(String strTitle,String strMsg) {

                final Dialog dialog = new Dialog(AzureLoginActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_custom_warning);
                dialog.setCancelable(true);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
                dialogInfo.setText(strMsg);
               TextView tvtitle = dialog.findViewById(R.id.dialog_title);
                tvtitle.setText(strTitle);
                tvtitle.setTextColor(getResources().getColor(R.color.white_text_color));
                Button dialogButton = dialog.findViewById(R.id.bt_close);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        AzureLoginActivity.this.finish();
                    }
                });
                return dialog;
            }

            // Cancelling interactive sign-in closes this screen instead of leaving it open.
            @Override
            public void onCancel() {
                /* User cancelled the authentication */
                AzureLoginActivity.this.finish();
                Log.d("TAG", "User cancelled login.");
            }
        };
    }

    /**
     * Scopes are written as one space-separated string, so "user.read" yields a one-element array
     * and another scope is added by appending it after a space.
     */
    private String[] getScopes() {
        String strMSALScope = "user.read";
        return strMSALScope.split(" ");
    }

    /**
     * Parses the access token as a JWT and takes the "email" claim, or the "upn" claim when email
     * is missing or empty. It stores the token, that identity and the Azure login type, then
     * starts AsynTaskUserInfo with the identity as its first argument. Example: no email claim and
     * upn "u@x" stores "u@x" as Email and sends it to the server. A missing result, no usable
     * claim or any parse failure falls to signOutEvent.
     */
    private void updateUI(IAuthenticationResult authenticationResult) {
        try {

            if (authenticationResult != null) {
                JWTClaimsSet claims = JWTParser.parse(authenticationResult.getAccessToken()).getJWTClaimsSet();
                if (claims != null && claims.getClaim("email") != null && !claims.getClaim("email").toString().isEmpty()) {
                    // Preferences are written before the task starts, so anything reading them
                    // during verification already sees the new identity.
                    globalMethods.setPrefs_Value(Common.ACCESS_TOKEN, authenticationResult.getAccessToken());
                    globalMethods.setPrefs_Value(Common.Email, claims.getClaim("email").toString());
                    globalMethods.setPrefs_Value(Common.LoggedInnType_PrefsKey, Common.LoggedInAzure);
                    AsynTaskUserInfo asynTaskObj = new AsynTaskUserInfo();
                    asynTaskObj.execute(claims.getClaim("email").toString(), "");
                }
                else if (claims != null && claims.getClaim("upn") != null && !claims.getClaim("upn").toString().isEmpty()) {
                    globalMethods.setPrefs_Value(Common.ACCESS_TOKEN, authenticationResult.getAccessToken());
                    globalMethods.setPrefs_Value(Common.Email, claims.getClaim("upn").toString());
                    globalMethods.setPrefs_Value(Common.LoggedInnType_PrefsKey, Common.LoggedInAzure);
                    AsynTaskUserInfo asynTaskObj = new AsynTaskUserInfo();
                    asynTaskObj.execute(claims.getClaim("upn").toString(), "");
                }
                else {
                    signOutEvent();
                }
            }
            else {
                signOutEvent();
            }
        }
        catch (Throwable t)
        {
            signOutEvent();
        }
    }

    /**
     * Signs out only when both the MSAL app and an account are present and, on success, clears
     * mAccount; stored preferences such as Email and ACCESS_TOKEN are left untouched.
     */
    private void signOutEvent()
    {

        if (mSingleAccountApp != null && mAccount != null) {
            mSingleAccountApp.signOut(new ISingleAccountPublicClientApplication.SignOutCallback() {
                @Override
                public void onSignOut() {
                    mAccount = null;
                }
                @Override
                public void onError(@NonNull MsalException exception) {
                    Log.d("logout", exception.getMessage());
                }
            });
        }
    }


    /*End of Azure AD code*/
    @Override
    protected void onRestart() {
        // Here the URL is reloaded before the client is rebuilt, so calls made after a restart use
        // the stored server path with the same https-or-basic choice.
        super.onRestart();
        Common.strURL = globalMethods.getPrefs_Value(Common.PREFS_KEY_URL);
        if (Common.strURL.toLowerCase().startsWith("https")) {
            webInterfacing = new WebInterfacing(this, Common.strURL + "/WebService/KAppStoreService1.svc/secure/");
        }
        else{
            webInterfacing = new WebInterfacing(this, Common.strURL + "/WebService/KAppStoreService1.svc/basic/");
        }
    }

    /**
     * Static so it needs only a Context. It computes a SHA digest of each signing certificate and
     * logs it in Base64. Any lookup or digest failure is logged and swallowed.
     */
    public static void printHashKey(Context pContext) {
        try {
            PackageInfo info = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT wraps lines and ends with a newline, so the logged key carries a
                // trailing line break.
                String hashKey = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.i("APP", "printHashKey() Hash Key: " + hashKey);
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e("APP", "printHashKey()", e);
        } catch (Exception e) {
            Log.e("APP", "printHashKey()", e);
        }
    }






    /**
     * Checks only external-storage write access. If addPermission reports that no rationale can be
     * shown, it shows the rationale text and returns without requesting. Otherwise it requests
     * everything in permissionsList. Because permissionsList is a field, each call appends to what
     * earlier calls left in it.
     */
    protected void checkRuntimePermissions() {
        List<String> permissionsNeeded = new ArrayList<String>();

        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add(getResources().getString(R.string.access_external_storage));

        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                StringBuilder message = new StringBuilder(getResources().getString(R.string.you_need_to_grant_access_to) + " " + permissionsNeeded.get(0));
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message.append(", ").append(permissionsNeeded.get(i));

                handlePermissionsDenied(message.toString());
                return;
            }
            // requestPermissions exists only from API 23, so older devices skip the request
            // entirely.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return;
        }
    }

    /**
     * Below API 23 it always returns true and adds nothing. From 23 a granted permission returns
     * true; an ungranted one is added to the list and returns false when the system says no
     * rationale should be shown, true otherwise.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        }
        return true;
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        Log.d("TAG","Permission callback called-------");
        switch (requestCode) {
            // Only results carrying the shared request code are handled; any other code falls
            // through the switch and is ignored.
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {

                // Every tracked permission starts as granted, so a permission missing from this
                // response cannot fail the check below; only entries actually returned can.
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.SET_ALARM, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WAKE_LOCK, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.VIBRATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.RECEIVE_BOOT_COMPLETED, PackageManager.PERMISSION_GRANTED);
                // Fill with actual results from user
                if (grantResults.length > 0) {
                    // Assumes grantResults lines up index for index with permissions, as the
                    // platform delivers them.
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check that all permissions are granted
                    if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.SET_ALARM) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.RECEIVE_BOOT_COMPLETED) == PackageManager.PERMISSION_GRANTED) {
                        // process the normal flow
                        Log.d("TAG","sms & location services permission granted");
                    } else {
                        Log.d("TAG","Some permissions are not granted ask again ");

                        //permission is denied (this is the first time, when "never ask again" is not checked) so ask again explaining the usage of permission
                        // shouldShowRequestPermissionRationale will return true
                        //show the dialog saying its necessary and try again otherwise proceed with setup.

                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SET_ALARM)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WAKE_LOCK)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.VIBRATE)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECEIVE_BOOT_COMPLETED)) {
                            showDialogOK("Please allow the permssion for application to run properly",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:

                                                    // Requests the six permissions checked in
                                                    // checkAndRequestPermissions, so the answer loops
                                                    // back into this same case.
                                                    checkAndRequestPermissions();
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    // quit the screen

                                                    AzureLoginActivity.this.finish();
                                                    break;
                                            }
                                        }
                                    });

                        }
                        //permission is denied (and never ask again is  checked)
                        //shouldShowRequestPermissionRationale will return false
                        else {
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG)
                                    .show();
                        }


                    }
                }
            }
        }

    }

    /**
     * One listener serves both buttons; the which argument tells OK (positive) from Cancel
     * (negative).
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }

    /**
     * Passes the message with an empty title to globalMethods.showAlert.
     */
    public void handlePermissionsDenied(String message) {

        globalMethods.showAlert("", message, this);

    }

    /**
     * Returns true only when all six permissions are already granted; otherwise it requests just
     * the missing ones and returns false before any answer arrives.
     */
    private boolean checkAndRequestPermissions() {
        int setAlaramPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.SET_ALARM);
        int setWakeLockPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK);
        int setBootCompletedPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_BOOT_COMPLETED);
        int setWriteStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int setVibratePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.VIBRATE);
        int setReadStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);


        List<String> listPermissionsNeeded = new ArrayList<>();
        if (setVibratePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.VIBRATE);
        }

        if (setAlaramPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.SET_ALARM);
        }

        if (setBootCompletedPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECEIVE_BOOT_COMPLETED);
        }

        if (setWakeLockPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WAKE_LOCK);
        }
        if (setWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (setReadStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * Takes the signed-in identity as its first argument. It shows a non-cancellable progress
     * dialog, checks that the server is reachable, posts a login verification, and runs license
     * verification only when login returns "0". It returns the trimmed result code, which
     * onPostExecute maps to navigation or an alert.
     */
    public class AsynTaskUserInfo extends AsyncTask<String, Integer, String> {
        /**
         * Switched to false only on the RuntimeException path of doInBackground.
         */
        boolean bErrorOccure = true;
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(AzureLoginActivity.this);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_progress_loader);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strLogin) {
            // Defaults to 12000 unless a non-empty stored timeout exists; a non-numeric stored
            // value throws NumberFormatException, caught below with its message returned as the
            // result.
            int iTimeOut = 12000;
            try {
                String strTimeOut = globalMethods.getDefaultTimeout();
                if (!(strTimeOut.equals(""))) {
                    iTimeOut = Integer.parseInt(strTimeOut);
                }

                // When the server is unreachable the no-server text becomes the result; it fails
                // integer parsing later, so it is shown as an alert.
                boolean bServerCheck = globalMethods.isServerReachable(AzureLoginActivity.this, Common.strURL, iTimeOut);
                String strResult;
                if (bServerCheck) {
                    AzureAdClsInfo cls = new AzureAdClsInfo();
                    cls.setEmail("");
                    cls.setCompany("");
                    cls.setDeviceId(globalMethods.getMacAddress());
                    cls.setFirstName("");
                    cls.setLastName("");
                    cls.setUserID(strLogin[0]);
                    cls.setPassword("");
                    cls.setOsVersion(String.valueOf(Build.VERSION.RELEASE));
                    cls.setConfirmPassword("");
                    cls.setServerPort("");
                    cls.setUserGroupID("");
                    cls.setUserStatus("");
                    // Only the user ID, device id and OS version carry data; every other field is
                    // sent as an empty string.
                    strResult = webInterfacing.loginVerificationPOST_ADUser(cls, iTimeOut);
                    // Example: login returning "1" skips the license call and ends in the
                    // inactive-account alert; "0" makes the license call's code the final result.
                    if (strResult.equals("0")) {
                        strResult = webInterfacing.license_Verification(strLogin[0], iTimeOut);
                    }
                } else {
                    strResult = getResources().getString(R.string.no_server);
                }
                // Trimmed so a code with surrounding whitespace, such as "0\n", still parses as an
                // integer.
                return strResult.trim();
            } catch (RuntimeException runtimeException) {
                bErrorOccure = false;
                return runtimeException.getMessage();
            } catch (Exception exception) {
                return exception.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String strResult) {
            // Dismissed before any branching, so every outcome removes the progress dialog.
            dialog.dismiss();

            // An empty result shows nothing and leaves the user on this screen.
            if (!strResult.equals("")) {
                try {
                    // 0 and 9 open MainActivity and finish; 3 and 4 open it without finish; 1, 2,
                    // 5, 6, 7 and 8 show alerts; any other integer does nothing.
                    switch (Integer.parseInt(strResult)) {
                        case 0:
                            Intent intent = new Intent(AzureLoginActivity.this, MainActivity.class);
                            // NEW_TASK with CLEAR_TASK removes the existing task's activities, so
                            // Back from MainActivity does not return to this screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                            break;

                        //User Account is inactive
                        case 1:
                            globalMethods.showAlert("Login Verification", "Your account is not active. Please contact system administrator.", AzureLoginActivity.this).show();
                            break;

                        //User Account is Pending
                        case 2:
                            globalMethods.showAlert("Login Verification", "Your registration request is under process of approval. You will be notified thru given email when registration will be completed.", AzureLoginActivity.this).show();
                            break;

                        case 3:
                            Intent nonRegisteredDevice = new Intent(AzureLoginActivity.this, MainActivity.class);
                            nonRegisteredDevice.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(nonRegisteredDevice);
                            break;

                        case 4:
                            Intent intent_notreg = new Intent(AzureLoginActivity.this, MainActivity.class);
                            intent_notreg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent_notreg);
                            break;

                        //User ID is invalid
                        case 5:
                            globalMethods.showAlert("Login Verification", "Invalid User ID. Please check and try again.", AzureLoginActivity.this).show();
                            break;

                        case 6:
                            globalMethods.showAlert("Login Verification", "Invalid User Password. Please check and try again.", AzureLoginActivity.this).show();
                            break;

                        case 7:
                            globalMethods.showAlert("License Verification", "Maximum number of users are already logged-in.", AzureLoginActivity.this).show();
                            break;

                        case 8:
                            globalMethods.showAlert("License Verification", "License has been expired.", AzureLoginActivity.this).show();
                            break;

                        case 9:
                            Intent intent_licence = new Intent(AzureLoginActivity.this, MainActivity.class);
                            intent_licence.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent_licence);
                            finish();
                            break;
                    }
                } catch (Exception exception) {
                    // Reached when the result is not an integer, such as the no-server text or an
                    // exception message, which is then shown as is.
                    globalMethods.showAlert("Login Verification", strResult, AzureLoginActivity.this).show();
                }
            }
            // Only a hint to the runtime; collection is not guaranteed to happen.
            System.gc();
        }
    }

    /**
     * Sends the stored login ID, MAC address, OS name, Firebase token and a fixed package ID to
     * the device-registration service. The response field stays null when the server is
     * unreachable.
     */
    private class AsyncRegisterDevice extends AsyncTask<String, String, String> {
        String response;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // Reachability uses the shared Common.iTimeOut, while the registration post uses the
            // timeout read from preferences just below.
            if (globalMethods.isServerReachable(AzureLoginActivity.this, Common.strURL, Common.iTimeOut)) {
                int iTimeOut = 12000;

                String strTimeOut = globalMethods.getDefaultTimeout();
                if (!(strTimeOut.equals(""))) {
                    iTimeOut = Integer.parseInt(strTimeOut);
                }

                DeviceRegistrationModel model = new DeviceRegistrationModel();
                model.setUserID(globalMethods.getPrefs_Value(Common.LoginID));
                model.setDeviceMAC(globalMethods.getMacAddress());
                model.setDeviceOS("android");
                model.setDeviceTokenID(globalMethods.getPrefs_Value(Common.FIREBASE_TOKEN_KEY));
                // The package ID is a fixed literal, not read from the running context.
                model.setPackageID("jp.co.zenlanex.android.kappstore.prod");
                response = webInterfacing.deviceRegistrationPOST(model, iTimeOut);
                return response;
            }
            // Returns null here because response is assigned only inside the reachable branch.
            return response;
        }

        @Override
        protected void onPostExecute(String response1) {
            // Null or empty responses are skipped, and every non-empty code, whether "0", "1" or
            // anything else, currently leads to no action.
            if (null != response1 && !response1.isEmpty()) {
                switch (response1) {
                    case "0":
                        break;
                    case "1":
                        break;
                    default:
                        break;

                }

            }

        }
    }

}
