/*
 * Picks the payment channel and screen for one purchase, identified by a point id and an amount
 * key. getPayResult is the entry point. Without a SIM card, or when the flag is "qpfangshua", it
 * returns the other view. Otherwise it tries carrier billing in a configurable order, then the
 * billing point found for the purchase, and falls back to walking the stored channel groups in
 * findPayChannel. Every candidate channel passes isChannelBlocked, which compares today's recorded
 * spend with a daily limit. getPayResult also sets the context field that the three pay-show
 * methods read.
 */
package com.bridetra.platform.single.pay.channel;

import android.content.Context;
import android.text.TextUtils;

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
import com.bridetra.platform.single.state.SimState;
import com.bridetra.platform.single.store.BillingPointStore;
import com.bridetra.platform.single.store.ChannelCache;
import com.bridetra.platform.single.store.ChannelStore;
import com.bridetra.platform.single.store.SpendStore;
import com.bridetra.platform.single.util.ConfigKeys;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.NetUtils;
import com.bridetra.platform.single.util.Prefs;
import com.bridetra.platform.single.util.SimUtils;

import java.util.List;

public class ChannelSelector {

    private Logger logger = Logger.getLogger(getClass().getName());
    /**
     * Stays null until getPayResult runs, so getPayShow, getPayShowSecond and getPaySequence pass
     * null to Prefs and SimState if they are called first.
     */
    private Context appContext = null;

    /**
     * Returns the first group, in stored order, that is not blocked and has a config for amountKey.
     * If no group qualifies, it falls back to the default view.
     */
    private PayResult findPayChannel(Context context, String amountKey, String simId, String selectedChannel) {
        PayResult out = new PayResult();
        ChannelStore store = ChannelStore.getInstance(context);
        List<ChannelGroup> groups = store.getChannelGroups(amountKey);
        if (groups == null || groups.size() == 0) {
            return fillDefaultView(out, amountKey);
        }
        int size = groups.size();
        // Stays true until the loop reaches the entry named selectedChannel, and that entry is
        // skipped as well. With groups [a, b, c] and b selected, only c is tried. If the name is
        // not in the list, every group is skipped and the default view is returned.
        boolean skipBefore = true;
        for (int i = 0; i < size; i++) {
        	String name = groups.get(i).getName();
            // with a selected channel, only the channels listed after it are tried
            if (selectedChannel != null) {
                if (skipBefore) {
                    if (selectedChannel.equals(name)) {
                        skipBefore = false;
                    }
                    continue;
                }
            }
            // The amount key is passed as the price, so isChannelBlocked needs it to parse with
            // Double.valueOf.
            boolean blocked = isChannelBlocked(name, amountKey, simId);
            if (blocked) {
                continue;
            }
            // A group that is not blocked but has no config for this key does not stop the search;
            // the loop moves on to the next group.
            ChannelConfig channelConfig = groups.get(i).configs.get(amountKey);
            if (channelConfig != null) {
                return fillFromConfig(out, channelConfig, name);
            }
        }
        return fillDefaultView(out, amountKey);
    }

    private PayResult fillFromConfig(PayResult result, ChannelConfig config, String channel) {
        // Only "wo_storecp" gets its own shop view; any other name gets the SMS view and keeps its
        // channel name.
        if ("wo_storecp".equals(channel)) {
            result.setViewType(PayViewType.VT_PayCPWoShopView);
            result.setChannel("wo_storecp");
        } else {
            result.setViewType(PayViewType.VT_PayMainSMSView);
            result.setChannel(channel);
        }
        result.setChannelConfig(config);
        return result;
    }

    /**
     * The other view has no channel. It records whether the cached group still holds a config for
     * amountKey.
     */
    private PayResult fillDefaultView(PayResult result, String amountKey) {
        result.setChannel("");
        result.setViewType(PayViewType.VT_PayMainOtherView);
        result.setHasChannelConfig(hasChannelConfig(amountKey));
        return result;
    }

