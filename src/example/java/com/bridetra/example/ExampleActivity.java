/*
 * Sets up four SDKs in onCreate, in this order: analytics, then a banner and a rewarded video ad,
 * then a payment channel lookup, then a statistics event. Every SDK callback appends a short text
 * to the static answers list, which ExampleRunner polls and prints. Because the list is static,
 * entries from every instance in the process collect in one list. ExampleRunner also reads
 * bannerContainer and payResult directly.
 */
package com.bridetra.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.bridetra.alone.ssp.ads.AdSdkFacade;
import com.bridetra.alone.ssp.ads.YumiAdManager;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.CallBackListener;
import com.bridetra.alone.ssp.listener.ViewClickListener;
import com.bridetra.code.analytics.Report;
import com.bridetra.code.analytics.ReportConfig;
import com.bridetra.platform.single.core.SdkContext;
import com.bridetra.platform.single.model.result.PayResult;
import com.bridetra.platform.single.pay.channel.ChannelSelector;
import com.chinaMobile.MobileAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * An app's Activity that uses the four SDKs as their callers would.
 */
public class ExampleActivity extends Activity {

    /** What the SDKs answered, in order. */
    public static final List<String> answers = new ArrayList<>();

    /**
     * The content view itself; the banner is placed inside it, and ExampleRunner searches it for a
     * clickable child.
     */
    public FrameLayout bannerContainer;
    /**
     * Filled during onCreate by the channel lookup; ExampleRunner prints its view type and
     * channel.
     */
    public PayResult payResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // analytics, before super.onCreate so that this activity's start is recorded
        ReportConfig.newInstance(getApplicationContext(), "example-app").setAppChannel("example");
        Report.init(getApplicationContext(), true);
        super.onCreate(savedInstanceState);
        bannerContainer = new FrameLayout(this);
        // Making the container the whole content view gives it a window before showBanner is
        // called.
        setContentView(bannerContainer);

        // ads: one banner, and a rewarded video from the SDK's own platform
        AdSdkFacade.getInstance().init(getApplication());
        AdSdkFacade.getInstance().setupActivity(this);
        YumiAdManager.getInstance().showBanner(this, bannerContainer, new ViewClickListener() {
            @Override
            public void onSuccess(String msg) {
                answers.add("banner shown: " + msg);
            }

            @Override
            public void onFailed(int code) {
                answers.add("banner failed: " + code);
            }

            @Override
            public void onClick(int type) {
                // Type 2 is recorded as a click, and any other type as a close.
                answers.add("banner " + (type == 2 ? "clicked" : "closed"));
            }
        }, new ViewEntity(1, 1));
        // The channel string equals AdReporter.CHANNEL. onReady chains straight into showAd, so
        // the video is shown only after a load has reported ready.
        AdSdkFacade.getInstance().loadAd(this, "bridetra", 1, 1, new CallBackListener() {
            @Override
            public void onReady() {
                // ExampleRunner waits for exactly this text, so changing it makes the runner wait
                // out its full limit.
                answers.add("video ready");
                // ExampleActivity.this is needed because a plain this here would be the anonymous
                // listener.
                AdSdkFacade.getInstance().showAd(ExampleActivity.this, new ViewEntity(1, 1));
            }

            @Override
            public void onFailMsg(String msg) {
                answers.add("video failed: " + msg);
            }

            @Override
            public void onComplete() {
                answers.add("video complete");
            }

            @Override
            public void onSuccess(String msg) {
                answers.add("video success: " + msg);
            }

            @Override
            public void onFailed(int code) {
                answers.add("video failed: " + code);
            }

            @Override
            public void onClick(int type) {
                answers.add("video " + (type == 2 ? "clicked" : "closed"));
            }
        });

        // payment: which view and channel for one charge of 10 (the amount key)
        SdkContext.getInstance().getConfig().setContext(getApplicationContext());
        // The lookup runs after the shared config has been given the application context, and its
        // answer is kept for ExampleRunner.
        payResult = new ChannelSelector().getPayResult("coins_100", "10", null, null, null, null, "");

        // statistics
        try {
            // Any exception is caught and recorded in answers, so a failure here does not end
            // onCreate with an exception.
            MobileAgent.onEvent(this, "example_open");
        } catch (Exception e) {
            answers.add("statistics failed: " + e);
        }
    }
}
