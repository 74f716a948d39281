/*
 * Holds one customer's data in a single process-wide object, so successive screens can each fill
 * in part of it and a later step can read all of it back. getInstance creates the object on its
 * first call and returns that same object afterwards. clear discards it, and the next getInstance
 * starts from an object whose fields are all null. Each of the three pictures has two independent
 * fields, an encoded string and a Bitmap.
 */
package com.alnerix.mdealer.BO;

import android.graphics.Bitmap;

public class CustomerProfile {
    private String phoneNumber;
    private String fullName;
    private String dob;
    private String gender;
    private String idType;
    private String idNumber;
    private String province;
    private String serial;
    private String contact;
    private String typeConnect;
    private String productCode;
    private String reasonCode;
    private String isdnPrice;
    private String pinCode;
    /**
     * Set only by its setter. Nothing in this class derives it from frontImage, so the caller must
     * keep the encoded form and the Bitmap in step. The same holds for the back and with-face
     * pairs.
     */
    private String encodeFrontImage;
    private String encodeBackImage;
    private String encodeWithFaceImage;
    /**
     * Because the shared object is held in a static field, this Bitmap stays reachable, and its
     * pixel memory stays held, until clear runs and no caller still holds the old object.
     */
    private Bitmap frontImage;
    private Bitmap backImage;
    private Bitmap withFaceImage;

    /**
     * Static, so one object is shared by every caller for as long as the class stays loaded. Only
     * clear resets it.
     */
    private static CustomerProfile instance;

    /**
     * The null check means the first call allocates the object and later calls return it unchanged
     * until clear sets the field back to null. The check and the assignment are not synchronized.
     */
    public static CustomerProfile getInstance() {
        if (instance == null) {
            instance = new CustomerProfile();
        }
        return instance;
    }

    /**
     * References already obtained from getInstance still point at the old object and keep its
     * values. Only later getInstance calls see a fresh, empty object.
     */
    public static void clear() {
        instance = null;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getTypeConnect() {
        return typeConnect;
    }

    public void setTypeConnect(String typeConnect) {
        this.typeConnect = typeConnect;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }

    public String getIsdnPrice() {
        return isdnPrice;
    }

    public void setIsdnPrice(String isdnPrice) {
        this.isdnPrice = isdnPrice;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public String getEncodeFrontImage() {
        return encodeFrontImage;
    }

    public void setEncodeFrontImage(String encodeFrontImage) {
        this.encodeFrontImage = encodeFrontImage;
    }

    public String getEncodeBackImage() {
        return encodeBackImage;
    }

    public void setEncodeBackImage(String encodeBackImage) {
        this.encodeBackImage = encodeBackImage;
    }

    public String getEncodeWithFaceImage() {
        return encodeWithFaceImage;
    }

    public void setEncodeWithFaceImage(String encodeWithFaceImage) {
        this.encodeWithFaceImage = encodeWithFaceImage;
    }

    public Bitmap getFrontImage() {
        return frontImage;
    }

    public void setFrontImage(Bitmap frontImage) {
        this.frontImage = frontImage;
    }

    public Bitmap getBackImage() {
        return backImage;
    }

    public void setBackImage(Bitmap backImage) {
        this.backImage = backImage;
    }

    public Bitmap getWithFaceImage() {
        return withFaceImage;
    }

    public void setWithFaceImage(Bitmap withFaceImage) {
        this.withFaceImage = withFaceImage;
    }
}
