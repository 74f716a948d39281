/*
 * Mutable holder of registration input. serial, isdn and simCardEncode have setters but no
 * getters, so nothing shown here can read them back. The idType, identity details and encoded
 * front image have both getters and setters. All values are strings and are stored exactly as
 * given.
 */
package com.alnerix.mdealer.BO;

public class RegisterSubBean {
    private String serial;
    private String isdn;
    private String idType;
    /**
     * Written through setSimCardEncode only. Unlike idFrontEncode, it has no matching getter.
     */
    private String simCardEncode;
    private String idFrontEncode;
    private String fullName;
    private String idNumber;
    private String dob;

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setIsdn(String isdn) {
        this.isdn = isdn;
    }

    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public void setSimCardEncode(String simCardEncode) {
        this.simCardEncode = simCardEncode;
    }

    public String getIdFrontEncode() {
        return idFrontEncode;
    }

    public void setIdFrontEncode(String idFrontEncode) {
        this.idFrontEncode = idFrontEncode;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }
}
