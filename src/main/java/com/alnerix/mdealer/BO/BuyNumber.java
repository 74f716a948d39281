/*
 * Read-only record that Simple XML fills from a response element, one field per optional child
 * element. A missing element leaves its field null. Amounts such as price, fee, discount and total
 * are kept as raw strings and are not parsed here.
 */
package com.alnerix.mdealer.BO;

import org.simpleframework.xml.Element;

public class BuyNumber {
    @Element(required = false)
    private String isdn;
    @Element(required = false)
    private String price;
    @Element(required = false)
    private String fee;
    @Element(required = false)
    private String discount;
    @Element(required = false)
    private String total;
    @Element(required = false)
    private String content;
    @Element(required = false)
    private String staffName;
    @Element(required = false)
    private String receiveName;
    @Element(required = false)
    private String createDate;
    @Element(required = false)
    private String registerDate;
    private boolean expand;

    public String getIsdn() {
        return isdn;
    }

    public String getPrice() {
        return price;
    }

    public String getFee() {
        return fee;
    }

    public String getDiscount() {
        return discount;
    }

    public String getTotal() {
        return total;
    }

    public String getContent() {
        return content;
    }

    public String getStaffName() {
        return staffName;
    }

    public String getReceiveName() {
        return receiveName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getRegisterDate() {
        return registerDate;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }
}
