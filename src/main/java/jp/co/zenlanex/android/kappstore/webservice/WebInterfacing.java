/*
 * Wraps the store's web service for the Android client. Each request method rebuilds a base
 * address from Common.strURL, picking a "/secure/" or "/basic/" endpoint by the URL's scheme, and
 * gets a fresh HttpClient from getNewHttpClient. Most methods then pass iTimeOut to GlobalMethods,
 * send one GET or POST, and parse the JSON body only on status 200. Login methods copy the
 * returned profile into preferences through GlobalMethods. Later calls such as
 * getApplication_Info, saveDownloadInfo and GetADUpdated_Version read the stored login and group
 * IDs back, so they depend on an earlier login having stored them. Failures come back as message
 * strings, empty values, false or null rather than as thrown exceptions.
 */
package jp.co.zenlanex.android.kappstore.webservice;

import android.content.Context;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.zenlanex.android.kappstore.AzureAdClsInfo;
import jp.co.zenlanex.android.kappstore.R;
import jp.co.zenlanex.android.kappstore.clsAppInfo;
import jp.co.zenlanex.android.kappstore.clsUserInfo;
import jp.co.zenlanex.android.kappstore.common.Common;
import jp.co.zenlanex.android.kappstore.common.GlobalMethods;
import jp.co.zenlanex.android.kappstore.models.AppUpdatesRequestModel;
import jp.co.zenlanex.android.kappstore.models.AppUpdatesResponseModel;
import jp.co.zenlanex.android.kappstore.models.DeviceRegistrationModel;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Keeps one Context and one GlobalMethods helper for all calls; no connection survives between
 * requests, because every method asks getNewHttpClient for a new client. execute() does blocking
 * network I/O, so on Android these methods must be called off the main thread.
 */
public class WebInterfacing {
    Context context;
    /**
     * Base address of the service. Most methods overwrite it from Common.strURL before use, so the
     * constructor's value stands only until the first such call. license_Verification and
     * user_SignOut build a local address instead and leave this field as it was.
     */
    String strURL = "";
    /**
     * Helper used by every request for preference reads and writes, device values and passing
     * iTimeOut to each new client.
     */
    GlobalMethods globalMethods;

    /**
     * GlobalMethods is built from the same context, so every preference read and write in this
     * class goes through that context.
     */
    public WebInterfacing(Context context, String strDomainName) {
        this.context = context;
        this.strURL = strDomainName;
        globalMethods = new GlobalMethods(this.context);
    }

    public String login_Verification(String strLoginID, String strPwd, boolean blnAppStore_Call, int iTimeOut) {
        // System.gc() is only a hint to the runtime; nothing below depends on whether a collection
        // happens.
        System.gc();
        String strResult = "", strJson = "", strMethodName = "";
        String strDeviceMAC;
        strDeviceMAC = globalMethods.getMacAddress();
        // When the stored login type equals the literal tested here, no request is sent and "0" is
        // returned at once. "0" is the same status that, further down, routes the returned
        // password to Common.Password.
        if(globalMethods.getPrefs_Value(Common.PREFS_LOGIN_TYPE).equals("AzureAD")){
            strResult="0";
        }
        else {
            try {
                // The flag picks both the service method and the key the answer is wrapped in. The
                // two must change together, because the key later read with getString(strJson) has
                // to match what that method returns.
                if (blnAppStore_Call) {
                    strJson = "loginVerification_UpdateUserIDResult";
                    strMethodName = Common.strMethodLogin_UpdateUserID;
                } else {
                    strJson = "loginVerificationResult";
                    strMethodName = Common.strMethodLogin;
                }
                if (Common.strURL.toLowerCase().startsWith("https")) {
                    strURL = Common.strURL + "/WebService/KAppStoreService1.svc/secure/";
                } else {
                    strURL = Common.strURL + "/WebService/KAppStoreService1.svc/basic/";
                }
                // Login ID and MAC are joined with "|||" and encoded as one path segment, and the
                // password goes in the next segment. Uri.encode escapes '/', '|' and spaces, so
                // neither value can add segments; for example, ID "a b" with MAC "m" gives
                // "a%20b%7C%7C%7Cm". strURL was just given a trailing slash, so the first branch
                // is the one that runs.
                HttpGet httpGet = new HttpGet(strURL.endsWith("/") ? strURL + strMethodName + "/" + Uri.encode(strLoginID + "|||" + strDeviceMAC) + "/" + Uri.encode(strPwd)
                        : strURL + "/" + strMethodName + "/" + Uri.encode(strLoginID + "|||" + strDeviceMAC) + "/" + Uri.encode(strPwd));

                // A new client is built for this single request, and the timeout is handed to
                // GlobalMethods before execute() blocks waiting for a response or an error.
                HttpClient httpClient = getNewHttpClient();
                globalMethods.setConnectionTimeOut(httpClient, iTimeOut);
                HttpResponse response = httpClient.execute(httpGet);

                //check 200 OK for success
                int status = response.getStatusLine().getStatusCode();
                // Any status other than 200 leaves strResult as "" and writes nothing to
                // preferences.
                if (status == 200) {
                    HttpEntity entity1 = response.getEntity();
                    String data = EntityUtils.toString(entity1);
                    JSONObject jsonObject = new JSONObject(data);
                    int length = jsonObject.length();
                    String strGetData = "";
                    // The reply carries its real payload as a JSON string under strJson, hence the
                    // two parses. If the outer object is empty, strGetData stays "", the second
                    // JSONObject constructor throws JSONException, and the method returns "".
                    if (length >= 1)
                        strGetData = jsonObject.getString(strJson);
                    jsonObject = new JSONObject(strGetData);
                    length = jsonObject.length();
                    // UserStatus is read before the length test, so a payload without it throws
                    // before any preference is written.
                    strResult = jsonObject.getString("UserStatus");
                    // Every profile key is required. A missing key throws JSONException partway
                    // through, so the fields stored before it are updated and the rest keep old
                    // values, while strResult keeps the UserStatus already read.
                    if (length >= 1) {
                        globalMethods.setPrefs_Value(Common.FirstName, jsonObject.getString("FirstName"));
                        globalMethods.setPrefs_Value(Common.LastName, jsonObject.getString("LastName"));
                        globalMethods.setPrefs_Value(Common.Email, jsonObject.getString("Email"));
                        globalMethods.setPrefs_Value(Common.UserGroupID, jsonObject.getString("UserGroupID"));
                        globalMethods.setPrefs_Value(Common.UserGroupName, jsonObject.getString("UserGroupName"));
                        globalMethods.setPrefs_Value(Common.Company, jsonObject.getString("Company"));
                        globalMethods.setPrefs_Value(Common.ConfirmPass, jsonObject.getString("ConfirmPassword"));
                        globalMethods.setPrefs_Value(Common.Role, jsonObject.getString("Role"));
                        globalMethods.setPrefs_Value(Common.LoginID, jsonObject.getString("UserID"));
                        // Status "0" stores the returned password as the current one. Any other
                        // status files it under Common.OldPassword and leaves Common.Password
                        // untouched.
                        if (strResult.equals("0")) {
                            globalMethods.setPrefs_Value(Common.Password, jsonObject.getString("Password"));
                        } else {
                            globalMethods.setPrefs_Value(Common.OldPassword, jsonObject.getString("Password"));
                        }
                    }
                }
            } catch (SocketTimeoutException e) {
                // SocketTimeoutException and ConnectException both extend IOException, so they
                // must be caught before it. Reversing the order would send them to the IOException
                // branch, and the caller would get "" instead of the timeout text or "No Server
                // Available.".
                strResult = context.getResources().getString(R.string.timeout);
            } catch (ConnectException e) {
                strResult = "No Server Available.";
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();

            } catch (Exception e) {
                // Any other failure returns the exception's message, which is null for exceptions
                // created without one.
                strResult = e.getMessage();
            }
        }
        return strResult;
    }

