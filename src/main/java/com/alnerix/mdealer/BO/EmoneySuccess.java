package com.alnerix.mdealer.BO;

import org.simpleframework.xml.Element;

import java.io.Serializable;

/**
 * Serializable record that Simple XML fills from the response to a completed transfer. It has the
 * same transfer fields as EmoneyInfo plus a balance, and no OTP fields. Absent string elements
 * give null, and absent numeric elements give 0 or 0.0.
 */
public class EmoneySuccess implements Serializable {
    @Element(required = false)
    private String transId;
    @Element(required = false)
    private String senderName;
    @Element(required = false)
    private String senderMsisdn;
    @Element(required = false)
    private String receiverName;
    @Element(required = false)
    private String receiverMsisdn;
    @Element(required = false)
    private String content;
    @Element(required = false)
    private int currency;
    @Element(required = false)
    private double amount;
    @Element(required = false)
    private double fee;
    /**
     * A double that is 0.0 when the element is missing, which reads the same as a real zero
     * balance.
     */
    @Element(required = false)
    private double balance;

    public String getTransId() {
        return transId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderMsisdn() {
        return senderMsisdn;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getReceiverMsisdn() {
        return receiverMsisdn;
    }

    public String getContent() {
        return content;
    }

    public int getCurrency() {
        return currency;
    }

    public double getAmount() {
        return amount;
    }

    public double getFee() {
        return fee;
    }

    public double getBalance() {
        return balance;
    }
}
