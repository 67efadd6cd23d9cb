/*
 * Holds one application's data: its identifiers, version and code, status texts, icon, image
 * bytes, upload date, user, removal state and size. Its single constructor assigns every field, so
 * the defaults on the declarations are always overwritten, and a null argument stays null. The
 * getters and setters read and write the fields directly with no validation. The fields are
 * package-private, so code in the same package can bypass these accessors.
 */
package jp.co.zenlanex.android.kappstore;

public class clsAppInfo {

    /**
     * The field order differs from the constructor's parameter order, so match arguments to
     * parameters by name rather than by position.
     */
    String strApplicationID ="";
    String strApplicationVersion ="";
    String strApplicationName ="";
    String strApplicationPakcageID ="";
    /**
     * The only numeric field; unlike the version string it is an int, which suits numeric
     * comparison.
     */
    int iApplicationCode = 0;
    String strStatus ="";
    String strDescription ="";
    String strReleaseInfo ="";
    String strRemarks ="";
    String strIcon ="";
    /**
     * Stored and returned by reference, so changes a caller makes to the array are seen by every
     * holder of this object.
     */
    byte[] bytImage = null;
    String strUploadedDate ="";
    String strUserID = "";
    String strAppRemovedStat = "";
    String strAppSize = "";

    /**
     * The parameters begin with the user id and place the app code and package id after the date;
     * strUpdattionDate is stored in strUploadedDate.
     */
    public clsAppInfo(String strUserID, String strApplicationID, String strApplicationName, String strApplicationVersion, String strStatus, String strDescription, String strReleaseInfo, String strRemarks, String strIcon, byte[] bytImage, String strUpdattionDate, int iAppCode, String strApplicationPakageID, String strAppRemovedStat, String strAppSize) {
        this.strApplicationID = strApplicationID;
        this.strApplicationName =strApplicationName;
        this.strApplicationVersion = strApplicationVersion;
        this.iApplicationCode = iAppCode;
        this.strStatus= strStatus;
        this.strDescription = strDescription;
        this.strReleaseInfo = strReleaseInfo;
        this.strRemarks = strRemarks;
        this.strIcon = strIcon;
        this.bytImage = bytImage;
        this.strUploadedDate = strUpdattionDate;
        this.strApplicationPakcageID = strApplicationPakageID;
        this.strUserID = strUserID;
        this.strAppRemovedStat = strAppRemovedStat;
        this.strAppSize = strAppSize;
    }

    public String getUserID() {
        return strUserID;
    }

    public void setUserID(String id) {
        this.strUserID = id;
    }

    public String getAppID() {
        return strApplicationID;
    }

    public void setAppID(String id) {
        this.strApplicationID = id;
    }

    public String getAppName() {
        return strApplicationName;
    }

    public void setAppName(String name) {
        this.strApplicationName = name;
    }

    public String getAppVersion() {
        return strApplicationVersion;
    }

    public void setAppVersion(String ver) {
        this.strApplicationVersion = ver;
    }

    public int getAppCode() {
        return iApplicationCode;
    }

    public void setAppCode(int iCode) {
        this.iApplicationCode = iCode;
    }

    public String getAppStatus() {
        return strStatus;
    }

    public void setAppStatus(String stat) {
        this.strStatus = stat;
    }

    public String getDesr() {
        return strDescription;
    }

    public void setDesr(String desc) {
        this.strDescription = desc;
    }

    public String getReleaseInfo() {
        return strReleaseInfo;
    }

    public void setReleaseInfo(String release) {
        this.strReleaseInfo = release;
    }

    public String getRemarks() {
        return strRemarks;
    }

    public void setRemarks(String release) {
        this.strRemarks = release;
    }

    public String getIcon() {
        return strIcon;
    }

    public void setIcon(String icon) {
        this.strIcon = icon;
    }

    /**
     * Returns the same array the object holds, not a copy.
     */
    public byte[] getImage() {
        return bytImage;
    }

    public void setImage(byte []image) {
        this.bytImage = image;
    }

    public String getUploadedDate() {
        return strUploadedDate;
    }

    public void setUploadedDate(String strDate) {
        this.strUploadedDate = strDate;
    }

    public String getAppPackageID() {
        return strApplicationPakcageID;
    }

    public void setAppPackageID(String strPackage) {
        this.strApplicationPakcageID = strPackage;
    }
    /**
     * The accessor pair keeps the field name in its method names, unlike the other accessors.
     */
    public String getstrAppRemovedStat(){
        return strAppRemovedStat;
    }
    public void setstrAppRemovedStat(String strAppRemovedStat){
        this.strAppRemovedStat = strAppRemovedStat;
    }
    public String getAppSize() {
        return strAppSize;
    }

    public void setAppSize(String strAppSize) {
        this.strAppSize = strAppSize;
    }
}
