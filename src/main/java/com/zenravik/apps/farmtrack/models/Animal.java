/*
 * A plain serializable bean. The empty constructor and property accessors let Firestore build and
 * store it, as the tests do with set(new Animal(...)), and Serializable lets it travel as the
 * "cow" intent extra.
 */
package com.zenravik.apps.farmtrack.models;

import java.io.Serializable;

/**
 * A cow registered by its owner; onSale is set while an ad for it is posted.
 */
public class Animal implements Serializable {

    /**
     * With a fixed id, Java serialization does not compute one from the class shape, so adding a
     * field does not by itself stop an older serialized instance from being read.
     */
    private static final long serialVersionUID = 1L;

    private String docKey;
    private String ownedByUid;
    private String tagNo;
    private String breed;
    private String gender;
    private boolean onSale;

    public Animal() {
    }

    public Animal(String docKey, String ownedByUid, String tagNo, String breed, String gender, boolean onSale) {
        this.docKey = docKey;
        this.ownedByUid = ownedByUid;
        this.tagNo = tagNo;
        this.breed = breed;
        this.gender = gender;
        this.onSale = onSale;
    }

    public String getDocKey() {
        return docKey;
    }

    public void setDocKey(String docKey) {
        this.docKey = docKey;
    }

    public String getOwnedByUid() {
        return ownedByUid;
    }

    public void setOwnedByUid(String ownedByUid) {
        this.ownedByUid = ownedByUid;
    }

    public String getTagNo() {
        return tagNo;
    }

    public void setTagNo(String tagNo) {
        this.tagNo = tagNo;
    }

    public String getBreed() {
        return breed;
    }

    public void setBreed(String breed) {
        this.breed = breed;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * The is-prefixed getter maps to the stored field name onSale, which is the key the tests read
     * back with get("onSale").
     */
    public boolean isOnSale() {
        return onSale;
    }

    public void setOnSale(boolean onSale) {
        this.onSale = onSale;
    }
}
