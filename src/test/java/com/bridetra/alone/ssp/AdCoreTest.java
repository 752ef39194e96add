/*
 * Robolectric tests of rules that every ad network's manager shares: the error codes given when
 * slot keys are missing from the manifest metadata, the single answer a time-limited request gives
 * when the network is early or late, and AdSdkFacade.closeOtherAds taking other networks' banners
 * off the screen. Each test starts a StandInServer and initialises AdSdkFacade, then drives the
 * managers on Robolectric's main-looper clock and checks both the Recorder events and the reports
 * the server collected. tearDown clears the static BannerHost and BannerRegistry state that the
 * closeOtherAds test sets, so its banners cannot reach later tests.
 */
package com.bridetra.alone.ssp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bridetra.alone.ssp.ads.AdConfigReader;
import com.bridetra.alone.ssp.ads.AdManager;
import com.bridetra.alone.ssp.ads.AdSdkFacade;
import com.bridetra.alone.ssp.ads.OwnPlatformAdView;
import com.bridetra.alone.ssp.ads.AdViewState;
import com.bridetra.alone.ssp.ads.BannerHost;
import com.bridetra.alone.ssp.ads.BannerRegistry;
import com.bridetra.alone.ssp.ads.GuangdAdManager;
import com.bridetra.alone.ssp.ads.HemediaAdManager;
import com.bridetra.alone.ssp.ads.WanzhuanAdManager;
import com.bridetra.alone.ssp.ads.YumiAdManager;
import com.bridetra.alone.ssp.data.NativeADInfo;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.CallBackListener;
import com.bridetra.standin.AdPlatform;
import com.bridetra.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Rules that cut across the networks: missing keys, TimeOutListener timeouts, closeOtherAds. */
@RunWith(RobolectricTestRunner.class)
public class AdCoreTest {

    private StandInServer server;
    /**
     * One entity for every banner, interstitial and splash call in these tests.
     */
    private final ViewEntity entity = new ViewEntity(2, 1);

    @Before
    public void setUp() throws Exception {
        // A new server for each test; tearDown stops it.
        server = new StandInServer().start();
        // The facade is initialised on the application before any manager is called.
        AdSdkFacade.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Both fields are static and outlive the test instance, so without this reset the
        // registered banner and state would still be seen by the next test.
        BannerHost.currentState = null;
        BannerRegistry.banners.clear();
        server.stop();
    }

    @Test
    public void missingSlotKeysGiveTheirErrorCodes() throws Exception {
        // Robolectric's mutable package info gives the live manifest metadata, so removing keys
        // here changes what the SDK reads when the managers are called below.
        Bundle meta = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
        // The keys are copied first: removing from the Bundle's live key set while iterating it
        // would throw ConcurrentModificationException.
        for (String key : new ArrayList<String>(meta.keySet())) {
            // Only keys ending in _app_key survive, so the app keys are still there while every
            // slot key is gone, and each call fails on its slot key.
            if (!key.endsWith("_app_key")) {
                meta.remove(key);
            }
        }
        Activity a = activity();
        FrameLayout box = new FrameLayout(a);
        // A fresh listener each time: a TimeOutListener takes one answer only.
        List<String> events = new ArrayList<String>();
        // No idle runs between these calls and the assertion, so each failure must arrive
        // synchronously; the shared list keeps them in call order: four banners, two
        // interstitials, four splashes, two natives, then loadAd.
        YumiAdManager.getInstance().showBanner(a, box, new Recorder(events), entity);
        WanzhuanAdManager.getInstance().showBanner(a, box, new Recorder(events), entity);
        AdManager.getInstance().showBanner(a, box, entity, new Recorder(events));
        GuangdAdManager.getInstance().loadBanner(a, box, entity, new Recorder(events));
        AdManager.getInstance().showInterstitial(a, new Recorder(events));
        GuangdAdManager.getInstance().loadInterstitial(a, entity, new Recorder(events));
        YumiAdManager.getInstance().showSplash(a, box, new Recorder(events));
        WanzhuanAdManager.getInstance().showSplash(a, box, new Recorder(events));
        AdManager.getInstance().showSplash(a, box, new Recorder(events));
        GuangdAdManager.getInstance().loadSplash(a, box, entity, new Recorder(events));
        YumiAdManager.getInstance().loadNative(a, new NativeADInfo(), new Recorder(events));
        GuangdAdManager.getInstance().loadNative(a, new NativeADInfo(), new Recorder(events));
        // loadAd answers through onFailMsg, not onFailed, which is why the last entry reads
        // failMsg.
        AdSdkFacade.getInstance().loadAd(a, "yezi", 0, 0, new Recorder(events));
        assertEquals("[failed 10030, failed 10030, failed 10030, failed 10030, failed 10020, failed 10020, "
                + "failed 10040, failed 10040, failed 10040, failed 10040, failed 10050, failed 10050, failMsg code:10012]",
                events.toString());
        // The failed banner at position 2 is reported with a 10203xx code.
        Map<String, String> report = server.adPlatform.awaitReport(1020303, 5000);
        // A null here means no report with that code arrived within the 5000 ms that awaitReport
        // is given.
        assertNotNull(report);
        // The yumi banner was the first of the banner calls above.
        assertEquals("yumi", report.get("channel"));
    }

