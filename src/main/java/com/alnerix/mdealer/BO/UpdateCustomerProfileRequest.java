/*
 * Request that Simple XML writes as an updateCustomerProfileRequest root element. Each non-null
 * field becomes a child element of the same name. The class carries the customer's name, sex,
 * birthDay and ID details, the dealer and token, an OTP with its transId, and an optional image
 * list.
 */
package com.alnerix.mdealer.BO;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;

@Root(name = "updateCustomerProfileRequest")
public class UpdateCustomerProfileRequest {
    @Element(required = false)
    private String name;
    @Element(required = false)
    private String sex;
    @Element(required = false)
    private String birthDay;
    @Element(required = false)
    private String token;
    @Element(required = false)
    private String isdn;
    @Element(required = false)
    private String idType;
    @Element(required = false)
    private String idNo;
    @Element(required = false)
    private String dealerIsdn;
    /**
     * otp and transId are sent as plain strings side by side. Nothing here checks that both are
     * set together.
     */
    @Element(required = false)
    private String otp;
    @Element(required = false)
    private String transId;
    /**
     * Serialized as a lstImage wrapper containing image entries. A null list is omitted, and the
     * setter keeps the caller's own list rather than copying it.
     */
    @ElementList(name = "lstImage", entry = "image", required = false)
    private ArrayList<Image> lstImage;

    public void setName(String name) {
        this.name = name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setIsdn(String isdn) {
        this.isdn = isdn;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public void setDealerIsdn(String dealerIsdn) {
        this.dealerIsdn = dealerIsdn;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public void setLstImage(ArrayList<Image> lstImage) {
        this.lstImage = lstImage;
    }
}
