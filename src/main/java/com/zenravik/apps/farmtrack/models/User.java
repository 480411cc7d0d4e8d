/*
 * A plain serializable profile bean. The tests write one per account under users/<uid>, and the ad
 * screens take the seller's name and phone from it.
 */
package com.zenravik.apps.farmtrack.models;

import java.io.Serializable;

/**
 * Profile of a signed-in user, kept in users/<uid>.
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String fullName;
    private String email;
    /**
     * Kept as digits with the country code and no plus, for example 254711222333. The ad detail
     * screen dials it as tel:+254711222333 and uses it bare in the WhatsApp link.
     */
    private String phoneNumber;

    public User() {
    }

    public User(String userId, String fullName, String email, String phoneNumber) {
        this.userId = userId;
        this.fullName = fullName;
        this.email = email;
        this.phoneNumber = phoneNumber;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