    /**
     * Sends credentials and device data as a JSON body instead of path segments and returns
     * UserStatus from a single-level reply. Failures map the same way as in login_Verification.
     * Unlike that method, it always stores the returned password under Common.Password, whatever
     * the status.
     */
    public String loginVerificationPOST(clsUserInfo userInfo, int iTimeOut) {
        String strResult = "";
        try {
            if (Common.strURL.toLowerCase().startsWith("https")) {
                strURL = Common.strURL + "/WebService/KAppStoreService1.svc/secure/";
            } else {
                strURL = Common.strURL + "/WebService/KAppStoreService1.svc/basic/";
            }

            HttpPost request = new HttpPost(strURL.endsWith("/") ? strURL + Common.strMethodloginVerification_Local : strURL + "/" + Common.strMethodloginVerification_Local);
            StringEntity entity;
            String strUserID = "", strPassword = "", strDeviceID = "", strOsVersion = "", strRegion = "";

            // ID and password are form-URL-encoded before going into the JSON, so "a b@c" reaches
            // the server as "a+b%40c" and has to be decoded there. Device ID, OS version and
            // region are sent as given.
            strUserID = URLEncoder.encode(userInfo.getID(), "utf-8");
            strPassword = URLEncoder.encode(userInfo.getPwd(), "utf-8");
            strDeviceID = userInfo.getDeviceID();
            strOsVersion = userInfo.getOsVersion();
            strRegion = userInfo.getRegion();

            JSONStringer verifyLogin = new JSONStringer().object().key("UserID").value(strUserID).key("Password").value(strPassword).key("deviceId").value(strDeviceID).key("osVersion").value(strOsVersion).key("Region").value(strRegion).endObject();
            // JSONStringer.toString() returns the finished object text only after endObject(),
            // which the chain above has already called.
            entity = new StringEntity(verifyLogin.toString());
            request.setEntity(entity);

            HttpClient httpClient = getNewHttpClient();
            globalMethods.setConnectionTimeOut(httpClient, iTimeOut);
            HttpResponse response = httpClient.execute(request);

            //check 200 OK for success
            int status = response.getStatusLine().getStatusCode();
            if (status == 200) {
                HttpEntity entity1 = response.getEntity();
                String data = EntityUtils.toString(entity1);
                JSONObject jsonObject = new JSONObject(data);
                int length = jsonObject.length();
                length = jsonObject.length();
                // This reply is not wrapped, so UserStatus comes straight from the first object.
                // An empty or non-object body throws JSONException and returns "".
                strResult = jsonObject.getString("UserStatus");
                if (length >= 1) {
                    globalMethods.setPrefs_Value(Common.FirstName, jsonObject.getString("FirstName"));
                    globalMethods.setPrefs_Value(Common.LastName, jsonObject.getString("LastName"));
                    globalMethods.setPrefs_Value(Common.Email, jsonObject.getString("Email"));
                    globalMethods.setPrefs_Value(Common.UserGroupID, jsonObject.getString("UserGroupID"));
                    globalMethods.setPrefs_Value(Common.UserGroupName, jsonObject.getString("UserGroupName"));
                    globalMethods.setPrefs_Value(Common.Company, jsonObject.getString("Company"));
                    globalMethods.setPrefs_Value(Common.Password, jsonObject.getString("Password"));
                    globalMethods.setPrefs_Value(Common.ConfirmPass, jsonObject.getString("ConfirmPassword"));
                    globalMethods.setPrefs_Value(Common.Role, jsonObject.getString("Role"));
                    globalMethods.setPrefs_Value(Common.LoginID, jsonObject.getString("UserID"));
                }
            }
        } catch (SocketTimeoutException e) {
            strResult = context.getResources().getString(R.string.timeout);
        } catch (ConnectException e) {
            strResult = "No Server Available.";
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();

        } catch (Exception e) {
            strResult = e.getMessage();
        }

        return strResult;
    }

    /**
     * Sends the login ID, MAC, the fixed label "Android", the device name and the SDK level as
     * path segments. Returns the server's license_VerificationResult text, "No Server Available."
     * on a connection failure, or "" otherwise.
     */
    public String license_Verification(String strLoginID, int iTimeOut) {
        System.gc();
        String strResult = "", strJson = "";
        String strDeviceType, strDeviceMAC;
        String strLicenseURL = "";
        strDeviceType = globalMethods.getDeviceName();
        strDeviceMAC = globalMethods.getMacAddress();

        try {
            strJson = "license_VerificationResult";
            if (Common.strURL.toLowerCase().startsWith("https")) {
                strLicenseURL = (Common.strURL.endsWith("/") ? Common.strURL.substring(0, Common.strURL.length() - 1) : Common.strURL) + "/webservice/kappstoreservice1.svc/secure/";
            } else {
                strLicenseURL = (Common.strURL.endsWith("/") ? Common.strURL.substring(0, Common.strURL.length() - 1) : Common.strURL) + "/webservice/kappstoreservice1.svc/basic/";
            }

            // Build.VERSION.SDK_INT is appended as decimal text, so level 30 gives a final segment
            // "30".
            HttpGet httpGet = new HttpGet(strLicenseURL.endsWith("/") ? strLicenseURL + Common.strMethodLicenseVerification + "/" + Uri.encode(strLoginID) + "/" + Uri.encode(strDeviceMAC) + "/" + "Android" + "/" + Uri.encode(strDeviceType) + "/" + Build.VERSION.SDK_INT
                    : strLicenseURL + "/" + Common.strMethodLicenseVerification + "/" + Uri.encode(strLoginID) + "/" + Uri.encode(strDeviceMAC) + "/" + "Android" + "/" + Uri.encode(strDeviceType) + "/" + Build.VERSION.SDK_INT);

            HttpClient httpClient = getNewHttpClient();
            globalMethods.setConnectionTimeOut(httpClient, iTimeOut);
            HttpResponse response = httpClient.execute(httpGet);

            //check 200 OK for success
            int status = response.getStatusLine().getStatusCode();
            if (status == 200) {
                HttpEntity entity1 = response.getEntity();
                String data = EntityUtils.toString(entity1);
                JSONObject jsonObject = new JSONObject(data);
                int length = jsonObject.length();
                if (length >= 1) {
                    strResult = jsonObject.getString(strJson);
                }
            }
        } catch (ConnectException e) {
            // There is no SocketTimeoutException branch here, so a timeout is handled as an
            // IOException and the method returns "" rather than the timeout message.
            strResult = "No Server Available.";
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();

        } catch (Exception e) {
            strResult = e.getMessage();
        }

        return strResult;
    }

