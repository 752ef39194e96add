/*
 * Holds per-platform settings taken from a server answer. Besides two status ints, a keep-times
 * array and a token, the keys come in groups by prefix (yumi, wz, lm, hc, gd, yz). Each group
 * holds an app key, ids for formats named Feed, Block, Splash, Video or Native, or both. Every
 * field starts as null or 0 and changes only through its setter, so a getter returns null for any
 * key the answer did not set.
 */
package com.bridetra.alone.ssp.ads;

import org.json.JSONArray;

/**
 * 服务器下发的各广告平台配置
 */
public class DspConfig {
    /**
     * Both status values stay 0 until their setters run.
     */
    private int appStatus;
    private int userStatus;
    /**
     * The setter stores the JSONArray reference itself, so later changes to that array show
     * through here.
     */
    private JSONArray keepTimes;
    private String oneKeyToken;
    private String yumiAppKey;
    private String yumiFeedId;
    private String yumiBlockId;
    private String yumiSplashId;
    private String yumiVideoId;
    private String yumiNativeId;
    private String wzFeedId;
    private String wzBlockId;
    private String wzSplashId;
    private String wzVideoId;
    private String lmAppKey;
    private String hcAppKey;
    private String gdAppKey;
    private String gdFeedId;
    private String gdBlockId;
    private String gdSplashId;
    private String gdVideoId;
    private String gdNativeId;
    private String yzAppKey;
    private String yzFeedId;
    private String yzBlockId;
    private String yzSplashId;
    private String yzVideoId;

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public void setKeepTimes(JSONArray keepTimes) {
        this.keepTimes = keepTimes;
    }

    public void setOneKeyToken(String oneKeyToken) {
        this.oneKeyToken = oneKeyToken;
    }

    /**
     * Returns null until setYumiAppKey has run.
     */
    public String getYumiAppKey() {
        return yumiAppKey;
    }

    public void setYumiAppKey(String yumiAppKey) {
        this.yumiAppKey = yumiAppKey;
    }

    public void setYumiFeedId(String yumiFeedId) {
        this.yumiFeedId = yumiFeedId;
    }

    public void setYumiBlockId(String yumiBlockId) {
        this.yumiBlockId = yumiBlockId;
    }

    public void setYumiSplashId(String yumiSplashId) {
        this.yumiSplashId = yumiSplashId;
    }

    public void setYumiVideoId(String yumiVideoId) {
        this.yumiVideoId = yumiVideoId;
    }

    public void setYumiNativeId(String yumiNativeId) {
        this.yumiNativeId = yumiNativeId;
    }

    public void setWzFeedId(String wzFeedId) {
        this.wzFeedId = wzFeedId;
    }

    public void setWzBlockId(String wzBlockId) {
        this.wzBlockId = wzBlockId;
    }

    public void setWzSplashId(String wzSplashId) {
        this.wzSplashId = wzSplashId;
    }

    public void setWzVideoId(String wzVideoId) {
        this.wzVideoId = wzVideoId;
    }

    public void setLmAppKey(String lmAppKey) {
        this.lmAppKey = lmAppKey;
    }

    public void setHcAppKey(String hcAppKey) {
        this.hcAppKey = hcAppKey;
    }

    /**
     * Returns null until setGdAppKey has run.
     */
    public String getGdAppKey() {
        return gdAppKey;
    }

    public void setGdAppKey(String gdAppKey) {
        this.gdAppKey = gdAppKey;
    }

    public void setGdFeedId(String gdFeedId) {
        this.gdFeedId = gdFeedId;
    }

    public void setGdBlockId(String gdBlockId) {
        this.gdBlockId = gdBlockId;
    }

    public void setGdSplashId(String gdSplashId) {
        this.gdSplashId = gdSplashId;
    }

    public void setGdVideoId(String gdVideoId) {
        this.gdVideoId = gdVideoId;
    }

    public void setGdNativeId(String gdNativeId) {
        this.gdNativeId = gdNativeId;
    }

    /**
     * Returns null until setYzAppKey has run.
     */
    public String getYzAppKey() {
        return yzAppKey;
    }

    public void setYzAppKey(String yzAppKey) {
        this.yzAppKey = yzAppKey;
    }

    public void setYzFeedId(String yzFeedId) {
        this.yzFeedId = yzFeedId;
    }

    public void setYzBlockId(String yzBlockId) {
        this.yzBlockId = yzBlockId;
    }

    public void setYzSplashId(String yzSplashId) {
        this.yzSplashId = yzSplashId;
    }

    public void setYzVideoId(String yzVideoId) {
        this.yzVideoId = yzVideoId;
    }
}
