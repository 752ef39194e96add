/*
 * Turns server JSON text into ad model objects: ViewData for one ad, an ApiResponse wrapping
 * either a DspConfig or a ViewData, AppInfo for a downloadable app, or just the message string.
 * Every method first checks its input with Validator.isValid and returns null when that fails or
 * when any exception is thrown, so callers cannot tell rejected input from malformed JSON. Missing
 * fields never fail a parse, because the opt accessors yield 0, an empty string or null instead.
 * While filling in app keys and placement ids, parseDspConfig also saves per-network limit times
 * through AdConfigReader.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.text.TextUtils;

import com.bridetra.alone.ssp.data.ViewData;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParser {

    /**
     * 解析JSON格式的数据
     */
    public static ViewData parseViewData(String jsonData) {
        // Numeric fields fall back to 0 and strings to "" when absent, while nurls, curls,
        // startPlayTrack, finishPlayTrack and apk are passed on as JSON values that are null when
        // missing. Keys are case-sensitive, so "IncentiveVideoUrl" must keep its capital I.
        try {
            if (Validator.isValid(jsonData)) {
                JSONObject jsonObject = new JSONObject(jsonData);
                ViewData data = new ViewData();
                data.setShowType(jsonObject.optInt("showType"));
                data.setBtype(jsonObject.optInt("btype"));
                data.setResUrl(jsonObject.optString("resUrl"));
                data.setPicWidth(jsonObject.optInt("picWidth"));
                data.setPicHeight(jsonObject.optInt("picHeight"));
                data.setJumpAction(jsonObject.optString("jumpAction"));
                data.setTitle(jsonObject.optString("title"));
                data.setSubTitle(jsonObject.optString("subTitle"));
                data.setClickThrut(jsonObject.optInt("clickThrut"));
                data.setClose(jsonObject.optInt("close"));
                data.setShowTime(jsonObject.optInt("showTime"));
                data.setDes(jsonObject.optString("des"));
                data.setBidId(jsonObject.optString("bidId"));
                data.setNurls(jsonObject.optJSONArray("nurls"));
                data.setCurls(jsonObject.optJSONArray("curls"));
                data.setImpTrack(jsonObject.optString("impTrack"));
                data.setClkTrack(jsonObject.optString("clkTrack"));
                data.setAppStatus(jsonObject.optInt("appStatus"));
                data.setUserStatus(jsonObject.optInt("userStatus"));
                data.setCid(jsonObject.optString("cid"));
                data.setApk(jsonObject.optJSONObject("apk"));
                data.setIncentiveVideoUrl(jsonObject.optString("IncentiveVideoUrl"));
                data.setIncentiveImgUrl(jsonObject.optString("IncentiveImgUrl"));
                data.setHtmlCode(jsonObject.optString("htmlCode"));
                data.setExt(jsonObject.optString("ext"));
                data.setStartPlayTrack(jsonObject.optJSONArray("startPlayTrack"));
                data.setFinishPlayTrack(jsonObject.optJSONArray("finishPlayTrack"));
                data.setVideoPageType(jsonObject.optInt("videoPageType"));
                data.setClose_postion(jsonObject.optInt("close_postion"));
                data.setDsp(jsonObject.optString("dsp"));
                // The DSP id and key come from the JSON keys "appId" and "appKey".
                data.setDspId(jsonObject.optString("appId"));
                data.setDspKey(jsonObject.optString("appKey"));
                return data;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static ApiResponse parseApiResponse(Context context, String jsonData) {
        // A missing or non-object "data" makes optJSONObject return null; parseDspConfig then
        // throws on toString inside its own try and returns null, so the response still carries
        // code and msg with a null DspConfig. Any limit times found are saved during this call.
        try {
            if (Validator.isValid(jsonData)) {
                JSONObject jsonObject = new JSONObject(jsonData);
                ApiResponse response = new ApiResponse();
                response.setCode(jsonObject.optInt("code"));
                response.setMsg(jsonObject.optString("msg"));
                response.setDspConfig(parseDspConfig(context, jsonObject.optJSONObject("data")));
                return response;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ApiResponse parseApiResponseWithData(String jsonData) {
        try {
            if (Validator.isValid(jsonData)) {
                JSONObject jsonObject = new JSONObject(jsonData);
                ApiResponse response = new ApiResponse();
                response.setCode(jsonObject.optInt("code"));
                response.setMsg(jsonObject.optString("msg"));
                // String.valueOf turns a missing data object into the text "null", which either
                // fails the validator or makes new JSONObject throw because it is not an object,
                // so viewData ends up null.
                response.setViewData(parseViewData(String.valueOf(jsonObject.optJSONObject("data"))));
                return response;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String parseMessage(String jsonData) {
        // Returns "" when msg is absent, and null only when validation or parsing fails.
        try {
            if (Validator.isValid(jsonData)) {
                JSONObject jsonObject = new JSONObject(jsonData);
                return jsonObject.optString("msg");
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static DspConfig parseDspConfig(Context context, JSONObject jsonDsp) {
        // The argument is parsed again from its text, so the method works on a copy. A null
        // argument makes toString throw, which is caught and yields null.
        try {
            if (Validator.isValid(jsonDsp.toString())) {
                JSONObject jsonObject = new JSONObject(jsonDsp.toString());
                DspConfig dspConfig = new DspConfig();
                dspConfig.setAppStatus(jsonObject.optInt("appStatus"));
                dspConfig.setUserStatus(jsonObject.optInt("userStatus"));
                dspConfig.setKeepTimes(jsonObject.optJSONArray("keepTimes"));
                dspConfig.setOneKeyToken(jsonObject.optString("oneKeyToken"));
                // Without a "dsp" object, only the four top-level fields are set, and every
                // network id and key keeps its default.
                JSONObject jsonDspObject = jsonObject.optJSONObject("dsp");
                if (null != jsonDspObject) {
                    JSONArray yumiArray = jsonDspObject.optJSONArray("yumi");
                    // The yumi app key comes from the first entry with a non-empty dsp_app_key.
                    // show_type is read as a string and defaults to "-1", which matches no branch,
                    // so such an entry can supply only the key.
                    if (null != yumiArray && yumiArray.length() > 0) // yumi
                    {
                        for (int i = 0; i < yumiArray.length(); i++) {
                            JSONObject yumiJsonObject = yumiArray.optJSONObject(i);
                            if (null != yumiJsonObject) {
                                if (TextUtils.isEmpty(dspConfig.getYumiAppKey())) {
                                    dspConfig.setYumiAppKey(yumiJsonObject.optString("dsp_app_key"));
                                }
                                // For a repeated show_type, a later entry overwrites the id set by
                                // an earlier one; for example, two "1" entries leave the second
                                // dsp_app_id as the block id. Types 1 to 4 also save
                                // dsp_limit_time (0 when absent) under a key built from the
                                // network and the type.
                                String adType = yumiJsonObject.optString("show_type", "-1");
                                if ("0".equals(adType)) // 信息流广告
                                {
                                    dspConfig.setYumiFeedId(yumiJsonObject.optString("dsp_app_id"));
                                } else if ("1".equals(adType)) // 插屏
                                {
                                    dspConfig.setYumiBlockId(yumiJsonObject.optString("dsp_app_id"));
                                    AdConfigReader.saveLimitTime(context, "YMblock", yumiJsonObject.optInt("dsp_limit_time"));
                                } else if ("2".equals(adType)) // 开屏广告
                                {
                                    dspConfig.setYumiSplashId(yumiJsonObject.optString("dsp_app_id"));
                                    AdConfigReader.saveLimitTime(context, "YMsplash", yumiJsonObject.optInt("dsp_limit_time"));
                                } else if ("4".equals(adType)) // 视频广告
                                {
                                    dspConfig.setYumiVideoId(yumiJsonObject.optString("dsp_app_id"));
                                    AdConfigReader.saveLimitTime(context, "YMvideo", yumiJsonObject.optInt("dsp_limit_time"));
                                } else if ("3".equals(adType)) // 原生广告
                                {
                                    dspConfig.setYumiNativeId(yumiJsonObject.optString("dsp_app_id"));
                                    AdConfigReader.saveLimitTime(context, "YMnative", yumiJsonObject.optInt("dsp_limit_time"));
                                }
                            }
                        }
                    }

                    // Unlike yumi, there is no app key here, and show_type "3" has no branch, so
                    // native entries are skipped.
                    JSONArray wanzhuanArray = jsonDspObject.optJSONArray("wanzhuan");
                    if (null != wanzhuanArray && wanzhuanArray.length() > 0)
                    {
                        for (int i = 0; i < wanzhuanArray.length(); i++) {
                            JSONObject wanzhuanJsonObject = wanzhuanArray.optJSONObject(i);
                            if (null != wanzhuanJsonObject) {
                                String adType = wanzhuanJsonObject.optString("show_type", "-1");
                                if ("0".equals(adType)) // 信息流广告
                                {
                                    dspConfig.setWzFeedId(wanzhuanJsonObject.optString("dsp_app_id"));
                                } else if ("1".equals(adType)) // 插屏
                                {
                                    dspConfig.setWzBlockId(wanzhuanJsonObject.optString("dsp_app_id"));
                                    AdConfigReader.saveLimitTime(context, "WZblock", wanzhuanJsonObject.optInt("dsp_limit_time"));
                                } else if ("2".equals(adType)) // 开屏广告
                                {
                                    dspConfig.setWzSplashId(wanzhuanJsonObject.optString("dsp_app_id"));
                                    AdConfigReader.saveLimitTime(context, "WZsplash", wanzhuanJsonObject.optInt("dsp_limit_time"));
                                } else if ("4".equals(adType)) // 视频广告
                                {
                                    dspConfig.setWzVideoId(wanzhuanJsonObject.optString("dsp_app_id"));
                                    AdConfigReader.saveLimitTime(context, "WZvideo", wanzhuanJsonObject.optInt("dsp_limit_time"));
                                }
                            }
                        }
                    }

                    // Each object entry overwrites the app key and saves its limit time under the
                    // one key "LM", so the app key left in DspConfig comes from the last object
                    // entry; no placement ids are read.
                    JSONArray lanmeiArray = jsonDspObject.optJSONArray("lanmei");
                    if (null != lanmeiArray && lanmeiArray.length() > 0)
                    {
                        for (int i = 0; i < lanmeiArray.length(); i++) {
                            JSONObject lanmeiJsonObject = lanmeiArray.optJSONObject(i);
                            if (null != lanmeiJsonObject) {
                                String adType = lanmeiJsonObject.optString("show_type", "-1");
                                dspConfig.setLmAppKey(lanmeiJsonObject.optString("dsp_app_key"));
                                AdConfigReader.saveLimitTime(context, "LM", lanmeiJsonObject.optInt("dsp_limit_time"));
                            }
                        }
                    }

                    // Works like lanmei: the last object entry sets the app key, and limit times
                    // are saved under "HC".
                    JSONArray hemediaArray = jsonDspObject.optJSONArray("hemedia");
                    if (null != hemediaArray && hemediaArray.length() > 0)
                    {
                        for (int i = 0; i < hemediaArray.length(); i++) {
                            JSONObject hemediaJsonObject = hemediaArray.optJSONObject(i);
                            if (null != hemediaJsonObject) {
                                String adType = hemediaJsonObject.optString("show_type", "-1");
                                dspConfig.setHcAppKey(hemediaJsonObject.optString("dsp_app_key"));
                                AdConfigReader.saveLimitTime(context, "HC", hemediaJsonObject.optInt("dsp_limit_time"));
                            }
                        }
                    }

                    // Same shape as yumi: the app key comes from the first non-empty entry, ids
                    // are read for types 0 to 4, and limit times are saved under GD-prefixed keys.
                    JSONArray guangdArray = jsonDspObject.optJSONArray("guangd");
                    if (null != guangdArray && guangdArray.length() > 0)
                    {
                        for (int i = 0; i < guangdArray.length(); i++) {
                            JSONObject guangdJsonObject = guangdArray.optJSONObject(i);
                            if (null != guangdJsonObject) {
                                if (TextUtils.isEmpty(dspConfig.getGdAppKey())) {
                                    dspConfig.setGdAppKey(guangdJsonObject.optString("dsp_app_key"));
                                }
                                String adType = guangdJsonObject.optString("show_type", "-1");
                                if ("0".equals(adType)) // 信息流广告
                                {
                                    dspConfig.setGdFeedId(guangdJsonObject.optString("dsp_app_id"));
                                } else if ("1".equals(adType)) // 插屏
                                {
                                    dspConfig.setGdBlockId(guangdJsonObject.optString("dsp_app_id"));
                                    AdConfigReader.saveLimitTime(context, "GDblock", guangdJsonObject.optInt("dsp_limit_time"));
                                } else if ("2".equals(adType)) // 开屏广告
                                {
                                    dspConfig.setGdSplashId(guangdJsonObject.optString("dsp_app_id"));
                                    AdConfigReader.saveLimitTime(context, "GDsplash", guangdJsonObject.optInt("dsp_limit_time"));
                                } else if ("4".equals(adType)) // 视频广告
                                {
                                    dspConfig.setGdVideoId(guangdJsonObject.optString("dsp_app_id"));
                                    AdConfigReader.saveLimitTime(context, "GDvideo", guangdJsonObject.optInt("dsp_limit_time"));
                                } else if ("3".equals(adType)) // 原生广告
                                {
                                    dspConfig.setGdNativeId(guangdJsonObject.optString("dsp_app_id"));
                                    AdConfigReader.saveLimitTime(context, "GDnative", guangdJsonObject.optInt("dsp_limit_time"));
                                }
                            }
                        }
                    }

                    // Same as wanzhuan, but with an app key taken the way yumi's is; type "3" has
                    // no branch.
                    JSONArray yeziArray = jsonDspObject.optJSONArray("yezi");
                    if (null != yeziArray && yeziArray.length() > 0)
                    {
                        for (int i = 0; i < yeziArray.length(); i++) {
                            JSONObject yeziJsonObject = yeziArray.optJSONObject(i);
                            if (null != yeziJsonObject) {
                                if (TextUtils.isEmpty(dspConfig.getYzAppKey())) {
                                    dspConfig.setYzAppKey(yeziJsonObject.optString("dsp_app_key"));
                                }
                                String adType = yeziJsonObject.optString("show_type", "-1");
                                if ("0".equals(adType)) // 信息流广告
                                {
                                    dspConfig.setYzFeedId(yeziJsonObject.optString("dsp_app_id"));
                                } else if ("1".equals(adType)) // 插屏
                                {
                                    dspConfig.setYzBlockId(yeziJsonObject.optString("dsp_app_id"));
                                    AdConfigReader.saveLimitTime(context, "YZblock", yeziJsonObject.optInt("dsp_limit_time"));
                                } else if ("2".equals(adType)) // 开屏广告
                                {
                                    dspConfig.setYzSplashId(yeziJsonObject.optString("dsp_app_id"));
                                    AdConfigReader.saveLimitTime(context, "YZsplash", yeziJsonObject.optInt("dsp_limit_time"));
                                } else if ("4".equals(adType)) // 视频广告
                                {
                                    dspConfig.setYzVideoId(yeziJsonObject.optString("dsp_app_id"));
                                    AdConfigReader.saveLimitTime(context, "YZvideo", yeziJsonObject.optInt("dsp_limit_time"));
                                }
                            }
                        }
                    }
                }
                // Returned even when no network arrays are present.
                return dspConfig;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static AppInfo parseAppInfo(JSONObject jsonObject) {
        // Reads the given object directly without parsing it again. The JSON keys are lowercase
        // ("gameid", "versioncode", "versionname", "gamedesc"), and size falls back to 0. A null
        // object throws on toString, which yields null.
        try {
            if (Validator.isValid(jsonObject.toString())) {
                AppInfo appInfo = new AppInfo();
                appInfo.setIcon(jsonObject.optString("icon"));
                appInfo.setGameId(jsonObject.optString("gameid"));
                appInfo.setName(jsonObject.optString("name"));
                appInfo.setDownUrl(jsonObject.optString("downUrl"));
                appInfo.setPackageName(jsonObject.optString("packageName"));
                appInfo.setSize(jsonObject.optLong("size"));
                appInfo.setVersionCode(jsonObject.optString("versioncode"));
                appInfo.setVersionName(jsonObject.optString("versionname"));
                appInfo.setFileName(jsonObject.optString("fileName"));
                appInfo.setGameDesc(jsonObject.optString("gamedesc"));
                return appInfo;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
