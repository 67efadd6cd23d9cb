/*
 * Holds the content of one notification as eleven string fields, each with a getter and setter.
 * There is no constructor and no checking, so any field not set reads as null.
 */
package jp.co.zenlanex.android.kappstore.models;

public class NotificationModel {
    private String NotificationTitle;

    private String NotificationBody;
    private String AppId;
    private String NotificationType;
    private String AppName;
    private String Package;
    /**
     * PrefName and PrefValue are separate strings and nothing here keeps them in step, so setting
     * one leaves the other unchanged.
     */
    private String PrefName;
    private String PrefValue;
    private String DefaultMessage;
    /**
     * Unlike the other fields, version is lower case, so its setter needs this.version, because
     * the parameter has the same name and would otherwise shadow it.
     */
    private String version;
    /**
     * ForceLogout is stored as text, not a boolean, so the code that reads it decides what yes or
     * no means.
     */
    private String ForceLogout;

    public String getNotificationTitle() {
        return NotificationTitle;
    }

    public void setNotificationTitle(String notificationTitle) {
        NotificationTitle = notificationTitle;
    }

    public String getAppId() {
        return AppId;
    }

    public void setAppId(String appId) {
        AppId = appId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getNotificationBody() {
        return NotificationBody;
    }

    public void setNotificationBody(String notificationBody) {
        NotificationBody = notificationBody;
    }

    public String getNotificationType() {
        return NotificationType;
    }

    public void setNotificationType(String notificationType) {
        NotificationType = notificationType;
    }

    public String getPackage() {
        return Package;
    }

    /**
     * The parameter is named aPackage because package is a reserved word in Java and cannot name a
     * variable.
     */
    public void setPackage(String aPackage) {
        Package = aPackage;
    }

    public String getAppName() {
        return AppName;
    }

    public void setAppName(String appName) {
        AppName = appName;
    }

    public void setDefaultMessage(String defaultMessage) {
        DefaultMessage = defaultMessage;
    }

    public String getDefaultMessage() {
        return this.DefaultMessage;
    }

    public String getForceLogout() {
        return ForceLogout;
    }

    public void setForceLogout(String forceLogout) {
        ForceLogout = forceLogout;
    }

    public String getPrefName() {
        return PrefName;
    }

    public String getPrefValue() {
        return PrefValue;
    }

    public void setPrefName(String prefName) {
        PrefName = prefName;
    }

    public void setPrefValue(String prefValue) {
        PrefValue = prefValue;
    }
}
