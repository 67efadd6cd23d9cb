/*
 * Holds app-wide constants and a few mutable static values: preference keys, web-service path
 * fragments and method names, four-letter field codes for application records, status labels,
 * login-type codes and notification settings. The class has no behaviour; other classes read these
 * fields. Several, such as strURL, selectedID, AppImageView, AppPackageName and Password_Expired,
 * are non-final statics that any code can reassign, so they act as process-wide shared state that
 * returns to these initial values when the process restarts.
 */
package jp.co.zenlanex.android.kappstore.common;

import android.os.Environment;
import android.widget.ImageView;

import jp.co.zenlanex.android.kappstore.R;

public class Common {


    /**
     * Not final, so any code can change the ID used for notifications.
     */
    public static int iNotificationID = 12345;
    /**
     * 3 * 60 * 60 * 1000 = 10,800,000 milliseconds, which is three hours.
     */
    public static final long MILLIS_FOR_RECURSIVE_NOTIFICATION_INVOCATION = 3 * 60 * 60 * 1000;
    /**
     * A colon, not a dot, separates seconds from milliseconds, so stored values must be parsed
     * with this exact pattern.
     */
    public static final String DB_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss:SSS";

    public static String admin = "admin";
    public static String FirstName = "FirstName";
    public static String LastName = "LastName";
    public static String LoginID = "LoginID";
    public static String Email = "Email";
    public static String Password = "Password";
    public static String SetingsPassword = "SETTINGS_PASSWORD_PLACEHOLDER";
    public static String OldPassword = "OldPassword";
    public static String ConfirmPass = "ConfirmPass";
    public static String UserGroupID = "UserGroupID";
    public static String UserGroupName = "UserGroupName";
    public static String Company = "Company";
    public static String Role = "Role";
    public static String REGION = "region";
    public static final String SUBSCRIPTION_KEY = "WlBBQUJFXkNUblhfRVRDV1BSWF9W";
    public static final String GUEST_SCOPE = "api://00000000-0000-0000-0000-000000000000/access";

    /*Timeout Count*/
    public static int iTimeOut = 1500;
    /*Timeout Count*/

    public static String strURL = ""; // Initial Value
    public static final String strDefaultURL = "https://www.store-portal.example/admin/";
    /**
     * The basic and secure paths differ only in their last segment; the license paths below are
     * the same routes written in lower case.
     */
    public static final String strServicePathBasic = "/WebService/KAppStoreService1.svc/basic/";
    public static final String strServicePathSecure = "/WebService/KAppStoreService1.svc/secure/";
    public static final String strLicenseServiceBasic = "/webservice/kappstoreservice1.svc/basic/";
    public static final String strLicenseServiceSecure = "/webservice/kappstoreservice1.svc/secure/";
    public static final String strAppURL = "/Applications/APK/";
    /**
     * Evaluated once, when Common is first loaded, from the external storage root, so later
     * changes to that root are not reflected.
     */
    public static String strTempAppPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/KAppStore";
    public static String strAppExt = ".apk";
    public static String strHelpFile = "/Help/Tablet/index.htm#c1tocPage";
    public static String strAppStorePackageName = "jp.co.zenlanex.android.kappstore.prod";
    public static String strApplicationName =  "Zenlanex App Store";
    public static String strNotificationID = "NotificationID";

    // Static Value
    public static String strDefaultCompany = "KLTD";
//    Sign in Method Definitions
    public static String LoggedInDefault = "0";
    /**
     * Login types are kept as the strings "0", "1" and "2", so they must be compared as strings,
     * not as numbers.
     */
    public static String LoggedInKAS = "1";
    public static String LoggedInAzure = "2";
    /**
     * Unlike the other method names, this one already ends with "/".
     */
    public static String AzureAuthServiceMethod = "GetUpdatedADApplication_Info/";
    public static String strMethodLogin = "Login_Verification";
    public static String strMethodLogin_UpdateUserID = "loginVerification_UpdateUserID";
    public static String strMethodLoginPOST = "loginVerificationPOST";
    public static String strMethodloginVerification_Local = "loginVerification_Local";
    public static String strMethodForgotPOST = "Forgot_PasswordPOST";
    public static String strMethodLicenseVerification = "license_Verification";
    public static String strMethodLicenseDelete = "delete_LicenseInfoandFCMToken";
    public static String strMethodGetGroupInfo = "GetGroup_Info";
    public static String strMethodIsAppAssigned = "IsApplication_Assigned";
    public static String strMethodRegistration = "UserRegistration";
    public static String strMethodGetAppInfo = "GetApplication_Info";
    public static String strMethodGetUpdated_AppInfo = "GetUpdatedApplication_Info";
    public static String strMethodSaveDownloadInfo = "Save_DownloadInfo";
    public static String strMethodForgotPassword = "Forgot_Password";
    public static String strMethodDeactivateUser = "Deactivate_User";
    public static String strMethodGetUpdated_Version = "GetUpdated_Version";
    public static String strMethodGetUpdatedAD_Version = "GetADUpdated_Version";
    public static String strMethodGetRegion_Info = "GetRegion_Info";
    public static String strMethodDeviceRegistration = "deviceRegistration";
    public static String strMethodDeviceUnRegistration = "deviceUnRegistration";

