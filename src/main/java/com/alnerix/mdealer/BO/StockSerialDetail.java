package com.alnerix.mdealer.BO;

import org.simpleframework.xml.Element;

/**
 * Read-only record that Simple XML fills with a serial, a status and a create_date. Each is
 * optional and stays null when its element is missing.
 */
public class StockSerialDetail {
    @Element(required = false)
    private String serial;
    @Element(required = false)
    private String status;
    @Element(required = false)
    private String create_date;

    public String getSerial() {
        return serial;
    }

    public String getStatus() {
        return status;
    }

    public String getCreate_date() {
        return create_date;
    }
}