    /**
     * Asks the server to delete the license entry for this login and device, identified by login
     * ID, MAC, "Android" and the package name. Returns the delete_LicenseInfoandFCMTokenResult
     * value. The context parameter shadows the field, so the package name comes from the caller's
     * context.
     */
    public String user_SignOut(String strLoginID, int iTimeOut, Context context) {
        System.gc();
        String strResult = "";
        String strDeviceMAC;
        strDeviceMAC = globalMethods.getMacAddress();
        String strLicenseURL = "";
        try {
            if (Common.strURL.toLowerCase().startsWith("https")) {
                strLicenseURL = (Common.strURL.endsWith("/") ? Common.strURL.substring(0, Common.strURL.length() - 1) : Common.strURL) + "/webservice/kappstoreservice1.svc/secure/";
            } else {
                strLicenseURL = (Common.strURL.endsWith("/") ? Common.strURL.substring(0, Common.strURL.length() - 1) : Common.strURL) + "/webservice/kappstoreservice1.svc/basic/";
            }

            // getPackageName() is not passed through Uri.encode. Android package names consist of
            // letters, digits, '_' and '.', none of which need escaping in a path.
            HttpGet httpGet = new HttpGet(strLicenseURL.endsWith("/") ? strLicenseURL + Common.strMethodLicenseDelete + "/" + Uri.encode(strLoginID) + "/" + Uri.encode(strDeviceMAC) + "/" + "Android" + "/" + context.getPackageName()
                    : strLicenseURL + "/" + Common.strMethodLicenseDelete + "/" + Uri.encode(strLoginID) + "/" + Uri.encode(strDeviceMAC) + "/" + "Android" + "/" + context.getPackageName());

            HttpClient httpClient = getNewHttpClient();
            globalMethods.setConnectionTimeOut(httpClient, iTimeOut);
            HttpResponse response = httpClient.execute(httpGet);

            //check 200 OK for success
            int status = response.getStatusLine().getStatusCode();
            if (status == 200) {
                HttpEntity entity1 = response.getEntity();
                String data = EntityUtils.toString(entity1);
                JSONObject jsonObject = new JSONObject(data);
                int length = jsonObject.length();
                if (length >= 1) {

                    strResult = jsonObject.getString("delete_LicenseInfoandFCMTokenResult");
                }
            }
        } catch (ConnectException e) {
            strResult = "No Server Available.";
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();

        } catch (Exception e) {
            strResult = e.getMessage();
        }

        return strResult;
    }


    /**
     * Sends login ID and email as path segments and returns the Forgot_PasswordResult text. Every
     * exception is swallowed, timeouts and connection failures included, so "" stands both for a
     * failed call and for an empty answer.
     */
    public String forgotPassword(String strLoginID, String strEmailID, int iTimeOut) {
        System.gc();
        String strResult = "", strJson = "";

        try {
            strJson = "Forgot_PasswordResult";
            if (Common.strURL.toLowerCase().startsWith("https")) {
                strURL = Common.strURL + "/WebService/KAppStoreService1.svc/secure/";
            } else {
                strURL = Common.strURL + "/WebService/KAppStoreService1.svc/basic/";
            }
            // There is no trailing-slash test here: the method name is appended directly, which
            // relies on strURL ending in "/" as set just above.
            HttpGet httpGet = new HttpGet(strURL + Common.strMethodForgotPassword + "/" + Uri.encode(strLoginID) + "/" + Uri.encode(strEmailID));

            HttpClient httpClient = getNewHttpClient();
            globalMethods.setConnectionTimeOut(httpClient, iTimeOut);
            HttpResponse response = httpClient.execute(httpGet);

            int status = response.getStatusLine().getStatusCode();
            if (status == 200) {
                HttpEntity entity1 = response.getEntity();
                String data = EntityUtils.toString(entity1);
                JSONObject jsonObject = new JSONObject(data);
                int length = jsonObject.length();
                if (length >= 1) {
                    strResult = jsonObject.getString(strJson);
                }
            }
        } catch (Exception e) {
        }

        return strResult;
    }

    /**
     * Same exchange as forgotPassword but with a JSON body. The user ID is form-URL-encoded while
     * the email goes in as given; the answer comes from Forgot_PasswordPOSTResult, with "" on any
     * failure.
     */
    public String forgotPasswordPOST(clsUserInfo userInfo, int iTimeOut) {
        System.gc();
        String strResult = "", strJson = "";

        try {
            strJson = "Forgot_PasswordPOSTResult";
            if (Common.strURL.toLowerCase().startsWith("https")) {
                strURL = Common.strURL + "/WebService/KAppStoreService1.svc/secure/";
            } else {
                strURL = Common.strURL + "/WebService/KAppStoreService1.svc/basic/";
            }
            HttpPost request = new HttpPost(strURL.endsWith("/") ? strURL + Common.strMethodForgotPOST : strURL + "/" + Common.strMethodForgotPOST);
            StringEntity entity;
            String strUserID = "";

            strUserID = URLEncoder.encode(userInfo.getID(), "utf-8");

            JSONStringer verifyLogin = new JSONStringer().object().key("UserID").value(strUserID).key("Email").value(userInfo.getEmail()).endObject();
            entity = new StringEntity(verifyLogin.toString());
            request.setEntity(entity);

            HttpClient httpClient = getNewHttpClient();
            globalMethods.setConnectionTimeOut(httpClient, iTimeOut);
            HttpResponse response = httpClient.execute(request);

            int status = response.getStatusLine().getStatusCode();
            if (status == 200) {
                HttpEntity entity1 = response.getEntity();
                String data = EntityUtils.toString(entity1);
                JSONObject jsonObject = new JSONObject(data);
                int length = jsonObject.length();
                if (length >= 1) {
                    strResult = jsonObject.getString(strJson);
                }
            }
        } catch (Exception e) {
        }

        return strResult;
    }