    /** One network's ad; late means the ad is asked for so that it cannot answer before the limit. */
    private interface Case {
        /**
         * Starts one ad request with the given listener; only the Hemedia cases act on late.
         */
        void start(Activity a, Recorder l, boolean late);
    }

    @Test
    public void timeOutListenerGetsOneTimeoutAndItsReportOnlyWhenTheNetworkIsLate() throws Exception {
        // A one-element array, because the anonymous Case classes can capture only effectively
        // final variables while the loop puts a new box in each run.
        final FrameLayout[] box = new FrameLayout[1];
        // Width and height are read only by the Hemedia native case.
        final NativeADInfo info = new NativeADInfo();
        info.width = 100;
        info.height = 50;
        // Each row holds the limit-time key given to saveLimitTime, the timeout report code, the
        // channel that report must name, and the Case that starts the ad; splash rows use 1082100,
        // interstitial rows 1082101 and the native row 1082103.
        Object[][] cases = {
                {"YMsplash", 1082100, "YM", new Case() {
                    public void start(Activity a, Recorder l, boolean late) {
                        YumiAdManager.getInstance().showSplash(a, box[0], l);
                    }
                }},
                {"YMblock", 1082101, "YM", new Case() {
                    public void start(Activity a, Recorder l, boolean late) {
                        YumiAdManager.getInstance().showInterstitial(a, l);
                    }
                }},
                {"HC", 1082100, "HC", new Case() {
                    public void start(Activity a, Recorder l, boolean late) {
                        HemediaAdManager.getInstance().showSplash(a, box[0], l);
                    }
                }},
                // The Hemedia interstitial and native ad show only what was loaded before: late, the
                // loaded one goes to another caller first.
                {"HC", 1082101, "HC", new Case() {
                    public void start(Activity a, Recorder l, boolean late) {
                        // The 2000 ms idle lets the first interstitial load before any show is
                        // asked for.
                        HemediaAdManager.getInstance().initInterval(a);
                        idle(2000);
                        if (late) {
                            // A throwaway Recorder takes the loaded interstitial, so the show for
                            // l has nothing ready and has to wait past the 1 s limit.
                            HemediaAdManager.getInstance().showInterval(a, entity, new Recorder());
                        }
                        HemediaAdManager.getInstance().showInterval(a, entity, l);
                    }
                }},
                {"HC", 1082103, "HC", new Case() {
                    public void start(Activity a, Recorder l, boolean late) {
                        HemediaAdManager.getInstance().initNative(a);
                        idle(2000);
                        if (late) {
                            HemediaAdManager.getInstance().showNative(a, info, new Recorder());
                        }
                        HemediaAdManager.getInstance().showNative(a, info, l);
                    }
                }},
                {"YZsplash", 1082100, "YZ", new Case() {
                    public void start(Activity a, Recorder l, boolean late) {
                        AdManager.getInstance().showSplash(a, box[0], l);
                    }
                }},
                {"YZblock", 1082101, "YZ", new Case() {
                    public void start(Activity a, Recorder l, boolean late) {
                        AdManager.getInstance().showInterstitial(a, l);
                    }
                }},
                {"GDblock", 1082101, "GD", new Case() {
                    public void start(Activity a, Recorder l, boolean late) {
                        GuangdAdManager.getInstance().loadInterstitial(a, entity, l);
                    }
                }},
                {"WZsplash", 1082100, "WZ", new Case() {
                    public void start(Activity a, Recorder l, boolean late) {
                        WanzhuanAdManager.getInstance().showSplash(a, box[0], l);
                    }
                }},
        };
        AdPlatform platform = server.adPlatform;
        // All in-time runs come before the late ones; the report count at the end relies on this
        // order.
        for (boolean late : new boolean[] {false, true}) {
            for (Object[] c : cases) {
                String name = c[0] + " " + c[1] + (late ? " late" : " in time");
                Activity a = activity();
                // The Cases read the new box through box[0].
                box[0] = new FrameLayout(a);
                a.setContentView(box[0]);
                // The server's limit: 1 s, shorter than the networks' load time, or none (5 s).
                AdConfigReader.saveLimitTime(a, (String) c[0], late ? 1 : 0);
                // A new Recorder for each run, since the listener takes one answer only.
                Recorder l = new Recorder();
                ((Case) c[3]).start(a, l, late);
                // 6000 ms passes both the 5 s that applies with no limit and the networks' load
                // times, so any second answer would already be recorded.
                idle(6000);
                // Exactly one event: in time the ad's success, late the 11004 timeout with the
                // network's later answer kept from the listener.
                assertEquals(name, late ? "[failed 11004]" : "[success]", l.events.toString());
                if (late && ((String) c[0]).endsWith("block")) {
                    // The caller was told the interstitial failed, so the late ad is not shown.
                    assertEquals(name, 1, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount());
                }
            }
        }
        // Reports go out one after another, so once the late ones arrived any from the in-time
        // runs would have arrived before them.
        for (Object[] c : cases) {
            // Every (code, channel) pair occurs in one row only, so a count of 1 means one timeout
            // report for that network and kind, from its late run, and none from its in-time run.
            assertEquals(c[0] + " " + c[1], 1, awaitReports(platform, (Integer) c[1], (String) c[2]));
        }
    }

