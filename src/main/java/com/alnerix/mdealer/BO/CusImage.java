package com.alnerix.mdealer.BO;

import org.simpleframework.xml.Element;

/**
 * Read-only record that Simple XML fills from a response element. Each of id, isdn, serial and
 * createDate is an optional string and stays null if its element is absent.
 */
public class CusImage {
    @Element(required = false)
    private String id;
    @Element(required = false)
    private String isdn;
    @Element(required = false)
    private String serial;
    @Element(required = false)
    private String createDate;

    public String getId() {
        return id;
    }

    public String getIsdn() {
        return isdn;
    }

    public String getSerial() {
        return serial;
    }

    public String getCreateDate() {
        return createDate;
    }
}
