/*
 * A read-only service offer that Simple XML parses from XML; it is Serializable, so it can be put
 * in an Intent or Bundle. Text fields stay null when their element is absent. The numeric fields
 * then keep 0 or 0.0, so a missing price reads as zero.
 */
package com.alnerix.mdealer.exchange;

import org.simpleframework.xml.Element;

import java.io.Serializable;

public class ServicesExchange implements Serializable {
    @Element(required = false)
    private String code;
    @Element(required = false)
    private String name;
    @Element(required = false)
    private String packageName;
    @Element(required = false)
    private String description;
    @Element(required = false)
    private String currency;
    @Element(required = false)
    private String validity;
    @Element(required = false)
    private String transId;
    /**
     * Amounts are doubles, so sums of price, discount and total can carry binary rounding; this
     * class does no arithmetic itself.
     */
    @Element(required = false)
    private double price;
    @Element(required = false)
    private double exchangeValue;
    @Element(required = false)
    private double discountRate;
    @Element(required = false)
    private double total;
    @Element(required = false)
    private int expiredOtp;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDescription() {
        return description;
    }

    public String getCurrency() {
        return currency;
    }

    public String getValidity() {
        return validity;
    }

    public String getTransId() {
        return transId;
    }

    public double getPrice() {
        return price;
    }

    public double getExchangeValue() {
        return exchangeValue;
    }

    public double getDiscountRate() {
        return discountRate;
    }

    public double getTotal() {
        return total;
    }

    public int getExpiredOtp() {
        return expiredOtp;
    }
}
