/*
 * A sub-dealer entry that Simple XML reads from XML: name, phone number and limited amount, all
 * optional strings. It is read-only through getters and Serializable, so it can travel in an
 * Intent or Bundle.
 */
package com.alnerix.mdealer.dealerManagement;

import org.simpleframework.xml.Element;

import java.io.Serializable;

public class SubDealer implements Serializable {
    @Element(required = false)
    private String name;
    @Element(required = false)
    private String phoneNumber;
    @Element(required = false)
    private String limitedAmount;

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getLimitedAmount() {
        return limitedAmount;
    }
}