    /**
     * Four-letter codes used as the keys for each application record's fields.
     */
    public static String UserID ="USID";
    public static String AppID ="APID";
    public static String AppName ="APNM";
    public static String AppVersion ="APVN";
    public static String AppStatus ="STAT";
    public static String AppDescription ="DESR";
    public static String AppRelease ="RLSE";
    public static String AppRemarks ="RMKS";
    public static String AppIcon ="ICON";
    public static String AppImage ="IMAG";
    public static String AppUploadedDate ="MEDT";
    public static String ApplicationCode ="APCD";
    public static String AppPackageID ="PKID";
    public static String AppRemoved ="APRM";
    public static String AppSize ="SIZE";

    /**
     * Status labels; they are plain strings, so they are compared by value, not by identity.
     */
    public static String Installed ="Installed";
    public static String Download ="Download";
    public static String Update ="Update";
    public static String Uninstall ="Uninstall";
    public static String Downgrade ="Downgrade";
    public static String Removed ="Removed";

    public static ImageView AppImageView = null;
    public static String AppPackageName = "";

    /**
     * Holds the same text, "Download", as the Download status label, though it serves as a
     * preference key.
     */
    public static String PrefsKey_DownloadUninstall = "Download";
    public static String PrefsKey_Reload = "ReloadApps";
    public static String PrefsKey_Removed = "RemovedApp";
    public static String PREFS_KEY_Connection_Timeout = "Connection_Timeout";
    public static String PREFS_KEY_URL = "URL";
    public static String PREFS_KEY_CheckUpdates = "Check_Updates";
    public static String PREFS_KEY_CheckUpdates_DisplayVal = "Check_Updates_Display";
    public static String PREFS_KEY_CheckUpdates_ResetVal = "Check_Updates_Reset";
    public static String PREFS_KEY_Delete_Files = "Delete_Apps";
    public static String PREFS_KEY_Click_Notification = "Click";
    public static String PREFS_KEY_REGIONS = "regions_list";
    public static String PREFS_LOGIN_TYPE = "LoginType";
    public static String PREFS_SIGNOUT_NOTIFICATION= "login_notification_duration";
    public static String NewApp_PrefsKey_ID = "New_ID";
    public static String NewApp_PrefsKey_Name = "New_Name";
    public static String NewApp_PrefsKey_Version = "New_Version";
    public static String NewApp_PrefsKey_VersionCode = "New_Version_Code";
    public static String NewApp_PrefsKey_Desc = "New_Description";
    public static String NewApp_PrefsKey_Release = "New_Release";
    public static String NewApp_PrefsKey_Remarks = "New_Remarks";
    public static String NewApp_PrefsKey_Image = "New_Image";
    public static String NewApp_PrefsKey_Date = "New_Date";
    public static String NewApp_PrefsKey_Status = "New_Status";
    public static String NewApp_PrefsKey_AppSize = "New_AppSize";
    public static String NewApp_PrefsKey_Package = "New_package";
    public static String LoggedInnType_PrefsKey =  "Loggedinn_type";
    public static String SelfApp_PrefsKey_Name = "Self_Name";
    public static String SelfApp_PrefsKey_Version = "Self_Version";
    public static String SelfApp_PrefsKey_Desc = "Self_Description";
    public static String SelfApp_PrefsKey_Release = "Self_Release";
    public static String SelfApp_PrefsKey_Remarks = "Self_Remarks";
    public static String SelfApp_PrefsKey_Image = "Self_Image";
    public static String SelfApp_PrefsKey_AppSize = "Self_AppSize";
    public static String Pref_self_update_Available = "Self_update_available";
    public static String Pref_load_dashboard = "SPref_load_Dashboard";
    public static String Pref_force_logout = "Pref_force_logout";
    public static String Pref_default_message = "Pref_default_message";


    /**
     * The codes are instance fields, not static ones, so a NotificationTypes object must be
     * created to read them; values run from "0" to "7" as strings.
     */
    public static class NotificationTypes {
        public String APP_ASSIGNED = "0";
        public String APP_UPDATE = "1";
        public String APP_DOWNGRADE = "2";
        public String APP_APP_UNASSIGNED = "3";
        public String K_APP_STORE_UPDATE = "4";
        public String PREF_CHANGE = "5";
        public String DEFAULT_MESSAGE = "6";
        public String FORCE_LOGOUT = "7";
    }

    public static String PrefsKey_Phase2_GoLive = "Phase2_GoLive";

    /**
     * Boxed and mutable static flags shared by every caller in the process.
     */
    public static Boolean Password_Expired = false;
    public static Boolean policyApplied = true;
    public static String TENANT_ID = "00000000-0000-0000-0000-000000000000";

    public static String strMethodLoginAD_POST = "loginVerificationPOST_ADUser";
    public static String strMethodCheckAppUpdates_POST = "CheckAppUpdates";

    public static String FIREBASE_TOKEN_KEY = "kapp_firebase_key";

    // Azure AD
    public static String ACCESS_TOKEN = "access_token";



    //    Notification constants
    public static int ids[] = { R.id.radioThreeHours,
            R.id.radioFiveHours,
            R.id.radioOneDay,
            R.id.radioOneWeek,
            R.id.radioTwoWeeks };
    /**
     * Default choice for the sign-out notification interval; it is the first entry of ids, and any
     * value assigned later should also be one of those ids.
     */
    public static int selectedID = R.id.radioThreeHours;

}
