/*
 * Shows the apps offered by the store server in an installed-apps grid and an available-apps grid,
 * and a button switches to a single "All Apps" grid. onCreate builds the web service client from
 * the saved server URL. onCreateView binds the views, sets the column count and, when both storage
 * permissions are granted, calls loadData. loadData either rebuilds the grids from the items kept
 * in mItems or starts LoadAppTask. That task syncs the local database with the server list, fills
 * mItems and schedules or cancels the update notification, and then sorts mItems and splits it by
 * status into the two grids.
 */
package jp.co.zenlanex.android.kappstore.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import jp.co.zenlanex.android.kappstore.ApplicationViewAdapter;
import jp.co.zenlanex.android.kappstore.ApplicationViewItem;
import jp.co.zenlanex.android.kappstore.R;
import jp.co.zenlanex.android.kappstore.clsAppInfo;
import jp.co.zenlanex.android.kappstore.common.Common;
import jp.co.zenlanex.android.kappstore.common.GlobalMethods;
import jp.co.zenlanex.android.kappstore.customGridVew.TwoWayGridView;
import jp.co.zenlanex.android.kappstore.db.DataHelper;
import jp.co.zenlanex.android.kappstore.firebase.KappFirebaseMessagingService;
import jp.co.zenlanex.android.kappstore.webservice.WebInterfacing;

/**
 * Holds the loaded items in mItems and the adapters built from them; mItems survives configuration
 * changes because the instance is retained.
 */
public class ApplicationsFragment extends Fragment implements View.OnClickListener{
	LinearLayout all_app_linear_layout;
	private ApplicationViewAdapter mAdapter;
	private ApplicationViewAdapter adaperInstalledApps;
	private ApplicationViewAdapter adapterAvailableApps;
	DataHelper dataHelper;

	ArrayAdapter<String> listAdapter;

	// arraylist
	private List<ApplicationViewItem> mItems;
	/**
	 * Replaced on each call of getAvailableApps or getInstalledApps, so it holds only the result
	 * of the most recent filter.
	 */
	private List<ApplicationViewItem> mSearchedList;
	private List<ApplicationViewItem> installedAppList;
	private List<ApplicationViewItem> availableAppsList;
	private LoadAppTask mTask;
	DisplayMetrics metrics;
	int iScreenDensity = 0;
	int iSetWidth = 0;
	GlobalMethods globalMethods;
	Button allAppsButton;
	TwoWayGridView gridViewInstalledApps;
	TwoWayGridView gridViewAvailableApps;
	GridView gridViewAllApps;
	RelativeLayout relativeLayout;
	RelativeLayout appLayout;
	TextView labelAllApps;
	LinearLayout linearAvailavleApps;
	LinearLayout labelAvailableText;
	RelativeLayout erelative;
	LinearLayout allAppsLInearLayout;
	WebInterfacing webInterfacing;
	Dialog nDialog;
	ArrayList<HashMap<String, String>> productList;
	ScrollView scrollView;
	LinearLayout linear_No_item;
	Context mContext;

	/**
	 * Keeps the given context in mContext; the no-argument constructor leaves mContext null and is
	 * the one the framework needs to re-create the fragment.
	 */
	public ApplicationsFragment(Context context) {
		super();
		mContext = context;

	}

