/*
 * Read-only record of one online registration, filled from XML by Simple XML: customer contact
 * details, address, account, speed, package, creation date, status with its description, a color
 * and a reason. Every element is optional, so any getter may return null when the XML left that
 * element out. Being Serializable, an instance can be passed whole between components, as long as
 * its fields stay Strings.
 */
package com.alnerix.mdealer.ftth;

import org.simpleframework.xml.Element;

import java.io.Serializable;

public class RegOnlineFtthInfo implements Serializable {
    @Element(required = false)
    private String id;
    @Element(required = false)
    private String customerName;
    @Element(required = false)
    private String customerPhone;
    @Element(required = false)
    private String customerMail;
    @Element(required = false)
    private String address;
    @Element(required = false)
    private String account;
    @Element(required = false)
    private String speed;
    @Element(required = false)
    private String packageDetail;
    /**
     * The creation date is kept as the text the XML carries, and nothing here parses it.
     */
    @Element(required = false)
    private String createDateStr;
    @Element(required = false)
    private String status;
    @Element(required = false)
    private String statusDes;
    @Element(required = false)
    private String color;
    @Element(required = false)
    private String reason;

    public String getId() {
        return id;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public String getCustomerMail() {
        return customerMail;
    }

    public String getAddress() {
        return address;
    }

    public String getAccount() {
        return account;
    }

    public String getSpeed() {
        return speed;
    }

    public String getPackageDetail() {
        return packageDetail;
    }

    public String getCreateDateStr() {
        return createDateStr;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusDes() {
        return statusDes;
    }

    public String getColor() {
        return color;
    }

    public String getReason() {
        return reason;
    }
}
