package com.alnerix.mdealer.BO;

import org.simpleframework.xml.Element;

/**
 * Public reasonId, code and name that Simple XML fills. Each stays null when its element is absent
 * from the XML.
 */
public class SubscriberReason {
    @Element(required = false)
    public String reasonId;
    @Element(required = false)
    public String code;
    @Element(required = false)
    public String name;
}
