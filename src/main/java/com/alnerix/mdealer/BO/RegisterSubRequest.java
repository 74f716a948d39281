/*
 * Request that Simple XML writes as a registerSubRequest root element. Each field set through a
 * setter becomes a child element of the same name. Fields left null are omitted because each one
 * is marked not required. The class has setters only, so it is built field by field and then
 * handed to the serializer.
 */
package com.alnerix.mdealer.BO;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;

@Root(name = "registerSubRequest")
public class RegisterSubRequest {
    @Element(required = false)
    private String isdn;
    @Element(required = false)
    private String serial;
    @Element(required = false)
    private String dealerIsdn;
    @Element(required = false)
    private String token;
    @Element(required = false)
    private String idType;
    @Element(required = false)
    private String fullName;
    @Element(required = false)
    private String idNumber;
    @Element(required = false)
    private String dob;
    @Element(required = false)
    private String sex;
    @Element(required = false)
    private String province;
    /**
     * Written as a lstImage wrapper holding one image element per entry. For example, two Images
     * give one lstImage element containing two image elements, each with its own name and data. A
     * null list writes nothing because required is false.
     */
    @ElementList(name = "lstImage", entry = "image", required = false)
    private ArrayList<Image> lstImage;

    public void setIsdn(String isdn) {
        this.isdn = isdn;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setDealerIsdn(String dealerIsdn) {
        this.dealerIsdn = dealerIsdn;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    /**
     * Stores the caller's list reference itself. Images added to that list after this call are
     * still serialized.
     */
    public void setLstImage(ArrayList<Image> lstImage) {
        this.lstImage = lstImage;
    }
}
