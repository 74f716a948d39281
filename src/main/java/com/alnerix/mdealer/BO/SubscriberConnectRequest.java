/*
 * Request that Simple XML writes as a subscriberConnectRequest root element. It gathers number,
 * identity, product, reason, SIM and dealer details along with two picture elements. Each setter
 * only stores its argument, and no value is checked or converted, so every value is sent exactly
 * as the caller provided it. Because every field is marked not required, any field left null is
 * left out of the XML, so callers set only the fields a given connection needs.
 */
package com.alnerix.mdealer.BO;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "subscriberConnectRequest")
public class SubscriberConnectRequest {
    @Element(required = false)
    private String isdn;
    @Element(required = false)
    private String idNumber;
    @Element(required = false)
    private String fullName;
    @Element(required = false)
    private String productCode;
    @Element(required = false)
    private String province;
    @Element(required = false)
    private String reasonCode;
    @Element(required = false)
    private String typeConnect;
    @Element(required = false)
    private String serial;
    @Element(required = false)
    private String service;
    @Element(required = false)
    private String locale;
    @Element(required = false)
    private String dealerIsdn;
    @Element(required = false)
    private String contact;
    @Element(required = false)
    private String dob;
    @Element(required = false)
    private String idType;
    @Element(required = false)
    private String gender;
    @Element(required = false)
    private String isdnPrice;
    /**
     * Written as an imgFront element whose children are the Image's name and data. imgBack works
     * the same way. A null Image omits its element entirely.
     */
    @Element(required = false)
    private Image imgFront;
    @Element(required = false)
    private Image imgBack;
    @Element(required = false)
    private String pinNumber;
    /**
     * Sent as a string, so the serializer writes whatever text the caller passes and does not
     * produce a boolean value of its own.
     */
    @Element(required = false)
    private String isKit;
    @Element(required = false)
    private String lastSerial;
    @Element(required = false)
    private String kitPhoneNumber;

    public void setIsdn(String isdn) {
        this.isdn = isdn;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }

    public void setTypeConnect(String typeConnect) {
        this.typeConnect = typeConnect;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setDealerIsdn(String dealerIsdn) {
        this.dealerIsdn = dealerIsdn;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setIsdnPrice(String isdnPrice) {
        this.isdnPrice = isdnPrice;
    }

    public void setImgFront(Image imgFront) {
        this.imgFront = imgFront;
    }

    public void setImgBack(Image imgBack) {
        this.imgBack = imgBack;
    }

    public void setPinNumber(String pinNumber) {
        this.pinNumber = pinNumber;
    }

    public void setIsKit(String isKit) {
        this.isKit = isKit;
    }

    public void setLastSerial(String lastSerial) {
        this.lastSerial = lastSerial;
    }

    public void setKitPhoneNumber(String kitPhoneNumber) {
        this.kitPhoneNumber = kitPhoneNumber;
    }
}
