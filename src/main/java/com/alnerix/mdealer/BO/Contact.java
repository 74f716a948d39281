package com.alnerix.mdealer.BO;

import java.io.Serializable;

/**
 * Serializable name, phone number and avatar holder. Name and phone have setters; avatarUri has
 * only a getter.
 */
public class Contact implements Serializable {
    private String name;
    private String phoneNumber;
    private String avatarUri;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getAvatarUri() {
        return avatarUri;
    }

    /**
     * Returns only the phone number, which may be null. String concatenation or any default text
     * rendering therefore shows the number rather than the name.
     */
    @Override
    public String toString() {
        return phoneNumber;
    }
}