    /**
     * Fetches all groups and returns them as a map from GroupID to GroupName. On a non-200 status
     * or any failure, the map is returned as far as it was filled, which is empty unless an error
     * hit partway through the array.
     */
    public HashMap<String, String> getGroup_Info(int iTimeOut) {
        System.gc();
        HashMap<String, String> groupMap = new HashMap<String, String>();

        try {
            if (Common.strURL.toLowerCase().startsWith("https")) {
                strURL = Common.strURL + "/WebService/KAppStoreService1.svc/secure/";
            } else {
                strURL = Common.strURL + "/WebService/KAppStoreService1.svc/basic/";
            }
            HttpGet httpGet = new HttpGet(strURL.endsWith("/") ? strURL + Common.strMethodGetGroupInfo : strURL + "/" + Common.strMethodGetGroupInfo);

            HttpClient httpclient = getNewHttpClient();
            globalMethods.setConnectionTimeOut(httpclient, iTimeOut);
            HttpResponse response = httpclient.execute(httpGet);

            int status = response.getStatusLine().getStatusCode();
            if (status == 200) {
                HttpEntity entity = response.getEntity();
                String data = EntityUtils.toString(entity);
                JSONObject jsonObject = new JSONObject(data);
                int length = jsonObject.length();
                String strGetData = "";
                if (length >= 1)
                    strGetData = jsonObject.getString("GetGroup_InfoResult");

                JSONObject jObject;
                // The result value is itself JSON array text, parsed here; if the outer object was
                // empty, JSONArray("") throws and the map stays empty. A repeated GroupID keeps
                // the name of its last occurrence, because put() replaces earlier values: entries
                // (1, A) then (1, B) give {1=B}.
                JSONArray jArray = new JSONArray(strGetData);
                for (int i = 0; i < jArray.length(); i++) {
                    jObject=jArray.getJSONObject(i);
                    groupMap.put(jObject.getString("GroupID"), jObject.getString("GroupName"));
                }
            }
        } catch (ConnectException e) {
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        // Callers cannot tell an empty group list from a failed request, since both return an
        // empty map.
        return groupMap;
    }

    /**
     * Returns the apps the server lists for the user and group IDs stored at login. With an empty
     * savedApplist it requests the full list by GET; otherwise it POSTs what the device already
     * holds, and the server answers under a different key. Any exception ends the method,
     * returning the apps parsed so far.
     */
    public ArrayList<clsAppInfo> getApplication_Info(ArrayList<clsAppInfo> savedApplist) {
        System.gc();
        ArrayList<clsAppInfo> appList = new ArrayList<clsAppInfo>();
        clsAppInfo appInfo;
        String strJson = "", strUserID = "", strGroupID = "";
        byte[] imageByt = null;
        try {
            strUserID = globalMethods.getPrefs_Value(Common.LoginID);
            strGroupID = globalMethods.getPrefs_Value(Common.UserGroupID);
            if (Common.strURL.toLowerCase().startsWith("https")) {
                strURL = Common.strURL + "/WebService/KAppStoreService1.svc/secure/";
            } else {
                strURL = Common.strURL + "/WebService/KAppStoreService1.svc/basic/";
            }

            HttpClient httpClient;
            HttpResponse response;
            // savedApplist must not be null: size() on null throws NullPointerException, which the
            // final catch turns into an empty result.
            if (savedApplist.size() > 0) {
                strJson = "GetUpdatedApplication_InfoResult";
                HttpPost request = new HttpPost(strURL.endsWith("/") ? strURL + Common.strMethodGetUpdated_AppInfo : strURL + "/" + Common.strMethodGetUpdated_AppInfo);
                StringEntity entity;
                String strAppName = "";
                String strUpdatedDate = "";
                String strVersion = "";

                // The three strings are built in one loop, so position i in each '$'-separated
                // list refers to the same app. Apps (A, d1, 1.0) and (B, d2, 2.0) give "A$B",
                // "d1$d2" and "1.0$2.0" once the trailing '$' is cut. A '$' inside a name, date or
                // version would shift the positions on the server side.
                for (clsAppInfo clsAppInfo : savedApplist) {
                    strAppName += clsAppInfo.getAppName() + "$";
                    strUpdatedDate += clsAppInfo.getUploadedDate() + "$";
                    strVersion += clsAppInfo.getAppVersion() + "$";
                }
                // Each append ends with '$', so the last character is a separator to drop. The
                // non-empty tests keep substring() from getting a negative end index.
                if(!strAppName.equals(""))
                    strAppName = strAppName.substring(0, strAppName.length() - 1);
                if(!strUpdatedDate.equals(""))
                    strUpdatedDate = strUpdatedDate.substring(0, strUpdatedDate.length() - 1);
                if(!strVersion.equals(""))
                    strVersion = strVersion.substring(0, strVersion.length() - 1);

                JSONStringer registration = new JSONStringer().object().key("UserID").value(strUserID).key("GroupID").value(strGroupID).key("ApplicationName").value(strAppName).key("UploadedDate").value(strUpdatedDate).key("ApplicationVersion").value(strVersion).endObject();
                entity = new StringEntity(registration.toString());

                request.setEntity(entity);

                // This method has no iTimeOut parameter, and neither branch sets a timeout, so the
                // client's defaults apply to both requests.
                httpClient = getNewHttpClient();
                response = httpClient.execute(request);
            } else {
                strJson = "GetApplication_InfoResult";
                HttpGet httpGet = new HttpGet(strURL.endsWith("/") ? strURL + Common.strMethodGetAppInfo + "/" + Uri.encode(strGroupID) + "/" + Uri.encode(strUserID) : strURL + "/" + Common.strMethodGetAppInfo + "/" + Uri.encode(strGroupID) + "/" + Uri.encode(strUserID));
                httpClient = getNewHttpClient();
                response = httpClient.execute(httpGet);
            }

            //check 200 OK for success
            int status = response.getStatusLine().getStatusCode();
            if (status == 200) {
                HttpEntity entity = response.getEntity();
                String data = EntityUtils.toString(entity);
                JSONObject jsonObject = new JSONObject(data);
                int length = jsonObject.length();
                String strGetData = "";
                String strAppNm = "";
                // strJson was set together with the request branch, so the key read here matches
                // whichever service method answered.
                if (length >= 1)
                    strGetData = jsonObject.getString(strJson);

                JSONObject jObject;
                JSONArray jArray = new JSONArray(strGetData);
                for (int i = 0; i < jArray.length(); i++) {
                    System.gc();
                    jObject=jArray.getJSONObject(i);
                    strAppNm = jObject.getString("ApplicationName");
                    // Entries whose name is empty or the text "null" are skipped; "null" is what
                    // getString returns for a JSON null.
                    if(strAppNm!=null && !strAppNm.equalsIgnoreCase("null") && !strAppNm.equals("")) {
                        String strIcon = jObject.getString("ApplicationIcon");
                        imageByt = null;
                        // Icon bytes are decoded only when ApplicationIcon is exactly "True";
                        // otherwise imageByt is reset to null so an earlier entry's icon is not
                        // reused. Invalid Base64 throws IllegalArgumentException, which stops the
                        // loop and returns the list so far.
                        if (strIcon.equals("True")) {
                            String strIconbase64 = jObject.getString("IconData");
                            imageByt = Base64.decode(strIconbase64, Base64.DEFAULT);
                        }

                        // ApplicationCode is read with getInt, so a non-numeric value throws and
                        // parsing stops at this entry, keeping the earlier ones.
                        appInfo = new clsAppInfo(strUserID, jObject.getString("AppID"), strAppNm, jObject.getString("ApplicationVersion"), jObject.getString("ApplicationStats"), jObject.getString("Description"),
                                jObject.getString("Release"), jObject.getString("Remarks"), jObject.getString("ApplicationIcon"), imageByt, jObject.getString("UploadedDate"), jObject.getInt("ApplicationCode"),
                                jObject.getString("ApplicationPackageID"), jObject.getString("ApplicationStats"), jObject.getString("Size"));

                        appList.add(appInfo);
                    } else if(jArray.length()==0) {
                        appInfo = new clsAppInfo(strUserID, "", "", "", "No Apps", "","", "", "", null, "", 0, "", "", "");
                        appList.add(appInfo);
                    }
                    System.gc();
                }
            }

        } catch (Exception e) {
        }
        return appList;
    }

    /**
     * Posts the user's profile as JSON and returns the raw response body without parsing it. A
     * socket timeout gives the timeout text, any other exception its message, and a non-200 status
     * "".
     */
    public String userRegistration(clsUserInfo userInfo, int iTimeOut) {
        String strResult = "";
        try {
            if (Common.strURL.toLowerCase().startsWith("https")) {
                strURL = Common.strURL + "/WebService/KAppStoreService1.svc/secure/";
            } else {
                strURL = Common.strURL + "/WebService/KAppStoreService1.svc/basic/";
            }

            HttpPost request = new HttpPost(strURL.endsWith("/") ? strURL + Common.strMethodRegistration : strURL + "/" + Common.strMethodRegistration);
            StringEntity entity;

            // For a user whose status is "New", the group comes from the user object's department;
            // for any other status, it is the group ID stored at the last login. Password and
            // confirmation are URL-encoded as UTF-8, so "p w" is sent as "p+w".
            JSONStringer registration = new JSONStringer().object().key("FirstName").value(userInfo.getFirstName()).key("LastName").value(userInfo.getLastName())
                    .key("UserID").value(userInfo.getID()).key("Email").value(userInfo.getEmail())
                    .key("UserGroupID").value(userInfo.getUserStatus().equals("New") ? userInfo.getDept() : globalMethods.getPrefs_Value(Common.UserGroupID))
                    .key("Company").value(userInfo.getCompany())
                    .key("Password").value(URLEncoder.encode(userInfo.getPwd(), "UTF-8")).key("ConfirmPassword").value(URLEncoder.encode(userInfo.getConfirmPwd(), "UTF-8"))
                    .key("Role").value(userInfo.getRole()).key("UserStatus").value(userInfo.getUserStatus())
                    .endObject();
            entity = new StringEntity(registration.toString());

            request.setEntity(entity);

            HttpClient httpClient = getNewHttpClient();
            globalMethods.setConnectionTimeOut(httpClient, iTimeOut);
            HttpResponse response = httpClient.execute(request);

            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity1 = response.getEntity();
                strResult = EntityUtils.toString(entity1);
            }
        } catch (SocketTimeoutException e) {
            strResult = context.getResources().getString(R.string.timeout);
        } catch (Exception e) {
            strResult = e.getMessage();
        }

        return strResult;
    }

