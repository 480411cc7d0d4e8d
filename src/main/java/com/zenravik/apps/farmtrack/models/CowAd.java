/*
 * Holds one cow-for-sale listing as a plain mutable value: string identifiers, descriptive text, a
 * whole-number daily milk figure, a float price, a posting date and a sale flag. It can be built
 * empty and filled through setters, or built whole through the eleven-argument constructor. No
 * method checks or derives any value, so each getter returns exactly what was last stored.
 */
package com.zenravik.apps.farmtrack.models;

import java.io.Serializable;
import java.util.Date;

public class CowAd implements Serializable {

    /**
     * Java serialization checks this value when it reads an instance back, and changing it makes
     * instances written earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String docKey;
    private String postedByUid;
    private String cowTagNo;
    private String breed;
    private String gender;
    private String imageDownloadUrl;
    private int milkPerDay;
    /**
     * Starts as null, so an ad with no extra description reports null rather than an empty string.
     */
    private String otherDesc = null;
    private float sellingPrice;
    private Date postedOn;
    /**
     * Only the no-argument constructor relies on this true default; the full constructor and
     * setOnSale overwrite it.
     */
    private boolean onSale = true;

    /**
     * Leaves all strings and postedOn null, milkPerDay 0, sellingPrice 0.0f and onSale true.
     */
    public CowAd() {
    }

    /**
     * Stores each argument as given without checks, so a null otherDesc or a negative price is
     * kept.
     */
    public CowAd(String docKey, String postedByUid, String cowTagNo, String breed, String gender, String imageDownloadUrl, int milkPerDay, String otherDesc, float sellingPrice, Date postedOn, boolean onSale) {
        this.docKey = docKey;
        this.postedByUid = postedByUid;
        this.cowTagNo = cowTagNo;
        this.breed = breed;
        this.gender = gender;
        this.imageDownloadUrl = imageDownloadUrl;
        this.milkPerDay = milkPerDay;
        this.otherDesc = otherDesc;
        this.sellingPrice = sellingPrice;
        this.postedOn = postedOn;
        this.onSale = onSale;
    }

    public String getDocKey() {
        return docKey;
    }

    public void setDocKey(String docKey) {
        this.docKey = docKey;
    }

    public String getPostedByUid() {
        return postedByUid;
    }

    public void setPostedByUid(String postedByUid) {
        this.postedByUid = postedByUid;
    }

    public String getCowTagNo() {
        return cowTagNo;
    }

    public void setCowTagNo(String cowTagNo) {
        this.cowTagNo = cowTagNo;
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

    public String getImageDownloadUrl() {
        return imageDownloadUrl;
    }

    public void setImageDownloadUrl(String imageDownloadUrl) {
        this.imageDownloadUrl = imageDownloadUrl;
    }

    public int getMilkPerDay() {
        return milkPerDay;
    }

    public void setMilkPerDay(int milkPerDay) {
        this.milkPerDay = milkPerDay;
    }

    public String getOtherDesc() {
        return otherDesc;
    }

    public void setOtherDesc(String otherDesc) {
        this.otherDesc = otherDesc;
    }

    public float getSellingPrice() {
        return sellingPrice;
    }

    public void setSellingPrice(float sellingPrice) {
        this.sellingPrice = sellingPrice;
    }

    /**
     * Returns the stored Date object itself, so changing it through the caller's reference also
     * changes this ad's postedOn.
     */
    public Date getPostedOn() {
        return postedOn;
    }

    public void setPostedOn(Date postedOn) {
        this.postedOn = postedOn;
    }

    public boolean isOnSale() {
        return onSale;
    }

    public void setOnSale(boolean onSale) {
        this.onSale = onSale;
    }

    /**
     * Delegates to Object.toString, which gives the class name and hash code rather than any
     * listing field.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