    @Test
    public void closeOtherAdsHidesTheOtherNetworksBanners() {
        // The content holds, in order, the own-platform banner's box, the Wanzhuan and GDT banner
        // boxes, and parent with one child view of its own.
        Activity a = activity();
        FrameLayout content = new FrameLayout(a);
        FrameLayout appBox = new FrameLayout(a);
        FrameLayout wzBox = new FrameLayout(a);
        FrameLayout gdBox = new FrameLayout(a);
        FrameLayout parent = new FrameLayout(a);
        content.addView(appBox);
        content.addView(wzBox);
        content.addView(gdBox);
        content.addView(parent);
        a.setContentView(content);
        parent.addView(new FrameLayout(a));
        OwnPlatformAdView appBanner = new OwnPlatformAdView(a);
        appBox.addView(appBanner);
        // closeOtherAds works from this static state and the registry entry; tearDown clears both.
        BannerHost.currentState = new AdViewState();
        BannerRegistry.banners.put("AppBanner", appBanner);
        Recorder l = new Recorder();
        WanzhuanAdManager.getInstance().showBanner(a, wzBox, l, entity);
        GuangdAdManager.getInstance().loadBanner(a, gdBox, entity, l);
        // 2500 ms lets both network banners load before anything is closed.
        idle(2500);
        // One success each from the shared listener, Wanzhuan's first.
        assertEquals("[success, success]", l.events.toString());

        // Named as bridetra, the own-platform banner stays showing, while both network boxes and
        // parent lose all their children.
        AdSdkFacade.getInstance().closeOtherAds(parent, "bridetra", a);
        assertTrue(appBanner.isShowing());
        assertEquals(0, wzBox.getChildCount());
        assertEquals(0, gdBox.getChildCount());
        assertEquals(0, parent.getChildCount());

        // A null parent is accepted; named as guangd, the own-platform banner is hidden and taken
        // out of its box as well.
        AdSdkFacade.getInstance().closeOtherAds(null, "guangd", a);
        assertFalse(appBanner.isShowing());
        assertEquals(0, appBox.getChildCount());
    }

    private static Activity activity() {
        // setup() creates, starts and resumes the activity, so views can be added and shown at
        // once.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle(long millis) {
        // idleFor moves Robolectric's main-looper clock and runs the tasks due, so delays and
        // timeouts fire without real waiting; the server's reports still arrive in real time and
        // are awaited by wall clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Polls every 20 ms for up to 5 s until some report with the code names the channel, and
     * returns the count from the first poll that finds one, or 0 after the 5 s.
     */
    private static int awaitReports(AdPlatform platform, int code, String channel) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        int count;
        do {
            count = 0;
            for (Map<String, String> r : platform.reportsWithCode(code)) {
                if (channel.equals(r.get("channel"))) {
                    count++;
                }
            }
            if (count == 0) {
                Thread.sleep(20);
            }
        } while (count == 0 && System.currentTimeMillis() < end);
        return count;
    }

    /** Records what a network answers, in order. */
    static class Recorder extends CallBackListener {
        final List<String> events;

        Recorder() {
            this(new ArrayList<String>());
        }

        /**
         * Several Recorders can share one list, so the answers of many listeners land in a single
         * ordered record.
         */
        Recorder(List<String> events) {
            this.events = events;
        }

        @Override
        public void onSuccess(String msg) {
            events.add("success");
        }

        @Override
        public void onFailed(int code) {
            events.add("failed " + code);
        }

        @Override
        public void onClick(int type) {
            events.add("click " + type);
        }

        @Override
        public void onReady() {
            events.add("ready");
        }

        @Override
        public void onFailMsg(String msg) {
            events.add("failMsg " + msg);
        }

        @Override
        public void onComplete() {
            events.add("complete");
        }
    }
}
