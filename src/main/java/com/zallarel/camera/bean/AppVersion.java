/*
 * Carries update information for the app: a description, a forceFlag held as a boxed Integer so it
 * can be null, a download url and a versionCode kept as a String, each with a public field and a
 * getter/setter pair.
 */
package com.zallarel.camera.bean;

public class AppVersion {
    public String description;
    public Integer forceFlag;
    public String url;
    public String versionCode;

    public String getDescription() {
        return description;
    }

    public Integer getForceFlag() {
        return forceFlag;
    }

    public String getUrl() {
        return url;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setForceFlag(Integer forceFlag) {
        this.forceFlag = forceFlag;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }
}
