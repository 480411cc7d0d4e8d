/*
 * Holds one veterinary treatment entry for an animal tag: the condition treated, the drug, dosage
 * and route as free text, the vet's name and contact, and the treatment cost. It also keeps two
 * separate dates, one for the treatment and one for when the entry was recorded. Values go in
 * through the twelve-argument constructor or the setters and come back unchanged, and no field is
 * checked or derived.
 */
package com.zenravik.apps.farmtrack.models;

import java.io.Serializable;
import java.util.Date;

public class TreatmentRecord implements Serializable {

    /**
     * Java serialization compares this value when reading an instance back; changing it makes
     * instances written earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String tagNo;
    private String diseaseTreated;
    private String drugGiven;
    /**
     * Kept as a String, so amount and unit are whatever text the caller supplies, and no
     * arithmetic is done on it.
     */
    private String dosage;
    private String administrationRoute;
    /**
     * Independent of dateRecorded: a treatment given earlier and entered later keeps both dates,
     * and neither setter adjusts the other.
     */
    private Date treatmentDate;
    private String vetName;
    private String vetContact;
    private Date dateRecorded;
    private String docKey;
    private String ownedByUid;
    /**
     * A plain float that starts at 0.0 in an empty instance, with no currency or rounding applied.
     */
    private float treatmentCost;

    /**
     * Leaves all strings and both dates null and treatmentCost 0.0.
     */
    public TreatmentRecord() {

    }

    /**
     * Takes docKey and ownedByUid near the end, after the dates, unlike the other record
     * constructors; since both are Strings, a swapped positional call still compiles.
     */
    public TreatmentRecord(String tagNo, String diseaseTreated, String drugGiven, String dosage, String administrationRoute, Date treatmentDate, String vetName, String vetContact, Date dateRecorded, String docKey, String ownedByUid, float treatmentCost) {
        this.tagNo = tagNo;
        this.diseaseTreated = diseaseTreated;
        this.drugGiven = drugGiven;
        this.dosage = dosage;
        this.administrationRoute = administrationRoute;
        this.treatmentDate = treatmentDate;
        this.vetName = vetName;
        this.vetContact = vetContact;
        this.dateRecorded = dateRecorded;
        this.docKey = docKey;
        this.ownedByUid = ownedByUid;
        this.treatmentCost = treatmentCost;
    }

    public String getTagNo() {
        return tagNo;
    }

    public void setTagNo(String tagNo) {
        this.tagNo = tagNo;
    }

    public String getDiseaseTreated() {
        return diseaseTreated;
    }

    public void setDiseaseTreated(String diseaseTreated) {
        this.diseaseTreated = diseaseTreated;
    }

    public String getDrugGiven() {
        return drugGiven;
    }

    public void setDrugGiven(String drugGiven) {
        this.drugGiven = drugGiven;
    }

    public String getDosage() {
        return dosage;
    }

    public void setDosage(String dosage) {
        this.dosage = dosage;
    }

    public String getAdministrationRoute() {
        return administrationRoute;
    }

    public void setAdministrationRoute(String administrationRoute) {
        this.administrationRoute = administrationRoute;
    }

    /**
     * Returns the stored Date object itself, so changing it through the caller's reference also
     * changes this record's treatmentDate.
     */
    public Date getTreatmentDate() {
        return treatmentDate;
    }

    public void setTreatmentDate(Date treatmentDate) {
        this.treatmentDate = treatmentDate;
    }

    public String getVetName() {
        return vetName;
    }

    public void setVetName(String vetName) {
        this.vetName = vetName;
    }

    public String getVetContact() {
        return vetContact;
    }

    public void setVetContact(String vetContact) {
        this.vetContact = vetContact;
    }

    public Date getDateRecorded() {
        return dateRecorded;
    }

    public void setDateRecorded(Date dateRecorded) {
        this.dateRecorded = dateRecorded;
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

    public float getTreatmentCost() {
        return treatmentCost;
    }

    public void setTreatmentCost(float treatmentCost) {
        this.treatmentCost = treatmentCost;
    }

    /**
     * Delegates to Object.toString, which gives the class name and hash code rather than any
     * treatment field.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
