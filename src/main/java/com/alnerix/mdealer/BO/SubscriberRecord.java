package com.alnerix.mdealer.BO;

import org.simpleframework.xml.Element;

/**
 * Read-only record that Simple XML fills with an id, an isdn and a price. The int id reads as 0
 * when its element is absent.
 */
public class SubscriberRecord {
    @Element(required = false)
    private int id;
    @Element(required = false)
    private String isdn;
    @Element(required = false)
    private String price;

    public int getId() {
        return id;
    }

    public String getIsdn() {
        return isdn;
    }

    public String getPrice() {
        return price;
    }
}