    /**
     * Reports one event for strAppName to the server, together with installed versions and dates,
     * and returns true only when the server confirms. It reads and writes the "DownloadDate"
     * preference, so the date returned by one successful report can be sent back on a later call
     * with iDownloadStat 1.
     */
    public boolean saveDownloadInfo(String strAppName, int iTimeOut, int iDownloadStat) {
        System.gc();
        boolean bCheck = false;
        String[] split;
        String strJson = "", strDateTime = "";
        try {
            // Version and install date of the store app itself. Further down they are appended to
            // the target app's values when both are known.
            String strAppStoreAppVersion = globalMethods.getAppVersion(Common.strAppStorePackageName);
            String strAppStoreInstalledDate = globalMethods.getAppStoreInstallDate(Common.strAppStorePackageName);

            strJson = "Save_DownloadInfoResult";
            if (Common.strURL.toLowerCase().startsWith("https")) {
                strURL = Common.strURL + "/WebService/KAppStoreService1.svc/secure/";
            } else {
                strURL = Common.strURL + "/WebService/KAppStoreService1.svc/basic/";
            }

            String strInstalledDate, strAppPackageName, strAppVersion;
            strAppPackageName = globalMethods.getPackageName(strAppName);
            // An empty package-name result sends "Nil" for both version and install date.
            if (!strAppPackageName.equals("")) {
                strAppVersion = globalMethods.getAppVersion(strAppPackageName);
                // firstInstallTime is in milliseconds since the epoch. getPackageInfo throws
                // NameNotFoundException when no such package is installed, which lands in the
                // catch and returns false.
                long installed = context.getPackageManager().getPackageInfo(strAppPackageName, 0).firstInstallTime;
                strInstalledDate = globalMethods.getDateTime(installed);
                // Every ':' in the formatted time becomes 'T' before sending, so "h:m:s" goes out
                // as "hTmTs"; the server has to read it in that form.
                strInstalledDate = strInstalledDate.replace(":", "T");
            } else {
                strAppVersion = "Nil";
                strInstalledDate = "Nil";
            }

            // iDownloadStat selects the date segment. 0 sends "Nil"; 1 sends the saved
            // DownloadDate and clears it, so each saved date is reported at most once; 2 sends the
            // literal "Unistall". Any other value, or a missing saved date, sends "", which yields
            // an empty path segment.
            if (iDownloadStat == 0) {
                strDateTime = "Nil";
            } else if (iDownloadStat == 1) {
                strDateTime = globalMethods.getPrefs_Value("DownloadDate");
                if (!strDateTime.equals(""))
                    globalMethods.deletePrefs_Value("DownloadDate");
            } else if (iDownloadStat == 2) {
                strDateTime = "Unistall";
            }

            // The '$' suffix is added only when both store values are non-empty. Version "1.2"
            // with store version "3.0" becomes "1.2$3.0", and "Nil" becomes "Nil$3.0", because
            // "Nil" is not empty.
            if (!strAppStoreAppVersion.equals("") && !strAppStoreInstalledDate.equals("")) {
                if (!strAppVersion.equals(""))
                    strAppVersion += "$" + strAppStoreAppVersion;

                if (!strInstalledDate.equals(""))
                    strInstalledDate += "$" + strAppStoreInstalledDate;
            }

            String strMacid = globalMethods.getMacAddress();
            String strUserID = globalMethods.getPrefs_Value(Common.LoginID);
            // Each segment goes through Uri.encode, so the '$' joins above travel as "%24".
            HttpGet httpGet = new HttpGet(strURL + Common.strMethodSaveDownloadInfo + "/" + Uri.encode(strAppName) + "/" + Uri.encode(strUserID) + "/" + Uri.encode(strAppVersion) + "/" + Uri.encode(strInstalledDate) + "/" + Uri.encode(strDateTime) + "/" + Uri.encode(strMacid));

            HttpClient httpClient = getNewHttpClient();
            globalMethods.setConnectionTimeOut(httpClient, iTimeOut);
            HttpResponse response = httpClient.execute(httpGet);

            int status = response.getStatusLine().getStatusCode();
            if (status == 200) {
                HttpEntity entity = response.getEntity();
                String data = EntityUtils.toString(entity);
                JSONObject jsonObject = new JSONObject(data);
                int length = jsonObject.length();
                String strGetData = "";
                if (length >= 1)
                    strGetData = jsonObject.getString(strJson);



                // "true$X" sets bCheck and saves "X" as DownloadDate. A bare "true" or "false$X"
                // leaves bCheck false and the preference unchanged, and an empty payload splits to
                // a single "" and is false too.
                split = strGetData.split("\\$");
                // Success only when the server also returns the download date
                if (split[0].equals("true") && split.length > 1) {
                    bCheck = true;
                    globalMethods.setPrefs_Value("DownloadDate", split[1]);
                }
            }
        } catch (Exception e) {
            // Every exception leads to false, whatever step failed.
            String strError = e.getMessage();
        }
        return bCheck;
    }

    /**
     * Asks whether the app is assigned to the user. Returns true only when the result text is
     * exactly "Exist"; any other text, a non-200 status or any exception gives false.
     */
    public boolean isAppliationAssigned(String strAppID, String strUserID, int iTimeOut) {
        System.gc();
        boolean bExist = false;
        try {
            String strJson = "IsApplication_AssignedResult";
            if (Common.strURL.toLowerCase().startsWith("https")) {
                strURL = Common.strURL + "/WebService/KAppStoreService1.svc/secure/";
            } else {
                strURL = Common.strURL + "/WebService/KAppStoreService1.svc/basic/";
            }
            HttpGet httpClient = new HttpGet(strURL + Common.strMethodIsAppAssigned + "/" + Uri.encode(strAppID) + "/" + Uri.encode(strUserID));

            HttpClient httpclient = getNewHttpClient();
            globalMethods.setConnectionTimeOut(httpclient, iTimeOut);
            HttpResponse response = httpclient.execute(httpClient);

            int status = response.getStatusLine().getStatusCode();
            if (status == 200) {
                HttpEntity entity = response.getEntity();
                String data = EntityUtils.toString(entity);
                JSONObject jsonObject = new JSONObject(data);
                int length = jsonObject.length();
                if (length >= 1) {
                    // The comparison is case-sensitive and exact, so "exist" or "Exist " counts as
                    // not assigned.
                    if(jsonObject.getString(strJson).equals("Exist"))
                        bExist = true;
                    else
                        bExist = false;
                }
            }
        } catch (Exception ex) {
        }
        return bExist;
    }

    /**
     * Sends the login ID as one path segment and returns Deactivate_UserResult as text. Every
     * exception is swallowed and returns "".
     */
    public String deactivateUser(String strLoginID, int iTimeOut) {
        System.gc();
        String strResult = "", strJson = "";

        try {
            strJson = "Deactivate_UserResult";
            if (Common.strURL.toLowerCase().startsWith("https")) {
                strURL = Common.strURL + "/WebService/KAppStoreService1.svc/secure/";
            } else {
                strURL = Common.strURL + "/WebService/KAppStoreService1.svc/basic/";
            }
            HttpGet httpGet = new HttpGet(strURL + Common.strMethodDeactivateUser + "/" + Uri.encode(strLoginID));

            HttpClient httpClient = getNewHttpClient();
            globalMethods.setConnectionTimeOut(httpClient, iTimeOut);
            HttpResponse response = httpClient.execute(httpGet);

            int status = response.getStatusLine().getStatusCode();
            if (status == 200) {
                HttpEntity entity1 = response.getEntity();
                String data = EntityUtils.toString(entity1);
                JSONObject jsonObject = new JSONObject(data);
                int length = jsonObject.length();
                if (length >= 1) {
                    strResult = jsonObject.getString(strJson);
                }
            }
        } catch (Exception e) {
        }

        return strResult;
    }

