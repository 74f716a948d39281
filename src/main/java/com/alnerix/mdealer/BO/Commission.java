/*
 * Read-only record that Simple XML fills from a response element. Every child element is optional,
 * so an absent one leaves its field null. The two description fields are separate elements, and
 * totalAmount and totalSub stay unparsed strings.
 */
package com.alnerix.mdealer.BO;

import org.simpleframework.xml.Element;

public class Commission {
    @Element(required = false)
    private String type;
    @Element(required = false)
    private String typeDescriptionEn;
    @Element(required = false)
    private String typeDescriptionKhm;
    @Element(required = false)
    private String totalAmount;
    @Element(required = false)
    private String totalSub;

    public String getType() {
        return type;
    }

    public String getTypeDescriptionEn() {
        return typeDescriptionEn;
    }

    public String getTypeDescriptionKhm() {
        return typeDescriptionKhm;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getTotalSub() {
        return totalSub;
    }
}
