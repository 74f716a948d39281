package com.alnerix.mdealer.BO;

import org.simpleframework.xml.Element;

/**
 * Read-only SIM record that Simple XML fills. The field names carry underscores, so create_date
 * and active_date match element names with underscores.
 */
public class SimInfo {
    @Element(required = false)
    private String serial;
    @Element(required = false)
    private String create_date;
    @Element(required = false)
    private String active_date;

    public String getSerial() {
        return serial;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getActive_date() {
        return active_date;
    }
}
