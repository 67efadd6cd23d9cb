/*
 * Immutable row model read directly by ApplicationViewAdapter through public final fields: icon,
 * name, installed version, status label, a status code from 0 to 4 choosing the row layout, and
 * the version offered for install.
 */
package jp.co.zenlanex.android.kappstore;

import android.graphics.drawable.Drawable;

public class ApplicationViewItem {
    public final Drawable AppIcon;
    public final String strApplicationName;
    public final String strApplicationVersion;
    public final String strApplicationStatus;
    public final int iApplicationStatusCode;
    public final String strAvailableVersion;

    public ApplicationViewItem(Drawable AppIcon,String Name, String Version, String Status,int Code,String AvailableVersion)
    {
        this.AppIcon = AppIcon;
        this.strApplicationName = Name;
        this.strApplicationVersion = Version;
        this.strApplicationStatus =Status;
        this.iApplicationStatusCode = Code;
        this.strAvailableVersion = AvailableVersion;
    }
}
