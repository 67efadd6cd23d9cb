/*
 * Mutable holder for a title, subtitle and int icon value, set in the constructor.
 */
package jp.co.zenlanex.android.kappstore;

public class NavigationItem {
    public String mTitle;
    public String mSubtitle;
    public int mIcon;

    public NavigationItem(String title, String subtitle, int icon)
    {
        mTitle = title;
        mSubtitle = subtitle;
        mIcon = icon;
    }
}
