package com.alnerix.mdealer.BO;

import org.simpleframework.xml.Element;

/**
 * Public product code and name that Simple XML fills. Either one stays null when its element is
 * absent.
 */
public class SubscriberProduct {
    @Element(required = false)
    public String productCode;
    @Element(required = false)
    public String productName;
}
