/*
 * Tests ChannelSelector.getPayResult against the carrier, SIM state, network state, stored billing
 * points, stored channel groups and daily spending, and checks the pay-show and pay-sequence
 * values read from Prefs. Each test builds its state through shared singletons (SdkContext,
 * SpendStore, BillingPointStore, ChannelStore, ChannelCache, Prefs) and the static
 * DKSingleSDKSettings fields. It then reads the chosen view type, channel and payload from the
 * returned PayResult. setUp runs before each test and sets carrier "cu", both init flags false and
 * a ready SIM with fixed subscriber and device ids; tests that need the cm carrier path switch
 * these themselves.
 */
package com.bridetra.platform.single.pay.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.bridetra.platform.single.config.ChannelConfig;
import com.bridetra.platform.single.config.ChannelGroup;
import com.bridetra.platform.single.core.SdkContext;
import com.bridetra.platform.single.item.BillingPoint;
import com.bridetra.platform.single.item.DKCMGBData;
import com.bridetra.platform.single.item.DKCMMMData;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.model.result.PayResult;
import com.bridetra.platform.single.pay.PayViewType;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.store.BillingPointStore;
import com.bridetra.platform.single.store.ChannelCache;
import com.bridetra.platform.single.store.ChannelStore;
import com.bridetra.platform.single.store.SpendStore;
import com.bridetra.platform.single.util.ConfigKeys;
import com.bridetra.platform.single.util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChannelSelectorTest {

    /**
     * Used both as the SIM's subscriber id and inside the spending and daily-limit keys, so limits
     * written with it apply to the SIM the selector sees.
     */
    private static final String SIM = "460001234567890";
    private static final String DEVICE = "860000000000001";
    /** The charge key, which the selector also reads as the charge amount. */
    private static final String KEY = "10";

    private Application app;
    private ChannelSelector selector;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Gives the SDK's shared config the test application before any selector call.
        SdkContext.getInstance().getConfig().setContext(app);
        // Carrier "cu" with MM and gamebase not initialised keeps the selector off the cm
        // carrier-channel path unless a test opts in.
        DKSingleSDKSettings.PHONE_MNC = "cu";
        DKSingleSDKSettings.MOBILE_MM_INIT_IS_OK = false;
        DKSingleSDKSettings.GAMEBASE_SDK_INIT_IS_OK = false;
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ready SIM lets getPayResult go past the other-view shortcut that
        // noSimOrQpfangshuaGivesOtherView triggers with an absent SIM.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSubscriberId(SIM);
        shadowOf(tm).setDeviceId(DEVICE);
        selector = new ChannelSelector();
    }

    /**
     * Records spending under today's date, DEVICE, the channel and SIM, so repeated calls add up:
     * 290 then 1 for MM makes 291.
     */
    private void spend(String channel, double amount) {
        SpendStore.getInstance(app).addSpent(ConfigKeys.getCurrentDate(), DEVICE, channel, SIM, amount);
    }

    /**
     * With no active network the selector counts as offline: pay show falls back to
     * "cashier_desk", the no-net sequence is used, and hfb2/llyd/ztyd/fwyd are blocked.
     */
    private void offline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * With withConfig the group holds a ChannelConfig under KEY whose content is "content-" plus
     * the name, so a pick from a group can be told apart from a billing-point pick, as with
     * "content-d". Without it the group is skipped, as "b" is.
     */
    private static ChannelGroup group(String name, boolean withConfig) {
        ChannelGroup g = new ChannelGroup(name);
        if (withConfig) {
            g.configs.put(KEY, new ChannelConfig(KEY, "content-" + name, "1066" + name, name));
        }
        return g;
    }

    /**
     * Saves point "p1" for KEY under the carrier set at the time of the call; tests call it again
     * to put a different point in place before the next pay().
     */
    private void point(String channel, String smsNumber, String smsContent) {
        BillingPointStore.getInstance(app).saveBillingPoint("p1", KEY, DKSingleSDKSettings.PHONE_MNC,
                new BillingPoint("gold", KEY, smsContent, smsNumber, channel));
    }

    /**
     * Asks for point "p1" at charge KEY with no mdo, MM, GB or YBK data and a null last argument,
     * the one that can be "qpfangshua".
     */
    private PayResult pay() {
        return selector.getPayResult("p1", KEY, null, null, null, null, null);
    }

    /**
     * An absent SIM or "qpfangshua" as last argument gives the other view with an empty channel
     * even though a llyd point is stored; hasChannelConfig still comes from the cached group.
     */
    @Test
    public void noSimOrQpfangshuaGivesOtherView() {
        point("llyd", "10658", "buy");
        ChannelCache.getInstance(app).setChannelGroup(group("llyd", true));
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        PayResult r = pay();
        assertEquals(PayViewType.VT_PayMainOtherView, r.getViewType());
        assertEquals("", r.getChannel());
        assertTrue(r.isHasChannelConfig());

        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        r = selector.getPayResult("p1", KEY, null, null, null, null, "qpfangshua");
        assertEquals(PayViewType.VT_PayMainOtherView, r.getViewType());
        // With the SIM ready and no "qpfangshua", the same state picks llyd, so the fallback above
        // came from the argument.
        assertEquals("llyd", pay().getChannel());
    }

    /**
     * On cm with MM and gamebase ready, the carrier billing order is walked; a channel needs its
     * data object, its support flag and room under its daily limit. MM at 290 plus the charge of
     * 10 is 300, within 300; at 291 it is 301 and over.
     */
    @Test
    public void carrierCmTakesFirstUsableChannelOfBillingOrder() {
        DKSingleSDKSettings.PHONE_MNC = "cm";
        DKSingleSDKSettings.MOBILE_MM_INIT_IS_OK = true;
        DKSingleSDKSettings.GAMEBASE_SDK_INIT_IS_OK = true;
        DKCMMMData mm = new DKCMMMData();
        DKCMGBData gb = new DKCMGBData();
        DKCMYBKData ybk = new DKCMYBKData();

        // default order MM, gb_sdk, mdo, ybkcm; MM's default limit is 300
        spend("MM", 290);
        PayResult r = selector.getPayResult("p1", KEY, null, mm, gb, ybk, null);
        assertEquals(PayViewType.VT_PayCMMMView, r.getViewType());
        assertEquals("MM", r.getChannel());
        assertSame(mm, r.getMMData());

        // one more spent puts MM over its limit: gb_sdk is next
        spend("MM", 1);
        r = selector.getPayResult("p1", KEY, null, mm, gb, ybk, null);
        assertEquals(PayViewType.VT_PayCMGBView, r.getViewType());
        assertEquals("gb_sdk", r.getChannel());
        assertNull(r.getMMData());
        assertSame(gb, r.getGBData());

        // gb_sdk switched off by its flag, mdo has no data: ybkcm
        Prefs.getInstance(app).edit().putInt("dk_flag_support_gb_sdk", 0).commit();
        r = selector.getPayResult("p1", KEY, null, mm, gb, ybk, null);
        assertEquals(PayViewType.VT_PayYBKView, r.getViewType());
        assertSame(ybk, r.getYBKData());

        // a stored order is walked as stored; unknown names are never picked
        Prefs.getInstance(app).edit().putString("dk_sequence_of_mobile_billing", "xx,mdo,ybkcm").commit();
        // With mdo data given, mdo is the first known name in the stored order.
        DKCMMdoData mdo = new DKCMMdoData("gold", KEY, "mdo-content", "1065", "c7");
        point("mdo", "10658", "point-content");
        r = selector.getPayResult("p1", KEY, mdo, mm, gb, ybk, null);
        assertEquals(PayViewType.VT_PayMainSMSView, r.getViewType());
        assertEquals("mdo", r.getChannel());
        // the point's SMS replaces the mdo payload, the channel number stays
        assertEquals("point-content", r.getMdoData().getSmsContent());
        assertEquals("10658", r.getMdoData().getSmsNumber());
        assertEquals("c7", r.getMdoData().getChannelNum());
        // No channel group is cached or stored for KEY in this test, so the flag is false.
        assertFalse(r.isHasChannelConfig());
    }

    @Test
    public void cmWithNoUsableCarrierChannelFallsThroughToBillingPoint() {
        DKSingleSDKSettings.PHONE_MNC = "cm";
        // The stored llyd group is what the fall-through described below ends on.
        ChannelStore.getInstance(app).saveChannelGroups(KEY, Arrays.asList(group("llyd", true)));
        // the point names mdo but no mdo data is given: mdo is picked, cannot apply, and the
        // stored groups are tried from the start
        point("mdo", "10658", "buy");
        PayResult r = pay();
        assertEquals(PayViewType.VT_PayMainSMSView, r.getViewType());
        assertEquals("llyd", r.getChannel());
        assertNull(r.getMdoData());
    }

    /**
     * The point's channel decides the view: llyd gives the SMS view, wo_storecp the CP shop view,
     * "other" the other view. The returned config carries the point's SMS fields, not a group's.
     */
    @Test
    public void storedBillingPointWithAllowedChannelGivesSmsView() {
        point("llyd", "10658", "buy");
        PayResult r = pay();
        assertEquals(PayViewType.VT_PayMainSMSView, r.getViewType());
        assertEquals("llyd", r.getChannel());
        ChannelConfig c = r.getChannelConfig();
        assertEquals(KEY, c.getKey());
        assertEquals("buy", c.getSmsContent());
        assertEquals("10658", c.getSmsNumber());
        assertEquals("llyd", c.getChannel());

        point("wo_storecp", "10658", "buy");
        r = pay();
        assertEquals(PayViewType.VT_PayCPWoShopView, r.getViewType());
        assertEquals("wo_storecp", r.getChannel());

        // a point naming "other" gives the other view
        point("other", "10658", "buy");
        assertEquals(PayViewType.VT_PayMainOtherView, pay().getViewType());
    }

    /**
     * With cu's limit of 50, llyd at 50 + 10 = 60 is blocked and c at 45 + 10 = 55 is over its
     * limit, so after a, b and c are passed over, d is picked.
     */
    @Test
    public void blockedPointFallsToGroupsListedAfterIt() {
        ChannelStore.getInstance(app).saveChannelGroups(KEY, Arrays.asList(
                group("a", true), group("llyd", true), group("b", false), group("c", true), group("d", true)));
        point("llyd", "10658", "buy");
        spend("llyd", 50);
        spend("c", 45);
        // "a" is usable but listed before the blocked point, "b" has no config, "c" is over its limit
        PayResult r = pay();
        assertEquals(PayViewType.VT_PayMainSMSView, r.getViewType());
        assertEquals("d", r.getChannel());
        assertEquals("content-d", r.getChannelConfig().getSmsContent());

        // a point with neither SMS number nor content: the groups are tried from the start
        point("llyd", "", "");
        // llyd is still blocked, but an empty point makes the walk start at the top, so "a" wins.
        assertEquals("a", pay().getChannel());

        // offline, hfb2/llyd/ztyd/fwyd are blocked; a blocked point whose channel is not in the
        // list skips every group
        point("ztyd", "10658", "buy");
        // Online, a ztyd point is allowed; offline it is blocked and ztyd is not among the groups,
        // so even the usable "a" is skipped.
        assertEquals("ztyd", pay().getChannel());
        offline();
        r = pay();
        assertEquals(PayViewType.VT_PayMainOtherView, r.getViewType());
        assertEquals("", r.getChannel());
    }

    /**
     * With no point and no groups the result is the other view with an empty channel.
     */
    @Test
    public void noGroupGivesOtherView() {
        PayResult r = pay();
        assertEquals(PayViewType.VT_PayMainOtherView, r.getViewType());
        assertEquals("", r.getChannel());
        assertFalse(r.isHasChannelConfig());

        // the cached group only decides hasChannelConfig
        ChannelCache.getInstance(app).setChannelGroup(group("x", true));
        r = pay();
        assertEquals(PayViewType.VT_PayMainOtherView, r.getViewType());
        assertTrue(r.isHasChannelConfig());
        assertTrue(selector.buildOtherResult(KEY).isHasChannelConfig());
        // buildOtherResult looks only for a config under the given key; the cached group has one
        // under "10" only, so "20" gives false.
        assertFalse(selector.buildOtherResult("20").isHasChannelConfig());
    }

    /** allowed when the charge of 10 keeps spending at or under limit */
    private void assertLimit(String channel, int limit) {
        spend(channel, limit - 10);
        point(channel, "10658", "buy");
        assertEquals(channel, pay().getChannel());
        spend(channel, 1);
        assertEquals("", pay().getChannel());
    }

    /**
     * The limit is looked up as an int pref, then as a parsed string pref, then as the default: 50
     * on cu, 100 on ct, 50 on cm for SMS channels, 300 for MM and 200 for ybkcm (190 + 10 = 200
     * allowed, 191 blocked).
     */
    @Test
    public void dailyLimitStoredAsIntAsStringOrCarrierDefault() {
        Prefs.getInstance(app).edit().putInt(ConfigKeys.dailyLimitKey(SIM, "s1"), 20).commit();
        assertLimit("s1", 20);
        Prefs.getInstance(app).edit().putString(ConfigKeys.dailyLimitKey(SIM, "s2"), "30").commit();
        assertLimit("s2", 30);
        // an unparseable string leaves the carrier default
        Prefs.getInstance(app).edit().putString(ConfigKeys.dailyLimitKey(SIM, "s3"), "lots").commit();
        assertLimit("s3", 50);

        DKSingleSDKSettings.PHONE_MNC = "ct";
        assertLimit("s4", 100);
        DKSingleSDKSettings.PHONE_MNC = "cm";
        assertLimit("s5", 50);
        DKSingleSDKSettings.MOBILE_MM_INIT_IS_OK = true;
        // With the order holding only MM, nothing else can be tried once MM is over its limit, so
        // the channel comes back empty.
        Prefs.getInstance(app).edit().putString("dk_sequence_of_mobile_billing", "MM").commit();
        spend("MM", 290);
        assertEquals("MM", selector.getPayResult("p1", KEY, null, new DKCMMMData(), null, null, null).getChannel());
        spend("MM", 1);
        assertEquals("", selector.getPayResult("p1", KEY, null, new DKCMMMData(), null, null, null).getChannel());
        Prefs.getInstance(app).edit().putString("dk_sequence_of_mobile_billing", "ybkcm").commit();
        spend("ybkcm", 190);
        assertEquals("ybkcm", selector.getPayResult("p1", KEY, null, null, null, new DKCMYBKData(), null).getChannel());
        spend("ybkcm", 1);
        assertEquals("", selector.getPayResult("p1", KEY, null, null, null, new DKCMYBKData(), null).getChannel());
    }

    /**
     * With no prefs both show values are "cashier_desk" and the sequence is null. Online the
     * stored values are used; offline the show values fall back to "cashier_desk" even with prefs
     * set.
     */
    @Test
    public void payShowAndSequenceOnlineAndOffline() {
        pay();
        assertEquals("cashier_desk", selector.getPayShow());
        assertEquals("cashier_desk", selector.getPayShowSecond());
        assertNull(selector.getPaySequence());

        Prefs.getInstance(app).edit().putString("pay_show", "h5").putString("pay_show_second", "list")
                .putString("payorder_discount", "alipay,phone_sms").putString("sequence_nonet", "phone_sms,,alipay").commit();
        assertEquals("h5", selector.getPayShow());
        assertEquals("list", selector.getPayShowSecond());
        assertArrayEquals(new String[] {"alipay", "phone_sms"}, selector.getPaySequence());

        offline();
        assertEquals("cashier_desk", selector.getPayShow());
        assertEquals("cashier_desk", selector.getPayShowSecond());
        // Offline, "sequence_nonet" is split on commas into a six-slot array: the empty middle
        // entry and unfilled slots are null. Without that pref a fixed six-entry default is
        // returned.
        assertArrayEquals(new String[] {"phone_sms", null, "alipay", null, null, null}, selector.getPaySequence());
        Prefs.getInstance(app).edit().remove("sequence_nonet").commit();
        assertArrayEquals(new String[] {"phone_sms", "tencentmm", "alipay", "quickpay", "gamecard", "yeepay"},
                selector.getPaySequence());
    }
}
