/*
 * Shows a form that either submits a new user registration or sends an update for a stored
 * profile, depending on the "Registration" extra in the starting intent. onCreate reads that
 * extra, then inialize binds the views, picks the service endpoint from the stored server URL,
 * fills the group spinner from the server (through AsynTaskGroupInfo) or from the stored group
 * name, and for modes other than "New" prefills fields and locks them. controlAdjust then sizes
 * the inputs from the screen metrics. Focus listeners mark fields as the user leaves them and set
 * the invalid-character flags that onClick checks later. onClick validates the form, builds the
 * shared userInfo and asks for confirmation; confirming runs AsynTaskUserInfo, which sends
 * userInfo and turns the numeric reply code into a message or a screen change.
 */
package jp.co.zenlanex.android.kappstore.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import jp.co.zenlanex.android.kappstore.R;
import jp.co.zenlanex.android.kappstore.clsUserInfo;
import jp.co.zenlanex.android.kappstore.common.Common;
import jp.co.zenlanex.android.kappstore.common.GlobalMethods;
import jp.co.zenlanex.android.kappstore.webservice.WebInterfacing;

public class RegistrationActivity extends AppCompatActivity implements OnClickListener {
	
	EditText edtFirstName,edtLastName,edtEmailAddress,edtLoginID,edtPassword,edtConfirmPassword,edtCompany;
	Spinner groupSpinner;
	Button btnRegistrations;
	GlobalMethods globalMethods;
	WebInterfacing webInterfacing;
	DisplayMetrics metrics;
	/**
	 * Filled with densityDpi on each controlAdjust call and used to pick the width band.
	 */
	int iScreenDensity = 0;
	int iSetWidth=0;
	/**
	 * Request mode taken from the "Registration" extra. The code compares it with "New", "Update",
	 * "PasswordExpire" and "PasswordChangeFirstLogin", and it stays empty when the intent carries
	 * no extras.
	 */
	String strUserRequest = "";
	ArrayAdapter<String> dataAdapter;
	/**
	 * Group id (key) to group name (value) as the server returns them. The spinner shows only the
	 * names, so onClick looks a name back up to send its id. AsynTaskGroupInfo replaces the whole
	 * map on each load.
	 */
	HashMap<String,String> spinnerMap;
	/**
	 * Set in onClick just before the confirmation dialog opens and read by AsynTaskUserInfo on its
	 * worker thread, so it must be assigned before that task starts.
	 */
	clsUserInfo userInfo;
	/**
	 * Invalid-character flags set by the focus listeners. onClick refuses to show the confirmation
	 * while any of them is true. The email and login flags become true only when isValidCharacters
	 * rejects the text, and a later check that passes clears them again.
	 */
	boolean bIvalidEmail = false;
	boolean bIvalidLoginID = false;
	boolean bIvalidPwd = false;
	boolean bIvalidConfrmPwd = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_activity);	
		// Without extras the mode stays empty, which counts as neither "New" nor "Update" in the
		// branches below.
		Bundle extras = getIntent().getExtras(); 
		if(extras != null)
		{
			strUserRequest = extras.getString("Registration");
		}
		// inialize must run first because controlAdjust sizes the views that it looks up.
		inialize();   
		controlAdjust();
		System.gc();
	}
	
	/**
	 * Binds the views and listeners, chooses the web service path, loads or restores the group
	 * list, and fills or locks fields according to strUserRequest. Each focus listener it adds
	 * validates one field when that field loses focus.
	 */
	public void inialize()
	{   	
		// Only allocated here; controlAdjust fills it from the display.
		metrics = new DisplayMetrics();
		edtFirstName = (EditText)findViewById(R.id.edtfirstname);
		edtLastName = (EditText)findViewById(R.id.edtlastname);
		edtEmailAddress = (EditText)findViewById(R.id.edtemail);
		edtLoginID = (EditText)findViewById(R.id.edtloginid);
		edtPassword = (EditText)findViewById(R.id.edtpassword);
		edtConfirmPassword = (EditText)findViewById(R.id.edtconfirm);
		groupSpinner= (Spinner)findViewById(R.id.groups_spinner);
		edtCompany = (EditText)findViewById(R.id.edtcompany);			
		btnRegistrations = (Button)findViewById(R.id.btnRegistration);
		spinnerMap = new HashMap<String, String>();
		btnRegistrations.setOnClickListener(this);
		// Touching the spinner can trigger a group fetch when no groups are loaded yet (see
		// spinnerOnTouch).
		groupSpinner.setOnTouchListener(spinnerOnTouch);
		globalMethods = new GlobalMethods(this);
		// Selection needs no handling here, because onClick reads the selected item directly.
		AdapterView.OnItemSelectedListener selectListener= new AdapterView.OnItemSelectedListener(){
		    @Override
		    public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {} 
		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {}  
		};
		groupSpinner.setOnItemSelectedListener(selectListener);  

		// A stored URL that starts with "https" in any letter case gets the secure service path
		// and any other URL the basic one. Both AsyncTasks and onClick's empty-address check read
		// Common.strURL as set here.
		Common.strURL = globalMethods.getPrefs_Value(Common.PREFS_KEY_URL);
		if(Common.strURL.toLowerCase().startsWith("https"))
			webInterfacing = new WebInterfacing(this, Common.strURL  + "/WebService/KAppStoreService1.svc/secure/");
		else
			webInterfacing = new WebInterfacing(this, Common.strURL  + "/WebService/KAppStoreService1.svc/basic/");

		// Keeps the soft keyboard hidden when the window first gains focus, so the form opens
		// fully visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Every mode except "Update" loads groups from the server, and only when getWifiState
		// reports a connection. Otherwise a Wi-Fi alert is shown and the spinner stays empty until
		// the user touches it.
		if(!strUserRequest.equals("Update"))
		{
			if(globalMethods.getWifiState())
			{
				getGroups(); 
			}
			else
			{
				globalMethods.showAlert("Wifi Connection",getResources().getString(R.string.wifi_con),this).show(); 
			}
		}
		else
		{
			//Get the group value from the preferences and show in the spinner
			ArrayList<String> listGroup = new ArrayList<String>();
			// In "Update" mode the spinner holds exactly one entry, the stored group name,
			// trimmed.
			String strGroupVal = globalMethods.getPrefs_Value(Common.UserGroupName).trim();
            listGroup.add(strGroupVal);

            // Adapter for the single stored group, with black text in both the closed spinner and
            // the drop-down. mSelectedIndex is 0, so the first drop-down row also takes the inner
            // branch, which sets the same colour.
            dataAdapter = new ArrayAdapter<String>(this,R.layout.spinner_item,R.id.registration_text,listGroup){
				@Override 
				public View getView(int position, View convertView, ViewGroup parent) {  
			           View v = super.getView(position, convertView, parent); 
			           TextView tv = (TextView) v;
			           tv.setTextColor(getResources().getColor(R.color.black_text));
			           return v;
				}
				@Override  
			       public View getDropDownView(int position, View convertView, ViewGroup parent) {  
					View v = super.getDropDownView(position, convertView, parent);  
					TextView tv = (TextView) v;
					tv.setTextColor(getResources().getColor(R.color.black_text));
					if (position == mSelectedIndex) 

					{  
							tv.setTextColor(getResources().getColor(R.color.black_text)); 
					}  
			         return v;  
			       }
			};   
			dataAdapter.setDropDownViewResource(R.layout.spinner_item); 
			groupSpinner.setAdapter(dataAdapter);
			
		}
		// "New" starts with only the default company filled in. Every other mode prefills from
		// stored preferences, relabels the button and disables the identity fields, the company
		// field and the spinner, so only the two password fields stay editable.
		if(strUserRequest.equals("New"))
		{
			edtCompany.setText(Common.strDefaultCompany);
			
		}
		else
		{
			//Set the details here from the stored preference values
			edtFirstName.setText(globalMethods.getPrefs_Value(Common.FirstName));
			edtLastName.setText(globalMethods.getPrefs_Value(Common.LastName));
			edtEmailAddress.setText(globalMethods.getPrefs_Value(Common.Email));
			edtLoginID.setText(globalMethods.getPrefs_Value(Common.LoginID));
			edtPassword.setText(globalMethods.getPrefs_Value(Common.Password));
			edtConfirmPassword.setText(globalMethods.getPrefs_Value(Common.ConfirmPass));
			edtCompany.setText(globalMethods.getPrefs_Value(Common.Company));
			btnRegistrations.setText(getResources().getString(R.string.btsend_registration));
			edtFirstName.setEnabled(false);
			edtLastName.setEnabled(false);
			edtLoginID.setEnabled(false);
			edtEmailAddress.setEnabled(false);
			edtCompany.setEnabled(false);
			groupSpinner.setEnabled(false);
		}
		// Each listener validates only when focus leaves its field (hasFocus false). An empty
		// trimmed value shows the required error and the error background; a non-empty value
		// clears the error and restores the border_theme background.
		edtFirstName.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) 
            {
            	if (!hasFocus) 
                {   
            		 if(edtFirstName.getText().toString().trim().equals("")) 
            		 { 
	                    edtFirstName.setError(globalMethods.getErrorStyle(getResources().getString(R.string.required)));
	                    edtFirstName.setBackground(getResources().getDrawable(R.drawable.background_error_edittet));
            		 }
            		 else
            		 {
            			 edtFirstName.setError(null);
            			 edtFirstName.setBackground(getResources().getDrawable(R.drawable.border_theme));
            		 }
                }
            }
		});
		edtLastName.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) 
                {   
                	 if(edtLastName.getText().toString().trim().equals("")) 
                	 { 
		                    edtLastName.setError(globalMethods.getErrorStyle(getResources().getString(R.string.required)));
		                    edtLastName.setBackground(getResources().getDrawable(R.drawable.background_error_edittet));
                	 }
                	 else
                	 {
                		 edtLastName.setError(null);
                		 edtLastName.setBackground(getResources().getDrawable(R.drawable.border_theme));
                	 }
                }
            }
		});
		edtEmailAddress.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) 
            {
                if (!hasFocus) 
                {   
                	// Characters are checked before the format. A character failure sets
                	// bIvalidEmail and ends the check, and only an address that passes both checks
                	// clears the flag.
                	String strEmail = edtEmailAddress.getText().toString().trim();
                	if(!strEmail.equals("")) 
                	{
                		edtEmailAddress.setError(null);
               		 	edtEmailAddress.setBackground(getResources().getDrawable(R.drawable.border_theme));
               		 	boolean bCheck = globalMethods.isValidCharacters(strEmail);
               		 	if(!bCheck)
               		 	{
               		 		bIvalidEmail = true;
               		 		edtEmailAddress.setError("Invalid characters are added in the email address.");
               		 		edtEmailAddress.setBackground(getResources().getDrawable(R.drawable.background_error_edittet));
           		 	}
               		 	else 
               		 	{
               		 		if(globalMethods.isValidEmail(strEmail))
	               		 	{
	               		 		bIvalidEmail = false;
               		    		edtEmailAddress.setBackground(getResources().getDrawable(R.drawable.border_theme));
	               		 	}
	               		 	else
	               		 	{
	               		 		edtEmailAddress.setError("Invalid email address.");
	               		 		edtEmailAddress.setBackground(getResources().getDrawable(R.drawable.background_error_edittet));
	               		 	}
               		 	}
                	}
                	else
                	{
                		edtEmailAddress.setError(globalMethods.getErrorStyle(getResources().getString(R.string.required)));
                		edtEmailAddress.setBackground(getResources().getDrawable(R.drawable.background_error_edittet));
                	}
                }
            }
		});
		edtLoginID.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) 
            {
            	if (!hasFocus) 
                {   
                	String strEmail = edtLoginID.getText().toString().trim();
                	if(!strEmail.equals("")) 
                	{
                		// Login IDs shorter than 4 characters after trimming get the length error.
                		// For example "abc" (3) fails, while "abcd" goes on to the character
                		// check.
                		if(strEmail.length() >= 4 )
                		{
                	   	   edtLoginID.setError(null);
        					edtLoginID.setBackground(getResources().getDrawable(R.drawable.border_theme));
        					boolean bCheck = globalMethods.isValidCharacters(strEmail);
        					if(!bCheck)
        					{
        						bIvalidLoginID = true;
        						edtLoginID.setError("Invalid characters are added in the login id.");
        						edtLoginID.setBackground(getResources().getDrawable(R.drawable.background_error_edittet));
        					}
        					else
        					{
        						bIvalidLoginID = false;
        					}
                		}
                		else
                		{
                			edtLoginID.setError("Login ID should not be less than 4 characters.");
                			edtLoginID.setBackground(getResources().getDrawable(R.drawable.background_error_edittet));
                		}
                	}
                	else
                	{
                		edtLoginID.setError(globalMethods.getErrorStyle(getResources().getString(R.string.required)));
                		edtLoginID.setBackground(getResources().getDrawable(R.drawable.background_error_edittet));
                	}
                }
            }
		});
		edtPassword.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) 
            {
            	// Only emptiness is checked here. The 6-character minimum and the match with the
            	// confirmation are checked in onClick.
            	if (!hasFocus)
                {
            		if(!edtPassword.getText().toString().trim().equals(""))
	        		 {
            			bIvalidPwd = false;
        		 	} 
	        		else
	        		{
	        			edtPassword.setError(getResources().getString(R.string.required));
	               		edtPassword.setBackground(getResources().getDrawable(R.drawable.background_error_edittet));
	        		}
            	}	
            }
        });
		edtConfirmPassword.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) 
            {
            	if (!hasFocus)
                {
            		if(!edtConfirmPassword.getText().toString().trim().equals(""))
	        		 {
            			 bIvalidConfrmPwd = false;
        		 	} 
	        		else
	        		{
	        			edtConfirmPassword.setError(getResources().getString(R.string.required));
	               		edtConfirmPassword.setBackground(getResources().getDrawable(R.drawable.background_error_edittet));
	        		}
            	}	
            }
        });
		edtCompany.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) 
            {
            	if (!hasFocus)
                {
            		if(!edtCompany.getText().toString().trim().equals(""))
	        		 {
            			 edtCompany.setError(null);
	        		 	edtCompany.setBackground(getResources().getDrawable(R.drawable.border_theme));
        		 	} 
	        		else
	        		{
	        			edtCompany.setError(getResources().getString(R.string.required));
	        			edtCompany.setBackground(getResources().getDrawable(R.drawable.background_error_edittet));
	        		}
            	}	
            }
        });
		// When the selected group text is empty after trimming, the shown item view is overwritten
		// with the required text in black and given an error marker.
		groupSpinner.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
	            if (!hasFocus) 
	            {
	            	if(groupSpinner.getSelectedItem().toString().trim().equals("")) 
	            	{
	            		TextView errorText = (TextView)groupSpinner.getSelectedView();
			     		errorText.setError(getResources().getString(R.string.required));
			     		errorText.setTextColor(Color.BLACK);
			     		errorText.setText(getResources().getString(R.string.required));//changes the selected item text to this
	            	}
		      	}	
            }
		});
	}
	
   /**
    * Sets each input's width (the spinner's minimum width) to a percentage of the screen width in
    * pixels, chosen by orientation and densityDpi band. Height greater than width counts as
    * portrait, so square screens take the landscape branch. Densities of 120 or below match no
    * band and leave the widths unchanged. Integer division truncates: portrait at 480 dpi, 1080 px
    * wide, gives 1080*9/100 = 97 px.
    */
   public void controlAdjust()
   {
	   // Metrics are read again on every call, so a rotation passed to onConfigurationChanged gets
	   // the new width and height.
	   getWindowManager().getDefaultDisplay().getMetrics(metrics);
	   iScreenDensity = metrics.densityDpi;
	   int screenHeight = metrics.heightPixels;
	   int screenWidth = metrics.widthPixels;
	   if(screenHeight > screenWidth)
	   {
		   if(iScreenDensity > 120 && iScreenDensity <= 160)
		   {
			   edtFirstName.setWidth((screenWidth * 30)/100);
			   edtLastName.setWidth((screenWidth * 30)/100);
			   edtEmailAddress.setWidth((screenWidth * 30)/100);
			   edtLoginID.setWidth((screenWidth * 30)/100);
			   edtPassword.setWidth((screenWidth * 30)/100);
			   edtConfirmPassword.setWidth((screenWidth * 30)/100);
			   groupSpinner.setMinimumWidth((screenWidth * 30)/100);
			   edtCompany.setWidth((screenWidth * 30)/100);
		   }   
		   else if(iScreenDensity > 160 && iScreenDensity <= 240)
		   {
			   edtFirstName.setWidth((screenWidth * 24)/100);
			   edtLastName.setWidth((screenWidth * 24)/100);
			   edtEmailAddress.setWidth((screenWidth * 24)/100);
			   edtLoginID.setWidth((screenWidth * 24)/100);
			   edtPassword.setWidth((screenWidth * 24)/100);
			   edtConfirmPassword.setWidth((screenWidth * 24)/100);
			   groupSpinner.setMinimumWidth((screenWidth * 24)/100);
			   edtCompany.setWidth((screenWidth * 24)/100);
		   }
		   else if(iScreenDensity > 240 && iScreenDensity <= 320)
		   {
			 // Within the 241 to 320 dpi band, screens over 800 px on both sides use 31% and all
			 // others 14%. For example a 720x1280 portrait screen gives 720*14/100 = 100 px.
			 if(screenWidth > 800 && screenHeight > 800)
			{ 
			   edtFirstName.setWidth((screenWidth * 31)/100);
			   edtLastName.setWidth((screenWidth * 31)/100);
			   edtEmailAddress.setWidth((screenWidth * 31)/100);
			   edtLoginID.setWidth((screenWidth * 31)/100);
			   edtPassword.setWidth((screenWidth * 31)/100);
			   edtConfirmPassword.setWidth((screenWidth * 31)/100);
			   groupSpinner.setMinimumWidth((screenWidth * 31)/100);
			   edtCompany.setWidth((screenWidth * 31)/100);
			}
			else
			{
			   	edtFirstName.setWidth((screenWidth * 14)/100);
			   edtLastName.setWidth((screenWidth * 14)/100);
			   edtEmailAddress.setWidth((screenWidth * 14)/100);
			   edtLoginID.setWidth((screenWidth * 14)/100);
			   edtPassword.setWidth((screenWidth * 14)/100);
			   edtConfirmPassword.setWidth((screenWidth * 14)/100);
			   groupSpinner.setMinimumWidth((screenWidth * 14)/100);
			   edtCompany.setWidth((screenWidth * 14)/100);
			}   
		   }
		   else if(iScreenDensity > 320)
		   {
			   edtFirstName.setWidth((screenWidth * 9)/100);
			   edtLastName.setWidth((screenWidth * 9)/100);
			   edtEmailAddress.setWidth((screenWidth * 9)/100);
			   edtLoginID.setWidth((screenWidth * 9)/100);
			   edtPassword.setWidth((screenWidth * 9)/100);
			   edtConfirmPassword.setWidth((screenWidth * 9)/100);
			   groupSpinner.setMinimumWidth((screenWidth * 9)/100);
			   edtCompany.setWidth((screenWidth * 9)/100);
		   }
	   }//if ends here
	   else
	   {
		   if(iScreenDensity > 120 && iScreenDensity <= 160)
		   {
			   edtFirstName.setWidth((screenWidth * 37)/100);
			   edtLastName.setWidth((screenWidth * 37)/100);
			   edtEmailAddress.setWidth((screenWidth * 37)/100);
			   edtLoginID.setWidth((screenWidth * 37)/100);
			   edtPassword.setWidth((screenWidth * 37)/100);
			   edtConfirmPassword.setWidth((screenWidth * 37)/100);
			   groupSpinner.setMinimumWidth((screenWidth * 37)/100);
			   edtCompany.setWidth((screenWidth * 37)/100);
		   }   
		   else if(iScreenDensity > 160 && iScreenDensity <= 240)
		   {
			   edtFirstName.setWidth((screenWidth * 34)/100);
			   edtLastName.setWidth((screenWidth * 34)/100);
			   edtEmailAddress.setWidth((screenWidth * 34)/100);
			   edtLoginID.setWidth((screenWidth * 34)/100);
			   edtPassword.setWidth((screenWidth * 34)/100);
			   edtConfirmPassword.setWidth((screenWidth * 34)/100);
			   groupSpinner.setMinimumWidth((screenWidth * 34)/100);
			   edtCompany.setWidth((screenWidth * 34)/100);
		   }
		   else if(iScreenDensity > 240 && iScreenDensity <= 320)
		   {
			 // Landscape in this band has three sizes. Over 800 on both sides and also under 2000
			 // wide and 1500 high gives 38%, larger screens get 35%, and anything not over 800 on
			 // both sides gets 27%. For example 2560x1600 gives 2560*35/100 = 896 px.
			 if(screenWidth > 800 && screenHeight > 800)
			{ 
				if(screenWidth < 2000 && screenHeight < 1500)
				{
				   edtFirstName.setWidth((screenWidth * 38)/100);
				   edtLastName.setWidth((screenWidth * 38)/100);
				   edtEmailAddress.setWidth((screenWidth * 38)/100);
				   edtLoginID.setWidth((screenWidth * 38)/100);
				   edtPassword.setWidth((screenWidth * 38)/100);
				   edtConfirmPassword.setWidth((screenWidth * 38)/100);
				   groupSpinner.setMinimumWidth((screenWidth * 38)/100);
				   edtCompany.setWidth((screenWidth * 38)/100);
				}
				else
				{
				   edtFirstName.setWidth((screenWidth * 35)/100);
				   edtLastName.setWidth((screenWidth * 35)/100);
				   edtEmailAddress.setWidth((screenWidth * 35)/100);
				   edtLoginID.setWidth((screenWidth * 35)/100);
				   edtPassword.setWidth((screenWidth * 35)/100);
				   edtConfirmPassword.setWidth((screenWidth * 35)/100);
				   groupSpinner.setMinimumWidth((screenWidth * 35)/100);
				   edtCompany.setWidth((screenWidth * 35)/100);
				}
			}
			else
			{
			   	edtFirstName.setWidth((screenWidth * 27)/100);
			   edtLastName.setWidth((screenWidth * 27)/100);
			   edtEmailAddress.setWidth((screenWidth * 27)/100);
			   edtLoginID.setWidth((screenWidth * 27)/100);
			   edtPassword.setWidth((screenWidth * 27)/100);
			   edtConfirmPassword.setWidth((screenWidth * 27)/100);
			   groupSpinner.setMinimumWidth((screenWidth * 27)/100);
			   edtCompany.setWidth((screenWidth * 27)/100);
			}   
		   }
		   else if(iScreenDensity > 320)
		   {
			   edtFirstName.setWidth((screenWidth * 25)/100);
			   edtLastName.setWidth((screenWidth * 25)/100);
			   edtEmailAddress.setWidth((screenWidth * 25)/100);
			   edtLoginID.setWidth((screenWidth * 25)/100);
			   edtPassword.setWidth((screenWidth * 25)/100);
			   edtConfirmPassword.setWidth((screenWidth * 25)/100);
			   groupSpinner.setMinimumWidth((screenWidth * 25)/100);
			   edtCompany.setWidth((screenWidth * 25)/100);
		   }
	   }
   }
   /**
    * Fetches groups lazily when the user touches an empty spinner, which covers a first load that
    * was skipped for lack of Wi-Fi.
    */
   private OnTouchListener spinnerOnTouch = new OnTouchListener() {
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	    	if(event.getAction() == MotionEvent.ACTION_DOWN)
            {
	    		String selectedString = (String) groupSpinner.getSelectedItem();
	    		// A fetch starts only when there is no usable selection, meaning the list never
	    		// loaded. Once groups are present, a touch just opens the spinner.
	    		if(selectedString == null || selectedString.isEmpty())
	    		{
	    			 if(globalMethods.getWifiState())
	    			 {
	    				 getGroups(); 
	    			 }
	    			 else
	    			 { 
	    				 globalMethods.showAlert("Wifi Connection",getResources().getString(R.string.wifi_con),RegistrationActivity.this).show();
	    				 
	    			 } 		    			
	    		}
            }
        // Returning false leaves the touch to the spinner, so its drop-down still opens after the
        // check.
        return false; // <-- false means "continue processing"
	    }
	};
	/**
	 * Compared with the drop-down position in both adapters; no code here changes it from 0.
	 */
	private int mSelectedIndex = 0;
	/**
	 * Each call starts a new AsynTaskGroupInfo. It is called from inialize and from spinner
	 * touches.
	 */
	public void getGroups()
	{
		AsynTaskGroupInfo asyn = new AsynTaskGroupInfo();
		asyn.execute();
	}
	/**
	 * Runs when the system hands a configuration change to this activity instead of recreating it,
	 * so the widths follow the new orientation.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig)
    {
		super.onConfigurationChanged(newConfig);
		controlAdjust();
	}
	/**
	 * Handles the registration button. It hides the keyboard, marks every empty required field at
	 * once, then runs ordered checks that stop at the first failure with one alert. Only when all
	 * pass does it build userInfo and ask for confirmation.
	 */
	@Override
	public void onClick(View v) 
	{
		if (v.getId() == R.id.btnRegistration)
		{
			boolean bcheck = true;
			InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE); 
			// getCurrentFocus can be null when no view holds focus, so the keyboard is hidden only
			// through a focused view's window token.
			if(this.getCurrentFocus() != null)
				inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),  InputMethodManager.HIDE_NOT_ALWAYS);
			// Clearing focus makes whichever of these fields holds focus run its focus listener,
			// which refreshes its flag and error mark before the checks below.
			edtEmailAddress.clearFocus();
			edtLoginID.clearFocus();
			edtPassword.clearFocus();
			edtConfirmPassword.clearFocus();
			String strFirstName = edtFirstName.getText().toString().trim();
			String strLastName = edtLastName.getText().toString().trim();
			String strLoginID = edtLoginID.getText().toString().trim();
			String strEmail = edtEmailAddress.getText().toString().trim();
			String strDept = "";
			// The spinner has no selected item when groups never loaded, and then strDept stays
			// empty and fails the group check.
			if(groupSpinner.getSelectedItem() != null)
			{
				strDept = groupSpinner.getSelectedItem().toString();
			}
			
			String strCompany = edtCompany.getText().toString().trim();
			String strPwd = edtPassword.getText().toString().trim();
			String strConfirmPwd = edtConfirmPassword.getText().toString().trim();
		
			// Empty fields are checked one by one rather than with early returns, so every missing
			// field shows its error together; bcheck records whether any check failed.
			if(strFirstName.equals("")) 
			{ 
				bcheck = false;
           		edtFirstName.setError(globalMethods.getErrorStyle(getResources().getString(R.string.required)));
           		edtFirstName.setBackground(getResources().getDrawable(R.drawable.background_error_edittet));
		    }
			if(strLastName.equals(""))
			{
  			    bcheck = false;
                edtLastName.setError(globalMethods.getErrorStyle(getResources().getString(R.string.required)));
           		edtLastName.setBackground(getResources().getDrawable(R.drawable.background_error_edittet));
		    }
			// A login ID of 1 to 3 characters also fails here; it gets the error background but no
			// new error text.
			if(strLoginID.equals("") || strLoginID.length() < 4)
  			{
  			    bcheck = false;
  			    if(strLoginID.equals(""))
  			    {
  			    	edtLoginID.setError(globalMethods.getErrorStyle(getResources().getString(R.string.required)));
  			    }
           		edtLoginID.setBackground(getResources().getDrawable(R.drawable.background_error_edittet));
		    }
			if(strEmail.equals(""))
			{
				bcheck = false;
				edtEmailAddress.setError(globalMethods.getErrorStyle(getResources().getString(R.string.required)));
           		edtEmailAddress.setBackground(getResources().getDrawable(R.drawable.background_error_edittet));

			}
			if(strDept.equals(""))
			{
				bcheck = false;
				// getSelectedView is null when the spinner has no items, so only an item that is
				// actually shown gets the red required text.
				if(groupSpinner.getSelectedView() != null)
				{
					TextView errorText = (TextView)groupSpinner.getSelectedView();
					errorText.setError(getResources().getString(R.string.required));
			   		errorText.setTextColor(Color.RED);//just to highlight that this is an error
			   		errorText.setText(getResources().getString(R.string.required));//changes the selected item text to this
				}
			}
			if(strCompany.equals(""))
			{
				bcheck = false;
				edtCompany.setError(globalMethods.getErrorStyle(getResources().getString(R.string.required)));
           		edtCompany.setBackground(getResources().getDrawable(R.drawable.background_error_edittet));
			}
			if(strPwd.equals(""))
			{
				bcheck = false;
				edtPassword.setError(globalMethods.getErrorStyle(getResources().getString(R.string.required)));
           		edtPassword.setBackground(getResources().getDrawable(R.drawable.background_error_edittet));
			}			
			if(strConfirmPwd.equals(""))
			{
        		bcheck = false;
				edtConfirmPassword.setError(globalMethods.getErrorStyle(getResources().getString(R.string.required)));
           		edtConfirmPassword.setBackground(getResources().getDrawable(R.drawable.background_error_edittet));
			}
			// Order of the checks below: Wi-Fi, password of at least 6 characters, password
			// different from the login ID, password equal to the confirmation, valid email format,
			// and a non-empty server address.
			if(bcheck)
			{
				if(globalMethods.getWifiState())
				{
					// Measured after trimming. For example "abc12" (5) fails and "abc123" (6)
					// passes.
					if(strPwd.length() >= 6)
					{
						if(strLoginID.equals(strPwd))
						{
							globalMethods.showAlert("User Registration",getResources().getString(R.string.Password_loginID),this).show();
						}
						else
						{
							if(strPwd.equals(strConfirmPwd))
							{
								if(globalMethods.isValidEmail(strEmail))
								{
									if(!Common.strURL.equals(""))
									{
										String strMsg = "";
										if(strUserRequest.equals("New")) 
										{
											//look up the group id of the selected group
											String strGroupID = "";
											// Reverse lookup in spinnerMap from the selected name
											// to its id. If no value matches, strGroupID stays
											// empty. If names repeat, whichever entry the HashMap
											// iteration reaches first wins.
											Set set = spinnerMap.entrySet();
										    Iterator i = set.iterator();
										    while(i.hasNext()) 
										    { 
										            Map.Entry me = (Map.Entry)i.next();
										            if(me.getValue().equals(strDept))
										            {
										            	strGroupID = me.getKey().toString();
										            	break;
										            }
										    }
										    strMsg = "Are you sure you want to submit your request to the administrator?";
										    userInfo = new clsUserInfo(strFirstName,strLastName,strLoginID,strEmail,strGroupID,strCompany,strPwd,strConfirmPwd,"client",
													"New","");
										}
										else
										{
											// Every mode other than "New" sends the group name
											// exactly as shown, not an id, together with the
											// "Update" request value.
											strMsg = "Are you sure you want to update the user profile?";
											userInfo = new clsUserInfo(strFirstName,strLastName,strLoginID,strEmail,strDept,strCompany,strPwd,strConfirmPwd,"client",
													"Update","");
										}
										// The flags come from the focus listeners, so a field
										// rejected there blocks submission even when it passed the
										// checks above.
										if(bIvalidConfrmPwd || bIvalidEmail || bIvalidPwd || bIvalidLoginID)
										{
											globalMethods.showAlert("User Registration","Invalid characters are added in some of the fields.",this).show();
										}
										else
										{
											showConfirmationMsg(strMsg);
										}
								    
									}
									else
									{
										globalMethods.showAlert("Server Address","Please enter server address.",RegistrationActivity.this).show();
									}
								}
								else
								{
									globalMethods.showAlert("User Registration",getResources().getString(R.string.valid_email),this).show();
								}
							}
							else
							{
								globalMethods.showAlert("User Registration",getResources().getString(R.string.Password_Mismatch),this).show();
							}
						}
					}
					else
					{
						globalMethods.showAlert("User Registration",getResources().getString(R.string.Password_less_6_Char),this).show();
					}
				}
				else
				{
					globalMethods.showAlert("Wifi Connection",getResources().getString(R.string.wifi_con),this).show(); 
				}
			}
		}
	}
	
	/**
	 * Shows the custom_warning_dialog layout with the given message. Close only dismisses it; OK
	 * dismisses it and starts AsynTaskUserInfo, which sends the userInfo that onClick set just
	 * before.
	 */
	public void showConfirmationMsg(String strMsg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.custom_warning_dialog, null);
		builder.setView(dialogView);
		TextView title= (TextView) dialogView.findViewById(R.id.dialog_title);
		title.setText("Confirm Registration");
		TextView text = (TextView) dialogView.findViewById(R.id.text);
		text.setText(strMsg);
		final AlertDialog dialog = builder.create();
		
		Button bt_close = (Button) dialogView.findViewById(R.id.bt_close);
		bt_close.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		Button btnOk = (Button) dialogView.findViewById(R.id.bt_ok);
		btnOk.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				//execute webservice  
				dialog.dismiss();
				AsynTaskUserInfo asyn = new AsynTaskUserInfo();
				asyn.execute();
			}
		});
       	dialog.show();
	}
	/**
	 * Builds an alert that cannot be cancelled and whose OK button finishes this activity. It is
	 * used only after a "New" registration returns code 0, so the user leaves the form once the
	 * request is in.
	 */
	public AlertDialog showAlert(String strTitle, String strMsg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(strTitle);
		builder.setMessage(strMsg).setCancelable(false)
		.setPositiveButton("OK",new DialogInterface.OnClickListener() {
	           	public void onClick(DialogInterface dialog, int id) {			
	           		RegistrationActivity.this.finish();  
	                 dialog.cancel();
	           	}
	       });
	       AlertDialog alert = builder.create();
	       return alert;
	}
	/**
	 * Sends userInfo to the service on a worker thread. A progress dialog that cannot be cancelled
	 * blocks the form from onPreExecute until onPostExecute dismisses it.
	 */
	public class AsynTaskUserInfo extends AsyncTask<String, Integer, String> 
	{
		Dialog  progressDialog = null;
		boolean bErrorOccure = true;
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			progressDialog = new Dialog(RegistrationActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setContentView(R.layout.custom_progress_loader);
			TextView title= (TextView) progressDialog.findViewById(R.id.text);
			title.setText("Sending Request, Please wait..");
			progressDialog.show();
		}
		@Override
		protected String doInBackground(String... params) 
		{
			// The default of 12000 is used unless getDefaultTimeout returns non-empty text. A
			// non-numeric value throws NumberFormatException, a RuntimeException, and its message
			// becomes the result.
			int iTimeOut = 12000;
			try   
			{   
				String strTimeOut =  globalMethods.getDefaultTimeout(); 
				if(!strTimeOut.equals(""))
				{
					iTimeOut =  Integer.parseInt(strTimeOut);
				}
				
				// Reachability is checked first. If the server is unreachable, the no_server text
				// becomes the result and no registration is sent.
				boolean bServerCheck = globalMethods.isServerReachable(RegistrationActivity.this,Common.strURL,iTimeOut);
				String message = "";
				if(bServerCheck)
				{  
					message = webInterfacing.userRegistration(userInfo,iTimeOut);
				}
				else
				{
					message = getResources().getString(R.string.no_server); 
				}
				return message.trim();
			}
			catch (RuntimeException r) //Runtime error
   			{
   				bErrorOccure = false;
   				return r.getMessage() != null ? r.getMessage() : r.toString();
   			}
			catch (Exception e) //Some error
	        {
	           return e.getMessage() != null ? e.getMessage() : e.toString();
	        }
		}

		@Override
		protected void onPostExecute(String result)
		{
			progressDialog.dismiss();
			// An empty result shows nothing and leaves the form open.
			if(!result.equals(""))
			{
				try
				{
					// The reply code is the text between the first two double quotes. For example
					// the reply "2" wrapped in quotes splits into an empty part and "2", giving 2.
					// A reply with no quote fails at index 1, and a non-numeric one fails in
					// parseInt; both go to the catch, which shows the raw text.
					int iCode = Integer.parseInt(result.split("\"")[1]); 
					switch(iCode) 
					{
						// For "New" this shows the alert that closes the form. Otherwise the
						// entered password and confirmation are stored in preferences, and the two
						// password-change modes return to MainActivity while the other modes show
						// reg_updated.
						case 0:
							if(strUserRequest.equals("New"))
							{
								showAlert("User Registration",getResources().getString(R.string.request_submit)).show();
							}
							else
							{
								globalMethods.setPrefs_Value(Common.Password, edtPassword.getText().toString());
								globalMethods.setPrefs_Value(Common.ConfirmPass,edtConfirmPassword.getText().toString());
								if(strUserRequest.equals("PasswordExpire"))
								{
									Intent myIntent = new Intent(RegistrationActivity.this, MainActivity.class);
									// NEW_TASK with CLEAR_TASK starts MainActivity as the only
									// activity of a fresh task, so Back cannot return to this
									// form.
									myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							    	startActivity(myIntent);
								}
								else if(strUserRequest.equals("PasswordChangeFirstLogin"))
								{
									Intent myIntent = new Intent(RegistrationActivity.this, MainActivity.class);
									myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							    	startActivity(myIntent);
								}
								else
								{
									globalMethods.showAlert("Update User Profile",getResources().getString(R.string.reg_updated),RegistrationActivity.this).show();
								}
								
							}
						break;
						// Codes 1, 2, 3 and 6 show their own resource messages, 4 and 5 show
						// unknown_error with the code, and 7 shows connection_failed with the
						// code. Any other integer matches no case and shows nothing.
						case 1:
							globalMethods.showAlert("User Registration",getResources().getString(R.string.id_exist),RegistrationActivity.this).show();
						break;
						case 2:
							globalMethods.showAlert("User Registration",getResources().getString(R.string.last_five_pwds),RegistrationActivity.this).show();
							break;		
						case 3:
							globalMethods.showAlert("User Registration",getResources().getString(R.string.user_not_exist),RegistrationActivity.this).show();
						break;
						
						case 4:
							globalMethods.showAlert("User Registration","ErrCode:" + iCode +". " +getResources().getString(R.string.unknown_error),RegistrationActivity.this).show();
						break;
						
						case 5:
							globalMethods.showAlert("User Registration","ErrCode:" + iCode +". " +getResources().getString(R.string.unknown_error),RegistrationActivity.this).show();
						break;
						
						case 6:
							globalMethods.showAlert("User Registration",getResources().getString(R.string.invalid_password),RegistrationActivity.this).show();
						break;
						
						case 7:
							globalMethods.showAlert("User Registration","ErrCode:" + iCode +". " +getResources().getString(R.string.connection_failed),RegistrationActivity.this).show();
						break;
					}
				}
				catch(Exception e)
				{
					globalMethods.showAlert("Login Verification",result,RegistrationActivity.this).show();
				}
			}
			System.gc(); 
		}   
	}
	/**
	 * Loads the groups on a worker thread and prepares a sorted adapter, which onPostExecute
	 * attaches to the spinner only when the load returned an empty result.
	 */
	public class AsynTaskGroupInfo extends AsyncTask<String, Integer, String> 
	{
		Dialog  progressDialog = null;
		boolean bErrorOccure = true; 
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			progressDialog = new Dialog(RegistrationActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setContentView(R.layout.custom_progress_loader);
			TextView title= (TextView) progressDialog.findViewById(R.id.text);
			title.setText("Getting group information..");
			progressDialog.show();
		}
		@Override
		protected String doInBackground(String... params) 
		{
			String strResult = "";
			int iTimeOut = 12000;
			try   
			{   
				String strTimeOut =  globalMethods.getDefaultTimeout();
				if(!strTimeOut.equals(""))
				{
					iTimeOut =  Integer.parseInt(strTimeOut);
				}
				boolean bServerCheck = globalMethods.isServerReachable(RegistrationActivity.this,Common.strURL,iTimeOut);
				if(bServerCheck)
				{  
					// Replaces spinnerMap with the server's id-to-name map. The names are then
					// sorted alphabetically, so ids "7":"Sales" and "3":"Admin" show as Admin,
					// then Sales.
					spinnerMap = webInterfacing.getGroup_Info(iTimeOut);
			    	ArrayList<String> listGroup = new ArrayList<String>();
	                for (Entry<String, String> entry : spinnerMap.entrySet())
	                {
	                	 listGroup.add(entry.getValue().toString());
	                } 
	                Collections.sort(listGroup);
	                // This adapter gives no text view id, so ArrayAdapter needs spinner_item's
	                // root to be a TextView. It is only built here and is attached on the UI
	                // thread in onPostExecute.
	                dataAdapter = new ArrayAdapter<String>(RegistrationActivity.this,R.layout.spinner_item,listGroup){
						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
					           View v = super.getView(position, convertView, parent);

					           TextView tv = (TextView) v;

					           tv.setTextColor(getResources().getColor(R.color.black_text));

					           return v;

					       }

							@Override 
						       public View getDropDownView(int position, View convertView, ViewGroup parent) {
							   View v = super.getDropDownView(position, convertView, parent);
								
							  
								TextView tv = (TextView) v;  
									tv.setTextColor(getResources().getColor(R.color.black_text));  
								
							if (position == mSelectedIndex) {  
								tv.setTextColor(getResources().getColor(R.color.black_text));
							}
								
							  


								
							  return v;

						       }
	                	
	                };  
	                dataAdapter.setDropDownViewResource(R.layout.spinner_item);
				}
				else
				{
					strResult = getResources().getString(R.string.no_server); 
				}
				// An empty string tells onPostExecute the load worked. A non-empty one holds the
				// no_server text or, from the catches below, an exception message.
				return strResult.trim();
			}
			catch (RuntimeException r)   
   			{
   				bErrorOccure = false;
   				return r.getMessage() != null ? r.getMessage() : r.toString();
   			}
			catch (Exception e)  
	        {
	    		return e.getMessage() != null ? e.getMessage() : e.toString();
	        }
		}

		@Override
		protected void onPostExecute(String result)
		{
			progressDialog.dismiss();
			// A non-empty result that parses as an integer is dropped without a message; any other
			// text is shown in an alert. Only an empty result attaches the new adapter.
			if(!result.equals(""))
			{
				try
				{
					//Parse string as int
					Integer.parseInt(result);
				}
				catch(Exception e)
				{
					globalMethods.showAlert("Login Verification",result,RegistrationActivity.this).show();
				} 
			} 
			else
			{
				// Setting the spinner's adapter replaces any earlier list, so repeated fetches
				// from spinner touches leave only the newest groups.
				dataAdapter.setDropDownViewResource(R.layout.spinner_item);  
				groupSpinner.setAdapter(dataAdapter);
			}
			System.gc(); 
		}   
	}
	
}
