/*
 * Immutable group of four strings for one channel's charge: a key, SMS text, SMS number and
 * channel name. All are set in the constructor and none is checked, so any may be null.
 */
package com.bridetra.platform.single.config;

/**
 * One channel's SMS payment config for a charge.
 */
public class ChannelConfig {

    private final String key;
    private final String smsContent;
    private final String smsNumber;
    private final String channel;

    public ChannelConfig(String key, String smsContent, String smsNumber, String channel) {
        this.key = key;
        this.smsContent = smsContent;
        this.smsNumber = smsNumber;
        this.channel = channel;
    }

    public String getKey() {
        return key;
    }

    public String getSmsContent() {
        return smsContent;
    }

    public String getSmsNumber() {
        return smsNumber;
    }

    public String getChannel() {
        return channel;
    }
}
