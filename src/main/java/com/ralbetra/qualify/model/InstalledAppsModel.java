package com.ralbetra.qualify.model;

/**
 * One installed app as listed in the snapshot upload.
 */
public class InstalledAppsModel {

    /**
     * A plain holder; any field not set stays null.
     */
    private String appName;
    private String packageName;
    private String appVersion;

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
