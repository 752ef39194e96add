/*
 * Holds the details of one promoted app, filled field by field through setters. Fields that are
 * not set stay null, and size stays 0.
 */
package com.bridetra.alone.ssp.ads;

/**
 * 推广应用信息
 */
public class AppInfo {
    private String icon;
    private String gameId;
    private String name;
    private String downUrl;
    private String packageName;
    /**
     * A long, so values beyond the int range fit.
     */
    private long size;
    /**
     * Kept as text, so comparing two versions needs parsing first.
     */
    private String versionCode;
    private String versionName;
    /**
     * Stored separately from downUrl, so the name is not taken from the address here.
     */
    private String fileName;
    private String gameDesc;

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setGameDesc(String gameDesc) {
        this.gameDesc = gameDesc;
    }
}
