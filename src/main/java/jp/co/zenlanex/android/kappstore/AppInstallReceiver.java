/*
 * Turns package and boot broadcasts into preference updates. A package being added or removed sets
 * the PrefsKey_DownloadUninstall flag, and boot re-creates the scheduled update check from the
 * stored PREFS_KEY_CheckUpdates value.
 */
package jp.co.zenlanex.android.kappstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.zenlanex.android.kappstore.common.Common;
import jp.co.zenlanex.android.kappstore.common.GlobalMethods;

public class AppInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The package named in the broadcast is not inspected, so any app's install or removal
        // rewrites the flag: "0" after an add, "1" after a removal.
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()))
        {
            new GlobalMethods(context).setPrefs_Value(Common.PrefsKey_DownloadUninstall,"0");
        }
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()))
        {
            new GlobalMethods(context).setPrefs_Value(Common.PrefsKey_DownloadUninstall,"1");
        }
        if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){
            String strSyncTime = new GlobalMethods(context).getPrefs_Value(Common.PREFS_KEY_CheckUpdates);
            if (!strSyncTime.equals(""))
            {
                // The stored value is multiplied by 60 before scheduling, so "30" schedules 1800.
                // An empty value schedules nothing, and a non-numeric value throws from parseInt.
                int iTime  = Integer.parseInt(strSyncTime);
                new GlobalMethods(context).setScheduleNotification(iTime * 60);
            }
        }

    }

}