	public ApplicationsFragment() {
		super();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		globalMethods = new GlobalMethods(getActivity());
		Common.strURL = globalMethods.getPrefs_Value(Common.PREFS_KEY_URL);
		if (Common.strURL.toLowerCase().startsWith("https")) {
			webInterfacing = new WebInterfacing(getActivity(), Common.strURL + "/WebService/"
					+ "KAppStoreService1.svc/secure/");
		} else {
			webInterfacing = new WebInterfacing(getActivity(), Common.strURL + "/WebService/"
					+ "KAppStoreService1.svc/basic/");
		}

		metrics = new DisplayMetrics();
		dataHelper = new DataHelper(getActivity());
		// A retained instance skips onCreate on rotation, so mItems, created only here, keeps its
		// items and loadData can refill the grids without another server round trip.
		setRetainInstance(true);
		mItems = new ArrayList<ApplicationViewItem>();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_application, container,
				false);
		// init binds allAppsButton and registers this fragment as its click listener before the
		// remaining lookups.
		init(view);
		all_app_linear_layout = (LinearLayout) view
				.findViewById(R.id.all_app_linear_layout);
		gridViewInstalledApps = (TwoWayGridView) view
				.findViewById(R.id.gridView);
		gridViewAvailableApps = (TwoWayGridView) view
				.findViewById(R.id.gridViewAvailalble);
		gridViewAllApps = (GridView) view.findViewById(R.id.gridViewAllApps);
		relativeLayout = (RelativeLayout) view
				.findViewById(R.id.relativeLayout);
		labelAllApps = (TextView) view.findViewById(R.id.labelAllApps);
		// labelAvailableText and linearAvailavleApps both look up R.id.linear, so they refer to
		// the same view.
		labelAvailableText = (LinearLayout) view.findViewById(R.id.linear);
		allAppsLInearLayout = (LinearLayout) view
				.findViewById(R.id.linearLayout);
		scrollView = (ScrollView) view.findViewById(R.id.scrollView);
		linearAvailavleApps = (LinearLayout) view.findViewById(R.id.linear);
		linear_No_item = (LinearLayout) view.findViewById(R.id.linear_No_item);
		appLayout = (RelativeLayout) view.findViewById(R.id.appLayout);

		// controlAdjust needs gridViewAllApps, so it must run after the lookups above.
		controlAdjust();
		// If either storage permission is missing, no load starts here and the grids are left
		// without adapters.
		if (checkPermssion()) {
			loadData();
		}

