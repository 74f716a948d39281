package com.alnerix.mdealer.BO;

import org.simpleframework.xml.Element;

import java.io.Serializable;

/**
 * Serializable isdn and subId pair that Simple XML fills, which lets the record travel inside a
 * Bundle or Intent extra.
 */
public class SubscriberRestoreInfo implements Serializable {
    @Element(required = false)
    private String isdn;
    @Element(required = false)
    private String subId;

    public String getIsdn() {
        return isdn;
    }

    public String getSubId() {
        return subId;
    }
}