    /**
     * Sends the store app's own version code and stores each valid returned entry through
     * setSelfPrefs. The result is "Exist" once any valid entry is seen, "No updates are
     * available." if only blank entries came, "" for an empty array or a non-200 status, and the
     * exception message on failure.
     */
    public String getUpdated_Version(int iTimeOut) {
        String strResult = "";

        System.gc();
        try {
            String strJson = "GetUpdated_VersionResult";
            if (Common.strURL.toLowerCase().startsWith("https")) {
                strURL = Common.strURL + "/WebService/KAppStoreService1.svc/secure/";
            } else {
                strURL = Common.strURL + "/WebService/KAppStoreService1.svc/basic/";
            }
            int iAppCode = globalMethods.getAppVersionCode(Common.strAppStorePackageName);

            // iAppCode is appended as decimal text, so code 12 gives a final segment "12".
            HttpGet httpClient = new HttpGet(strURL + Common.strMethodGetUpdated_Version + "/" + iAppCode);

            HttpClient httpclient = getNewHttpClient();
            globalMethods.setConnectionTimeOut(httpclient, iTimeOut);
            HttpResponse response = httpclient.execute(httpClient);

            //check 200 OK for success
            int stat = response.getStatusLine().getStatusCode();
            if (stat == 200) {
                HttpEntity entity = response.getEntity();
                String data = EntityUtils.toString(entity);
                JSONObject jsonObject = new JSONObject(data);
                int length = jsonObject.length();
                String strGetData = "";
                if (length >= 1)
                    strGetData = jsonObject.getString(strJson);

                JSONObject jObject;
                JSONArray jArray = new JSONArray(strGetData);
                for (int i = 0; i < jArray.length(); i++) {
                    System.gc();
                    jObject = jArray.getJSONObject(i);
                    String strAppNm = jObject.getString("ApplicationName");
                    // The else branch never overrides an earlier "Exist": [blank, valid] and
                    // [valid, blank] both end as "Exist", and only all-blank arrays give the
                    // no-updates text. An exception after a valid entry replaces "Exist" with its
                    // message, though that entry's preferences stay written.
                    if (strAppNm != null && !strAppNm.equalsIgnoreCase("null") && !strAppNm.equals("")) {
                        String strIcon = jObject.getString("ApplicationIcon");
                        String strIconbase64 = "";
                        if (strIcon.equals("True")) {
                            strIconbase64 = jObject.getString("IconData");
                        }

                        // The icon is passed on as Base64 text, or "" when ApplicationIcon is not
                        // "True"; unlike the list methods, nothing is decoded here.
                        globalMethods.setSelfPrefs(strAppNm, jObject.getString("AppID"), jObject.getString("ApplicationVersion"), jObject.getString("Description"),
                                jObject.getString("Release"), jObject.getString("Remarks"), strIconbase64, jObject.getString("Size"));

                        strResult = "Exist";
                    } else if (!strResult.equals("Exist")) {
                        strResult = "No updates are available.";
                    }
                    System.gc();
                }
            }
        } catch (Exception ex) {
            strResult = ex.getMessage();
        }
        return strResult;
    }

    /**
     * Each call builds a new client with its own thread-safe connection manager. It registers http
     * on port 80 and https on 443 with the platform's default SSLSocketFactory, and uses HTTP/1.1
     * with UTF-8 as the content charset. If any of that setup throws, a DefaultHttpClient with
     * default parameters is returned instead, so callers always get a client. Callers apply their
     * timeout afterwards.
     */
    public HttpClient getNewHttpClient() {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }

    /**
     * Fetches the app list for the given email and Common.TENANT_ID and parses it the way
     * getApplication_Info does, returning the entries read before any failure. The base address is
     * chosen before the try block, so strURL is updated even when the request later fails.
     */
    public ArrayList<clsAppInfo> GetUpdatedADApplication_Info(String email, int iTimeOut) {
        if (Common.strURL.toLowerCase().startsWith("https")) {
            strURL = Common.strURL + "/WebService/KAppStoreService1.svc/secure/";
        } else {
            strURL = Common.strURL + "/WebService/KAppStoreService1.svc/basic/";
        }
        System.gc();
        ArrayList<clsAppInfo> appList = new ArrayList<clsAppInfo>();
        clsAppInfo appInfo;
        String strJson = "", strUserID = "", strGroupID = "";
        byte[] imageByt = null;
        try {
            strUserID = globalMethods.getPrefs_Value(Common.LoginID);
            strGroupID = globalMethods.getPrefs_Value(Common.UserGroupID);
            strJson = "GetApplication_InfoResult";
            // No '/' is added between strURL and Common.AzureAuthServiceMethod or between the
            // constant and the email. The constant itself has to end with the separator for the
            // email to form its own segment. Email and tenant ID are inserted as given, without
            // Uri.encode.
            HttpGet httpGet = new HttpGet(strURL + Common.AzureAuthServiceMethod + email + "/" + Common.TENANT_ID);
            HttpClient httpClient = getNewHttpClient();
            globalMethods.setConnectionTimeOut(httpClient, iTimeOut);
            HttpResponse response = httpClient.execute(httpGet);

            //check 200 OK for success
            int status = response.getStatusLine().getStatusCode();
            if (status == 200) {
                HttpEntity entity = response.getEntity();
                String data = EntityUtils.toString(entity);
                JSONObject jsonObject = new JSONObject(data);
                int length = jsonObject.length();
                String strGetData = "";
                String strAppNm = "";
                if (length >= 1)
                    strGetData = jsonObject.getString(strJson);

                JSONObject jObject;
                // Same per-entry rules as getApplication_Info: blank names are skipped, icons are
                // decoded only when flagged "True", and a bad entry stops the loop while earlier
                // entries are kept.
                JSONArray jArray = new JSONArray(strGetData);
                for (int i = 0; i < jArray.length(); i++) {
                    System.gc();
                    jObject = jArray.getJSONObject(i);
                    strAppNm = jObject.getString("ApplicationName");
                    if (strAppNm != null && !strAppNm.equalsIgnoreCase("null") && !strAppNm.equals("")) {
                        String strIcon = jObject.getString("ApplicationIcon");
                        imageByt = null;
                        if (strIcon.equals("True")) {
                            String strIconbase64 = jObject.getString("IconData");
                            imageByt = Base64.decode(strIconbase64, Base64.DEFAULT);
                        }

                        appInfo = new clsAppInfo(strUserID, jObject.getString("AppID"), strAppNm, jObject.getString("ApplicationVersion"), jObject.getString("ApplicationStats"), jObject.getString("Description"),
                                jObject.getString("Release"), jObject.getString("Remarks"), jObject.getString("ApplicationIcon"), imageByt, jObject.getString("UploadedDate"), jObject.getInt("ApplicationCode"),
                                jObject.getString("ApplicationPackageID"), jObject.getString("ApplicationStats"), jObject.getString("Size"));

                        appList.add(appInfo);
                    } else if (jArray.length() == 0) {
                        appInfo = new clsAppInfo(strUserID, "", "", "", "No Apps", "", "", "", "", null, "", 0, "", "", "");
                        appList.add(appInfo);
                    }
                    System.gc();
                }
            }
        } catch (Exception e) {

        }
        return appList;
    }

