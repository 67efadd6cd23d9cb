/*
 * Holds one app-update result as four plain strings with get/set pairs. Nothing is parsed or
 * checked, so callers must convert and compare Priority or StatusCode text themselves.
 */
package jp.co.zenlanex.android.kappstore.models;

public class AppUpdatesResponseModel {

    /**
     * Fields start with a capital letter, so setters assign them without this, because each
     * parameter differs only in case.
     */
    private String ApplicationName;
    private String AvailableAppVersion;
    private String Priority;
    private String StatusCode;

    public String getApplicationName() {
        return ApplicationName;
    }

    public void setApplicationName(String applicationName) {
        ApplicationName = applicationName;
    }

    public String getAvailableAppVersion() {
        return AvailableAppVersion;
    }

    public void setAvailableAppVersion(String availableAppVersion) {
        AvailableAppVersion = availableAppVersion;
    }

    public String getPriority() {
        return Priority;
    }

    public void setPriority(String priority) {
        Priority = priority;
    }

    public String getStatusCode() {
        return StatusCode;
    }

    public void setStatusCode(String statusCode) {
        StatusCode = statusCode;
    }
}
