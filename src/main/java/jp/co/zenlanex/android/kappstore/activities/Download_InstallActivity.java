/*
 * Shows one app's details screen and lets the user download, install, open or uninstall that app.
 * The details come from the local database, from stored new-app preferences, or from stored
 * self-update preferences. Button clicks drive three AsyncTasks: IsApplicationAssigned checks the
 * server before downloadApp runs, SaveDownloadInfo reports a status code, and DownloadTask streams
 * the APK to a temp file and opens the system installer. Outcomes of leaving the screen come back
 * through the PrefsKey_DownloadUninstall preference ("2" after launching, "1" after an uninstall
 * result). onRestart, onResume and onActivityResult read that preference, redraw the buttons
 * through repopulateControls and clear it. The static fields strAppName and bOnCreate carry state
 * between these steps and are shared by every instance.
 */
package jp.co.zenlanex.android.kappstore.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import jp.co.zenlanex.android.kappstore.AppInstallReceiver;
import jp.co.zenlanex.android.kappstore.R;
import jp.co.zenlanex.android.kappstore.clsAppInfo;
import jp.co.zenlanex.android.kappstore.common.Common;
import jp.co.zenlanex.android.kappstore.common.GlobalMethods;
import jp.co.zenlanex.android.kappstore.db.DataHelper;
import jp.co.zenlanex.android.kappstore.webservice.WebInterfacing;

/**
 * Activity that listens for clicks on its own three buttons. init must run before any other method
 * here, because it binds the views and creates the helpers they use.
 */