    /**
     * Posts ID, password, device ID and OS version as given, without the URL encoding that
     * loginVerificationPOST applies, and returns UserStatus from a single-level reply. It stores
     * the same profile fields as that method except the password, and maps failures the same way.
     */
    public String loginVerificationPOST_ADUser(AzureAdClsInfo userInfo, int iTimeOut) {
        String strResult = "";
        try {
            if (Common.strURL.toLowerCase().startsWith("https")) {
                strURL = Common.strURL + "/WebService/KAppStoreService1.svc/secure/";
            } else {
                strURL = Common.strURL + "/WebService/KAppStoreService1.svc/basic/";
            }

            HttpPost request = new HttpPost(strURL.endsWith("/") ? strURL + Common.strMethodLoginAD_POST : strURL + "/" + Common.strMethodLoginAD_POST);
            StringEntity entity;

            JSONStringer verifyLogin = new JSONStringer().object().key("UserID").value(userInfo.getUserID()).key("Password").value(userInfo.getPassword()).key("deviceId").value(userInfo.getDeviceId()).key("osVersion").value(userInfo.getOsVersion()).endObject();
            entity = new StringEntity(verifyLogin.toString());
            request.setEntity(entity);

            HttpClient httpClient = getNewHttpClient();
            globalMethods.setConnectionTimeOut(httpClient, iTimeOut);
            HttpResponse response = httpClient.execute(request);

            //check 200 OK for success
            int status = response.getStatusLine().getStatusCode();
            if (status == 200) {
                HttpEntity entity1 = response.getEntity();
                String data = EntityUtils.toString(entity1);
                JSONObject jsonObject = new JSONObject(data);
                int length = jsonObject.length();
                length = jsonObject.length();
                strResult = jsonObject.getString("UserStatus");
                if (length >= 1) {
                    globalMethods.setPrefs_Value(Common.FirstName, jsonObject.getString("FirstName"));
                    globalMethods.setPrefs_Value(Common.LastName, jsonObject.getString("LastName"));
                    globalMethods.setPrefs_Value(Common.Email, jsonObject.getString("Email"));
                    globalMethods.setPrefs_Value(Common.UserGroupID, jsonObject.getString("UserGroupID"));
                    globalMethods.setPrefs_Value(Common.UserGroupName, jsonObject.getString("UserGroupName"));
                    globalMethods.setPrefs_Value(Common.Company, jsonObject.getString("Company"));
                    globalMethods.setPrefs_Value(Common.ConfirmPass, jsonObject.getString("ConfirmPassword"));
                    globalMethods.setPrefs_Value(Common.Role, jsonObject.getString("Role"));
                    globalMethods.setPrefs_Value(Common.LoginID, jsonObject.getString("UserID"));
                }
            }
        } catch (SocketTimeoutException e) {
            strResult = context.getResources().getString(R.string.timeout);
        } catch (ConnectException e) {
            strResult = "No Server Available.";
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();

        } catch (Exception e) {
            strResult = e.getMessage();
        }

        return strResult;
    }


    /**
     * Same flow and result values as getUpdated_Version, but the request also carries the stored
     * login ID and Common.TENANT_ID. Each valid entry's AppID is also written under
     * Common.SelfApp_PrefsKey_Version before setSelfPrefs runs.
     */
    public String GetADUpdated_Version(int iTimeOut) {
        String strResult = "";

        System.gc();
        try {
            String strJson = "GetADUpdated_VersionResult";
            if (Common.strURL.toLowerCase().startsWith("https")) {
                strURL = Common.strURL + "/WebService/KAppStoreService1.svc/secure/";
            } else {
                strURL = Common.strURL + "/WebService/KAppStoreService1.svc/basic/";
            }
            int iAppCode = globalMethods.getAppVersionCode(Common.strAppStorePackageName);
            String userID = globalMethods.getPrefs_Value(Common.LoginID);

            // The login ID goes into the path without Uri.encode, so it must not contain '/', '?'
            // or '#', which would change the request path.
            String ADAPPVERSION = strURL + Common.strMethodGetUpdatedAD_Version + "/" + iAppCode + "/" + userID + "/" + Common.TENANT_ID;
            HttpGet httpClient = new HttpGet(ADAPPVERSION);

            HttpClient httpclient = getNewHttpClient();
            globalMethods.setConnectionTimeOut(httpclient, iTimeOut);
            HttpResponse response = httpclient.execute(httpClient);

            //check 200 OK for success
            int stat = response.getStatusLine().getStatusCode();
            if (stat == 200) {
                HttpEntity entity = response.getEntity();
                String data = EntityUtils.toString(entity);
                JSONObject jsonObject = new JSONObject(data);
                int length = jsonObject.length();
                String strGetData = "";
                if (length >= 1)
                    strGetData = jsonObject.getString(strJson);

                JSONObject jObject;
                JSONArray jArray = new JSONArray(strGetData);
                for (int i = 0; i < jArray.length(); i++) {
                    System.gc();
                    jObject = jArray.getJSONObject(i);
                    String strAppNm = jObject.getString("ApplicationName");
                    if (strAppNm != null && !strAppNm.equalsIgnoreCase("null") && !strAppNm.equals("")) {
                        String strIcon = "";
                        String strIconbase64 = "";
                        // Store the app ID in the shared preferences
                        globalMethods.setPrefs_Value(Common.SelfApp_PrefsKey_Version, jObject.getString("AppID"));
                        strIcon = jObject.getString("ApplicationIcon");
                        if (strIcon.equals("True")) {
                            strIconbase64 = jObject.getString("IconData");
                        }
                        globalMethods.setSelfPrefs(strAppNm, jObject.getString("AppID"), jObject.getString("ApplicationVersion"), jObject.getString("Description"),
                                jObject.getString("Release"), jObject.getString("Remarks"), strIconbase64, jObject.getString("Size"));

                        strResult = "Exist";
                    } else if (!strResult.equals("Exist")) {
                        strResult = "No updates are available.";
                    }
                    System.gc();
                }
            }
        } catch (Exception ex) {
            strResult = ex.getMessage();
        }
        return strResult;
    }


