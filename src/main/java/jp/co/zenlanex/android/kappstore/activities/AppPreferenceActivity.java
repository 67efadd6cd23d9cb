/*
 * Settings screen for the server URL, connection timeout, update-check interval and an auto-delete
 * flag, built from a preference XML. onCreate reads each stored value through GlobalMethods and
 * shows it as a preference summary. Click listeners on three preferences open custom dialogs that
 * check the input and write it straight to storage. The change listeners and verifySettings share
 * the fields strServiceURL and strTimeOut, and several paths also write the static Common.strURL
 * and Common.selectedID. The update interval is stored as a string count of minutes and shown as
 * text such as "After 1 day".
 */
package jp.co.zenlanex.android.kappstore.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import jp.co.zenlanex.android.kappstore.R;
import jp.co.zenlanex.android.kappstore.common.Common;
import jp.co.zenlanex.android.kappstore.common.GlobalMethods;
import jp.co.zenlanex.android.kappstore.db.DataHelper;

public class AppPreferenceActivity extends PreferenceActivity  {

	/**
	 * Looked up by key in initialize_Obj. Only chkDeleteFiles is cast to a concrete subtype; the
	 * others are used as plain Preference.
	 */
	Preference etxtPrefServiceURL,etxtPrefConTimeOut,listCheckUpdates;
	EditText editTextUrl;
	CheckBoxPreference chkDeleteFiles;
	
	SharedPreferences.Editor editor;
	GlobalMethods globalMethods ;
	boolean isServerIPChanged;
	SharedPreferences sharedPref_lastValues,serverSettings;
	/**
	 * URL waiting to be saved by verifySettings, set by the stock URL editor's change listener. An
	 * empty string means no new URL.
	 */
	String strServiceURL="";
	/**
	 * Holds whole seconds after onCreate and milliseconds after OnPrefConTimeOutChangeListener
	 * runs.
	 */
	String strTimeOut="";

