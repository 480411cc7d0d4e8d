/*
 * A plain serializable bean for one expense. The empty constructor plus getters and setters let
 * bean-mapping serializers build it, and it can be passed as a Serializable extra.
 */
package com.zenravik.apps.farmtrack.models;

import java.io.Serializable;
import java.util.Date;

/**
 * One expense entry of an owner: its description, amount and the day it was spent.
 */
public class FarmExpense implements Serializable {

    private static final long serialVersionUID = 1L;

    private String docKey;
    private String desc;
    /**
     * A float keeps about seven significant digits: 16777217 stored here reads back as 16777216.
     */
    private float amount;
    /**
     * Holds a mutable Date. The constructor and setter store the caller's own object, not a copy.
     */
    private Date dateRecorded;

    public FarmExpense() {
    }

    public FarmExpense(String docKey, String desc, float amount, Date dateRecorded) {
        this.docKey = docKey;
        this.desc = desc;
        this.amount = amount;
        this.dateRecorded = dateRecorded;
    }

    public String getDocKey() {
        return docKey;
    }

    public void setDocKey(String docKey) {
        this.docKey = docKey;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public Date getDateRecorded() {
        return dateRecorded;
    }

    public void setDateRecorded(Date dateRecorded) {
        this.dateRecorded = dateRecorded;
    }
}
