/*
 * Holds the request body for updating a subscriber, which the Simple XML framework writes under
 * the root element updateSubRequest. Callers fill it only through the setters, since there are no
 * getters, and the serializer reads the fields through their annotations. Every element is
 * optional, so a field left null is left out of the XML and does not make writing fail. Dates and
 * flags such as birthDay and isDetect are plain strings, so their format is whatever the caller
 * puts in.
 */
package com.alnerix.mdealer.BO;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;

@Root(name = "updateSubRequest")
public class UpdateSubRequest {
    @Element(required = false)
    private String name;
    @Element(required = false)
    private String sex;
    @Element(required = false)
    private String address;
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
    @Element(required = false)
    private String isDetect;
    @Element(required = false)
    private String province;
    /**
     * The images are written inside one lstImage element, one image element per entry; a null list
     * is left out.
     */
    @ElementList(name = "lstImage", entry = "image", required = false)
    private ArrayList<Image> lstImage;

    public void setName(String name) {
        this.name = name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public void setIsDetect(String isDetect) {
        this.isDetect = isDetect;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setLstImage(ArrayList<Image> lstImage) {
        this.lstImage = lstImage;
    }
}
