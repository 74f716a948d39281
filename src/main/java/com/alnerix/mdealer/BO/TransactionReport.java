package com.alnerix.mdealer.BO;

/**
 * Report row built entirely by its constructor. None of the five text values can be read back.
 */
public class TransactionReport {
    private String isdn;
    private String name;
    private String dateTime;
    private String dealerIsdn;
    private String content;
    /**
     * Starts false. It is only a local toggle, changed through setExpand and read through
     * isExpand.
     */
    private boolean expand;

    public TransactionReport(String isdn, String name, String dateTime, String dealerIsdn, String content) {
        this.isdn = isdn;
        this.name = name;
        this.dateTime = dateTime;
        this.dealerIsdn = dealerIsdn;
        this.content = content;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }
}