    private boolean tryMobileBilling(PayResult result, Context context, String amountKey, BillingPoint point, String simId, DKCMMdoData mdo, DKCMMMData mmData, DKCMGBData gbData, DKCMYBKData ybkData) {
        // Carrier billing is tried only when the carrier code is "cm". For other carriers,
        // getPayResult goes on to the billing-point path.
        if (!"cm".equals(DKSingleSDKSettings.PHONE_MNC)) {
            return false;
        }
        Prefs prefs = Prefs.getInstance(context);
        String seqStr = prefs.getString("dk_sequence_of_mobile_billing");
        // An empty preference gives this four-name default. A stored list such as "mdo,MM"
        // replaces it completely, and the list's own length sets how many names are tried. Unknown
        // names stay blocked.
        String[] seq = new String[4];
        if (seqStr == null || "".equals(seqStr)) {
            seq[0] = "MM";
            seq[1] = "gb_sdk";
            seq[2] = "mdo";
            seq[3] = "ybkcm";
        } else {
            seq = seqStr.split(",");
        }
        // A flag of -1 means unset and counts as supported for MM, gb_sdk and ybkcm, so only an
        // explicit value other than 1 turns those channels off.
        int mmFlag = prefs.getInt("dk_flag_support_mm", -1);
        int gbFlag = prefs.getInt("dk_flag_support_gb_sdk", -1);
        int mdoFlag = prefs.getInt("dk_flag_support_mdo", -1);
        int ybkFlag = prefs.getInt("dk_flag_support_ybk_sdk", -1);
        for (int i = 0; i < seq.length; i++) {
            String name = seq[i];
            // stays true unless the channel is supported and under its limit
            boolean blocked = true;
            if ("MM".equals(name)) {
                if (DKSingleSDKSettings.MOBILE_MM_INIT_IS_OK && mmData != null) {
                    if (mmFlag == 1 || mmFlag == -1) {
                        blocked = isChannelBlocked(name, amountKey, simId);
                    }
                }
            } else if ("gb_sdk".equals(name)) {
                if (DKSingleSDKSettings.GAMEBASE_SDK_INIT_IS_OK && gbData != null) {
                    if (gbFlag == 1 || gbFlag == -1) {
                        blocked = isChannelBlocked(name, amountKey, simId);
                    }
                }
            } else if ("mdo".equals(name)) {
                // mdo follows a different rule from the others. It is checked when its flag is
                // unset and data was passed in, or when the billing point's own channel is "mdo"
                // whatever the flag holds. In the second case mdo may be null.
                if (mdoFlag == -1 && mdo != null) {
                    blocked = isChannelBlocked(name, amountKey, simId);
                } else if (point != null && "mdo".equals(point.getChannel())) {
                    blocked = isChannelBlocked(name, amountKey, simId);
                }
            } else if ("ybkcm".equals(name)) {
                if (ybkFlag == 1 || ybkFlag == -1) {
                    if (ybkData != null) {
                        blocked = isChannelBlocked(name, amountKey, simId);
                    }
                }
            }
            // The first name that is not blocked decides the result. Whatever applyBillingChannel
            // returns is returned here as well, so a false from it ends the sequence without
            // trying later names.
            if (!blocked) {
                return applyBillingChannel(result, name, point, mdo, mmData, gbData, ybkData);
            }
        }
        return false;
    }

    /**
     * Fills the result for one carrier channel and clears the data of the channels that lost,
     * except in the MM branch, which sets only the MM data. Every branch sets hasChannelConfig to
     * false, and getPayResult recomputes it afterwards. Returns false for an unknown name, or for
     * mdo when no mdo data was passed.
     */
    private boolean applyBillingChannel(PayResult result, String channel, BillingPoint point, DKCMMdoData mdo, DKCMMMData mmData, DKCMGBData gbData, DKCMYBKData ybkData) {
        if ("MM".equals(channel)) {
            result.setMMData(mmData);
            result.setHasChannelConfig(false);
            result.setChannel(channel);
            result.setViewType(PayViewType.VT_PayCMMMView);
            return true;
        }
        if ("gb_sdk".equals(channel)) {
            result.setMMData(null);
            result.setGBData(gbData);
            result.setHasChannelConfig(false);
            result.setChannel(channel);
            result.setViewType(PayViewType.VT_PayCMGBView);
            return true;
        }
        if ("mdo".equals(channel)) {
            if (mdo == null) {
                return false;
            }
            // When the billing point has both an SMS number and SMS content, a new mdo record is
            // built from the point's name, price and SMS fields. It keeps the channel number of
            // the mdo data that was passed in.
            if (point != null && (!"".equals(point.getSmsNumber()) && !"".equals(point.getSmsContent()))) {
                DKCMMdoData pointMdo = new DKCMMdoData(point.getPointName(), point.getPrice(), point.getSmsContent(), point.getSmsNumber(), mdo.getChannelNum());
                pointMdo.setChannelNum(mdo.getChannelNum());
                mdo = pointMdo;
            }
            result.setMdoData(mdo);
            result.setMMData(null);
            result.setGBData(null);
            result.setHasChannelConfig(false);
            result.setChannel(channel);
            result.setViewType(PayViewType.VT_PayMainSMSView);
            return true;
        }
        if ("ybkcm".equals(channel)) {
            result.setMMData(null);
            result.setGBData(null);
            result.setYBKData(ybkData);
            result.setHasChannelConfig(false);
            result.setChannel(channel);
            result.setViewType(PayViewType.VT_PayYBKView);
            return true;
        }
        return false;
    }

