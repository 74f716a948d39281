/*
 * Carries one top-up's details between steps as a plain bean; being Serializable, it can travel in
 * an Intent extra or Bundle.
 */
package com.alnerix.mdealer.topupforsubscriber;

import java.io.Serializable;

/**
 * Every field starts at null or 0 until its setter is called; no constructor fills them.
 */
public class TopUpInfo implements Serializable {
    private String transId;
    private String dealerMsisdn;
    private String receiverMsisdn;
    /**
     * Currency is kept as free text beside the amounts; nothing here ties it to them.
     */
    private String currency;
    /**
     * Amounts are doubles; totalAmount is set separately and not derived from topUpAmount and
     * discount in this class.
     */
    private double topUpAmount;
    private double discount;
    private double totalAmount;
    /**
     * Stored as given; no range check happens here.
     */
    private int expireOtp;

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public String getDealerMsisdn() {
        return dealerMsisdn;
    }

    public void setDealerMsisdn(String dealerMsisdn) {
        this.dealerMsisdn = dealerMsisdn;
    }

    public String getReceiverMsisdn() {
        return receiverMsisdn;
    }

    public void setReceiverMsisdn(String receiverMsisdn) {
        this.receiverMsisdn = receiverMsisdn;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getTopUpAmount() {
        return topUpAmount;
    }

    public void setTopUpAmount(double topUpAmount) {
        this.topUpAmount = topUpAmount;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public int getExpireOtp() {
        return expireOtp;
    }

    public void setExpireOtp(int expireOtp) {
        this.expireOtp = expireOtp;
    }
}
