package com.alnerix.mdealer.BO;

import org.simpleframework.xml.Element;

/**
 * Read-only stock record that Simple XML fills with a model name, a model code, a total and a
 * remaining count. total and remain stay unparsed strings, and any absent element leaves its field
 * null.
 */
public class StockSerial {
    @Element(required = false)
    private String stockModel;
    @Element(required = false)
    private String stockModelCode;
    @Element(required = false)
    private String total;
    @Element(required = false)
    private String remain;

    public String getStockModel() {
        return stockModel;
    }

    public String getStockModelCode() {
        return stockModelCode;
    }

    public String getTotal() {
        return total;
    }

    public String getRemain() {
        return remain;
    }
}
