/*
 * Request that Simple XML writes as a restoreNumber root element. Each non-null field becomes a
 * child element of the same name. Unlike the other request classes, its image list starts out
 * empty and has no setter, so callers fill it through getLstImage before serialization.
 */
package com.alnerix.mdealer.BO;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;

@Root(name = "restoreNumber")
public class RestoreNumber {
    @Element(required = false)
    private String token;
    @Element(required = false)
    private String isdn;
    @Element(required = false)
    private String reasonId;
    @Element(required = false)
    private String subId;
    @Element(required = false)
    private String serial;
    @Element(required = false)
    private String dealerIsdn;
    /**
     * Initialized to an empty list, so getLstImage never returns null and callers can add to it
     * without creating a list first.
     */
    @ElementList(name = "lstImage", entry = "image", required = false)
    private ArrayList<Image> lstImage = new ArrayList<>();

    public void setToken(String token) {
        this.token = token;
    }

    public String getIsdn() {
        return isdn;
    }

    public void setIsdn(String isdn) {
        this.isdn = isdn;
    }

    public String getReasonId() {
        return reasonId;
    }

    public void setReasonId(String reasonId) {
        this.reasonId = reasonId;
    }

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getDealerIsdn() {
        return dealerIsdn;
    }

    public void setDealerIsdn(String dealerIsdn) {
        this.dealerIsdn = dealerIsdn;
    }

    /**
     * Returns the live internal list rather than a copy. Adding to the returned list changes what
     * this request serializes.
     */
    public ArrayList<Image> getLstImage() {
        return lstImage;
    }
}