public class Download_InstallActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Detail labels. Each txtlbl* view is the heading of a value and is hidden together with that
     * value when the value is empty.
     */
    TextView txtAppName, txtVersion, txtDescription, txtRelease, txtRemarks, txtlblDescription, txtlblRelease, txtlblRemarks, txtDowngradeVer,
            txtAppSize;
    /**
     * The text of btnOpen doubles as state: onClick treats the text Common.Update as "download a
     * new version" and any other text as "launch the app".
     */
    Button btnDownload, btnUninstall, btnOpen;
    CircleImageView imgApp;
    /**
     * Receiver for package add, install and remove broadcasts. It is registered in onCreate and
     * unregistered in onDestroy.
     */
    AppInstallReceiver br;
    /**
     * strAppRemoved comes from the database record. strAppSize holds the size text, with a "Size:
     * " prefix once it is shown. strAppID builds the APK download path and the assignment query.
     */
    public String strAppRemoved = "", strAppSize = "", strAppID = "";
    clsAppInfo appInfo;
    /**
     * Value of the "AppBtn" extra, for example "Install", "Downgrade", Common.Update or
     * Common.Download. It is null when the extra is missing.
     */
    String strButtonStat = "";
    /**
     * Filled by controlAdjust from the display metrics.
     */
    int iScreenDensity = 0, iSetWidth = 0;
    WebInterfacing webInterfacing;
    Dialog mProgressDialog;
    LinearLayout noteLinear, releaseInfoLayout, remarksLayout;
    GlobalMethods globalMethods;
    DataHelper dataHelper;
    DisplayMetrics metrics;
    /**
     * "Exist" marks self-update mode, where the store app itself is the app on this screen.
     */
    String strSelfUpdate = "";
    /**
     * True from downloadApp until DownloadTask finishes. While it is set, IsApplicationAssigned
     * and SaveDownloadInfo show no loader dialog of their own, because the download dialog is
     * already on screen.
     */
    boolean bDownloadProgressBar = false;
    /**
     * Static, so the value outlives this instance and is shared with any other instance.
     * downloadApp overwrites it with the displayed name.
     */
    static String strAppName = "";
    /**
     * Created by downloadApp and updated by DownloadTask.onProgressUpdate. It is null until the
     * first download starts.
     */
    ProgressBar progressBar;
    /**
     * Set in onCreate when the installed version code is higher than the server's.
     * repopulateControls case 1 reads it to start a download again after an uninstall.
     */
    Boolean isDowngradeAvailabler = false;
    TextView progressText;
    /**
     * Static flag set when onCreate itself starts an uninstall. The onResume that follows skips
     * its refresh once and clears the flag.
     */
    private static boolean bOnCreate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_activity_new);

        // Package broadcasts carry a package: URI. Without addDataScheme("package") the filter
        // would match none of them.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_INSTALL");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        intentFilter.addDataScheme("package");

        br = new AppInstallReceiver();

        // Paired with unregisterReceiver in onDestroy. The receiver must be registered before the
        // activity can be destroyed, or the unregister call throws.
        registerReceiver(br, intentFilter);


        // init binds the views and helpers used by everything below, so it has to run before the
        // extras are read.
        init();

        // With no extras, every detail stays blank and the code falls straight through to button
        // setup with the default empty strings.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {


            strButtonStat = bundle.getString("AppBtn");

            strAppName = bundle.getString("AppName");
            String strFragment = bundle.getString("Fragment");

            // Only the Downgrade state reveals the downgrade note.
            if (strButtonStat != null && strButtonStat.equals("Downgrade")) {
                noteLinear.setVisibility(View.VISIBLE);
            }

            // A non-empty name other than the store app's own name opens an ordinary app's
            // details. A null name, an empty name or the store's own name goes to the self-update
            // branch.
            if (strAppName != null && !strAppName.equals("") && !strAppName.equals(Common.strApplicationName)) {

                appInfo = null;
                // The database is consulted only when a non-empty "Fragment" extra is present.
                // Otherwise appInfo stays null and the details come from the new-app preferences.
                if(strFragment != null && !strFragment.equals("")){
                    appInfo = dataHelper.getApplicationDetail(strAppName);
                }

                if (appInfo != null) {
                    strAppRemoved = appInfo.getstrAppRemovedStat();
                    txtAppName.setText(appInfo.getAppName());
                    txtVersion.setText("Version: " + appInfo.getAppVersion());
                    String strDes = "", strRel = "", strRem = "";
                    strAppSize = "Size: " + appInfo.getAppSize();

                    if (!strAppSize.equals("")) {
                        txtAppSize.setText(strAppSize);
                    }

                    strDes = appInfo.getDesr();
                    strRel = appInfo.getReleaseInfo();
                    strRem = appInfo.getRemarks();

                    // Each section hides its heading and value when the text is null or empty.
                    // Release and remarks also hide their enclosing layouts, so no blank heading
                    // ever shows.
                    if (strDes != null && !strDes.equals("")) {
                        txtDescription.setText(strDes);
                    } else {
                        txtDescription.setVisibility(View.GONE);
                        txtlblDescription.setVisibility(View.GONE);
                    }

                    if (strRel != null && !strRel.equals("")) {
                        txtRelease.setText(strRel);
                    } else {
                        txtRelease.setVisibility(View.GONE);
                        txtlblRelease.setVisibility(View.GONE);
                        releaseInfoLayout.setVisibility(View.GONE);
                    }

                    if (strRem != null && !strRem.equals("")) {
                        txtRemarks.setText(strRem);
                    } else {
                        txtRemarks.setVisibility(View.GONE);
                        txtlblRemarks.setVisibility(View.GONE);
                        remarksLayout.setVisibility(View.GONE);
                    }

                    // Stored icon bytes are used first. Otherwise the bitmap left in the shared
                    // Common.AppImageView is used, and that field is then cleared so the bitmap is
                    // consumed only once.
                    byte[] bytImg = appInfo.getImage();

                    if (bytImg != null) {
                        Drawable dr = new BitmapDrawable(BitmapFactory.decodeByteArray(bytImg, 0, bytImg.length));
                        imgApp.setImageDrawable(dr);
                    } else {
                        if (Common.AppImageView != null && Common.AppImageView.getDrawable() != null) {
                            // The cast assumes that drawable is a BitmapDrawable. Any other
                            // drawable type throws ClassCastException here.
                            Bitmap bitmap = (((BitmapDrawable) Common.AppImageView.getDrawable()).getBitmap());
                            imgApp.setImageBitmap(bitmap);
                            Common.AppImageView = null;
                        }
                    }

                    strAppID = appInfo.getAppID();
                } else {

                    // Fallback for apps with no database record: every field is read from the
                    // NewApp_* preference keys.
                    txtAppName.setText(globalMethods.getPrefs_Value(Common.NewApp_PrefsKey_Name));
                    txtVersion.setText("Version: " + globalMethods.getPrefs_Value(Common.NewApp_PrefsKey_Version));
                    String strDes = "", strRel = "", strRem = "";

                    strDes = globalMethods.getPrefs_Value(Common.NewApp_PrefsKey_Desc);
                    strRel = globalMethods.getPrefs_Value(Common.NewApp_PrefsKey_Release);
                    strRem = globalMethods.getPrefs_Value(Common.NewApp_PrefsKey_Remarks);
                    strAppSize = globalMethods.getPrefs_Value(Common.NewApp_PrefsKey_AppSize);


                    // Here the raw preference value is tested before the "Size: " prefix is added,
                    // so an empty value leaves the label untouched.
                    if (!strAppSize.equals("")) {
                        strAppSize = "Size: " + strAppSize;
                        txtAppSize.setText(strAppSize);
                    }

                    if (strDes != null && !strDes.equals("")) {
                        txtDescription.setText(strDes);
                    } else {
                        txtDescription.setVisibility(View.GONE);
                        txtlblDescription.setVisibility(View.GONE);
                    }

                    if (strRel != null && !strRel.equals("")) {
                        txtRelease.setText(strRel);
                    } else {
                        txtRelease.setVisibility(View.GONE);
                        txtlblRelease.setVisibility(View.GONE);
                        releaseInfoLayout.setVisibility(View.GONE);
                    }

                    if (strRem != null && !strRem.equals("")) {
                        txtRemarks.setText(strRem);
                    } else {
                        txtRemarks.setVisibility(View.GONE);
                        txtlblRemarks.setVisibility(View.GONE);
                        remarksLayout.setVisibility(View.GONE);
                    }

                    String strImage = globalMethods.getPrefs_Value(Common.NewApp_PrefsKey_Image);

                    if (strImage != null && !strImage.equals("")) {
                        // The image is stored as Base64 text. The decoded bytes are turned into a
                        // bitmap, and BitmapFactory returns null for bytes it cannot decode.
                        byte[] bytImg = Base64.decode(strImage, Base64.DEFAULT);
                        if (bytImg != null) {
                            Drawable dr = new BitmapDrawable(BitmapFactory.decodeByteArray(bytImg, 0, bytImg.length));
                            imgApp.setImageDrawable(dr);
                        }
                    }

                    strAppID = globalMethods.getPrefs_Value(Common.NewApp_PrefsKey_ID);

                }
            } else {
                // Self-update mode is taken from the "Self_Update" extra. When that extra is
                // missing but the name matches the store app, the mode is inferred as "Exist".
                strSelfUpdate = bundle.getString("Self_Update");
                if (strSelfUpdate == null) {
                    if (strAppName.equals(Common.strApplicationName)) {
                        strSelfUpdate = "Exist";
                    }
                }
                if (strSelfUpdate != null && strSelfUpdate.equals("Exist")) {

                    // A null name (no "AppName" extra) defaults to the store's own name, so the
                    // package lookups further down have a value to use.
                    if (strAppName == null) {
                        strAppName = Common.strApplicationName;
                    }

                    strAppID = globalMethods.getPrefs_Value(Common.NewApp_PrefsKey_ID);
                    txtAppName.setText(globalMethods.getPrefs_Value(Common.SelfApp_PrefsKey_Name));
                    txtVersion.setText("Version: " + globalMethods.getPrefs_Value(Common.SelfApp_PrefsKey_Version));
                    String strDes = "", strRel = "", strRem = "";

                    strDes = globalMethods.getPrefs_Value(Common.SelfApp_PrefsKey_Desc);
                    strRel = globalMethods.getPrefs_Value(Common.SelfApp_PrefsKey_Release);
                    strRem = globalMethods.getPrefs_Value(Common.SelfApp_PrefsKey_Remarks);

                    if (strDes != null && !strDes.equals("")) {
                        txtDescription.setText(strDes);
                    } else {
                        txtDescription.setVisibility(View.GONE);
                        txtlblDescription.setVisibility(View.GONE);
                    }

                    if (strRel != null && !strRel.equals("")) {
                        txtRelease.setText(strRel);
                    } else {
                        txtRelease.setVisibility(View.GONE);
                        txtlblRelease.setVisibility(View.GONE);
                        releaseInfoLayout.setVisibility(View.GONE);
                    }

                    if (strRem != null && !strRem.equals("")) {
                        txtRemarks.setText(strRem);
                    } else {
                        txtRemarks.setVisibility(View.GONE);
                        txtlblRemarks.setVisibility(View.GONE);
                        remarksLayout.setVisibility(View.GONE);
                    }

                    String strImage = globalMethods.getPrefs_Value(Common.SelfApp_PrefsKey_Image);

                    if (strImage != null && !strImage.equals("")) {
                        byte[] bytImg = Base64.decode(strImage, Base64.DEFAULT);
                        if (bytImg != null) {
                            Drawable dr = new BitmapDrawable(BitmapFactory.decodeByteArray(bytImg, 0, bytImg.length));
                            imgApp.setImageDrawable(dr);
                        }
                    } else {
                        // With no stored image, the icon follows the build: an app_name containing
                        // "uat", in any case, gets the beta launcher icon.
                        if (getString(R.string.app_name).toLowerCase().contains("uat")) {
                            imgApp.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher_beta));
                        } else {
                            imgApp.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
                        }

                    }

                }
            }

        }

        // Button layout. "Install" shows only the download button, relabelled Install. Otherwise
        // the Removed preference decides the layout.
        if (strButtonStat != null && strButtonStat.equals("Install")) {
            btnUninstall.setVisibility(View.GONE);
            btnOpen.setVisibility(View.GONE);
            btnDownload.setText("Install");
            btnDownload.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download_white, 0, 0, 0);
        } else {
            String strRemoved = globalMethods.getPrefs_Value(Common.PrefsKey_Removed);

            // An empty Removed preference means the app is treated as installed: Download is
            // hidden, and Uninstall is shown with either Open or Update.
            if (strRemoved.equals("")) {

                btnDownload.setVisibility(View.GONE);
                btnUninstall.setText("Uninstall");
                btnUninstall.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete_white, 0, 0, 0);

                if (strButtonStat != null) {
                    // In the Update state the Open button becomes Update, and onClick turns a tap
                    // on it into a download.
                    if (strButtonStat.equals(Common.Update)) {
                        btnOpen.setText(Common.Update);
                        btnOpen.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_downgrade_white, 0, 0, 0);
                        txtVersion.setTextColor(Color.parseColor("#FFFFFF"));
                    } else {
                        if (strSelfUpdate.equals("Exist")) {
                            btnUninstall.setVisibility(View.GONE);
                            btnOpen.setText(Common.Update);
                            btnOpen.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_downgrade_white, 0, 0, 0);
                        } else {
                            btnOpen.setText("Open");
                            btnOpen.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_open_white, 0, 0, 0);
                        }
                    }
                } else {
                    if (strSelfUpdate.equals("Exist")) {
                        btnUninstall.setVisibility(View.GONE);
                        btnOpen.setText(Common.Update);
                        btnOpen.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_downgrade_white, 0, 0, 0);
                    } else {
                        btnOpen.setText("Open");
                        btnOpen.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_open_white, 0, 0, 0);
                    }

                }

            } else {
                // A set Removed preference shows only Uninstall and opens the system uninstaller
                // right away. bOnCreate then makes the onResume that follows skip its refresh
                // once.
                btnDownload.setVisibility(View.GONE);
                btnOpen.setVisibility(View.GONE);
                btnUninstall.setText("Uninstall");
                btnUninstall.setCompoundDrawablesWithIntrinsicBounds(R.drawable.uninstall, 0, 0, 0);
                appUninstall();
                bOnCreate = true;
            }
            // Self-update overrides the layout above: the store app offers no uninstall, Open
            // becomes Update, and the size falls back to the SelfApp preference when no size was
            // set earlier.
            if (strSelfUpdate.equals("Exist")) {
                btnUninstall.setVisibility(View.GONE);
                btnOpen.setText(Common.Update);
                btnOpen.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_downgrade_white, 0, 0, 0);

                if (strAppSize.equals("")) {

                    strAppSize = globalMethods.getPrefs_Value(Common.SelfApp_PrefsKey_AppSize);
                }

                txtAppSize.setText(strAppSize);
                txtAppSize.setVisibility(View.VISIBLE);
            }

        }

        // This runs after the button setup. A database record marked "Removed" stores that state
        // in preferences for the later refresh checks and hides Open.
        if (strAppRemoved.equals("Removed")) {
            globalMethods.setPrefs_Value(Common.PrefsKey_Removed, "Removed");
            btnOpen.setVisibility(View.GONE);
        }

        // The Download and Update states show the size. When no size was set earlier, it is looked
        // up in the database by the displayed name.
        if (strButtonStat != null && (strButtonStat.equals(Common.Download) || strButtonStat.equals(Common.Update))) {
            if (strAppSize.equals("")) {

                strAppSize = dataHelper.getAppSize(txtAppName.getText().toString());
            }

            txtAppSize.setText(strAppSize);
            txtAppSize.setVisibility(View.VISIBLE);

        }

        // Compares the installed version code with the server code held in the database. For
        // example, installed 12 and server 10 set the downgrade flag, while installed 10 and
        // server 12 leave it false.
        int iInstallVer = globalMethods.getAppVersionCode(globalMethods.getPackageName(strAppName));
        int iServerVer = dataHelper.getApplicationCode(strAppName);

        if (iServerVer < iInstallVer) {
            isDowngradeAvailabler = true;
        }

        // Lets the screen turn on when this activity is shown. API 27 and later have a dedicated
        // method; older releases use the window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(br);

    }


    /**
     * Binds the views, registers this activity as the click listener and creates the helpers. It
     * loads the server base URL into the shared Common.strURL and picks the service path from it:
     * a URL starting with "https" (in any case) uses the secure endpoint, and any other URL uses
     * the basic one.
     */
    public void init() {

        txtDowngradeVer = (TextView) findViewById(R.id.txtDowngrade);
        txtAppName = (TextView) findViewById(R.id.txtAppName);
        txtVersion = (TextView) findViewById(R.id.txtVersion);
        txtDescription = (TextView) findViewById(R.id.txtDescr);
        txtRelease = (TextView) findViewById(R.id.txtRelease);
        txtRemarks = (TextView) findViewById(R.id.txtRemarks);
        txtlblDescription = (TextView) findViewById(R.id.txtlblDescr);
        txtlblRelease = (TextView) findViewById(R.id.txtlblRelease);
        txtlblRemarks = (TextView) findViewById(R.id.txtlblRemarks);
        txtAppSize = (TextView) findViewById(R.id.txtlblSize);

        btnDownload = (Button) findViewById(R.id.btnDownload);
        btnUninstall = (Button) findViewById(R.id.btnUnInstall);
        btnOpen = (Button) findViewById(R.id.btnOpen);

        imgApp = (CircleImageView) findViewById(R.id.imgApp);
        noteLinear = (LinearLayout) findViewById(R.id.noteLinear);
        releaseInfoLayout = (LinearLayout) findViewById(R.id.linear);
        remarksLayout = (LinearLayout) findViewById(R.id.linearLast);

        btnDownload.setOnClickListener(this);
        btnUninstall.setOnClickListener(this);
        btnOpen.setOnClickListener(this);

        dataHelper = new DataHelper(this);
        metrics = new DisplayMetrics();
        globalMethods = new GlobalMethods(this);
        // Common.strURL is shared static state. The tasks below also read it for reachability
        // checks and download URLs.
        Common.strURL = globalMethods.getPrefs_Value(Common.PREFS_KEY_URL);
        if (Common.strURL.toLowerCase().startsWith("https")) {
            webInterfacing = new WebInterfacing(this, Common.strURL + "/WebService/KAppStoreService1.svc/secure/");
        } else {
            webInterfacing = new WebInterfacing(this, Common.strURL + "/WebService/KAppStoreService1.svc/basic/");
        }
    }

    @Override
    public void onBackPressed() {

        // Clears the "XLEZ" preference, then returns to MainActivity with CLEAR_TOP so that any
        // activities above an existing MainActivity in the task are closed. Finally this screen is
        // finished.
        globalMethods.deletePrefs_Value("XLEZ");

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        finish();

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.btnDownload:

                // The button is disabled so repeated taps cannot start several checks at once.
                // IsApplicationAssigned.onPostExecute re-enables it whatever the result.
                btnDownload.setEnabled(false);
                IsApplicationAssigned isApplicationAssigned = new IsApplicationAssigned();
                isApplicationAssigned.execute(0);

                break;

            case R.id.btnUnInstall:
                appUninstall();
                break;

            case R.id.btnOpen:

                // The label itself, not a separate field, carries the state set in onCreate or
                // repopulateControls.
                String strBtnStat = btnOpen.getText().toString();
                if (strBtnStat.equals(Common.Update)) {

                    String strApKName = Common.strApplicationName;


                    // The store app itself skips the assignment check and downloads directly. Any
                    // other app must still be assigned to the user's group.
                    if (strAppName.equals(strApKName)) {
                        downloadApp();
                    } else {
                        IsApplicationAssigned isApplicationAssigned1 = new IsApplicationAssigned();
                        isApplicationAssigned1.execute(0);
                    }
                } else {
                    // The package name comes from the database by displayed name, with the
                    // installed-app lookup by strAppName as fallback. If both come back empty,
                    // nothing happens.
                    String strPckName = dataHelper.getPackageName(txtAppName.getText().toString());

                    if (strPckName.equals("")) {
                        strPckName = globalMethods.getPackageName(strAppName);
                    }

                    if (!strPckName.equals("")) {
                        boolean bLaunch = globalMethods.launchApplication(strPckName);


                        if (bLaunch) {
                            // Storing "2" means that when the user returns, onRestart or onResume
                            // redraws the buttons through repopulateControls case 2.
                            globalMethods.setPrefs_Value(Common.PrefsKey_DownloadUninstall, "2");
                        } else {
                            Dialog alert = globalMethods.showAlert(strAppName,
                                    "No Launcher application found!",
                                    this);
                            alert.show();

                        }
                    }

                }
                break;
        }
    }

    /**
     * Uses the same package lookup as the Open button. When no package is found, an alert is shown
     * instead of starting the uninstaller.
     */
    public void appUninstall() {

        String strPckName = dataHelper.getPackageName(txtAppName.getText().toString());

        if (strPckName.equals("")) {
            strPckName = globalMethods.getPackageName(strAppName);
        }

        if (!strPckName.equals("")) {
            unInstallApp(strPckName);
        } else {
            Dialog alert = globalMethods.showAlert("Uninstall",
                    "Application already uninstalled.", this);
            alert.show();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

    }


    /**
     * Reads the display metrics and records the density. The icon is sized to 196 square when the
     * height is greater than the width, and to 246 square otherwise, which includes square
     * screens.
     */
    public void controlAdjust() {
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        iScreenDensity = metrics.densityDpi;

        int iHeight = metrics.heightPixels;
        int iWidth = metrics.widthPixels;

        if(iHeight > iWidth)
        {
            imgApp.getLayoutParams().height = 196;
            imgApp.getLayoutParams().width = 196;

        }
        else
        {
            imgApp.getLayoutParams().height = 246;
            imgApp.getLayoutParams().width = 246;
        }



    }


    public void downloadApp() {
        // This flag must be set before SaveDownloadInfo.execute, because execute runs onPreExecute
        // at once on this thread and that method checks the flag to skip its own loader.
        bDownloadProgressBar = true;
        SaveDownloadInfo saveDownloadInfo = new SaveDownloadInfo();
        // Status code 0 is sent when a download starts. Codes 1 and 2 are sent from the refresh
        // paths after an install or an uninstall.
        saveDownloadInfo.execute(0);

        DownloadTask downloadTask = null;
        String strURL = "";

        // The displayed name becomes the shared name used by SaveDownloadInfo and the alerts. It
        // also names the saved APK file.
        strAppName = txtAppName.getText().toString();

        final String strGroupTypeID = globalMethods.getPrefs_Value(Common.UserGroupID).trim();


        String strName = strAppName.replace(" ", "%20");

        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.download_progresssbar_dialog, null);
        alert.setView(alertLayout);
        // Each download builds a new dialog, stored in mProgressDialog for
        // DownloadTask.onPostExecute to dismiss. The progressBar and progressText fields are
        // replaced at the same time.
        mProgressDialog = alert.create();

        TextView dialog_title = (TextView) alertLayout.findViewById(R.id.dialog_title);
        progressText = (TextView) alertLayout.findViewById(R.id.progressText);

        dialog_title.setText("Downloading your application");


        final Button cancelButton = (Button) alertLayout.findViewById(R.id.bt_close);

        progressBar = (ProgressBar) alertLayout.findViewById(R.id.progressBar);

        // Back presses and outside taps cannot close the dialog; only the close button or the end
        // of the download dismisses it.
        mProgressDialog.setCancelable(false);

        downloadTask = new DownloadTask(Download_InstallActivity.this);

        if (globalMethods.getPrefs_Value(Common.PREFS_LOGIN_TYPE).equals("AzureAD")) {
            // The APK path is the base URL plus "/Applications/APK/<id>/<id>.apk". For example, ID
            // "A1" gives ".../Applications/APK/A1/A1.apk".
            strURL = Common.strURL + "/Applications/APK/" + strAppID + "/" + strAppID + ".apk";
        } else {
            strURL = Common.strURL + "/Applications/APK/" + strAppID + "/" + strAppID + ".apk";
        }

        try {
            // Characters outside the allowed set are percent-encoded, while separators and
            // existing escapes are left alone. A space in the ID becomes %20, and an already
            // encoded %20 stays as it is because % is allowed.
            strURL = Uri.encode(strURL, "@#&=*+-_.,:!?()/~'%");

        } catch (Exception e) {
            e.printStackTrace();
        }

        final DownloadTask finalDownloadTask = downloadTask;
        final SaveDownloadInfo finalSaveDownloadInfo = saveDownloadInfo;
        // Cancelling both tasks makes the download loop return at its next read. A cancelled
        // AsyncTask calls onCancelled instead of onPostExecute, so neither the installer nor an
        // error alert follows.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalSaveDownloadInfo.cancel(true);
                finalDownloadTask.cancel(true);
                mProgressDialog.dismiss();

            }
        });


        // On the default serial executor used by execute, this download begins only after the
        // background work of SaveDownloadInfo has finished.
        downloadTask.execute(strURL);
        mProgressDialog.show();
    }

    /**
     * Checks that the server is reachable and that strAppID is assigned to the user's group. A
     * true result leads to downloadApp; a false result shows one of two alerts.
     */
    private class IsApplicationAssigned extends AsyncTask<Integer, Integer, Boolean> {
        Dialog progressDialog = null;
        boolean isServerAvailable = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // When a download is already under way its dialog is showing, so this loader is
            // skipped and progressDialog stays null.
            if (!bDownloadProgressBar) {
                progressDialog = new Dialog(Download_InstallActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(R.layout.custom_progress_loader);
                TextView text = (TextView) progressDialog.findViewById(R.id.text);
                text.setText("Verifying..");
                progressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Integer... urls) {
            boolean bStatus = false;
            isServerAvailable = true;
            try {
                // The timeout is 12 * 1000 = 12000 ms by default, replaced by a non-empty stored
                // default, then halved for both calls. For example, a stored "20000" gives 10000
                // ms each. A non-numeric stored value throws and is caught below.
                int iMultiplier = 1000, iTimeOut = 12 * iMultiplier;


                String strTimeOut = globalMethods.getDefaultTimeout();

                if (!strTimeOut.equals("")) {
                    iTimeOut = Integer.parseInt(strTimeOut);
                }

                iTimeOut = iTimeOut / 2;
                // The service call is attempted only once the server is reachable. An unreachable
                // server sets isServerAvailable to false, so onPostExecute shows the connection
                // alert rather than the not-assigned one.
                bStatus = globalMethods.isServerReachable(Download_InstallActivity.this, Common.strURL, iTimeOut);

                if (bStatus) {
                    String strGroupId = globalMethods.getPrefs_Value(Common.UserGroupID);
                    bStatus = webInterfacing.isAppliationAssigned(strAppID, strGroupId, iTimeOut);
                }
                else
                {
                    isServerAvailable = false;
                }

            } catch (Exception ex) {

            }
            // Any exception leaves bStatus false while isServerAvailable stays true, so it
            // surfaces as the not-assigned message.
            return bStatus;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (!bDownloadProgressBar) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            // A true result leads straight into downloadApp, which sets bDownloadProgressBar for
            // the tasks that follow.
            if (result) {
                downloadApp();
            } else {

                if (isServerAvailable) {
                    Dialog alert = globalMethods.showAlert("Application Status",
                        strAppName + " application is no more assigned to you.", Download_InstallActivity.this);
                    alert.show();
                }
                else
                {
                    Dialog alert = globalMethods.showAlert(getResources().getString(R.string.wifi_connection), getResources().getString(R.string.wifi_con), Download_InstallActivity.this);
                    alert.show();
                }

            }

            // The button is re-enabled on every outcome, including after a download has started.
            btnDownload.setEnabled(true);
        }
    }


    /**
     * Reports the status code passed as urls[0] for strAppName once the server is reachable. The
     * result only closes the loader, so a failure shows nothing to the user.
     */
    private class SaveDownloadInfo extends AsyncTask<Integer, Integer, Boolean> {
        Dialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (!bDownloadProgressBar) {
                progressDialog = new Dialog(Download_InstallActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(R.layout.custom_progress_loader);
                TextView text = (TextView) progressDialog.findViewById(R.id.text);
                text.setText("Updating information");
                progressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Integer... urls) {
            boolean bStatus = false;

            try {
                int iDownloadStat = urls[0];
                // Same timeout rule as IsApplicationAssigned, except that it is not halved: by
                // default 12000 ms is used for both calls.
                int iMultiplier = 1000, iTimeOut = 12 * iMultiplier;


                String strTimeOut = globalMethods.getDefaultTimeout();

                if (!strTimeOut.equals("")) {
                    iTimeOut = Integer.parseInt(strTimeOut);
                }

                bStatus = globalMethods.isServerReachable(Download_InstallActivity.this, Common.strURL, iTimeOut);

                if (bStatus) {
                    bStatus = webInterfacing.saveDownloadInfo(strAppName, iTimeOut, iDownloadStat);
                }

            } catch (Exception ex) {

            }
            return bStatus;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // The result is not otherwise used; only the loader is closed.
            if (!bDownloadProgressBar) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }


        }
    }


    /**
     * Streams the given URL to a temp APK file and publishes the percentage done. It returns null
     * on success and an error text otherwise, and onPostExecute maps that to either an alert or
     * the install intent.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {


        /**
         * The context is needed to build the FileProvider URI for the installer.
         */
        private Context context;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;

            try {
                int iMultiplier = 1000, iTimeOut = 12 * iMultiplier;

                String strTimeOut = globalMethods.getDefaultTimeout();

                if (!strTimeOut.equals("")) {
                    iTimeOut = Integer.parseInt(strTimeOut);
                }

                // Half the timeout (6000 ms by default) is used for the reachability check.
                iTimeOut = iTimeOut / 2;
                boolean bStatus = globalMethods.isServerReachable(Download_InstallActivity.this, Common.strURL, iTimeOut);

                if (bStatus) {

                    URL url = new URL(sUrl[0]);

                    // https URLs are given the platform default SSL socket factory explicitly. Any
                    // other URL uses a plain HttpURLConnection.
                    if (url.getProtocol().toLowerCase().equals("https")) {
                        HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
                        https.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
                        connection = https;
                    } else {
                        connection = (HttpURLConnection) url.openConnection();
                    }


                    connection.connect();

                    // expect HTTP 200 OK, so we don't mistakenly save
                    // error report instead of the file
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        // Returns text such as "Server returned HTTP 404 Not Found", which
                        // onPostExecute recognises by "404".
                        return "Server returned HTTP " + connection.getResponseCode()
                                + " " + connection.getResponseMessage();
                    }

                    // this will be useful to display download percentage
                    // might be -1: server did not report the length
                    int fileLength = connection.getContentLength();

                    // download the file
                    File file = new File(Common.strTempAppPath);

                    // mkdir creates only the last directory. If a parent is missing, mkdir fails
                    // and FileOutputStream throws, so the exception text is returned.
                    if (!file.exists()) {
                        file.mkdir();

                    }

                    input = connection.getInputStream();
                    // The path is the temp directory plus "/" plus the displayed app name plus
                    // Common.strAppExt. onPostExecute rebuilds the same path from txtAppName, so
                    // that text must not change while the download runs.
                    output = new FileOutputStream(Common.strTempAppPath + "/" + txtAppName.getText().toString() + Common.strAppExt);

                    // Reads 4096 bytes at a time. The percentage is total*100/fileLength in long
                    // arithmetic, so 2048 of 8192 bytes gives 25. An unknown length (-1) skips the
                    // updates, and the bar stays where it was.
                    byte data[] = new byte[4096];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        // allow canceling
                        if (isCancelled()) {
                            input.close();
                            // On cancellation the method returns before onPostExecute can run. The
                            // finally block still closes the output and disconnects, and the
                            // partly written file stays at its path.
                            return null;
                        }
                        total += count;
                        // publishing the progress....
                        if (fileLength > 0) // only if total length is known
                            publishProgress((int) (total * 100 / fileLength));
                        output.write(data, 0, count);
                    }
                } else {
                    // "Error" is returned when the server is unreachable. It matches neither check
                    // in onPostExecute, so it leads to the no_server alert.
                    return "Error";
                }

            } catch (Exception e) {
                // Exception text such as "java.net.SocketException: ..." lets onPostExecute choose
                // the connection alert.
                return e.toString();
            } finally {
                // The streams are closed and the connection disconnected on every return path,
                // including the early ones.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            // null signals a completed download to onPostExecute.
            return null;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // The maximum is reset on every update, and the percentage is shown beside the bar as
            // text.
            progressBar.setMax(100);
            progressBar.setProgress(progress[0]);
            progressText.setText(progress[0].toString() + "%");

        }

        @Override
        protected void onPostExecute(String result) {
            // Clearing the flag lets later tasks show their own loaders again.
            bDownloadProgressBar = false;

            mProgressDialog.dismiss();


            // For a non-null result, "404" anywhere in the text gives the not-exist alert and
            // socket errors give the connection alert. Any other text gives the no_server alert.
            if (result != null) {

                if (result.contains("404")) {
                    Dialog alert = globalMethods.showAlert("Download Application", "Application not exist.", Download_InstallActivity.this);
                    alert.show();
                }

                else if (result.contains("SocketException") || result.contains("Software caused connection abort")) {
                    Dialog alert = globalMethods.showAlert(getResources().getString(R.string.wifi_connection), getResources().getString(R.string.wifi_con), Download_InstallActivity.this);
                    alert.show();
                } else {
                    Dialog alert = globalMethods.showAlert("Download Application", getResources().getString(R.string.no_server),Download_InstallActivity.this);
                    alert.show();
                }
            } else {
                // A null result means the file was written to this same path, so the install
                // intent is built for it.
                File toInstall = new File(Common.strTempAppPath + "/" + txtAppName.getText().toString() + Common.strAppExt);
                Uri apkUri = null;
                Intent intent = null;

                // On API 24 and later, an app targeting that level gets FileUriExposedException
                // when it passes a file: URI to another app. So the APK goes through FileProvider
                // as a content URI with a read grant. The authority must match a declared
                // provider, or getUriForFile throws IllegalArgumentException.
                if (android.os.Build.VERSION.SDK_INT > 23) {
                    apkUri = FileProvider.getUriForFile(context, "jp.co.zenlanex.android.kappstore.prod.provider", toInstall);
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(apkUri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                } else {
                    // Older releases take the file: URI with the package-archive MIME type, and
                    // NEW_TASK is added here.
                    apkUri = Uri.fromFile(toInstall);
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);

                }


                // Opens the installer. When the user comes back, onRestart and onResume handle the
                // refresh.
                startActivity(intent);
            }
        }
    }

    /**
     * Runs when the user returns after the screen was stopped, before onResume. If
     * PrefsKey_DownloadUninstall holds a code, it redraws the state and clears that key.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        String strVal = globalMethods.getPrefs_Value(Common.PrefsKey_DownloadUninstall);

        if (!strVal.equals("")) {
            String strState = globalMethods.getPrefs_Value(Common.PrefsKey_Removed);
            // The package is looked up by displayed name; an empty result means the app is not
            // installed.
            String strPack = globalMethods.getPackageName(txtAppName.getText().toString());

            // A set Removed state with no installed package means the uninstall went through. Both
            // keys are cleared, Reload is set for the calling list, and this screen closes.
            if (!strState.equals("") && strPack.equals("")) {
                globalMethods.deletePrefs_Value(Common.PrefsKey_Removed);
                globalMethods.deletePrefs_Value(Common.PrefsKey_DownloadUninstall);
                globalMethods.setPrefs_Value(Common.PrefsKey_Reload, "Reload");
                finish();
            } else {
                // The buttons are redrawn for the stored code first; then both keys are cleared
                // and Reload is set.
                repopulateControls(strVal);
                globalMethods.deletePrefs_Value(Common.PrefsKey_DownloadUninstall);
                globalMethods.deletePrefs_Value(Common.PrefsKey_Removed);
                globalMethods.setPrefs_Value(Common.PrefsKey_Reload, "Reload");

                // For codes 0 and 2, DownloadDate is kept only when the installed version matches
                // the displayed version.
                String strDownloadDate = globalMethods.getPrefs_Value("DownloadDate");
                strDownloadDate = strDownloadDate.trim();

                if (strVal.equals("0") || strVal.equals("2")) {
                    if (strDownloadDate.equals("")) {
                        globalMethods.deletePrefs_Value("DownloadDate");
                    } else {
                        if (!strPack.equals("")) {

                            // For example, an installed version "2.1" gives "Version: 2.1", which
                            // matches the label set in onCreate. A match reports code 1 and keeps
                            // DownloadDate.
                            String strAppVersion = "Version: " + globalMethods.getAppVersion(strPack);

                            if (strAppVersion.equals(txtVersion.getText().toString())) {
                                SaveDownloadInfo saveDownloadInfo = new SaveDownloadInfo();
                                saveDownloadInfo.execute(1);
                            }
                        } else {
                            globalMethods.deletePrefs_Value("DownloadDate");
                        }

                        // While Update is shown, the size label is restored from strAppSize.
                        if (btnOpen.getText().toString().equals(Common.Update)) {
                            txtAppSize.setText(strAppSize);
                            txtAppSize.setVisibility(View.VISIBLE);
                        }

                    }
                } else {
                    // Code 1 (after an uninstall) shows the size again and reports code 2.
                    // DownloadDate is dropped for every code other than 0 and 2.
                    if (strVal.equals("1")) {
                        txtAppSize.setText(strAppSize);
                        txtAppSize.setVisibility(View.VISIBLE);

                        SaveDownloadInfo saveDownloadInfo = new SaveDownloadInfo();
                        saveDownloadInfo.execute(2);
                    }

                    globalMethods.deletePrefs_Value("DownloadDate");
                }
            }
        } else {
            // With no pending code, only the Removed flag is cleared.
            globalMethods.deletePrefs_Value(Common.PrefsKey_Removed);
        }
    }


    /**
     * Sets the buttons for a refresh code: 0, 1 or 2. Any exception is swallowed, including a
     * parse error on a non-numeric code, and leaves the buttons as they were at that point.
     */
    public void repopulateControls(String strVal) {
        String strVersion = "";

        String strPck = "";
        List<ResolveInfo> pkgAppsList = null;

        try {
            // The database lookup uses the shared strAppName. If only the installed-app lookup
            // finds the package, the stored new-app preferences are inserted so later database
            // lookups also find it.
            String strPackage = dataHelper.getPackageName(strAppName);

            if (strPackage.equals("")) {
                strPackage = globalMethods.getPackageName(strAppName);

                if (!strPackage.equals("")) {

                    dataHelper.insert(globalMethods.getNewAppPrefs());
                }


            }

            int iStat = Integer.parseInt(strVal);

            int iVersionCode = 0, iDBVersionCode = 0;

            switch (iStat) {
                // Code 0: an installed app gets Uninstall and Open. The downgrade note is hidden
                // in both branches.
                case 0:
                    strPck = globalMethods.getAppVersion(strPackage);

                    if (!strPck.equals("")) {
                        btnDownload.setVisibility(View.GONE);

                        btnUninstall.setVisibility(View.VISIBLE);
                        btnOpen.setVisibility(View.VISIBLE);
                        btnUninstall.setText("Uninstall");
                        btnUninstall.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete_white, 0, 0, 0);
                        btnOpen.setText("Open");
                        btnOpen.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_open_white, 0, 0, 0);
                        txtDowngradeVer.setVisibility(View.GONE);
                        noteLinear.setVisibility(View.GONE);
                    } else {
                        txtDowngradeVer.setVisibility(View.GONE);
                        noteLinear.setVisibility(View.GONE);
                    }

                    break;

                // Code 1, after an uninstall: when the app is no longer installed, only Download
                // is shown. If a downgrade was flagged in onCreate and the list check passes,
                // downloadApp starts straight away; otherwise the flag is cleared.
                case 1:
                    strPck = globalMethods.getAppVersion(strPackage);
                    strVersion = dataHelper.getPackageName(strAppName);

                    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    pkgAppsList = getPackageManager().queryIntentActivities(mainIntent, 0);

                    if (strPck.equals("")) {
                        btnDownload.setVisibility(View.VISIBLE);
                        btnUninstall.setVisibility(View.GONE);
                        btnOpen.setVisibility(View.GONE);
                        txtDowngradeVer.setVisibility(View.GONE);
                        btnDownload.setText("Download");
                        btnDownload.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download_white, 0, 0, 0);

                        if (isDowngradeAvailabler && !pkgAppsList.contains(strVersion)) {
                            downloadApp();
                        } else {
                            isDowngradeAvailabler = false;
                        }

                    }

                    break;

                // Code 2 compares version codes. Both stay 0 when there is no package, which falls
                // into the equal branch. A database code of -1 also skips the comparison.
                case 2:
                    if (!strPackage.equals("")) {
                        iVersionCode = globalMethods.getAppVersionCode(strPackage);
                        iDBVersionCode = dataHelper.getApplicationCode(strAppName);
                    }

                    if (iVersionCode != iDBVersionCode && iDBVersionCode != -1) {
                        // For example, installed 12 and database 10 show Open, while installed 10
                        // and database 12 show Update.
                        if (iDBVersionCode < iVersionCode) {
                            btnDownload.setVisibility(View.GONE);
                            btnUninstall.setVisibility(View.VISIBLE);
                            btnOpen.setVisibility(View.VISIBLE);
                            btnUninstall.setText("Uninstall");
                            btnUninstall.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete_white, 0, 0, 0);
                            btnOpen.setText("Open");
                            btnOpen.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_open_white, 0, 0, 0);
                        } else {
                            btnDownload.setVisibility(View.GONE);
                            btnUninstall.setVisibility(View.VISIBLE);
                            btnOpen.setVisibility(View.VISIBLE);
                            btnUninstall.setText("Uninstall");
                            btnUninstall.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete_white, 0, 0, 0);
                            btnOpen.setText(Common.Update);
                            btnOpen.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_downgrade_white, 0, 0, 0);
                        }
                    } else {
                        btnDownload.setVisibility(View.GONE);
                        btnUninstall.setVisibility(View.VISIBLE);
                        btnOpen.setVisibility(View.VISIBLE);
                        btnUninstall.setText("Uninstall");
                        btnUninstall.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete_white, 0, 0, 0);
                        btnOpen.setText("Open");
                        btnOpen.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_open_white, 0, 0, 0);
                        txtDowngradeVer.setVisibility(View.GONE);
                        noteLinear.setVisibility(View.GONE);
                    }

                    break;
            }

        } catch (Exception ex) {

        }
    }

    /**
     * When checkPermssion() returns false, a dialog is shown and the refresh below is skipped.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(!checkPermssion())
        {
            permissionDeniedDialog();
            return;
        }

        // bOnCreate is set when onCreate started an uninstall. In that case the refresh is skipped
        // once and the flag is cleared.
        if (!bOnCreate) {
            String strVal = globalMethods.getPrefs_Value(Common.PrefsKey_DownloadUninstall);

            if (!strVal.equals("")) {

                // details loaded from preferences leave appInfo unset
                if (appInfo != null) {
                    // The record's size is applied again. Screens filled from preferences keep the
                    // label they already have.
                    strAppSize = appInfo.getAppSize();

                    if (!strAppSize.equals("")) {
                        strAppSize = "Size: " + strAppSize;
                        txtAppSize.setVisibility(View.VISIBLE);
                        txtAppSize.setText(strAppSize);
                    } else {
                        txtAppSize.setVisibility(View.GONE);
                    }
                }

                String strState = globalMethods.getPrefs_Value(Common.PrefsKey_Removed);
                String strPack = globalMethods.getPackageName(txtAppName.getText().toString());

                if (!strState.equals("") && strPack.equals("")) {
                    globalMethods.deletePrefs_Value(Common.PrefsKey_Removed);
                    globalMethods.deletePrefs_Value(Common.PrefsKey_DownloadUninstall);
                    globalMethods.setPrefs_Value(Common.PrefsKey_Reload, "Reload");
                    finish();
                } else {
                    repopulateControls(strVal);
                    globalMethods.deletePrefs_Value(Common.PrefsKey_DownloadUninstall);
                    globalMethods.deletePrefs_Value(Common.PrefsKey_Removed);
                    globalMethods.setPrefs_Value(Common.PrefsKey_Reload, "Reload");


                    String strDownloadDate = globalMethods.getPrefs_Value("DownloadDate");
                    strDownloadDate = strDownloadDate.trim();

                    if (strVal.equals("0") || strVal.equals("2")) {
                        if (strDownloadDate.equals("")) {
                            globalMethods.deletePrefs_Value("DownloadDate");
                        } else {
                            if (!strPack.equals("")) {

                                String strAppVer = "Version: " + globalMethods.getAppVersion(strPack);

                                if (strAppVer.equals(txtVersion.getText().toString())) {
                                    SaveDownloadInfo saveDownloadInfo = new SaveDownloadInfo();
                                    saveDownloadInfo.execute(1);
                                }
                            } else {
                                globalMethods.deletePrefs_Value("DownloadDate");
                            }

                            if (btnOpen.getText().toString().equals(Common.Update)) {
                                txtAppSize.setText(strAppSize);
                                txtAppSize.setVisibility(View.VISIBLE);
                            }


                        }
                    } else {
                        if (strVal.equals("1")) {
                            // For code 1 the size here comes from the database by displayed name,
                            // not from strAppSize as in onRestart.
                            txtAppSize.setText(dataHelper.getAppSize(txtAppName.getText().toString()));
                            txtAppSize.setVisibility(View.VISIBLE);

                            SaveDownloadInfo saveDownloadInfo = new SaveDownloadInfo();
                            saveDownloadInfo.execute(2);
                        }

                        globalMethods.deletePrefs_Value("DownloadDate");
                    }
                }
            } else {
                globalMethods.deletePrefs_Value(Common.PrefsKey_Removed);
            }
        } else {
            // Clearing the flag lets the next resume refresh normally.
            bOnCreate = false;
        }
    }

    /**
     * Opens the system uninstaller for the given package through a package: URI.
     */
    public void unInstallApp(String pckName) {
        try {
            Intent intent = new Intent(Intent.ACTION_DELETE);
            intent.setAction(Intent.ACTION_UNINSTALL_PACKAGE);
            intent.setData(Uri.parse("package:" + pckName));
            // the uninstaller then answers RESULT_OK only when the app was removed
            intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);

            // On API 26 and later the call waits for a result under request code 1234, which
            // onActivityResult matches. Older releases start the uninstaller without a result, so
            // onActivityResult is not involved there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startActivityForResult(intent, 1234);
            } else {
                startActivity(intent);
            }
        } catch (Exception ex) {

        }


    }


    /**
     * Handles only request 1234 with RESULT_OK. It stores "1" and then runs the same refresh as
     * onResume, so the code just stored normally leads to the code 1 path: Download is shown again
     * and status 2 is reported.
     */
    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
        if (requestCode == 1234) {
            if (resultCode == RESULT_OK) {

                new GlobalMethods(this).setPrefs_Value(Common.PrefsKey_DownloadUninstall, "1");

                Toast.makeText(this, resultCode + "Uninstalled", Toast.LENGTH_SHORT).show();

                // When bOnCreate is still set, the refresh is skipped and the flag is cleared
                // instead.
                if (!bOnCreate) {
                    String strVal = globalMethods.getPrefs_Value(Common.PrefsKey_DownloadUninstall);

                    if (!strVal.equals("")) {

                        // details loaded from preferences leave appInfo unset
                        if (appInfo != null) {
                            strAppSize = appInfo.getAppSize();

                            if (!strAppSize.equals("")) {
                                strAppSize = "Size: " + strAppSize;
                                txtAppSize.setVisibility(View.VISIBLE);
                                txtAppSize.setText(strAppSize);
                            } else {
                                txtAppSize.setVisibility(View.GONE);
                            }
                        }

                        String strState = globalMethods.getPrefs_Value(Common.PrefsKey_Removed);
                        String strPack = globalMethods.getPackageName(txtAppName.getText().toString());

                        if (!strState.equals("") && strPack.equals("")) {
                            globalMethods.deletePrefs_Value(Common.PrefsKey_Removed);
                            globalMethods.deletePrefs_Value(Common.PrefsKey_DownloadUninstall);
                            globalMethods.setPrefs_Value(Common.PrefsKey_Reload, "Reload");
                            finish();
                        } else {
                            repopulateControls(strVal);
                            globalMethods.deletePrefs_Value(Common.PrefsKey_DownloadUninstall);
                            globalMethods.deletePrefs_Value(Common.PrefsKey_Removed);
                            globalMethods.setPrefs_Value(Common.PrefsKey_Reload, "Reload");

                            String strDownloadDate = globalMethods.getPrefs_Value("DownloadDate");
                            strDownloadDate = strDownloadDate.trim();

                            if (strVal.equals("0") || strVal.equals("2")) {
                                if (strDownloadDate.equals("")) {
                                    globalMethods.deletePrefs_Value("DownloadDate");
                                } else {
                                    if (!strPack.equals("")) {

                                        String strAppVer = "Version: " + globalMethods.getAppVersion(strPack);

                                        if (strAppVer.equals(txtVersion.getText().toString())) {
                                            SaveDownloadInfo saveDownloadInfo = new SaveDownloadInfo();
                                            saveDownloadInfo.execute(1);
                                        }
                                    } else {
                                        globalMethods.deletePrefs_Value("DownloadDate");
                                    }

                                    if (btnOpen.getText().toString().equals(Common.Update)) {
                                        txtAppSize.setText(strAppSize);
                                        txtAppSize.setVisibility(View.VISIBLE);
                                    }


                                }
                            } else {
                                if (strVal.equals("1")) {
                                    txtAppSize.setText(dataHelper.getAppSize(txtAppName.getText().toString()));
                                    txtAppSize.setVisibility(View.VISIBLE);

                                    SaveDownloadInfo saveDownloadInfo = new SaveDownloadInfo();
                                    saveDownloadInfo.execute(2);
                                }

                                globalMethods.deletePrefs_Value("DownloadDate");
                            }
                        }
                    } else {
                        globalMethods.deletePrefs_Value(Common.PrefsKey_Removed);
                    }
                } else {
                    bOnCreate = false;
                }
            }
        }

        // super is called for every request code, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }


}