		// Registering a listener makes appLayout clickable, so taps on it are consumed instead of
		// reaching views behind it.
		appLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		return view;
	}

	private boolean checkPermssion() {
		// Gives true only when both READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE are granted;
		// either one missing gives false.
		if (ActivityCompat.checkSelfPermission(getContext(),
				Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(getContext(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		return false;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	public void init(View view) {
		allAppsButton = (Button) view.findViewById(R.id.all_apps);
		erelative = (RelativeLayout) view.findViewById(R.id.erelative);
		allAppsButton.setOnClickListener(this);
	}

	/**
	 * Picks the "All Apps" column count from the current display. Landscape (height < width) gets
	 * 2 columns and portrait gets 1, but only when the coloumn resource equals 1. For example,
	 * 1920x1080 has height 1080 < width 1920, so it gets 2 columns.
	 */
	public void controlAdjust() {

		this.getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		iScreenDensity = metrics.densityDpi;
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
		if (height < width) {
			if (getResources().getInteger(R.integer.coloumn) == 1) {
				gridViewAllApps.setNumColumns(2);
			}

		} else {
			if (getResources().getInteger(R.integer.coloumn) == 1) {
				gridViewAllApps.setNumColumns(1);
			}
		}
	}

	public void showSearchText() {

	}

	@Override
	public void onClick(View v) {
		// The button text carries the mode. "All Apps" means the overview is showing, so a press
		// shows the all-apps grid and relabels the button "Overview". Any other text switches
		// back.
		switch (v.getId()) {
		case R.id.all_apps: {
			if (allAppsButton.getText().equals("All Apps")) {
				gridViewAllApps.setVisibility(View.VISIBLE);
				allAppsLInearLayout.setVisibility(View.VISIBLE);
				gridViewInstalledApps.setVisibility(View.GONE);
				gridViewAvailableApps.setVisibility(View.GONE);
				gridViewAllApps.setAdapter(mAdapter);
				allAppsButton.setText("Overview");
				scrollView.setVerticalScrollBarEnabled(false);
				scrollView.setHorizontalScrollBarEnabled(false);
				labelAvailableText.setVisibility(View.GONE);
				labelAllApps.setText("All Apps");
			} else {
				gridViewAllApps.setVisibility(View.GONE);
				// installedAppList stays null until a load has finished (or when none could run).
				if (installedAppList != null && installedAppList.size() != 0) {
					gridViewInstalledApps.setVisibility(View.VISIBLE);
				} else {
					gridViewInstalledApps.setVisibility(View.GONE);
					allAppsLInearLayout.setVisibility(View.GONE);
				}
				gridViewAvailableApps.setVisibility(View.VISIBLE);
				allAppsButton.setText("All Apps");
				labelAvailableText.setVisibility(View.VISIBLE);
				labelAllApps.setText("Installed Apps");
			}
			break;
		}

		default:
			break;
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("config", "changed config");
		// Rotation swaps width and height, so the column count is chosen again.
		controlAdjust();
	}

	public void loadData() {
		// A new task is created on each call but executed only when mItems is empty.
		mTask = new LoadAppTask();

		Log.d("item", "called for the first time");

		// Items left over from a retained instance are split again into the installed and the
		// available grids, as after a load.
		if (mItems.size() > 0) {
			mAdapter = new ApplicationViewAdapter(getContext(), mItems);
			installedAppList = getInstalledApps(mItems);
			gridViewInstalledApps.setAdapter(new ApplicationViewAdapter(getContext(), installedAppList));
			gridViewAvailableApps.setAdapter(new ApplicationViewAdapter(getContext(), getAvailableApps(mItems)));
		} else {
			mTask.execute();
		}
	}

	/**
	 * Returns "" on success or the no_server message when the server is unreachable.
	 * doInBackground adds to mItems, and onPostExecute reads mItems on the UI thread afterwards.
	 */
	private class LoadAppTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so it blocks the screen until onPostExecute
			// dismisses it.
			nDialog = new Dialog(getActivity());
			nDialog.setCancelable(false);
			nDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			nDialog.setContentView(R.layout.custom_progress_loader);
			TextView txtMsg = (TextView) nDialog.findViewById(R.id.text);
			txtMsg.setText("Loading your applications");
			nDialog.show();
		}

		@Override
		protected String doInBackground(Integer... params) {

			String strUserRole, appName;
			strUserRole = globalMethods.getPrefs_Value(Common.Role);
			ArrayList<clsAppInfo> dataList = new ArrayList<clsAppInfo>();
			ArrayList<clsAppInfo> allAppList = new ArrayList<clsAppInfo>();

			ArrayList<ApplicationViewItem> listInstalledApps = new ArrayList<ApplicationViewItem>();
			String strATimeOut = "";
			// The timeout stays 12000 unless getDefaultTimeout returns a non-empty string, which
			// is parsed as an int, e.g. "5000" gives 5000. A non-numeric value makes
			// Integer.parseInt throw NumberFormatException.
			int iTimeOut = 12000;

			String strResult = "";

			strATimeOut = globalMethods.getDefaultTimeout();
			if (!strATimeOut.equals("")) {
				iTimeOut = Integer.parseInt(strATimeOut);
			}
			boolean bServerCHeck = globalMethods.isServerReachable(
					getActivity(), Common.strURL, iTimeOut);
			if (bServerCHeck) {
				dataList = globalMethods.getAppList("Compare");
				allAppList = webInterfacing.getApplication_Info(dataList);
				// Defaults to "Exist" so that an empty or null server list never triggers the "No
				// Apps" branch through the status check.
				String existValue = "Exist";
				if (allAppList != null && allAppList.size() > 0){
					existValue = allAppList.get(0).getAppStatus();
				}
				// The database is cleared and closed when both the server list and the local list
				// are empty, or when the server's first entry reports "No Apps". Otherwise it is
				// cleared only if the local list is empty, and any server entries are inserted.
				if ((allAppList != null && allAppList.size() == 0 && dataList.size() == 0) ||
						existValue.equals("No Apps")) {
					dataHelper.deleteAll();
					dataHelper.dbclose();
				} else {
					if (dataList.size() == 0) {
						dataHelper.deleteAll();
					}
					if (allAppList != null && allAppList.size() > 0) {
						dataHelper.insert(allAppList);
						dataHelper.dbclose();
					}

					// When the local list had entries, the list used below is re-read with
					// getAppList("All") after the insert; otherwise the server list itself is
					// used.
					if (dataList.size() > 0) {
						allAppList = new ArrayList<clsAppInfo>();
						allAppList = globalMethods.getAppList("All");
					}
					listInstalledApps = globalMethods
							.getListInstalledApps(allAppList);
					boolean isScheduleNotification = false;
					// If the counts differ, apps are matched by name. A server app found among the
					// installed apps is added as-is when its status is "True" or the role is
					// admin; otherwise it is added as a copy with status Installed. An app not
					// found is added as Download only under the same condition. For example, with
					// server apps A and B and only A installed, 2 != 1, so A comes from the
					// installed list and B becomes a Download item.
					if (allAppList != null
							&& allAppList.size() != listInstalledApps.size()) {
						isScheduleNotification = true;
						for (int iAppItem = 0; iAppItem < allAppList.size(); iAppItem++) {
							appName = allAppList.get(iAppItem).getAppName();
							boolean blnCheck = false;
							for (int j = 0; j < listInstalledApps.size(); j++) {
								String strAppName = listInstalledApps.get(j).strApplicationName;
								if (appName.equals(strAppName)) {
									blnCheck = true;
									if (allAppList.get(iAppItem).getAppStatus()
											.equals("True")
											|| strUserRole
											.equals(Common.admin)) {
										mItems.add(listInstalledApps.get(j));
									} else {
										ApplicationViewItem item = listInstalledApps
												.get(j);
										mItems.add(new ApplicationViewItem(
												item.AppIcon,
												item.strApplicationName,
												item.strApplicationVersion,
												Common.Installed, 0, ""));
									}
									break;
								}
							}
							if (!blnCheck) {
								if (allAppList.get(iAppItem).getAppStatus()
										.equals("True")
										|| strUserRole.equals(Common.admin)) {
									Drawable image = null;
									// Apps without image bytes get a null icon.
									if (allAppList.get(iAppItem).getImage() != null) {
										byte[] imageByt = allAppList.get(
												iAppItem).getImage();
										image = new BitmapDrawable(
												BitmapFactory
														.decodeByteArray(
																imageByt,
																0,
																imageByt.length));
									}
									String strVer = allAppList.get(iAppItem)
											.getAppVersion();
									mItems.add(new ApplicationViewItem(image,
											allAppList.get(iAppItem)
													.getAppName(), strVer,
											Common.Download, 1, strVer));

								}
							}
						}
					} else {
						// If the counts match, every installed item is added, and the notification
						// is scheduled if any item's status is not Installed (compared ignoring
						// case).
						for (int i = 0; i < listInstalledApps.size(); i++) {
							ApplicationViewItem item = listInstalledApps
									.get(i);
							if (!item.strApplicationStatus
									.equalsIgnoreCase(Common.Installed)) {
								isScheduleNotification = true;
							}
							mItems.add(item);
							publishProgress(i);
						}
					}
					// Any load that reaches here either schedules the recurring notification or
					// cancels it, depending on isScheduleNotification.
					if (isScheduleNotification) {
						KappFirebaseMessagingService.scheduleRecurringApplicationUpdateNotification(
								getContext(),
								System.currentTimeMillis() + 10800000L); // 10800000 miliseconds = 3 Hours
					} else {
						KappFirebaseMessagingService.cancelRecurringApplicationUpdateNotification(
								getContext());
					}
				}
			} else {
				// When the server is unreachable, mItems and the database are left untouched and
				// the non-empty result triggers the alert.
				strResult = getActivity().getResources().getString(
						R.string.no_server);
			}
			return strResult;
		}

		@Override
		protected void onPostExecute(String result) {
			nDialog.dismiss();
			// On failure only the alert is shown; the grids keep their previous state.
			if (!result.equals("")) {
				globalMethods.showAlert("Loading Applications", result,
						getActivity()).show();
			} else {
				// Sorts by name ignoring case, e.g. "beta" comes before "Gamma".
				Collections.sort(mItems, new Comparator<ApplicationViewItem>() {
					public int compare(ApplicationViewItem s1,
							ApplicationViewItem s2) {
						return s1.strApplicationName
								.compareToIgnoreCase(s2.strApplicationName);
					}
				});

				mAdapter = new ApplicationViewAdapter(getContext(), mItems);
				installedAppList = getInstalledApps(mItems);
				// Each section is hidden when its filtered list is empty, so no empty grid or
				// label is shown.
				if (installedAppList.size() != 0) {
					gridViewInstalledApps.setVisibility(View.VISIBLE);
					allAppsLInearLayout.setVisibility(View.VISIBLE);
					adaperInstalledApps = new ApplicationViewAdapter(
							getContext(), installedAppList);
					gridViewInstalledApps.setAdapter(adaperInstalledApps);
				} else {
					gridViewInstalledApps.setVisibility(View.GONE);
					allAppsLInearLayout.setVisibility(View.GONE);
				}
				availableAppsList = getAvailableApps(mItems);
				if (availableAppsList.size() != 0) {
					linearAvailavleApps.setVisibility(View.VISIBLE);
					gridViewAvailableApps.setVisibility(View.VISIBLE);
					adapterAvailableApps = new ApplicationViewAdapter(
							getContext(), availableAppsList);
					gridViewAvailableApps.setAdapter(adapterAvailableApps);
				} else {
					linearAvailavleApps.setVisibility(View.GONE);
					gridViewAvailableApps.setVisibility(View.GONE);
				}
				// When no items were loaded at all, the scroll area is replaced by the no-item
				// panel.
				if (mAdapter.isEmpty()) {
					scrollView.setVisibility(View.GONE);
					linear_No_item.setVisibility(View.VISIBLE);
					all_app_linear_layout.setVisibility(View.GONE);
				} else {
					linear_No_item.setVisibility(View.GONE);
					all_app_linear_layout.setVisibility(View.VISIBLE);
					scrollView.setVisibility(View.VISIBLE);
				}

				// Any exception while building listAdapter is swallowed, leaving listAdapter as it
				// was.
				ArrayList<String> products = dataHelper.getAllAppNames();
				try {
					Activity activity = getActivity();
					listAdapter = new ArrayAdapter<String>(activity,
							R.layout.list_item, R.id.product_name, products);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Keeps items whose trimmed status equals Common.Download, in the order they appear in the
	 * given list.
	 */
	public List<ApplicationViewItem> getAvailableApps(
			List<ApplicationViewItem> mItems) {
		mSearchedList = new ArrayList<ApplicationViewItem>();
		for (int i = 0; i < mItems.size(); i++) {
			if (mItems.get(i).strApplicationStatus.trim().equals(Common.Download)) {
				mSearchedList.add(mItems.get(i));
			}
		}
		return mSearchedList;
	}

	/**
	 * Keeps items whose trimmed status is Installed, Update, Downgrade or Uninstall. Items whose
	 * status fits neither filter appear only in the "All Apps" grid.
	 */
	public List<ApplicationViewItem> getInstalledApps(
			List<ApplicationViewItem> mItems) {
		mSearchedList = new ArrayList<ApplicationViewItem>();
		for (int i = 0; i < mItems.size(); i++) {
			if (mItems.get(i).strApplicationStatus.trim()
					.equals(Common.Installed)
					|| mItems.get(i).strApplicationStatus.trim()
					.equals(Common.Update)
					|| mItems.get(i).strApplicationStatus.trim()
					.equals(Common.Downgrade)
					|| mItems.get(i).strApplicationStatus.trim().equals(Common.Uninstall)) {
				mSearchedList.add(mItems.get(i));
			}
		}
		return mSearchedList;
	}
}
