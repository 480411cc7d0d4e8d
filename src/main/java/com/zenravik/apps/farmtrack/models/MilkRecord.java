/*
 * Holds one dated milk entry: the amounts produced and sold in the morning, noon and evening
 * sessions, their totals, a price rate and an income, plus owner and key strings. Every value is
 * stored as passed to the fourteen-argument constructor or the setters. Nothing here computes the
 * totals or the income from the session figures, so any agreement between them rests on the
 * caller.
 */
package com.zenravik.apps.farmtrack.models;

import java.io.Serializable;
import java.util.Date;

public class MilkRecord  implements Serializable{

    /**
     * Java serialization compares this value when reading an instance back; changing it makes
     * instances written earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String docKey;
    private String ownedByUid;
    private Date date;
    /**
     * This fixed default string applies only to instances made by the no-argument constructor; the
     * full constructor replaces it with its cowTag argument, null included.
     */
    private String cowTag = "Not_Available_In_V1.*";
    private float morningProd;
    private float noonProd;
    private float eveningProd;
    private float morningSale;
    private float noonSale;
    private float eveningSale;
    /**
     * Not derived: on a fresh instance with morningProd 10, noonProd 5 and eveningProd 8 set,
     * totalProd stays 0 until setTotalProd stores a value.
     */
    private float totalProd;
    private float totalSale;
    private float priceRate;
    /**
     * Also independent of totalSale and priceRate; setting a totalSale of 20 and a priceRate of 3
     * leaves income unchanged.
     */
    private float income;

    /**
     * Leaves all floats at 0.0, the date and the strings other than cowTag null.
     */
    public MilkRecord() {

    }

    /**
     * Stores each argument as given without checks, so totals passed here need not match the
     * session values.
     */
    public MilkRecord(String docKey, String ownedByUid, Date date, String cowTag, float morningProd, float noonProd, float eveningProd, float morningSale, float noonSale, float eveningSale, float totalProd, float totalSale, float priceRate, float income) {
        this.docKey = docKey;
        this.ownedByUid = ownedByUid;
        this.date = date;
        this.cowTag = cowTag;
        this.morningProd = morningProd;
        this.noonProd = noonProd;
        this.eveningProd = eveningProd;
        this.morningSale = morningSale;
        this.noonSale = noonSale;
        this.eveningSale = eveningSale;
        this.totalProd = totalProd;
        this.totalSale = totalSale;
        this.priceRate = priceRate;
        this.income = income;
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

    /**
     * Returns the stored Date object itself, so changing it through the caller's reference also
     * changes this record's date.
     */
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getCowTag() {
        return cowTag;
    }

    public void setCowTag(String cowTag) {
        this.cowTag = cowTag;
    }

    public float getMorningProd() {
        return morningProd;
    }

    public void setMorningProd(float morningProd) {
        this.morningProd = morningProd;
    }

    public float getNoonProd() {
        return noonProd;
    }

    public void setNoonProd(float noonProd) {
        this.noonProd = noonProd;
    }

    public float getEveningProd() {
        return eveningProd;
    }

    public void setEveningProd(float eveningProd) {
        this.eveningProd = eveningProd;
    }

    public float getMorningSale() {
        return morningSale;
    }

    public void setMorningSale(float morningSale) {
        this.morningSale = morningSale;
    }

    public float getNoonSale() {
        return noonSale;
    }

    public void setNoonSale(float noonSale) {
        this.noonSale = noonSale;
    }

    public float getEveningSale() {
        return eveningSale;
    }

    public void setEveningSale(float eveningSale) {
        this.eveningSale = eveningSale;
    }

    public float getTotalProd() {
        return totalProd;
    }

    public void setTotalProd(float totalProd) {
        this.totalProd = totalProd;
    }

    public float getTotalSale() {
        return totalSale;
    }

    public void setTotalSale(float totalSale) {
        this.totalSale = totalSale;
    }

    public float getPriceRate() {
        return priceRate;
    }

    public void setPriceRate(float priceRate) {
        this.priceRate = priceRate;
    }

    public float getIncome() {
        return income;
    }

    public void setIncome(float income) {
        this.income = income;
    }

    /**
     * Delegates to Object.toString, which gives the class name and hash code rather than any milk
     * figure.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
