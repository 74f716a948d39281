package com.alnerix.mdealer.BO;

/**
 * Plain holder whose constructor sets all six values, the isdn, fee, product name and code, and
 * reason name and code. Only the isdn can be read back, through its getter.
 */
public class SubscriberConnect {
    private String isdn;
    private String fee;
    private String productName;
    private String productCode;
    private String reasonName;
    private String reasonCode;

    public SubscriberConnect(String isdn, String fee, String productName, String productCode, String reasonName, String reasonCode) {
        this.isdn = isdn;
        this.fee = fee;
        this.productName = productName;
        this.productCode = productCode;
        this.reasonName = reasonName;
        this.reasonCode = reasonCode;
    }

    public String getIsdn() {
        return isdn;
    }
}