	/**
	 * Set only when an interval is already stored, so an empty value here means no interval had
	 * been saved when the screen opened.
	 */
	String strCheckUpdatesTriggerVal = "",strCheckUpdatesDisplayVal = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.app_preference);

			// Must come before the reads below, because it assigns globalMethods and every
			// Preference field used in this method.
			initialize_Obj();
		
			strServiceURL = globalMethods.getPrefs_Value(Common.PREFS_KEY_URL);
			// An empty stored URL is taken as a first run, and "FirstTime" is recorded as
			// "Installed".
			if (!strServiceURL.equals("")) {
				etxtPrefServiceURL.setSummary(strServiceURL);
			} else {
				globalMethods.setPrefs_Value("FirstTime", "Installed");	  
			}

			// Time Out in Seconds
			strTimeOut = getDefaultTimeoutInSec();
			// For example, a stored 120000 ms becomes "120" followed by the lbl_sec label.
			if (!strTimeOut.equals("")) {
				etxtPrefConTimeOut.setSummary(strTimeOut+" "+getString(R.string.lbl_sec));
			} else {
				etxtPrefConTimeOut.setSummary("120 Sec");
			}
			// Check Updates
			strCheckUpdatesDisplayVal = globalMethods.getPrefs_Value(Common.PREFS_KEY_CheckUpdates);
			
			// With no stored interval, the summary shows the first entry of the check_for_update
			// array and ids[0] is marked as selected.
			if (strCheckUpdatesDisplayVal.equals("")) {
				
				String[] checkUpdate = getResources().getStringArray(R.array.check_for_update);
				listCheckUpdates.setSummary(checkUpdate[0]);
				Common.selectedID = Common.ids[0];
			} else {

				strCheckUpdatesTriggerVal = globalMethods.getPrefs_Value(Common.PREFS_KEY_CheckUpdates);
				// The stored value is in minutes. Non-digits are stripped, and integer division by
				// 60 gives hours: "1440" gives 24 ("After 1 day"), "10080" gives 168, "20160"
				// gives 336, and "300" gives 5 ("After 5 hours"). A value with no digits throws
				// here, and the outer catch then skips the delete-files setup below.
				String strLastNoOfHours = strCheckUpdatesTriggerVal.replaceAll("[\\D]", "");
				int iLastNoOfHours = Integer.parseInt(strLastNoOfHours);
				iLastNoOfHours = (iLastNoOfHours/60);  // Converting to Hours...
				
				
				if(iLastNoOfHours==24){
					
					listCheckUpdates.setSummary("After 1 day");
				}
				if(iLastNoOfHours==168){
					
					listCheckUpdates.setSummary("After 1 week");
				}
				if(iLastNoOfHours==336){
					
					listCheckUpdates.setSummary("After 2 weeks");
				}
				// Other values of 24 hours or more keep the summary from the preference XML.
				if(iLastNoOfHours<24){
					
					listCheckUpdates.setSummary("After "+iLastNoOfHours+" hours");
				}

			}

			// Automatically Delete Apps

			String strDeleteFiles = globalMethods.getPrefs_Value(Common.PREFS_KEY_Delete_Files);
			// The flag is stored as the strings "True" or "False". Anything else, such as nothing
			// stored yet, defaults to checked.
			if (strDeleteFiles.equals("True")) {
				chkDeleteFiles.setChecked(true);
			} else if (strDeleteFiles.equals("False")) {
				chkDeleteFiles.setChecked(false);
			} else {
				// intital setting
				chkDeleteFiles.setChecked(true);
			}

		} catch (Exception e) {
				// Any failure above stops the rest of the setup without a message. The intent
				// check below sits outside this try, so it still runs.
				e.getMessage();
		}
	
		
		// An extra "Setting" equal to "True" locks the URL preference. Missing extras or a missing
		// key throw, and the empty catch leaves the preference enabled.
		Intent intent = getIntent(); 
		if(intent !=null)
		{
			String intentValue;
			try {
				intentValue = getIntent().getExtras().getString("Setting");
			if(intentValue.equals("True"))
			{
				etxtPrefServiceURL.setEnabled(false);
			}
			} catch (Exception e) {
		}
		}
	}
	
	/**
	 * Binds the preferences by their string-resource keys and attaches the listeners. The
	 * CheckBoxPreference cast requires that key to name a checkbox in the XML. GlobalMethods is
	 * built on the application context, not on this activity.
	 */
	public void initialize_Obj() {
		etxtPrefServiceURL = findPreference(getString(R.string.key_etxtPrefServiceURL));
		etxtPrefConTimeOut = findPreference(getString(R.string.key_etxtPrefConTimeOut));
		chkDeleteFiles = (CheckBoxPreference) findPreference(getString(R.string.key_chkDeleteFiles));
		listCheckUpdates = findPreference(getString(R.string.key_listCheckUpdate));
		
		globalMethods = new GlobalMethods(getApplicationContext());

		etxtPrefConTimeOut.setOnPreferenceChangeListener(OnPrefConTimeOutChangeListener);
		etxtPrefServiceURL.setOnPreferenceChangeListener(onPrefServiceURLChangeListener);
		etxtPrefServiceURL.setTitle("Server Path");
		chkDeleteFiles.setOnPreferenceChangeListener(OnPrefConDeleteFilesChangeListener);
		listCheckUpdates.setOnPreferenceChangeListener(OnPrefListCheckUpdatesChangeListener);
		
		// The URL and timeout clicks open the dialogs below, which save their input directly
		// rather than through the preference's own value.
		etxtPrefServiceURL.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				showUrlDialog("Enter Url to change route");
				return true;
			}
		});
		
		etxtPrefConTimeOut.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				showCustomDialog(Common.PREFS_KEY_Connection_Timeout,"Connection Timeout");
				return true;
			}
		});
		
		
		listCheckUpdates.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				showRadioButtonDialog();
				return true;
			}
		});

	}

	/**
	 * Runs when the stock editor commits a value. It shows the value as the summary and keeps it
	 * in strServiceURL for verifySettings. Returning true lets the preference store the value.
	 */
	Preference.OnPreferenceChangeListener onPrefServiceURLChangeListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			EditTextPreference etl = (EditTextPreference) preference;
			etl.setSummary((String) newValue);
			
			strServiceURL = (String) newValue;
			
			return true;
		}
		
	};

	/**
	 * An empty value or "0" is replaced by the ConTimeOut_Val resource. strTimeOut becomes
	 * milliseconds, so "30" gives "30000". Non-numeric text still appears in the summary, but
	 * strTimeOut falls back to the resource value times 1000.
	 */
	Preference.OnPreferenceChangeListener OnPrefConTimeOutChangeListener = new Preference.OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			String tval = (String) newValue;
			if (tval.equals("") || tval.equals("0")) {
				tval = getString(R.string.ConTimeOut_Val);
			}
			etxtPrefConTimeOut.setSummary(tval + " " + getString(R.string.lbl_sec));
			try {
				strTimeOut = String.valueOf((Integer.parseInt(tval)) * 1000);
			} catch (Exception e) {
				strTimeOut = String.valueOf((Integer.parseInt(getString(R.string.ConTimeOut_Val))) * 1000);
			}
			return true;
		}
	};

	/**
	 * Both branches set the box to the new value. Returning true accepts the change.
	 */
	Preference.OnPreferenceChangeListener OnPrefConDeleteFilesChangeListener = new Preference.OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			boolean newval = (Boolean) newValue;

			if (newval) {
				chkDeleteFiles.setChecked((Boolean) newValue);
			} else {
				chkDeleteFiles.setChecked((Boolean) newValue);
			}
			return true;
		}
	};

	// OnPrefCheckUpdatesChangeListener
	Preference.OnPreferenceChangeListener OnPrefListCheckUpdatesChangeListener = new Preference.OnPreferenceChangeListener() {

		// Accepts every change with no further work. The interval itself is saved by the radio
		// dialog.
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			return true;
		}
	};

	/**
	 * Writes pending settings back and closes the screen. If a non-empty URL differs from the
	 * stored one, DataHelper.deleteAll runs before the new URL is saved. An empty URL is saved as
	 * empty as well. Both branches copy the URL into Common.strURL.
	 */
	public void verifySettings() {
		
		if (strTimeOut.equals("")) {
		} 
		if (!strServiceURL.equals("")) {

			String strPreviousURL = globalMethods.getPrefs_Value(Common.PREFS_KEY_URL);
			if (!strPreviousURL.equals(strServiceURL)) {
				DataHelper dHelper = new DataHelper(this);
				dHelper.deleteAll();
			}
			globalMethods.setPrefs_Value(Common.PREFS_KEY_URL, strServiceURL);
			Common.strURL = strServiceURL;

		} else {
			globalMethods.setPrefs_Value(Common.PREFS_KEY_URL, strServiceURL);
			Common.strURL = strServiceURL;

		}
		if (strCheckUpdatesTriggerVal.equals("")) {

			String[] checkUpdate = getResources().getStringArray(R.array.check_for_update);
			String[] allCheckUpdatesValues = getResources().getStringArray(R.array.check_for_update_hours);
			
		}

		
		
		// Saved in the same "True"/"False" form that onCreate reads back.
		if (chkDeleteFiles.isChecked()) {
			globalMethods.setPrefs_Value(Common.PREFS_KEY_Delete_Files, "True");
		} else {
			globalMethods.setPrefs_Value(Common.PREFS_KEY_Delete_Files, "False");
		}
		
		finish();
	}

	
	/**
	 * val chooses the mode: the URL key or the timeout key. Both modes share one layout. The
	 * dialog cannot be cancelled, so only its two buttons close it. The EditText named password
	 * holds either the URL or the timeout text.
	 */
	public void showCustomDialog(String val , String title) {
		
	
		 // custom dialog 
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cutom_settings_item_server_dialog);
        dialog.setCancelable(false);
        ImageView btnOk = (ImageView)dialog.findViewById(R.id.icon_dialog);
        
        final EditText  password = (EditText) dialog.findViewById(R.id.edittexturl);
        // Starts with the URL summary. In timeout mode this text is replaced below.
        password.setText(etxtPrefServiceURL.getSummary());
        TextView title1 = (TextView)dialog.findViewById(R.id.title);
        title1.setText(title);
        if(val.equals(Common.PREFS_KEY_URL)){
        
        btnOk.setImageDrawable(getResources().getDrawable(R.drawable.serverpath_white));
        
        }
        else{
        	btnOk.setImageDrawable(getResources().getDrawable(R.drawable.timer_white));
        }
        
        
        
        Button btnCancel = (Button) dialog.findViewById(R.id.bt_cancel);
        
        TextView txtHint = (TextView) dialog.findViewById(R.id.hint);
        if(val.equals(Common.PREFS_KEY_Connection_Timeout))
        {
        password.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Prefills the current timeout summary, such as "120 Sec". The text is parsed with its
        // non-digits stripped when OK is pressed.
        password.setText(etxtPrefConTimeOut.getSummary());
        txtHint.setText("Timeout");
        }
        
        
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btnVerify = (Button) dialog.findViewById(R.id.bt_ok);
        
        btnVerify.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        //..code for getting the value in edittext
        		if(val.equals(Common.PREFS_KEY_URL)){
        			// URL mode rejects empty text and anything that does not match
        			// Patterns.WEB_URL. A valid URL is stored directly. Unlike showUrlDialog, this
        			// path does not clear saved app data or update Common.strURL.
        			if(password.getText().toString().equals("")){
        				password.setError("Url required");
        				password.setBackground(getResources().getDrawable(R.drawable.background_error_edittet));
        			}
        			else{
        				
        			if((Patterns.WEB_URL.matcher(password.getText().toString())).matches())
        			{
        				globalMethods.setPrefs_Value(Common.PREFS_KEY_URL, password.getText()
        						.toString());
        				etxtPrefServiceURL.setSummary(password.getText().toString());
        	     
        				dialog.dismiss();
        			}
        			else{
        				password.setError("Valid url required");
        				password.setBackground(getResources().getDrawable(R.drawable.background_error_edittet));
        			}
        			}
        			
        		
        		}else if(val.equals(Common.PREFS_KEY_Connection_Timeout)){
        			if(password.getText().toString().equals(""))
            		{
            			password.setError("reuired");
            			password.setBackground(getResources().getDrawable(R.drawable.background_error_edittet));
            			
            		}
            		else
            		{
            		// Stripping non-digits turns "120 Sec" into 120, which is stored in seconds.
            		// Input of only non-digits, or an over-large number, is refused.
            		int timeout_sec;
            		try {
            			timeout_sec = Integer.parseInt(password.getText().toString().replaceAll("[\\D]",""));
            		} catch (NumberFormatException e) {
            			password.setError("Valid timeout required");
            			password.setBackground(getResources().getDrawable(R.drawable.background_error_edittet));
            			return;
            		}
            		String tval = String.valueOf(timeout_sec);
            		// Saved as whole seconds, e.g. "90 Sec" is stored as "90". The dialog closes
            		// only when a number was parsed.
            		globalMethods.setPrefs_Value(Common.PREFS_KEY_Connection_Timeout, String.valueOf(timeout_sec));
            		etxtPrefConTimeOut.setSummary(tval + " Sec");
            		dialog.dismiss();
            		
        			}
        		}
            
            
        }
    });
        
        
        dialog.show();
}
	
	/**
	 * Edits the server URL, prefilled with the current summary, and shows the given title.
	 */
	public void showUrlDialog(String title) {
		
		
		 // custom dialog 
       final Dialog dialog = new Dialog(this);
       dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
       dialog.setContentView(R.layout.cutom_settings_item_server_dialog);
       dialog.setCancelable(false);
       ImageView btnOk = (ImageView)dialog.findViewById(R.id.icon_dialog);
       
       final EditText  password = (EditText) dialog.findViewById(R.id.edittexturl);
       password.setText(etxtPrefServiceURL.getSummary());
       TextView title1 = (TextView)dialog.findViewById(R.id.title);
       title1.setText(title);
       
      
       
       btnOk.setImageDrawable(getResources().getDrawable(R.drawable.serverpath_white));
       
       
       
       
       
       Button btnCancel = (Button) dialog.findViewById(R.id.bt_cancel);
       
       TextView txtHint = (TextView) dialog.findViewById(R.id.hint);
       
       
       btnCancel.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               dialog.dismiss();
           }
       });
       Button btnVerify = (Button) dialog.findViewById(R.id.bt_ok);
       
       btnVerify.setOnClickListener(new View.OnClickListener() {
       @Override
       public void onClick(View v) {
       //..code for getting the value in edittext
       			if(password.getText().toString().equals("")){
       				password.setError("Url required");
       				password.setBackground(getResources().getDrawable(R.drawable.background_error_edittet));
       			}
       			else{
       				
       			if((Patterns.WEB_URL.matcher(password.getText().toString())).matches())
       			{
       				// A new server clears the apps stored from the old one, as verifySettings does.
       				if (!globalMethods.getPrefs_Value(Common.PREFS_KEY_URL).equals(password.getText().toString())) {
       					globalMethods.clearAllSavedAppData();
       				}
       				globalMethods.setPrefs_Value(Common.PREFS_KEY_URL, password.getText()
       						.toString());
       				// Updating the static copy as well as the stored value lets code that reads
       				// Common.strURL pick up the new route without reloading preferences.
       				Common.strURL = password.getText().toString();
       				etxtPrefServiceURL.setSummary(password.getText().toString());
       	     
       				dialog.dismiss();
       			}
       			else{
       				password.setError("Valid url required");
       				password.setBackground(getResources().getDrawable(R.drawable.background_error_edittet));
       			}
       			}
       			
       		
       		
           
           
       }
   });
       
       
       dialog.show();
}
	
	
	/**
	 * Offers five fixed update intervals. The button that matches the current summary text is
	 * checked, and choosing another saves it at once and closes the dialog.
	 */
	private void showRadioButtonDialog() {
        // custom dialog
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.radiobutton_dialog);
        dialog.setCancelable(false);       
        Button cancel = (Button) dialog.findViewById(R.id.bt_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
		RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.radio_group);
		
		
		RadioButton radioThreeHours =(RadioButton) dialog.findViewById(R.id.radioThreeHours);
		RadioButton radioFiveHours =(RadioButton) dialog.findViewById(R.id.radioFiveHours);
		RadioButton radioOneDay =(RadioButton) dialog.findViewById(R.id.radioOneDay);
		RadioButton radioOneWeek =(RadioButton) dialog.findViewById(R.id.radioOneWeek);
		RadioButton radioTwoWeeks =(RadioButton) dialog.findViewById(R.id.radioTwoWeeks);
		
		// The summary is matched by substring, so only texts such as "After 3 hours" or "After 1
		// week" preselect a button. Any other summary leaves none checked. Each match clears the
		// group first so that only one button ends up checked.
		if(listCheckUpdates.getSummary().toString().contains("3 hours")){
			rg.clearCheck();
			Common.selectedID = Common.ids[0];
			radioThreeHours.setChecked(true);
		}
		if(listCheckUpdates.getSummary().toString().contains("5 hours")){
			rg.clearCheck();
			Common.selectedID = Common.ids[1];
			radioFiveHours.setChecked(true);
		}
		if(listCheckUpdates.getSummary().toString().contains("1 day")){
			rg.clearCheck();
			Common.selectedID = Common.ids[2];
			radioOneDay.setChecked(true);
		}
		if(listCheckUpdates.getSummary().toString().contains("1 week")){
			rg.clearCheck();
			Common.selectedID = Common.ids[3];
			radioOneWeek.setChecked(true);
		}
		if(listCheckUpdates.getSummary().toString().contains("2 weeks")){
			rg.clearCheck();
			Common.selectedID = Common.ids[4];
			radioTwoWeeks.setChecked(true);
		}
		
		// The listener is attached after the preselection, so checking the current button above
		// does not save or close anything. Tapping the already-checked button fires no change, so
		// that dialog stays open until Cancel.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each choice stores minutes: 180 = 3 hours, 300 = 5 hours, 1440 = 1 day, 10080 =
				// 1 week, 20160 = 2 weeks. These are the values onCreate divides by 60. The
				// summary text set here is what the substring checks look for when the dialog
				// opens again.
				switch (checkedId) {
				case R.id.radioFiveHours:
					Common.selectedID = Common.ids[1];
					globalMethods.setPrefs_Value(Common.PREFS_KEY_CheckUpdates, "300");
					listCheckUpdates.setSummary("After 5 hours");
					dialog.dismiss();
					break;
				case R.id.radioOneDay:
					Common.selectedID = Common.ids[2];
					globalMethods.setPrefs_Value(Common.PREFS_KEY_CheckUpdates, "1440");
					listCheckUpdates.setSummary("After 1 day");
					dialog.dismiss();
					break;
				case R.id.radioOneWeek:
					Common.selectedID = Common.ids[3];
					globalMethods.setPrefs_Value(Common.PREFS_KEY_CheckUpdates, "10080");
					listCheckUpdates.setSummary("After 1 week");
					dialog.dismiss();
					break;
				case R.id.radioThreeHours:
						Common.selectedID = Common.ids[0];
						globalMethods.setPrefs_Value(Common.PREFS_KEY_CheckUpdates, "180");
						listCheckUpdates.setSummary("After 3 hours");
						dialog.dismiss();
					break;
				case R.id.radioTwoWeeks:
					Common.selectedID = Common.ids[4];
					globalMethods.setPrefs_Value(Common.PREFS_KEY_CheckUpdates, "20160");
					listCheckUpdates.setSummary("After 2 weeks");
					dialog.dismiss();
					break;
				
					
					
				default:
					break;
				}
			}
		});
		dialog.show();
    }
	
	
	/**
	 * Reads the default timeout as milliseconds and returns whole seconds using integer division,
	 * e.g. "120000" gives "120" and "1500" gives "1". An empty value or a parse failure returns
	 * "1"; a failure also prints its stack trace.
	 */
	private String getDefaultTimeoutInSec() {

		try {
			
			String strTimeOut = globalMethods.getDefaultTimeout();
			if (!strTimeOut.equals("")) {
				
				return String.valueOf(Integer.parseInt(strTimeOut)/1000);
			}
			

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "1";
	}
	
}
