/*
 * Holds a charge's point name, price, SMS text and SMS number, all fixed at construction, plus a
 * channel number that setChannelNum can replace later.
 */
package com.bridetra.platform.single.item;

/**
 * The carrier's mdo (SMS) payment data.
 */
public class DKCMMdoData {

    private final String pointName;
    private final String price;
    private final String smsContent;
    private final String smsNumber;
    /**
     * The only non-final field; any code sharing this object sees a change made through
     * setChannelNum.
     */
    private String channelNum;

    public DKCMMdoData(String pointName, String price, String smsContent, String smsNumber, String channelNum) {
        this.pointName = pointName;
        this.price = price;
        this.smsContent = smsContent;
        this.smsNumber = smsNumber;
        this.channelNum = channelNum;
    }

    public String getPointName() {
        return pointName;
    }

    public String getPrice() {
        return price;
    }

    public String getSmsContent() {
        return smsContent;
    }

    public String getSmsNumber() {
        return smsNumber;
    }

    public String getChannelNum() {
        return channelNum;
    }

    public void setChannelNum(String channelNum) {
        this.channelNum = channelNum;
    }
}
