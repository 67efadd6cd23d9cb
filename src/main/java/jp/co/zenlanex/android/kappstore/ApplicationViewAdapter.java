/*
 * Binds ApplicationViewItem rows into recycled list views. Each row's status code picks the button
 * icon, the button label and the version lines. Taps either launch an installed app by package
 * name or open Download_InstallActivity. A DataHelper built in the constructor maps an app name to
 * its package for launching. Views are reused through a ViewHolder stored as the row's tag, so
 * text and colors set while binding one item stay on the view until a later bind overwrites them.
 * Before the activity starts, the tapped row's icon view is handed over through the static
 * Common.AppImageView.
 */
package jp.co.zenlanex.android.kappstore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import jp.co.zenlanex.android.kappstore.activities.Download_InstallActivity;
import jp.co.zenlanex.android.kappstore.common.Common;
import jp.co.zenlanex.android.kappstore.db.DataHelper;

public class ApplicationViewAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, read colors and start activities; the activities are started from this
     * context as given.
     */
    private Context mContext;
    /**
     * Backing list, kept by reference; positions index straight into it, both when binding and
     * again when a click happens.
     */
    private List<ApplicationViewItem> mItems;
    /**
     * Built only when the constructor gets a non-null context; the "Open" click path reads it to
     * find the package name.
     */
    DataHelper dataHelper;

    public ApplicationViewAdapter(Context context, List<ApplicationViewItem> items) {
        super();
        this.mContext = context;
        this.mItems = items;
        if (context!=null) {
            this.dataHelper = new DataHelper(mContext);
        }

    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and are not tied to the item
        // itself.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Declared final so both click listeners below can capture the holder of this particular
        // row view.
        final ViewHolder holder;
        // Inflate if no view is found.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            // attachToRoot is false because the ListView adds the returned row to the parent
            // itself.
            convertView = layoutInflater.inflate(R.layout.application_list_item, parent, false);
            holder = new ViewHolder();
            holder.appIcon = (ImageView)convertView.findViewById(R.id.ivIcon);
            holder.appName= (TextView)convertView.findViewById(R.id.tvTitle);
            holder.appVersion = (TextView)convertView.findViewById(R.id.tvTitle1);
            holder.appStatus = (Button)convertView.findViewById(R.id.titleApp);
            holder.availableVersion = (TextView)convertView.findViewById(R.id.txtAvailVer);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }
        // Set the icon, name, status and versions
        ApplicationViewItem item = mItems.get(position);
        holder.appIcon.setImageDrawable(item.AppIcon);
        holder.appName.setText(item.strApplicationName);
        // The item's status text is shown first; codes 0 and 1 then replace it with "Open" or
        // "Install", while codes 2 to 4 keep the item's own text.
        holder.appStatus.setText(item.strApplicationStatus);
        int  iApplicationStatusCode = item.iApplicationStatusCode;
        // A code outside 0 to 4 matches no case, so the icon and both version lines stay as the
        // recycled view last had them.
        switch (iApplicationStatusCode){
            case 0:
                holder.appStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_open_white, 0, 0, 0);
                holder.appVersion.setText("Installed Version: " + item.strApplicationVersion);
                holder.appStatus.setText("Open");
                holder.availableVersion.setText("");
                break;
            case 1:
                holder.appStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download_white, 0, 0, 0);
                holder.appStatus.setText("Install");
                holder.availableVersion.setText("Available Version: " + item.strAvailableVersion);
                // a recycled row may still hold the green or red of a code 3 or 4 item
                holder.availableVersion.setTextColor(holder.appVersion.getTextColors());
                holder.appVersion.setText("");
                break;
            // Code 2: offered for removal; the available-version line is cleared.
            case 2:
                holder.appStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete_white, 0, 0, 0);
                holder.appVersion.setText("Installed Version: " + item.strApplicationVersion);
                holder.availableVersion.setText("");
                break;
            case 3:
                holder.appStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_downgrade_white, 0, 0, 0);
                holder.appVersion.setText("Installed Version: " + item.strApplicationVersion);
                holder.availableVersion.setText("Available Version: " + item.strAvailableVersion);
                // Code 3 shows the available version in the green color resource and code 4 in
                // plain red; otherwise the two cases bind the same way.
                holder.availableVersion.setTextColor(mContext.getResources().getColor(R.color.green));
                break;
            case 4:
                holder.appStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_downgrade_white, 0, 0, 0);
                holder.appVersion.setText("Installed Version: " + item.strApplicationVersion);
                holder.availableVersion.setText("Available Version: " + item.strAvailableVersion);
                holder.availableVersion.setTextColor(Color.RED);
                break;
        }
        // The branch is chosen from the button's current label, not the status code, so only rows
        // labelled "Open" take the launch path.
        holder.appStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.appStatus.getText().equals("Open") ){
                    // Reads mItems at click time with the position captured at bind time, so the
                    // list must not shift between binding and the tap.
                    String strAPPName = mItems.get(position).strApplicationName;
                    String strPakageName =dataHelper.getPackageName(strAPPName);
                    // An empty package name does nothing at all. A package with no launch intent
                    // shows a toast instead of starting anything.
                    if (!strPakageName.equals("")){
                        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(strPakageName);
                        if (intent != null) {
                            mContext.startActivity(intent);
                        }
                        else{
                            Toast.makeText(mContext,"No data found",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else{
                    Intent intent = new Intent(mContext, Download_InstallActivity.class);
                    if (holder.appIcon != null) {
                        // The static field holds just the icon view of the most recent tap; each
                        // tap overwrites it.
                        Common.AppImageView = holder.appIcon;
                    }
                    // The extras carry the visible button label and app name, plus "Fragment" set
                    // to "True", for Download_InstallActivity to read.
                    intent.putExtra("AppBtn", holder.appStatus.getText());
                    intent.putExtra("AppName", holder.appName.getText());
                    intent.putExtra("Fragment", "True");
                    mContext.startActivity(intent);
                }
            }
        });
        // A tap on the row itself always opens Download_InstallActivity, even for a row whose
        // button would launch the app.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, Download_InstallActivity.class);
                if (holder.appIcon != null) {
                    Common.AppImageView = holder.appIcon;
                }
                intent.putExtra("AppBtn", holder.appStatus.getText());
                intent.putExtra("AppName", holder.appName.getText());
                intent.putExtra("Fragment", "True");
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }


    /**
     * Holds the row's child views, found once at inflation, so rebinding skips findViewById.
     */
    private static class ViewHolder {
        ImageView appIcon;
        TextView appName;
        TextView appVersion;
        TextView availableVersion;
        Button appStatus;
    }

}
