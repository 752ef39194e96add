/*
 * Mutable result of choosing how to pay one charge: the view type, the channel name, an optional
 * channel config with its own flag, and one slot per carrier payment data type. Every field starts
 * as null or false and is filled only through setters, which store the given reference and check
 * nothing.
 */
package com.bridetra.platform.single.model.result;

import com.bridetra.platform.single.config.ChannelConfig;
import com.bridetra.platform.single.item.DKCMGBData;
import com.bridetra.platform.single.item.DKCMMMData;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.pay.PayViewType;

/**
 * The payment view and channel chosen for one charge.
 */
public class PayResult {

    private PayViewType viewType;
    private String channel;
    private ChannelConfig channelConfig;
    /**
     * Set separately from channelConfig; setting one does not update the other, so callers have to
     * keep them consistent.
     */
    private boolean hasChannelConfig;
    /**
     * The four carrier data slots are independent, so more than one may be set at the same time.
     */
    private DKCMMdoData mdoData;
    private DKCMMMData mmData;
    private DKCMGBData gbData;
    private DKCMYBKData ybkData;

    public PayViewType getViewType() {
        return viewType;
    }

    public void setViewType(PayViewType viewType) {
        this.viewType = viewType;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public ChannelConfig getChannelConfig() {
        return channelConfig;
    }

    public void setChannelConfig(ChannelConfig channelConfig) {
        this.channelConfig = channelConfig;
    }

    public boolean isHasChannelConfig() {
        return hasChannelConfig;
    }

    public void setHasChannelConfig(boolean hasChannelConfig) {
        this.hasChannelConfig = hasChannelConfig;
    }

    public DKCMMdoData getMdoData() {
        return mdoData;
    }

    public void setMdoData(DKCMMdoData mdoData) {
        this.mdoData = mdoData;
    }

    public DKCMMMData getMMData() {
        return mmData;
    }

    public void setMMData(DKCMMMData mmData) {
        this.mmData = mmData;
    }

    public DKCMGBData getGBData() {
        return gbData;
    }

    public void setGBData(DKCMGBData gbData) {
        this.gbData = gbData;
    }

    public DKCMYBKData getYBKData() {
        return ybkData;
    }

    public void setYBKData(DKCMYBKData ybkData) {
        this.ybkData = ybkData;
    }
}
