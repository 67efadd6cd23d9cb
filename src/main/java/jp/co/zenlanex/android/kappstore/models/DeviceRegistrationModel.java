/*
 * Carries one device registration as five strings filled in one by one through setters; there is
 * no constructor, so any field not set reads back as null.
 */
package jp.co.zenlanex.android.kappstore.models;

public class DeviceRegistrationModel {
    /**
     * These fields have no access modifier, so other classes in this package can read or change
     * them directly, bypassing the setters.
     */
    String DeviceMAC;
    String DeviceOS;
    String DeviceTokenID;
    String PackageID;
    String UserID;

    public void setDeviceMAC(String deviceMAC) {
        this.DeviceMAC = deviceMAC;
    }

    public void setDeviceOS(String deviceOS) {
        this.DeviceOS = deviceOS;
    }

    public void setUserID(String userID) {
        this.UserID = userID;
    }

    public void setDeviceTokenID(String deviceTokenID) {
        this.DeviceTokenID = deviceTokenID;
    }

    public void setPackageID(String packageID) {
        this.PackageID = packageID;
    }

    public String getDeviceMAC() {
        return DeviceMAC;
    }

    public String getDeviceOS() {
        return DeviceOS;
    }

    public String getDeviceTokenID() {
        return DeviceTokenID;
    }

    public String getPackageID() {
        return PackageID;
    }

    public String getUserID() {
        return UserID;
    }

}
