package com.alnerix.mdealer.BO;

import android.graphics.Bitmap;

/**
 * Mutable holder for a subscriber update's inputs, the phone number, name, ID type and number,
 * gender, province and date of birth. It also holds three pictures, each kept both as an encoded
 * string and as a Bitmap. phoneNumber has a setter but no getter, so it cannot be read back from
 * this class. The encoded strings and Bitmaps are set separately, and nothing here keeps each pair
 * in step, so the caller must update both members of a pair together. Unlike CustomerProfile, this
 * is an ordinary object, not a shared singleton.
 */
public class UpdateSubBean {
    /**
     * Written through setPhoneNumber only. No getter reads it back.
     */
    private String phoneNumber;
    private String fullName;
    private String idType;
    private String idNumber;
    private String gender;
    private String province;
    private String dob;
    /**
     * One of three encoded picture strings. Each is independent of the Bitmap with the matching
     * name, and setting one does not change the other.
     */
    private String encodeFrontImage;
    private String encodeBackImage;
    private String encodeWithFaceImage;
    private Bitmap frontImage;
    private Bitmap backImage;
    private Bitmap withFaceImage;

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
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
