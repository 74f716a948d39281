package com.alnerix.mdealer.BO;

import org.simpleframework.xml.Element;

/**
 * Named data element that Simple XML writes inside the request lists and fields that carry
 * pictures, with name and data as child elements that are left out when null.
 */
public class Image {
    @Element(required = false)
    private String name;
    @Element(required = false)
    private String data;

    /**
     * Simple XML needs this no-argument constructor to build instances when it reads Image
     * elements.
     */
    public Image() {
    }

    /**
     * Takes data first and name second, the reverse of the field order.
     */
    public Image(String data, String name) {
        this.data = data;
        this.name = name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