    // true when the channel can't be used offline or its daily limit would be exceeded
    private boolean isChannelBlocked(String channel, String price, String simId) {
    	// Four channels need a network connection and are blocked while offline, before any limit
    	// is read.
    	boolean connected = SimState.isNetworkAvailable(SdkContext.getInstance().getConfig().getContext());
        if (!connected && (
                channel.equals("hfb2") ||
                channel.equals("llyd") ||
                channel.equals("ztyd") ||
                channel.equals("fwyd")
                )) {
            return true;
        }
        Prefs prefs = Prefs.getInstance(SdkContext.getInstance().getConfig().getContext());
        int dailyLimit = -1;
        // The limit may be stored either as an int or as a string. Reading an int from a string
        // entry throws ClassCastException, which leads to the parse. Any failure leaves -1, which
        // selects the carrier defaults below.
        try {
            try {
                dailyLimit = prefs.getInt(ConfigKeys.dailyLimitKey(simId,channel), -1);
            } catch (ClassCastException e) {
                dailyLimit = Integer.parseInt(prefs.getString(ConfigKeys.dailyLimitKey(simId,channel)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        logger.log("当前渠道日限：" + simId + " channel:" + channel + "maxChannel:" + dailyLimit);
        // Default daily limits: on "cm", MM is 300, gb_sdk 100, mdo 50, ybkcm 200 and any other
        // channel 50. On "cu", every channel is 50. Any other carrier gets 100.
        if (dailyLimit == -1) {
            if ("cm".equals(DKSingleSDKSettings.PHONE_MNC)) {
                if ("MM".equals(channel)) {
                    dailyLimit = 300;
                } else if ("gb_sdk".equals(channel)) {
                    dailyLimit = 100;
                } else if ("mdo".equals(channel)) {
                    dailyLimit = 50;
                } else {
                    if ("ybkcm".equals(channel)) {
                        dailyLimit = 200;
                    } else {
                        dailyLimit = 50;
                    }
                }
            } else if ("cu".equals(DKSingleSDKSettings.PHONE_MNC)) {
                dailyLimit = 50;
            } else {
                dailyLimit = 100;
            }
        }
        String currentDate = ConfigKeys.getCurrentDate();
        Context context = SdkContext.getInstance().getConfig().getContext();
        String deviceId = NetUtils.getDeviceId(context);
        SpendStore spendStore = SpendStore.getInstance(context);
        // Spending is counted per day, device id, channel and SIM.
        double spend = spendStore.getSpent(currentDate, deviceId, channel, simId);
        double amount = Double.valueOf(price);
        // A channel is blocked when the limit is already reached or this purchase would go past
        // it. For example, with a limit of 50 and 40 spent, a price of 10 gives exactly 50 and is
        // allowed, while a price of 12 gives 52 and is blocked.
        return (spend >= dailyLimit || spend + amount > dailyLimit);
    }

    /**
     * Looks only at the single group held in ChannelCache, not at the group list that
     * findPayChannel reads from ChannelStore.
     */
    private boolean hasChannelConfig(String amountKey) {
        ChannelCache cache = ChannelCache.getInstance(SdkContext.getInstance().getConfig().getContext());
        ChannelGroup group = cache.getChannelGroup();
        if (group != null) {
            ChannelConfig config = group.configs.get(amountKey);
            if (config != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the same result as fillDefaultView, built on a fresh PayResult.
     */
    public PayResult buildOtherResult(String amountKey) {
        PayResult out = new PayResult();
        out.setChannel("");
        out.setViewType(PayViewType.VT_PayMainOtherView);
        out.setHasChannelConfig(hasChannelConfig(amountKey));
        return out;
    }

    public PayResult getPayResult(String pointId, String amountKey, DKCMMdoData mdo, DKCMMMData mmData, DKCMGBData gbData, DKCMYBKData ybkData, String flag) {
        PayResult result = new PayResult();
        appContext = SdkContext.getInstance().getConfig().getContext();
        // The helpers called below overwrite this flag (applyBillingChannel sets it to false), so
        // every return path sets it again from the cache.
        result.setHasChannelConfig(hasChannelConfig(amountKey));
        boolean hasSim = NetUtils.hasSimCard(appContext);
        // With no SIM or with this flag, all SMS and carrier billing is skipped.
        if (!hasSim || "qpfangshua".equals(flag)) {
            logger.log("无卡或设置指定参数不支持短信支付");
            result.setChannel("");
            result.setHasChannelConfig(hasChannelConfig(amountKey));
            result.setViewType(PayViewType.VT_PayMainOtherView);
            return result;
        }
        BillingPointStore store = BillingPointStore.getInstance(appContext);
        // The billing point is matched on point id, amount key and the current carrier code, and
        // may be null.
        BillingPoint point = store.findBillingPoint(pointId, amountKey, DKSingleSDKSettings.PHONE_MNC);
        String simId = SimUtils.getSimId(appContext);
        if (tryMobileBilling(result, appContext, amountKey, point, simId, mdo, mmData, gbData, ybkData)) {
            result.setHasChannelConfig(hasChannelConfig(amountKey));
            return result;
        }
        // With no point, or a point whose SMS number and content are both empty, the groups are
        // searched from the start. A point with only one of the two empty continues below.
        if (point == null || ("".equals(point.getSmsNumber()) && "".equals(point.getSmsContent()))) {
            logger.log("读取支付tag145返回的计费点信息1");
            result = findPayChannel(appContext, amountKey, simId, null);
            result.setMdoData(null);
            result.setHasChannelConfig(hasChannelConfig(amountKey));
            return result;
        }
        String pointChannel = point.getChannel();
        // A point whose channel is empty or "other" leads straight to the other view, without
        // looking at the channel groups.
        if (pointChannel == null || "".equals(pointChannel) || "other".equals(pointChannel)) {
            logger.log("通过tag141数据库查询短信支付返回渠道为空");
            result.setChannel("");
            result.setViewType(PayViewType.VT_PayMainOtherView);
            result.setMdoData(null);
            result.setHasChannelConfig(hasChannelConfig(amountKey));
            return result;
        }
        // A point channel of "mdo" here means carrier billing did not pick mdo, so the groups are
        // searched from the start instead.
        if (pointChannel.equals("mdo")) {
            result = findPayChannel(appContext, amountKey, simId, null);
            result.setMdoData(null);
            result.setHasChannelConfig(hasChannelConfig(amountKey));
            return result;
        } else {
            // This check uses the point's own price, not the amount key. If the channel is
            // blocked, only the groups listed after it are tried.
            if (isChannelBlocked(pointChannel, point.getPrice(), simId)) {
                result = findPayChannel(appContext, amountKey, simId, pointChannel);
                result.setMdoData(null);
                result.setHasChannelConfig(hasChannelConfig(amountKey));
                return result;
            }
            if ("wo_storecp".equals(pointChannel)) {
                result.setViewType(PayViewType.VT_PayCPWoShopView);
                result.setChannel("wo_storecp");
            } else {
                result.setViewType(PayViewType.VT_PayMainSMSView);
                result.setChannel(pointChannel);
            }
            // Builds the config directly from the point's SMS content and number instead of a
            // stored group config.
            ChannelConfig channelConfig = new ChannelConfig(amountKey, point.getSmsContent(), point.getSmsNumber(), point.getChannel());
            result.setChannelConfig(channelConfig);
        }
        result.setHasChannelConfig(hasChannelConfig(amountKey));
        return result;
    }

    /**
     * Returns the stored "pay_show" value only while online. When offline, or when the stored
     * value is empty, it returns "cashier_desk".
     */
    public String getPayShow() {

        String payShow = "cashier_desk";
        Prefs prefs = Prefs.getInstance(appContext);

        if (true == SimState.isNetworkAvailable(appContext)) {
            payShow = prefs.getString("pay_show");
            if (TextUtils.isEmpty(payShow)) {
                payShow = "cashier_desk";
            }
        }

        return payShow;
    }

    /**
     * Same rule as getPayShow, but reads "pay_show_second".
     */
    public String getPayShowSecond() {
        String payShowSecond = "cashier_desk";
        Prefs prefs = Prefs.getInstance(appContext);

        if (true == SimState.isNetworkAvailable(appContext)) {
            payShowSecond = prefs.getString("pay_show_second");
            if (TextUtils.isEmpty(payShowSecond)) {
                payShowSecond = "cashier_desk";
            }
        }
        return payShowSecond;
    }

    /**
     * When online, returns the split "payorder_discount" list, or null when it is unset, so
     * callers must handle null. When offline, fills six slots from "sequence_nonet". Empty entries
     * leave null slots, so the list may hold at most six entries. If it is unset, a fixed default
     * order of six methods is used.
     */
    public String[] getPaySequence() {
        Prefs prefs = Prefs.getInstance(appContext);
        String seq[] = new String[6];
        if (true == SimState.isNetworkAvailable(appContext)) {
            String seqStr = prefs.getString("payorder_discount");
            if (seqStr != null && !"".equals(seqStr)) {
                seq = seqStr.split(",");
            } else {
                seq = null;
            }
        } else {
            String seqStr = prefs.getString("sequence_nonet");
            if (seqStr != null && !"".equals(seqStr)) {
                String[] entries = seqStr.split(",");
                for (int i=0; i<entries.length; i++) {
                    if (entries[i] != null && !entries[i].equals("")) {
                        seq[i] = entries[i];
                    }
                }
            } else {
                seq[0] = "phone_sms";
                seq[1] = "tencentmm";
                seq[2] = "alipay";
                seq[3] = "quickpay";
                seq[4] = "gamecard";
                seq[5] = "yeepay";
            }
        }
        return seq;
    }
}
