/*
 * Checks the assigned applications against a web service in the background and posts system
 * notifications for a self update, updates, new apps, downgrades or apps no longer assigned.
 * onCreate reads the server URL from preferences into the shared Common.strURL and builds a
 * WebInterfacing on the secure or basic endpoint. onHandleIntent hands the work to LoadAppTask.
 * LoadAppTask first asks whether a self update exists. Otherwise it compares the local app list
 * with the server's answer and picks either a single-app message or one multi-app summary.
 * showNotification gives each call a random id, so notifications rarely replace one another.
 */
package jp.co.zenlanex.android.kappstore;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Random;

import jp.co.zenlanex.android.kappstore.activities.MainActivity;
import jp.co.zenlanex.android.kappstore.common.Common;
import jp.co.zenlanex.android.kappstore.common.GlobalMethods;
import jp.co.zenlanex.android.kappstore.webservice.WebInterfacing;

public class CheckUpdateService extends IntentService {
    /**
     * Preference and package helper, created in onCreate and shared by both tasks.
     */
    GlobalMethods globalMethods;
    WebInterfacing webInterfacing;
    Handler mHandler;
    int iRetryCount = 0;

    /**
     * The name passed to IntentService is used for its worker thread.
     */
    public CheckUpdateService() {
        super("FOAService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate, which runs on the main thread, so runnables posted here run on the
        // main looper.
        mHandler = new Handler();
        globalMethods = new GlobalMethods(this);
        Common.strURL = globalMethods.getPrefs_Value(Common.PREFS_KEY_URL);
        if (Common.strURL.toLowerCase().startsWith("https")) {
            webInterfacing = new WebInterfacing(this, Common.strURL + "/WebService/KAppStoreService1.svc/secure/");
        }
        else{
            webInterfacing = new WebInterfacing(this, Common.strURL + "/WebService/KAppStoreService1.svc/basic/");
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // onHandleIntent returns right after posting; the runnable, and the AsyncTask it may
        // start, run from the main thread.
        mHandler.post(new Runnable() {
            public void run() {
                GlobalMethods global = new GlobalMethods(CheckUpdateService.this);
                String strFirstTime = global.getPrefs_Value("FirstTime");
                // Without the "FirstTime" flag the stored login values are read and the update
                // check runs. With it the flag is only deleted, so the next run checks again.
                if (strFirstTime == null || strFirstTime.equals("")) {
                    new LoadAppTask().execute();
                } else {
                    global.deletePrefs_Value("FirstTime");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("IntentService: ", "Service Destroyed: ");
    }

    public void showNotification(String Title, String Message, String strAppName) {

        Random rand = new Random();
        // nextInt(10000) yields 0 to 9999, so ids fall in 1 to 10000; two calls that draw the same
        // id replace each other's notification.
        final int NOTIFY_ID = rand.nextInt(10000) + 1;
        CharSequence name = getString(R.string.app_name);
        String description = getString(R.string.app_name);
        String id = getString(R.string.default_notification_channel_id);

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (mNotifyMgr == null) {
            mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        NotificationCompat.Builder b = null;
        // From Android O on, a notification needs a channel, so one is created with high
        // importance, vibration and a green light if it doesn't exist yet. Older versions get
        // PRIORITY_HIGH on the builder instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = mNotifyMgr.getNotificationChannel(id);
            if (mChannel == null) {
                mChannel = new NotificationChannel(id, name, importance);
                mChannel.setDescription(description);
                mChannel.enableVibration(true);
                mChannel.setLightColor(Color.GREEN);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mNotifyMgr.createNotificationChannel(mChannel);
            }

            b = new NotificationCompat.Builder(this, id);
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The notification's own id as request code with FLAG_ONE_SHOT: each notification has
            // its own PendingIntent, and it can fire only once.
            PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this, NOTIFY_ID,
                    intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            b.setContentTitle(Title)
                    .setSmallIcon(R.drawable.ic_appstoreicon)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_beta))
                    .setContentText(Message)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setShowWhen(true)
                    .setContentIntent(pendingNotificationIntent)
                    .setTicker(Title)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            Notification defaults = b.getNotification();
            defaults.flags |= Notification.FLAG_AUTO_CANCEL;
        } else {
            b = new NotificationCompat.Builder(this);
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this, NOTIFY_ID,
                    intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            b.setContentTitle(Title)
                    .setSmallIcon(R.drawable.ic_appstoreicon)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_beta))
                    .setContentText(Message)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setShowWhen(true)
                    .setContentIntent(pendingNotificationIntent)
                    .setTicker(Title)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setPriority(Notification.PRIORITY_HIGH);
            Notification defaults = b.getNotification();
            defaults.flags |= Notification.FLAG_AUTO_CANCEL;
        }

        Notification notification = b.build();

        // Posted under the random id, which is also the PendingIntent's request code, so
        // notification and intent are paired.
        mNotifyMgr.notify(NOTIFY_ID, notification);
    }

    /**
     * Builds a MainActivity intent carrying the given bundle's extras. FLAG_CANCEL_CURRENT drops
     * any earlier PendingIntent with the same request code rc.
     */
    private PendingIntent getPendingIntent(Bundle NotifyBundle, int rc) {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtras(NotifyBundle);
        PendingIntent pIntent = PendingIntent.getActivity(this, rc, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return pIntent;
    }

    /**
     * Cancels the notification with the given id; any exception, such as a null manager, is
     * ignored.
     */
    public void cancelPreviousNotification(int imgID) {
        try {
            String ns = NOTIFICATION_SERVICE;
            NotificationManager nMgr = (NotificationManager) getSystemService(ns);
            nMgr.cancel(imgID);
        } catch (Exception e) {
        }
    }

    /**
     * All work runs in doInBackground and returns nothing; onPostExecute is empty.
     */
    private class LoadAppTask extends AsyncTask<Integer, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Integer... urls) {
            try {
                // The timeout defaults to 12000 when the stored value is empty; a stored "20000"
                // gives 20000, and a non-numeric one throws into the catch below.
                int iTimeOut=12000;
                String strVer = "";
                String strRole = globalMethods.getPrefs_Value(Common.Role);
                String strSelfUpdate = "";
                String strTimeOut = globalMethods.getDefaultTimeout();
                if (strTimeOut.equals("")){
                    iTimeOut = 12000;
                }
                else{
                    int iTime = Integer.parseInt(strTimeOut);
                    iTimeOut = iTime;
                }
                // When the server is unreachable strSelfUpdate stays empty, so the flow falls
                // through to the app comparison.
                boolean bServerCheck= globalMethods.isServerReachable(CheckUpdateService.this,Common.strURL,iTimeOut);
                if(bServerCheck){
                    strSelfUpdate = webInterfacing.GetADUpdated_Version(iTimeOut);
                }
                // A self update takes priority: its notification is shown and the app comparison
                // is skipped for this run.
                if (strSelfUpdate.equals("Exist")) {
                    showNotification("Larkfield Depot", "'Larkfield Depot' updates are available.", "Larkfield Depot");
                } else {
                    // The locally stored list is sent to the server, which answers with one entry
                    // per application and a status for each.
                    ArrayList<clsAppInfo> lstDatabase = globalMethods.getAppList("Compare");
                    ArrayList<clsAppInfo> lstServer = webInterfacing.getApplication_Info(lstDatabase);

                    int iSize = lstServer.size(), iVersionCode;
                    String strPackageName, strAppName = "";
                    boolean bCheck = false, bRemoved = false, bAllRemove = false;
                    int iCount = 0;
                    // An empty answer posts nothing and leaves the Click_Notification preference
                    // in place.
                    if (iSize > 0) {
                        cancelPreviousNotification(Common.iNotificationID);
                        if (iSize == 1) {
                            strAppName = "";
                            if (lstServer.get(0).strApplicationName != null) {
                                strAppName = lstServer.get(0).strApplicationName;
                            }
                            strPackageName = "";
                            if (lstServer.get(0).strApplicationPakcageID != null) {
                                strPackageName = lstServer.get(0).strApplicationPakcageID;
                            }
                            if (lstServer.get(0).strApplicationVersion != null) {
                                strVer = lstServer.get(0).strApplicationVersion;
                            }
                            // The server can send the literal text "null"; the package is then
                            // looked up by app name and the version read from the installed
                            // package.
                            if (strPackageName.equals("null")) {
                                strPackageName = globalMethods.getPackageName(strAppName);

                            }
                            if (strVer.equals("null")) {
                                strVer = globalMethods.getAppVersion(strPackageName);
                            }

                            // A "No Apps" status leaves the single-entry case without a
                            // notification.
                            if (lstServer.get(0).strStatus.equals("No Apps")) {
                            } else {
                                if (lstServer.get(0).strStatus.equals("Removed")) {
                                    if (lstServer.get(0).strApplicationName != null) {
                                        strAppName = lstServer.get(0).strApplicationName;
                                    }
                                    showNotification("Larkfield Depot", "'" + strAppName + " v. " + strVer + "' application is no more assigned to you.", strAppName.trim()+"$"+"'Removed'");
                                } else {
                                    // Worked cases with server code 12: local 10 gives an update,
                                    // local -1 a new app, and local 12 nothing. With server code 8
                                    // and local 10 the downgrade text is used.
                                    iVersionCode = globalMethods.getAppVersionCode(strPackageName);
                                    if (lstServer.get(0).iApplicationCode > iVersionCode) {
                                        if (iVersionCode != -1) {
                                            // In the update case the new-app preferences are saved
                                            // before the status and role check, so they are stored
                                            // even when no notification follows.
                                            globalMethods.setNewAppPrefs(lstServer);
                                            if ((lstServer.get(0).getAppStatus().equals("True")) || strRole.equals(Common.admin)) {
                                                showNotification("Larkfield Depot", "'" + strAppName + " v. " + strVer + "' update available.", strAppName.trim());
                                            }
                                        } else {
                                            // A new app (local code -1) is saved and announced
                                            // only when the entry's status is "True"; the admin
                                            // role does not override this.
                                            if (lstServer.get(0).getAppStatus().equals("True")) {
                                                globalMethods.setNewAppPrefs(lstServer);
                                                showNotification("Larkfield Depot", "'" + strAppName + " v. " + strVer + " ' application is available.", strAppName.trim());
                                            }
                                        }
                                    } else if (lstServer.get(0).iApplicationCode != iVersionCode) {
                                        globalMethods.setNewAppPrefs(lstServer);
                                        showNotification("Larkfield Depot", "'" + strAppName + " v. " + strVer + "' " + getResources().getString(R.string.downgrade_ver), strAppName.trim());
                                    }
                                }
                            }
                        } else {
                            // One notification at most comes out of this loop. After the first
                            // "Removed" entry, later entries are no longer checked for updates.
                            // The loop breaks on the first entry where an update or a removal has
                            // been seen.
                            for (int i = 0; i < iSize; i++) {
                                if (lstServer.get(i).strStatus.equals("Removed")) {
                                    bRemoved = true;
                                } else if (!bRemoved) {
                                    strPackageName = lstServer.get(i).strApplicationPakcageID;
                                    iVersionCode = globalMethods.getAppVersionCode(strPackageName);
                                    if (lstServer.get(i).iApplicationCode > iVersionCode) {
                                        if (iVersionCode == -1) {
                                            iCount = iCount + 1;
                                        }
                                        bCheck = true;
                                    }
                                }
                                // Example with two entries, A not installed and B at local 5
                                // against server 7: at i = 0, iCount is 1, and the rescan counts
                                // only A, so 1 < 2 gives the "updates" text with "A,B,".
                                if (bCheck) {
                                    strAppName = "";
                                    // Only when the first update found is a new install, the
                                    // remaining entries are scanned for names, and the new
                                    // installs counted again from this entry. iCount >= iSize
                                    // means every entry is a new install, so the "new
                                    // applications" text is used.
                                    if (iCount == 1) {
                                        iCount = 0;
                                        for (int J = i; J < iSize; J++) {
                                            strPackageName = lstServer.get(J).strApplicationPakcageID;
                                            iVersionCode = globalMethods.getAppVersionCode(strPackageName);
                                            if (lstServer.get(J).iApplicationCode > iVersionCode) {
                                                if (iVersionCode == -1) {
                                                    iCount = iCount + 1;
                                                }
                                                strAppName = strAppName + lstServer.get(J).strApplicationName + ",";
                                            }
                                        }
                                        if (iCount >= iSize) {
                                            showNotification("Larkfield Depot", "Multiple new applications are available." + strAppName, "12345");
                                            break;
                                        } else {
                                            showNotification("Larkfield Depot", "Multiple new updates are available." + strAppName, "12345");
                                            break;
                                        }
                                    } else {
                                        showNotification("Larkfield Depot", "Multiple new updates are available." + strAppName, "12345");
                                        break;
                                    }
                                } else if (bRemoved) {
                                    // Names are collected from every entry from i onward, whatever
                                    // their status.
                                    strAppName = "";
                                    bAllRemove = true;
                                    for (int J = i; J < iSize; J++) {
                                        // One entry that is not removed is enough to make
                                        // bAllRemove false.
                                        if (!lstServer.get(J).strStatus.equals("Removed")) {
                                            bAllRemove = false;
                                        }
                                        strAppName = strAppName + lstServer.get(J).strApplicationName + ",";
                                    }
                                    if (bAllRemove) {
                                        showNotification("Larkfield Depot", getResources().getString(R.string.unassigned_multiapp) + strAppName, "12345");
                                        break;
                                    } else {
                                        showNotification("Larkfield Depot", "Multiple new updates are available." + strAppName, "12345");
                                        break;
                                    }
                                }
                            }
                        }
                       // Runs after any non-empty server answer, whichever message was chosen.
                       globalMethods.deletePrefs_Value(Common.PREFS_KEY_Click_Notification);
                    }
                }
            } catch (Exception ex) {
                // Any failure, including a parse or network error, ends this run with just a log
                // entry; nothing is retried.
                Log.e("CheckUpdateService", "Update check failed", ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
        }
    }

    /**
     * Returns "0" after a reachability check, or an exception's message if one is thrown.
     * bErrorOccure starts true and turns false only when a RuntimeException is caught.
     */
    public class AsynTaskPasswordExpiryCheck extends AsyncTask<String, Integer, String> {
        boolean bErrorOccure = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            int iTimeOut=12000;
            try {
                String strTimeOut = globalMethods.getDefaultTimeout();
                if (strTimeOut.equals("")){
                    iTimeOut = 12000;
                }
                else{
                    int iTime = Integer.parseInt(strTimeOut);
                    iTimeOut = iTime;
                }
                boolean bServerCheck= globalMethods.isServerReachable(CheckUpdateService.this,Common.strURL,iTimeOut);
                return "0";
            } catch (RuntimeException r) {
                bErrorOccure = false;
                return r.getMessage();
            } catch (Exception e) {
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The result must parse as an integer. A code of 4 while Common.policyApplied is set
            // marks the password expired and restarts MainActivity; a non-numeric message is
            // caught and logged.
            if (!result.equals(""))
            {
                try {
                    int iCode = Integer.parseInt(result);
                    if (Common.policyApplied ) {
                        if (iCode == 4) {
                            Common.Password_Expired = true;
                            // NEW_TASK is required to start from the application context;
                            // CLEAR_TASK removes the existing task first.
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            getApplicationContext().startActivity(intent);
                        }
                    }
                }
                catch(Exception e){
                    Log.d("errr", e.getMessage());
                }
            }
            System.gc();
        }
    }

}
