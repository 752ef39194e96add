/*
 * Carries one ad response as mutable fields filled through setters, and three getters read back
 * the resource URL, jump action and video URL. VideoPlayerDialog reads the video URL to start
 * playback and the jump action to open a link on tap. Int fields start at 0 and object fields at
 * null until their setter runs, and no setter checks or converts its value.
 */
package com.bridetra.alone.ssp.data;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告平台返回的广告数据
 */
public class ViewData {
    private int showType;
    private int btype;
    private String resUrl;
    private int picWidth;
    private int picHeight;
    /**
     * Null or empty means a tap in VideoPlayerDialog opens nothing.
     */
    private String jumpAction;
    private String title;
    private String subTitle;
    private int clickThrut;
    private int close;
    private int showTime;
    private String des;
    private String bidId;
    /**
     * The JSON setters store the given reference, so later changes the caller makes to that array
     * or object also show here.
     */
    private JSONArray nurls;
    private JSONArray curls;
    private String impTrack;
    private String clkTrack;
    private int appStatus;
    private int userStatus;
    private String cid;
    private JSONObject apk;
    /**
     * Passed to Uri.parse in VideoPlayerDialog.play.
     */
    private String incentiveVideoUrl;
    private String incentiveImgUrl;
    private String htmlCode;
    private String ext;
    private JSONArray startPlayTrack;
    private JSONArray finishPlayTrack;
    private int videoPageType;
    private int close_postion;
    private String dsp;
    private String dspId;
    private String dspKey;

    public String getResUrl() {
        return resUrl;
    }

    public String getJumpAction() {
        return jumpAction;
    }

    public String getIncentiveVideoUrl() {
        return incentiveVideoUrl;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setBtype(int btype) {
        this.btype = btype;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public void setPicWidth(int picWidth) {
        this.picWidth = picWidth;
    }

    public void setPicHeight(int picHeight) {
        this.picHeight = picHeight;
    }

    /**
     * The dialog reads this again on every tap, so a change made after play shows on the next
     * click.
     */
    public void setJumpAction(String jumpAction) {
        this.jumpAction = jumpAction;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setClickThrut(int clickThrut) {
        this.clickThrut = clickThrut;
    }

    public void setClose(int close) {
        this.close = close;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setBidId(String bidId) {
        this.bidId = bidId;
    }

    /**
     * Keeps the caller's array itself, not a copy.
     */
    public void setNurls(JSONArray nurls) {
        this.nurls = nurls;
    }

    public void setCurls(JSONArray curls) {
        this.curls = curls;
    }

    public void setImpTrack(String impTrack) {
        this.impTrack = impTrack;
    }

    public void setClkTrack(String clkTrack) {
        this.clkTrack = clkTrack;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setApk(JSONObject apk) {
        this.apk = apk;
    }

    /**
     * Must be set before the dialog's play runs, because play reads it once to load the video.
     */
    public void setIncentiveVideoUrl(String incentiveVideoUrl) {
        this.incentiveVideoUrl = incentiveVideoUrl;
    }

    public void setIncentiveImgUrl(String incentiveImgUrl) {
        this.incentiveImgUrl = incentiveImgUrl;
    }

    public void setHtmlCode(String htmlCode) {
        this.htmlCode = htmlCode;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setStartPlayTrack(JSONArray startPlayTrack) {
        this.startPlayTrack = startPlayTrack;
    }

    public void setFinishPlayTrack(JSONArray finishPlayTrack) {
        this.finishPlayTrack = finishPlayTrack;
    }

    public void setVideoPageType(int videoPageType) {
        this.videoPageType = videoPageType;
    }

    public void setClose_postion(int close_postion) {
        this.close_postion = close_postion;
    }

    public void setDsp(String dsp) {
        this.dsp = dsp;
    }

    public void setDspId(String dspId) {
        this.dspId = dspId;
    }

    public void setDspKey(String dspKey) {
        this.dspKey = dspKey;
    }
}