    /**
     * Serializes the request model with Gson, posts it, and maps a 200 reply back into
     * AppUpdatesResponseModel with the same Gson instance. Returns null on a non-200 status or any
     * exception, so callers must check for null; failures are only printed.
     */
    public AppUpdatesResponseModel checkAppUpdatesPost(AppUpdatesRequestModel appUpdatesRequestModel, int iTimeOut) {
        AppUpdatesResponseModel appUpdatesResponseModel = null;
        try {
            if (Common.strURL.toLowerCase().startsWith("https")) {
                strURL = Common.strURL + "/WebService/KAppStoreService1.svc/secure/";
            } else {
                strURL = Common.strURL + "/WebService/KAppStoreService1.svc/basic/";
            }

            HttpPost request = new HttpPost(strURL.endsWith("/") ? strURL + Common.strMethodCheckAppUpdates_POST : strURL + "/" + Common.strMethodCheckAppUpdates_POST);
            StringEntity entity;

            Gson gson = new Gson();
            // Gson takes JSON keys from the model's field names unless they are annotated, so
            // renaming a field in AppUpdatesRequestModel changes what the server receives.
            String stringEntity = gson.toJson(appUpdatesRequestModel);
            entity = new StringEntity(stringEntity);
            request.setEntity(entity);

            HttpClient httpClient = getNewHttpClient();
            globalMethods.setConnectionTimeOut(httpClient, iTimeOut);
            HttpResponse response = httpClient.execute(request);

            //check 200 OK for success
            int status = response.getStatusLine().getStatusCode();
            if (status == 200) {
                HttpEntity entity1 = response.getEntity();
                String data = EntityUtils.toString(entity1);
                // A body that does not fit the model makes Gson throw JsonSyntaxException, a
                // RuntimeException caught by the last branch, so null is returned.
                appUpdatesResponseModel = gson.fromJson(data, AppUpdatesResponseModel.class);
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (ConnectException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return appUpdatesResponseModel;
    }

////getRegion list get
public String GetRegionList(int iTimeOut) {
    // Returns the region list as compact JSON array text. A non-200 status or an empty array gives
    // "", and an exception gives its message, for example when GetRegion_InfoResult is missing.
    String strResult = "";
    System.gc();
    try {

        if (Common.strURL.toLowerCase().startsWith("https")) {
            strURL = Common.strURL + "/WebService/KAppStoreService1.svc/secure/";
        } else {
            strURL = Common.strURL + "/WebService/KAppStoreService1.svc/basic/";
        }
        HttpGet httpGet = new HttpGet(strURL + Common.strMethodGetRegion_Info);
        HttpClient httpClient = getNewHttpClient();
        globalMethods.setConnectionTimeOut(httpClient, iTimeOut);
        HttpResponse response = httpClient.execute(httpGet);

        //check 200 OK for success
        int status = response.getStatusLine().getStatusCode();
        if (status == 200) {
            HttpEntity entity = response.getEntity();
            String data = EntityUtils.toString(entity);
            JSONObject jsonObject = new JSONObject(data);
            String strGetData = "";
            // get() plus toString() accepts the value either as a JSON string holding the array or
            // as an array nested directly. Both produce the same text for the JSONArray
            // constructor below.
            strGetData = jsonObject.get("GetRegion_InfoResult").toString();

            JSONArray jArray = new JSONArray(strGetData);

            int length = jArray.length();
            if (length > 0) {
                // Returning inside the try skips the final return. The array is re-serialized, so
                // the server's whitespace and formatting are not preserved.
                return jArray.toString();
            } else {
                return strResult;
            }
        } else return strResult;

    } catch (Exception ex) {
        strResult = ex.getMessage();
    }
    return strResult;
}

////device registration
public String deviceRegistrationPOST(DeviceRegistrationModel deviceRegistrationModel, int iTimeOut) {
    // Posts user ID, device OS, MAC, token and package ID from the model as a JSON body and
    // returns the reply's Status field. Timeouts and connection failures give the same texts as
    // the login methods, and JSON or I/O errors give "".
    String strResult = "";
    try {
        if (Common.strURL.toLowerCase().startsWith("https")) {
            strURL = Common.strURL + "/WebService/KAppStoreService1.svc/secure/";
        } else {
            strURL = Common.strURL + "/WebService/KAppStoreService1.svc/basic/";
        }

        HttpPost request = new HttpPost(strURL.endsWith("/") ? strURL + Common.strMethodDeviceRegistration : strURL + "/" + Common.strMethodDeviceRegistration);
        StringEntity entity;
        String strUserID = deviceRegistrationModel.getUserID();
        String strDeviceOS = deviceRegistrationModel.getDeviceOS();
        String strDeviceMAC = deviceRegistrationModel.getDeviceMAC();
        String strFCMToken = deviceRegistrationModel.getDeviceTokenID();
        String strAppStoreID = deviceRegistrationModel.getPackageID();
        // Values go into the body as given. JSONStringer escapes quotes and backslashes, and a
        // null getter result is written as JSON null.
        JSONStringer verifyLogin = new JSONStringer().object().key("UserID").value(strUserID).
                key("DeviceOS").value(strDeviceOS).key("DeviceMAC").value(strDeviceMAC).key("DeviceTokenID").value(strFCMToken).key("PackageID").value(strAppStoreID).endObject();
        entity = new StringEntity(verifyLogin.toString());
        request.setEntity(entity);
        HttpClient httpClient = getNewHttpClient();
        globalMethods.setConnectionTimeOut(httpClient, iTimeOut);
        HttpResponse response = httpClient.execute(request);

        //check 200 OK for success
        int status = response.getStatusLine().getStatusCode();
        if (status == 200) {
            HttpEntity entity1 = response.getEntity();
            String data = EntityUtils.toString(entity1);
            JSONObject jsonObject = new JSONObject(data);
            int length = jsonObject.length();
            String strGetData = "";
            length = jsonObject.length();
            // deviceRegistrationResult holds JSON object text, so it is parsed a second time. A
            // missing key or non-object text throws JSONException, and the method returns "".
            strGetData = jsonObject.getString("deviceRegistrationResult");
            jsonObject = new JSONObject(strGetData);
            strResult = jsonObject.getString("Status");
        }
    } catch (SocketTimeoutException e) {
        strResult = context.getResources().getString(R.string.timeout);
    } catch (ConnectException e) {
        strResult = "No Server Available.";
    } catch (ParseException e) {
        e.printStackTrace();
    } catch (IOException e) {
        e.printStackTrace();
    } catch (JSONException e) {
        e.printStackTrace();

    } catch (Exception e) {
        strResult = e.getMessage();
    }

    return strResult;
}

    /**
     * Mirror of deviceRegistrationPOST for removal: same body keys and the same two-level reply
     * read for Status. UserID and DeviceOS are form-URL-encoded first, so "a b" arrives as "a+b".
     * A null in either throws NullPointerException, which the last catch returns as its message.
     */
    public String deviceUnRegistrationPOST(DeviceRegistrationModel deviceRegistrationModel, int iTimeOut) {
        String strResult = "";
        try {
            if (Common.strURL.toLowerCase().startsWith("https")) {
                strURL = Common.strURL + "/WebService/KAppStoreService1.svc/secure/";
            } else {
                strURL = Common.strURL + "/WebService/KAppStoreService1.svc/basic/";
            }

            HttpPost request = new HttpPost(strURL.endsWith("/") ? strURL + Common.strMethodDeviceUnRegistration : strURL + "/" + Common.strMethodDeviceUnRegistration);

            StringEntity entity;

            String strUserID = URLEncoder.encode(deviceRegistrationModel.getUserID(), "utf-8");
            String strDeviceOS = URLEncoder.encode(deviceRegistrationModel.getDeviceOS(), "utf-8");
            String strDeviceMAC = deviceRegistrationModel.getDeviceMAC();
            String strFCMToken = deviceRegistrationModel.getDeviceTokenID();
            String strAppStoreID = deviceRegistrationModel.getPackageID();

            JSONStringer verifyLogin = new JSONStringer().object().key("UserID").value(strUserID).
                    key("DeviceOS").value(strDeviceOS).key("DeviceMAC").value(strDeviceMAC).key("DeviceTokenID").value(strFCMToken).key("PackageID").value(strAppStoreID).endObject();
            entity = new StringEntity(verifyLogin.toString());
            request.setEntity(entity);

            HttpClient httpClient = getNewHttpClient();
            globalMethods.setConnectionTimeOut(httpClient, iTimeOut);
            HttpResponse response = httpClient.execute(request);

            //check 200 OK for success
            int status = response.getStatusLine().getStatusCode();
            if (status == 200) {
                HttpEntity entity1 = response.getEntity();
                String data = EntityUtils.toString(entity1);
                JSONObject jsonObject = new JSONObject(data);
                int length = jsonObject.length();
                String strGetData = "";
                length = jsonObject.length();
                // deviceUnRegistrationResult must hold JSON object text; its Status field becomes
                // the result.
                strGetData = jsonObject.getString("deviceUnRegistrationResult");
                jsonObject = new JSONObject(strGetData);
                strResult = jsonObject.getString("Status");
            }
        } catch (SocketTimeoutException e) {
            strResult = context.getResources().getString(R.string.timeout);
        } catch (ConnectException e) {
            strResult = "No Server Available.";
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();

        } catch (Exception e) {
            strResult = e.getMessage();
        }

        return strResult;
    }
}
