/*
 * Shows the app store's own icon, version and build time on an about screen. onCreate inflates the
 * layout and calls init to bind the views and build the GlobalMethods helper, then fills in the
 * values. Any exception while filling is swallowed, so the layout's defaults stay on screen.
 * controlAdjust sizes the icon by screen orientation.
 */
package jp.co.zenlanex.android.kappstore.activities;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.zenlanex.android.kappstore.BuildConfig;
import jp.co.zenlanex.android.kappstore.R;
import jp.co.zenlanex.android.kappstore.common.Common;
import jp.co.zenlanex.android.kappstore.common.GlobalMethods;

public class AboutActivity extends Activity {
	
	TextView txtAppVersion,txtBuildDate;
	TextView txtAppDesc;
	GlobalMethods globalMethods ;
	ImageView imageApp;
	DisplayMetrics metrics;
	int iScreenDensity =0, iSetWidth = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		// init must run first, since the block below reads the view fields and globalMethods that
		// it assigns.
		init();
		
		try {
			
			Drawable appIcon = globalMethods.getAppIcon(Common.strAppStorePackageName);
		
			// A null icon leaves whatever image the layout sets.
			if (appIcon != null) {
				imageApp.setImageDrawable(appIcon);
			}
			txtAppVersion.setText("Version: "+globalMethods.getAppVersion(Common.strAppStorePackageName));
			txtBuildDate.setText(BuildConfig.BUILD_TIME.toString());
			
		} catch (Exception e) {
		}
	}

	public void init() {
		
		imageApp = (ImageView) findViewById(R.id.imgApp);
		txtAppVersion = (TextView) findViewById(R.id.txtVersion);
		txtAppDesc = (TextView) findViewById(R.id.txtDescr);
		txtBuildDate = (TextView)findViewById(R.id.txtBuildDate);
		globalMethods = new GlobalMethods(this);	
		metrics = new DisplayMetrics();
	}
	
	
	/**
	 * Uses the metrics object built in init, so init must have run first. Portrait (height greater
	 * than width, e.g. 1080x1920) gets a 119x119 icon; landscape or square gets 163x163. The sizes
	 * go straight into the layout params as pixel values.
	 */
	public void controlAdjust() {
		
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		iScreenDensity = metrics.densityDpi;
		int screenHeight = metrics.heightPixels;
		int screenWidth = metrics.widthPixels;
		
		if (screenHeight > screenWidth) {
			
			imageApp.getLayoutParams().height = 119;
			imageApp.getLayoutParams().width = 119;

		} else {
			
			imageApp.getLayoutParams().height = 163;
			imageApp.getLayoutParams().width = 163;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
}
