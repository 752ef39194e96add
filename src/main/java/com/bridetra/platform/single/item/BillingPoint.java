/*
 * Immutable record of a billing point's name, price, SMS text, SMS number and channel, all strings
 * fixed in the constructor.
 */
package com.bridetra.platform.single.item;

/**
 * A billing point: the channel and SMS a charge is paid through.
 */
public class BillingPoint {

    private final String pointName;
    private final String price;
    private final String smsContent;
    private final String smsNumber;
    private final String channel;

    /**
     * No argument is checked, so any field may be null or empty; the price stays text and nothing
     * here parses it.
     */
    public BillingPoint(String pointName, String price, String smsContent, String smsNumber, String channel) {
        this.pointName = pointName;
        this.price = price;
        this.smsContent = smsContent;
        this.smsNumber = smsNumber;
        this.channel = channel;
    }

    public String getPointName() {
        return pointName;
    }

    /** The amount, as a String. */
    public String getPrice() {
        return price;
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
