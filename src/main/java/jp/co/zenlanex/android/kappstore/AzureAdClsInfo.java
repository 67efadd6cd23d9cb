/*
 * Plain holder for a user's sign-in details. Each of the twelve fields has a setter, but only the
 * device ID, user ID, password and OS version have getters. Because the fields are
 * package-private, classes in the same package can also read them directly.
 */
package jp.co.zenlanex.android.kappstore;

/**
 * Holds the signed-in Azure AD user's details that are sent for login verification.
 */
public class AzureAdClsInfo {
    /**
     * Every field starts as an empty string, so a field that was never set reads as "" rather than
     * null. A setter given null still stores null.
     */
    String strEmail = "";
    String strCompany = "";
    String strDeviceId = "";
    String strFirstName = "";
    String strLastName = "";
    String strUserID = "";
    String strPassword = "";
    String strOsVersion = "";
    String strConfirmPassword = "";
    String strServerPort = "";
    String strUserGroupID = "";
    String strUserStatus = "";

    public void setEmail(String email) {
        this.strEmail = email;
    }

    public void setCompany(String company) {
        this.strCompany = company;
    }

    public String getDeviceId() {
        return strDeviceId;
    }

    public void setDeviceId(String deviceId) {
        this.strDeviceId = deviceId;
    }

    public void setFirstName(String firstName) {
        this.strFirstName = firstName;
    }

    public void setLastName(String lastName) {
        this.strLastName = lastName;
    }

    public String getUserID() {
        return strUserID;
    }

    public void setUserID(String userID) {
        this.strUserID = userID;
    }

    public String getPassword() {
        return strPassword;
    }

    public void setPassword(String password) {
        this.strPassword = password;
    }

    public String getOsVersion() {
        return strOsVersion;
    }

    public void setOsVersion(String osVersion) {
        this.strOsVersion = osVersion;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.strConfirmPassword = confirmPassword;
    }

    public void setServerPort(String serverPort) {
        this.strServerPort = serverPort;
    }

    public void setUserGroupID(String userGroupID) {
        this.strUserGroupID = userGroupID;
    }

    public void setUserStatus(String userStatus) {
        this.strUserStatus = userStatus;
    }
}
