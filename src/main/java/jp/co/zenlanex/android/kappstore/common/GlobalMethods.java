/*
 * Gathers helpers that other code calls through one instance built around a Context: string and
 * boolean settings kept in the private "KApp_Settings" preferences file, package-manager lookups
 * for installed apps, custom alert dialogs, connectivity and server-reachability checks, a
 * repeating alarm that starts CheckUpdateService, and reading the Wi-Fi MAC address. Most methods
 * catch their own exceptions and return a fallback such as "", -1, null, false or an empty list,
 * so callers must read those values as failure. Every settings method reopens the preferences file
 * by name and commits synchronously, so a value written by one method is visible to the next read.
 * getListInstalledApps joins the catalogue rows from DataHelper with the package manager's
 * installed list, and getNewAppPrefs rebuilds a single clsAppInfo from keys written earlier by
 * setNewAppPrefs.
 */
package jp.co.zenlanex.android.kappstore.common;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import jp.co.zenlanex.android.kappstore.ApplicationViewItem;
import jp.co.zenlanex.android.kappstore.CheckUpdateService;
import jp.co.zenlanex.android.kappstore.R;
import jp.co.zenlanex.android.kappstore.clsAppInfo;
import jp.co.zenlanex.android.kappstore.db.DataHelper;

import org.apache.http.client.HttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class GlobalMethods {
    /**
     * Wraps the default hostname verifier as it was when this class loaded, so a later call to
     * HttpsURLConnection.setDefaultHostnameVerifier does not change what isServerReachable checks.
     */
    public static HostnameVerifier PLATFORM_HOSTNAME_VERIFIER;
    /**
     * The local part allows letters, digits, underscore, hyphen and plus, with optional
     * dot-separated groups. The domain must end in a dot followed by at least two letters, so a
     * host with no dot does not match.
     */
    private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    /**
     * Matches any whole string that contains at least one Hiragana character anywhere in it.
     */
    private static final String JAPANESE_PATTERN = ".*\\p{InHiragana}.*";
    public Context ctx;
    DataHelper dataHelper;
    SharedPreferences.Editor editor;
    /**
     * isValidEmail and isValidCharacters overwrite these fields on every call, so they only hold
     * the state of the most recent check.
     */
    private Matcher matcher;
    private Pattern pattern;
    SharedPreferences serverSettings;

    static {
        // Captures the platform verifier once, when the class initialises, and the anonymous
        // verifier delegates each call to it.
        final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        PLATFORM_HOSTNAME_VERIFIER = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return platformVerifier.verify(hostname, session);
            }
        };
    }

    /**
     * Opens the shared settings file and a DataHelper for this context. The editor made here is
     * replaced by each setter, because each setter opens a fresh one.
     */
    public GlobalMethods(Context context) {
        this.ctx = context;
        this.serverSettings = context.getSharedPreferences("KApp_Settings", Context.MODE_PRIVATE);
        this.editor = this.serverSettings.edit();
        this.dataHelper = new DataHelper(context);
    }

    /**
     * The text is not trimmed, so "" gives false but a single space gives true.
     */
    public static boolean isStringNotNilAndEmpty(String inputString) {
        return inputString != null && !inputString.isEmpty();
    }

    /**
     * Formats with the default locale and time zone. Milliseconds follow a colon, not a dot, so
     * the result reads as hours:minutes:seconds:millis.
     */
    public String getDateTime(long lTime) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(lTime));
    }

    public boolean getWifiState() {
        boolean bCheck = false;
        try {
            ConnectivityManager connManager = (ConnectivityManager) this.ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            // If Wi-Fi is not connected, mobile connected-or-connecting also returns true. Any
            // exception returns false.
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWifi.isConnected()) {
                bCheck = true;
            } else {
                bCheck = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
            }
        } catch (Exception e) {
        }
        return bCheck;
    }

    /**
     * Colours the whole string red by spanning from 0 to its length. An empty string gives a
     * zero-length span and no visible change.
     */
    public SpannableStringBuilder getErrorStyle(String strError) {
        ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(strError);
        ssbuilder.setSpan(fgcspan, 0, strError.length(), 0);
        return ssbuilder;
    }

    /**
     * For each catalogue row, scans the installed apps for a matching package name and adds at
     * most one list item per row, so rows whose package is not installed are left out. An
     * exception stops the scan but returns whatever items were built up to that point.
     */
    public ArrayList<ApplicationViewItem> getListInstalledApps(ArrayList<clsAppInfo> appList) {
        ArrayList<ApplicationViewItem> strList = new ArrayList<>();
        try {
            List<ApplicationInfo> apps = this.ctx.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            for (int i = 0; i < appList.size(); i++) {
                // A fresh iterator is needed for each catalogue row, because the inner loop
                // consumes it.
                Iterator<ApplicationInfo> iterator = apps.iterator();
                while (iterator.hasNext()) {
                    ApplicationInfo installedApp = iterator.next();
                    // A row counts only when its status is "True" or the saved role is "admin",
                    // and only when its package ID equals the installed package name.
                    if ((appList.get(i).getAppStatus().equals("True") || getPrefs_Value(Common.Role).equals("admin")) && appList.get(i).getAppPackageID().equals(installedApp.packageName)) {
                        // A catalogue code of 12 against installed code 10 gives Update (3), and 8
                        // against 10 gives Downgrade (4). With equal codes, a row marked
                        // Common.Removed gives Uninstall (2), and any other row gives Installed
                        // (0). The first two items show the installed versionName, and the last
                        // two show the catalogue version.
                        if (appList.get(i).getAppCode() > getAppVersionCode(installedApp.packageName)) {
                            strList.add(new ApplicationViewItem(getAppIcon(installedApp.packageName), appList.get(i).getAppName(), getAppVersion(installedApp.packageName), Common.Update, 3, appList.get(i).getAppVersion()));
                        } else if (appList.get(i).getAppCode() < getAppVersionCode(installedApp.packageName)) {
                            strList.add(new ApplicationViewItem(getAppIcon(installedApp.packageName), appList.get(i).getAppName(), getAppVersion(installedApp.packageName), Common.Downgrade, 4, appList.get(i).getAppVersion()));
                        } else if (appList.get(i).getstrAppRemovedStat().equals(Common.Removed)) {
                            strList.add(new ApplicationViewItem(getAppIcon(installedApp.packageName), appList.get(i).getAppName(), appList.get(i).getAppVersion(), Common.Uninstall, 2, ""));
                        } else {
                            strList.add(new ApplicationViewItem(getAppIcon(installedApp.packageName), appList.get(i).getAppName(), appList.get(i).getAppVersion(), Common.Installed, 0, ""));
                        }
                        // Stops after the first installed match, so the same package never yields
                        // two items for one row.
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return strList;
    }

    /**
     * Returns the installed versionName, or "" when the package is not installed.
     */
    public String getAppVersion(String strPackage) {
        String mVersionNumber = "";
        try {
            return this.ctx.getPackageManager().getPackageInfo(strPackage, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return mVersionNumber;
        }
    }

    /**
     * Formats firstInstallTime with the same pattern as getDateTime and then rewrites it. It
     * returns "" when the package is not installed.
     */
    public String getAppStoreInstallDate(String strPackage) {
        String strInstallDate;
        try {
            long installed = this.ctx.getPackageManager().getPackageInfo(strPackage, 0).firstInstallTime;
            String strFormattedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(installed));
            // Every colon becomes "T", including the ones between hours, minutes, seconds and
            // milliseconds, so "10:05:30:123" turns into "10T05T30T123".
            strInstallDate = strFormattedDate.replace(":", "T");
        } catch (PackageManager.NameNotFoundException e) {
            strInstallDate = "";
        }
        return strInstallDate;
    }

    /**
     * Returns -1 for a missing package, which is below any real version code, so callers comparing
     * codes see "not installed" as older.
     */
    public int getAppVersionCode(String strPackage) {
        try {
            return this.ctx.getPackageManager().getPackageInfo(strPackage, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * Finds the first installed app whose package name matches and returns its loaded label. It
     * returns "" when there is no match or any exception occurs.
     */
    public String getAppName(String strPackageName) {
        String strAppName = "";
        PackageManager pm = this.ctx.getPackageManager();
        try {
            for (ApplicationInfo installedApp : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
                if (strPackageName.equals(installedApp.packageName)) {
                    return installedApp.loadLabel(pm).toString();
                }
            }
            return strAppName;
        } catch (Exception e) {
            return strAppName;
        }
    }

    /**
     * Returns null when the package is not installed, so callers such as getListInstalledApps can
     * pass a null icon on.
     */
    public Drawable getAppIcon(String strPackage) {
        try {
            return this.ctx.getPackageManager().getApplicationIcon(strPackage);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Builds the dialog but never calls show(), so the caller must show the returned Dialog. The
     * close button only dismisses it, and back or an outside tap can also cancel it.
     */
    public Dialog showAlert(String strTitle, String strMsg, Context context) {
        final Dialog dialog = new Dialog(context);
        // FEATURE_NO_TITLE must be requested before setContentView. The layout params copied
        // below are never applied to the window.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom_warning);
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        ((TextView) dialog.findViewById(R.id.dialog_info)).setText(strMsg);
        TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
        title.setText(strTitle);
        title.setTextColor(context.getResources().getColor(R.color.white_text_color));
        ((Button) dialog.findViewById(R.id.bt_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Same layout steps as showAlert, using a two-button layout. Both listeners are invoked
     * without a null check, so callers must pass non-null ones.
     */
    public Dialog showTwoButtonAlert(String strTitle, String strMsg, Context context, final View.OnClickListener positiveButtonListener, final View.OnClickListener negativeButtonListener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.two_button_dialog);
        // Not cancelable, so the dialog closes only through one of its two buttons.
        dialog.setCancelable(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        ((TextView) dialog.findViewById(R.id.dialog_info)).setText(strMsg);
        TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
        title.setText(strTitle);
        title.setTextColor(context.getResources().getColor(R.color.white_text_color));
        dialog.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before running the caller's listener, so the listener can open another
                // dialog without this one still on screen.
                dialog.dismiss();
                positiveButtonListener.onClick(v);
            }
        });
        dialog.findViewById(R.id.bt_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                negativeButtonListener.onClick(v);
            }
        });
        return dialog;
    }

    /**
     * The pattern is recompiled on each call. matches() requires the whole string to fit
     * EMAIL_PATTERN, not just a part of it.
     */
    public boolean isValidEmail(String strEmail) {
        this.pattern = Pattern.compile(EMAIL_PATTERN);
        this.matcher = this.pattern.matcher(strEmail);
        return this.matcher.matches();
    }

    /**
     * Tests each character on its own against an ASCII-only pattern and returns false at the first
     * non-ASCII one. "abc" gives true, while a string whose second character is an accented letter
     * gives false at that character.
     */
    public boolean isValidCharacters(String strEmailCharacters) {
        // Starts false, so an empty string, with no loop passes, returns false.
        boolean bCheck = false;
        for (int i = 0; i < strEmailCharacters.length(); i++) {
            this.pattern = Pattern.compile("\\A\\p{ASCII}*\\z");
            this.matcher = this.pattern.matcher("" + strEmailCharacters.charAt(i));
            bCheck = this.matcher.matches();
            if (!bCheck) {
                return bCheck;
            }
        }
        return bCheck;
    }

    /**
     * Removes a single key and commits synchronously. Removing a key that is absent leaves the
     * file unchanged.
     */
    public void deletePrefs_Value(String strKey) {
        this.serverSettings = this.ctx.getSharedPreferences("KApp_Settings", Context.MODE_PRIVATE);
        this.editor = this.serverSettings.edit();
        this.editor.remove(strKey);
        this.editor.commit();
    }

    /**
     * Reads a string setting with "" as the default for a missing key.
     */
    public String getPrefs_Value(String strKey) {
        this.serverSettings = this.ctx.getSharedPreferences("KApp_Settings", Context.MODE_PRIVATE);
        String strValue = this.serverSettings.getString(strKey, "");
        // Also maps the literal text "null" to "", so a value stored from String.valueOf(null)
        // reads back as empty.
        if (strValue == null || strValue.equals("null")) {
            return "";
        }
        return strValue;
    }

    /**
     * Reads the saved timeout in seconds and returns it in milliseconds as a string. Both an empty
     * setting and a non-numeric one fall back to "120000".
     */
    public String getDefaultTimeout() {
        try {
            String strTimeOut = getPrefs_Value(Common.PREFS_KEY_Connection_Timeout);
            if (!strTimeOut.equals("")) {
                // A stored "30" gives "30000", while "abc" throws NumberFormatException, which is
                // caught, and the fallback is returned.
                return String.valueOf(Integer.parseInt(strTimeOut) * 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "120000";
    }

    /**
     * Writes one string and commits synchronously before returning. Callers that write many keys
     * in a row, like setNewAppPrefs, therefore commit once per key.
     */
    public void setPrefs_Value(String strKey, String strValue) {
        this.serverSettings = this.ctx.getSharedPreferences("KApp_Settings", Context.MODE_PRIVATE);
        this.editor = this.serverSettings.edit();
        this.editor.putString(strKey, strValue);
        this.editor.commit();
    }

    public void setPrefs_Value(String strKey, boolean strValue) {
        this.serverSettings = this.ctx.getSharedPreferences("KApp_Settings", Context.MODE_PRIVATE);
        this.editor = this.serverSettings.edit();
        this.editor.putBoolean(strKey, strValue);
        this.editor.commit();
    }

    /**
     * A missing key reads as false, and so does a key never written by the boolean setter.
     */
    public boolean getBooleanPrefs_Value(String strKey) {
        this.serverSettings = this.ctx.getSharedPreferences("KApp_Settings", Context.MODE_PRIVATE);
        return this.serverSettings.getBoolean(strKey, false);
    }

    /**
     * Passes the saved LoginID and Role to DataHelper.selectAll alongside the requested type. Both
     * are "" when they are not set.
     */
    public ArrayList<clsAppInfo> getAppList(String strType) {
        return this.dataHelper.selectAll(strType, getPrefs_Value(Common.LoginID), getPrefs_Value(Common.Role));
    }

    public boolean saveAPK(String strAPKName, byte[] apkByt) {
        // Writes to the external storage root, replacing any file with the same name. The stream
        // is closed whether or not the write succeeds.
        File apkFile = new File(Environment.getExternalStorageDirectory(), strAPKName + Common.strAppExt);
        if (apkFile.exists()) {
            apkFile.delete();
        }
        try (FileOutputStream fos = new FileOutputStream(apkFile.getPath())) {
            fos.write(apkByt);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Starts the system uninstall screen for the package. Any failure to start it, such as a
     * missing activity, is ignored.
     */
    public void unInstallApp(String strPackage) {
        try {
            Intent intent = new Intent(Intent.ACTION_DELETE);
            // Replaces the ACTION_DELETE given to the constructor, so the intent is sent with
            // ACTION_UNINSTALL_PACKAGE.
            intent.setAction(Intent.ACTION_UNINSTALL_PACKAGE);
            intent.setData(Uri.parse("package:" + strPackage));
            this.ctx.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * The reverse of getAppName: finds the first installed app whose label matches the given name
     * and returns its package name, or "" on no match or error.
     */
    public String getPackageName(String strAppName) {
        String strPackageName = "";
        PackageManager pm = this.ctx.getPackageManager();
        try {
            for (ApplicationInfo installedApp : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
                // Accepts the label either exactly or with one trailing period, so "Maps" also
                // matches an app labelled "Maps.".
                if (strAppName.equals(installedApp.loadLabel(pm)) || (strAppName + ".").equals(installedApp.loadLabel(pm))) {
                    return installedApp.packageName;
                }
            }
            return strPackageName;
        } catch (Exception e) {
            return strPackageName;
        }
    }

    /**
     * Returns false when the package has no launcher intent, for example when it is not installed
     * or has no launcher activity.
     */
    public boolean launchApplication(String strPackageName) {
        boolean bCheck = false;
        try {
            Intent LaunchIntent = this.ctx.getPackageManager().getLaunchIntentForPackage(strPackageName);
            if (LaunchIntent != null) {
                bCheck = true;
                this.ctx.startActivity(LaunchIntent);
            } else {
                bCheck = false;
            }
        } catch (Exception e) {
        }
        return bCheck;
    }

    /**
     * Repeats from now every iSec seconds on the wall clock (RTC_WAKEUP). iSec * 1000 is
     * int math and overflows above about 2,147,483 seconds. Uses the same request code and intent
     * as stopSendingNotification so that cancel matches this alarm.
     */
    public void setScheduleNotification(int iSec) {
        ((AlarmManager) this.ctx.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), iSec * 1000, PendingIntent.getService(this.ctx, 0, new Intent(this.ctx, CheckUpdateService.class), PendingIntent.FLAG_IMMUTABLE));
    }

    /**
     * Builds a PendingIntent with the same target, request code and flags as
     * setScheduleNotification, which AlarmManager.cancel needs in order to find and remove that
     * repeating alarm.
     */
    public void stopSendingNotification() {
        ((AlarmManager) this.ctx.getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getService(this.ctx, 0, new Intent(this.ctx, CheckUpdateService.class), PendingIntent.FLAG_IMMUTABLE));
    }

    /**
     * Sets both the connect timeout and the socket read timeout to the same value in milliseconds.
     * Any exception from the client's params is ignored.
     */
    public void setConnectionTimeOut(HttpClient httpClient, int iTimeOut) {
        try {
            HttpParams params = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(params, iTimeOut);
            HttpConnectionParams.setSoTimeout(params, iTimeOut);
        } catch (Exception e) {
        }
    }

    /**
     * SimpleDateFormat.getInstance() gives the default short date-and-time format of the device
     * locale, so the text differs from the fixed pattern in getDateTime.
     */
    public String getAppBuildDate(String strPackageName) {
        String strBuildDate = "";
        try {
            ApplicationInfo ai = this.ctx.getPackageManager().getApplicationInfo(strPackageName, 0);
            try (ZipFile zf = new ZipFile(ai.sourceDir)) {
                // Uses the timestamp of the classes.dex zip entry. A missing entry or an
                // unreadable APK gives "", and the file is closed either way.
                long time = zf.getEntry("classes.dex").getTime();
                strBuildDate = SimpleDateFormat.getInstance().format(new Date(time));
            }
        } catch (Exception e) {
        }
        return strBuildDate;
    }

    /**
     * Rebuilds the cached app record from settings and returns a list holding it. The list is
     * empty only if building the record throws, for example on an invalid Base64 image.
     */
    public ArrayList<clsAppInfo> getNewAppPrefs() {
        ArrayList<clsAppInfo> clsInfo = new ArrayList<>();
        try {
            String strImage = getPrefs_Value(Common.NewApp_PrefsKey_Image);
            byte[] bytImg = null;
            String strIcon = "";
            // The icon flag becomes "True" only when a saved image exists, and its bytes are then
            // decoded from the Base64 text written by setNewAppPrefs.
            if (strImage != null && !strImage.equals("")) {
                bytImg = Base64.decode(strImage, Base64.DEFAULT);
                strIcon = "True";
            }
            // The saved status value is passed in two argument positions, and the int argument is
            // always 0. The version code stored under NewApp_PrefsKey_VersionCode is not read
            // here.
            clsAppInfo appInfo = new clsAppInfo(getPrefs_Value(Common.LoginID), getPrefs_Value(Common.NewApp_PrefsKey_ID), getPrefs_Value(Common.NewApp_PrefsKey_Name), getPrefs_Value(Common.NewApp_PrefsKey_Version), getPrefs_Value(Common.NewApp_PrefsKey_Status), getPrefs_Value(Common.NewApp_PrefsKey_Desc), getPrefs_Value(Common.NewApp_PrefsKey_Release), getPrefs_Value(Common.NewApp_PrefsKey_Remarks), strIcon, bytImg, getPrefs_Value(Common.NewApp_PrefsKey_Date), 0, getPrefs_Value(Common.NewApp_PrefsKey_Package), getPrefs_Value(Common.NewApp_PrefsKey_Status), getPrefs_Value(Common.NewApp_PrefsKey_AppSize));
            clsInfo.add(appInfo);
        } catch (Exception e) {
        }
        return clsInfo;
    }

    /**
     * Caches the first server record under the NewApp keys, one synchronous commit per key. An
     * empty list throws IndexOutOfBoundsException before anything is written.
     */
    public void setNewAppPrefs(ArrayList<clsAppInfo> serverAppList) {
        // Only element 0 is read, and any later records in the list are ignored.
        setPrefs_Value(Common.NewApp_PrefsKey_ID, serverAppList.get(0).getAppID());
        setPrefs_Value(Common.NewApp_PrefsKey_Name, serverAppList.get(0).getAppName());
        setPrefs_Value(Common.NewApp_PrefsKey_Version, serverAppList.get(0).getAppVersion());
        setPrefs_Value(Common.NewApp_PrefsKey_VersionCode, "" + serverAppList.get(0).getAppCode());
        setPrefs_Value(Common.NewApp_PrefsKey_Desc, serverAppList.get(0).getDesr());
        setPrefs_Value(Common.NewApp_PrefsKey_Release, serverAppList.get(0).getReleaseInfo());
        setPrefs_Value(Common.NewApp_PrefsKey_Remarks, serverAppList.get(0).getRemarks());
        setPrefs_Value(Common.NewApp_PrefsKey_Date, serverAppList.get(0).getUploadedDate());
        setPrefs_Value(Common.NewApp_PrefsKey_Status, serverAppList.get(0).getAppStatus());
        setPrefs_Value(Common.NewApp_PrefsKey_Package, serverAppList.get(0).getAppPackageID());
        setPrefs_Value(Common.NewApp_PrefsKey_AppSize, serverAppList.get(0).getAppSize());
        // The image is only written when the app ID is non-null. With NO_WRAP the stored string
        // has no line breaks.
        if (serverAppList.get(0).getAppID() != null) {
            setPrefs_Value(Common.NewApp_PrefsKey_Image, Base64.encodeToString(serverAppList.get(0).getImage(), Base64.NO_WRAP));
        }
    }

    /**
     * Walks the tree depth-first, deleting only paths whose absolute path contains ".apk". Other
     * files and folders are kept, and the method still returns true for them.
     */
    public boolean deleteSubFolder(File dir) {
        if (dir.isDirectory()) {
            for (String aChildren : dir.list()) {
                // Stops at the first child that fails to delete and returns false, leaving the
                // remaining children untouched.
                if (!deleteSubFolder(new File(dir, aChildren))) {
                    return false;
                }
            }
        }
        // Applies to directories too, so a folder whose path contains ".apk" is deleted once its
        // children are gone, and delete() fails if any child was kept.
        if (dir.getAbsolutePath().contains(".apk")) {
            return dir.delete();
        }
        return true;
    }

    /**
     * Needs an active connected network first, then opens the URL and counts only an HTTP 200
     * response as reachable. The timeout is in milliseconds.
     */
    public boolean isServerReachable(Context context, String strUrl, int iTimeOut) {
        ConnectivityManager cm = (ConnectivityManager) this.ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // With no active network, returns false without opening any connection.
        if (netInfo == null || !netInfo.isConnected()) {
            return false;
        }
        try {
            URL url = new URL(strUrl);
            HttpURLConnection urc = null;
            // For https, the default socket factory is reset first so this connection picks it up,
            // and hostnames are checked with the captured platform verifier.
            if (url.getProtocol().toLowerCase().equals("https")) {
                setDefaultSslSocketFactory();
                HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
                https.setHostnameVerifier(PLATFORM_HOSTNAME_VERIFIER);
                urc = https;
            } else {
                urc = (HttpURLConnection) url.openConnection();
            }
            // Only the connect timeout is set here, so reading the response code can still block
            // for the connection's default read timeout.
            urc.setConnectTimeout(iTimeOut);
            urc.connect();
            // Any status other than 200 gives false, so a 301 redirect or a 204 counts as
            // unreachable.
            if (urc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Log.wtf("Connection", "Success !");
                return true;
            }
            Log.d("wtf", url.toString() + urc.getResponseCode());
            return false;
        } catch (MalformedURLException e) {
            return false;
        } catch (IOException e) {
            Log.d("exec", e.getMessage());
            return false;
        }
    }

    // Installs a default SSL socket factory that validates server certificates against the platform trust store.
    public void setDefaultSslSocketFactory() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the self-app details as strings, one commit per key. Any exception stops the
     * remaining writes and is ignored.
     */
    public void setSelfPrefs(String strName, String appID, String strVer, String strDesc, String strRel, String strRem, String strImage, String strAppSize) {
        try {
            // The ID goes under the NewApp ID key, the same key setNewAppPrefs writes, while every
            // other field here uses a SelfApp key.
            setPrefs_Value(Common.NewApp_PrefsKey_ID, appID);
            setPrefs_Value(Common.SelfApp_PrefsKey_Name, strName);
            setPrefs_Value(Common.SelfApp_PrefsKey_Version, strVer);
            setPrefs_Value(Common.SelfApp_PrefsKey_Desc, strDesc);
            setPrefs_Value(Common.SelfApp_PrefsKey_Release, strRel);
            setPrefs_Value(Common.SelfApp_PrefsKey_Remarks, strRem);
            setPrefs_Value(Common.SelfApp_PrefsKey_Image, strImage);
            setPrefs_Value(Common.SelfApp_PrefsKey_AppSize, strAppSize);
        } catch (Exception e) {
        }
    }

    /**
     * Removes six of the SelfApp keys. The AppSize key and the ID written by setSelfPrefs are left
     * in place.
     */
    public void deleteSelfPrefs() {
        try {
            deletePrefs_Value(Common.SelfApp_PrefsKey_Name);
            deletePrefs_Value(Common.SelfApp_PrefsKey_Version);
            deletePrefs_Value(Common.SelfApp_PrefsKey_Desc);
            deletePrefs_Value(Common.SelfApp_PrefsKey_Release);
            deletePrefs_Value(Common.SelfApp_PrefsKey_Remarks);
            deletePrefs_Value(Common.SelfApp_PrefsKey_Image);
        } catch (Exception e) {
        }
    }

    /**
     * Picks the source by API level: WifiManager below 23, getMacAndroid6 from 23 to 29, and
     * getMacAddressN above 29. The formats differ between branches, and it returns "" on any
     * exception.
     */
    public String getMacAddress() {
        String macAddress = "";
        try {
            if (Build.VERSION.SDK_INT < 23) {
                WifiManager wifiManager = (WifiManager) this.ctx.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wInfo = wifiManager.getConnectionInfo();
                macAddress = wInfo.getMacAddress();
            } else if (Build.VERSION.SDK_INT <= 29) {
                macAddress = getMacAndroid6();
            } else {
                macAddress = getMacAddressN();
            }
        } catch (Exception e) {
        }
        return macAddress;
    }

    /**
     * Formats the hardware address of the "wlan0" interface as upper-case hex pairs joined by
     * colons. It returns "" when there is no such interface, and "" as soon as that interface has
     * no readable address.
     */
    private String getMacAndroid6() {
        String macAddress = "";
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }
                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // %02X prints a byte as two unsigned hex digits, so bytes 0x0A and -1 give
                        // "0A:FF:", and the step below removes the last colon to leave "0A:FF".
                        res1.append(String.format("%02X:", b));
                    }
                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    macAddress = res1.toString();
                }
            }
            return macAddress;
        } catch (Exception ex) {
            ex.printStackTrace();
            return macAddress;
        }
    }

    /**
     * Reads the "wlan0" hardware address and builds upper-case hex pairs, each followed by a
     * colon.
     */
    public String getMacAddressN() {
        try {
            List<NetworkInterface> networkInterfaceList = Collections.list(NetworkInterface.getNetworkInterfaces());
            String stringMac = "";
            Iterator<NetworkInterface> iterator = networkInterfaceList.iterator();
            while (iterator.hasNext()) {
                NetworkInterface networkInterface = iterator.next();
                // Only the Wi-Fi interface with a readable address gives the MAC.
                if (!networkInterface.getName().equalsIgnoreCase("wlan0") || networkInterface.getHardwareAddress() == null) {
                    continue;
                }
                for (int i = 0; i < networkInterface.getHardwareAddress().length; i++) {
                    // Masking with 255 turns the byte -1 into 255, giving "ff", and a single digit
                    // such as "a" for 0x0A is padded to "0a", so those two bytes give "0A:FF:".
                    String stringMacByte = Integer.toHexString(networkInterface.getHardwareAddress()[i] & 255);
                    if (stringMacByte.length() == 1) {
                        stringMacByte = "0" + stringMacByte;
                    }
                    // This output keeps a trailing ":", unlike getMacAndroid6. It returns "0" on
                    // any Throwable, or when no Wi-Fi address can be read.
                    stringMac = stringMac + stringMacByte.toUpperCase() + ":";
                }
            }
            return stringMac.equals("") ? "0" : stringMac;
        } catch (Throwable e) {
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * Returns only the manufacturer string from Build, not the model.
     */
    public String getDeviceName() {
        String deviceName = "";
        try {
            return Build.MANUFACTURER;
        } catch (Exception e) {
            return deviceName;
        }
    }

    /**
     * Clears the saved catalogue through DataHelper.deleteAll. A failure is ignored, so callers
     * get no signal that rows may remain.
     */
    public void clearAllSavedAppData() {
        try {
            this.dataHelper.deleteAll();
        } catch (Exception e) {
        }
    }
}
