/*
 * A name and value pair read from XML; the spinner adapter shows the name, and either field may be
 * null.
 */
package com.alnerix.mdealer.orderGood.model;

import org.simpleframework.xml.Element;

public class OrderGoodSpinnerItems {
    @Element(required = false)
    private String name;
    @Element(required = false)
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
