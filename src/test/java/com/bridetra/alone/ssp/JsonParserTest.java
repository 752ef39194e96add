/*
 * Feeds JsonParser fixed server answers and checks both what it returns and what it stores.
 * parseApiResponse builds the ApiResponse and also saves each network's time limit. The first test
 * reads those limits back through AdConfigReader.getTimeout, under keys made of a short network
 * prefix plus, where given, the show type. The second test covers an ad answer with view data, an
 * error answer without data, and inputs that give null.
 */
package com.bridetra.alone.ssp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.bridetra.alone.ssp.ads.AdConfigReader;
import com.bridetra.alone.ssp.ads.ApiResponse;
import com.bridetra.alone.ssp.ads.DspConfig;
import com.bridetra.alone.ssp.ads.JsonParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** JsonParser on the ad server's answers; the limits it saves are read back through getTimeout. */
@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

    /**
     * parseApiResponse and getTimeout are both handed this one application context, so the limits
     * read back are the ones just saved.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void configAnswerSavesLimitsAndKeepsEachNetworksAppKey() throws Exception {
        // Six networks sit under data.dsp, each holding an array of entries. yumi has two entries,
        // one of them with dsp_limit_time 0, while lanmei and hemedia carry no show_type.
        String answer = "{\"code\":0,\"msg\":\"ok\",\"data\":{\"appStatus\":1,\"dsp\":{"
                + "\"yumi\":[{\"dsp_app_key\":\"ym-app\",\"show_type\":\"1\",\"dsp_app_id\":\"b\",\"dsp_limit_time\":3},"
                + "{\"dsp_app_key\":\"ym-other\",\"show_type\":\"2\",\"dsp_app_id\":\"s\",\"dsp_limit_time\":0}],"
                + "\"wanzhuan\":[{\"show_type\":\"4\",\"dsp_app_id\":\"v\",\"dsp_limit_time\":6}],"
                + "\"lanmei\":[{\"dsp_app_key\":\"lm\",\"dsp_limit_time\":4}],"
                + "\"hemedia\":[{\"dsp_app_key\":\"hc\",\"dsp_limit_time\":2}],"
                + "\"guangd\":[{\"dsp_app_key\":\"gd-app\",\"show_type\":\"3\",\"dsp_app_id\":\"n\",\"dsp_limit_time\":7}],"
                + "\"yezi\":[{\"dsp_app_key\":\"yz-app\",\"show_type\":\"2\",\"dsp_app_id\":\"s\",\"dsp_limit_time\":1}]}}}";
        ApiResponse response = JsonParser.parseApiResponse(context, answer);
        assertEquals(0, response.getCode());
        assertEquals("ok", response.getMsg());

        // Limits come back in milliseconds. yumi's first entry, with show_type "1" and
        // dsp_limit_time 3, is read as 3000 under "YMblock". The pairs below tie show_type 2, 3
        // and 4 to splash, native and video.
        assertEquals(3000, AdConfigReader.getTimeout(context, "YMblock"));
        assertEquals(6000, AdConfigReader.getTimeout(context, "WZvideo"));
        assertEquals(4000, AdConfigReader.getTimeout(context, "LM"));
        assertEquals(2000, AdConfigReader.getTimeout(context, "HC"));
        assertEquals(7000, AdConfigReader.getTimeout(context, "GDnative"));
        assertEquals(1000, AdConfigReader.getTimeout(context, "YZsplash"));
        // A limit of 0, or none saved, falls back to 5 s.
        assertEquals(5000, AdConfigReader.getTimeout(context, "YMsplash"));
        // No guangd entry has show_type "1", so nothing was saved under "GDblock".
        assertEquals(5000, AdConfigReader.getTimeout(context, "GDblock"));

        // The first yumi key is kept, and the yezi key goes to yezi, not to yumi.
        DspConfig dsp = JsonParser.parseDspConfig(context, new JSONObject(answer).getJSONObject("data"));
        assertEquals("ym-app", dsp.getYumiAppKey());
        assertEquals("yz-app", dsp.getYzAppKey());
        assertEquals("gd-app", dsp.getGdAppKey());
    }

    @Test
    public void adAnswerAndTextNotWorthParsing() {
        // parseApiResponseWithData maps data's resUrl, IncentiveVideoUrl and jumpAction onto the
        // view data read back below.
        ApiResponse response = JsonParser.parseApiResponseWithData(
                "{\"code\":0,\"msg\":\"ok\",\"data\":{\"resUrl\":\"http://img/1.png\",\"IncentiveVideoUrl\":\"http://v/1.mp4\","
                        + "\"jumpAction\":\"http://landing/1\"}}");
        assertEquals("http://img/1.png", response.getViewData().getResUrl());
        assertEquals("http://v/1.mp4", response.getViewData().getIncentiveVideoUrl());
        assertEquals("http://landing/1", response.getViewData().getJumpAction());
        // parseMessage takes just msg from an answer, here one with a non-zero code.
        assertEquals("no ad", JsonParser.parseMessage("{\"code\":40001,\"msg\":\"no ad\"}"));
        // An error answer without data keeps its code and message.
        ApiResponse error = JsonParser.parseApiResponseWithData("{\"code\":40001,\"msg\":\"no ad\"}");
        assertEquals(40001, error.getCode());
        assertEquals("no ad", error.getMsg());
        assertNull(error.getViewData());

        // Each of these inputs gives null and not an exception: the text "null", an empty string,
        // a null answer even with a context, a message read from "null", and text that is not
        // JSON.
        assertNull(JsonParser.parseViewData("null"));
        assertNull(JsonParser.parseViewData(""));
        assertNull(JsonParser.parseApiResponse(context, null));
        assertNull(JsonParser.parseMessage("null"));
        assertNull(JsonParser.parseApiResponseWithData("not json"));
    }
}
