package com.afk.client.ads;

/**
 * Stand-in for the yezi SDK's video parameters (AYAdParams), with the chained setters AdManager
 * calls. ADSDK reads the event listener from it.
 */
public class AYAdParams {
    AdEventListener listener;

    /**
     * @param logSwitch not used by the stand-in
     */
    public AYAdParams setLogSwitch(boolean logSwitch) {
        return this;
    }

    /**
     * @param slotId not used by the stand-in: every slot gets the same placeholder video
     */
    public AYAdParams setmAdSlotId(String slotId) {
        return this;
    }

    /**
     * @param appId not used by the stand-in
     */
    public AYAdParams setmAppId(String appId) {
        return this;
    }

    /**
     * @param closeShow not used by the stand-in: its video closes by itself after the reward
     */
    public AYAdParams setCloseShow(boolean closeShow) {
        return this;
    }

    public AYAdParams setAdEventListener(AdEventListener listener) {
        this.listener = listener;
        return this;
    }
}
