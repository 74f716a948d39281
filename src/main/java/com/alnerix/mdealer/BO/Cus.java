/*
 * Mutable customer holder filled through setters. idType is a long here, while the request beans
 * carry it as a String. custId has a setter but no getter, and lstIsdn is a single string with a
 * getter but no setter. The long fields default to 0 until they are set.
 */
package com.alnerix.mdealer.BO;

public class Cus {
    private String name;
    private String idNo;
    private long custId;
    private long idType;
    private String province;
    private String sex;
    private String birthDate;
    private String lstIsdn;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public void setCustId(long custId) {
        this.custId = custId;
    }

    public long getIdType() {
        return idType;
    }

    public void setIdType(long idType) {
        this.idType = idType;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getLstIsdn() {
        return lstIsdn;
    }
}
