/*
 * Renders each TreatmentRecord as a card of six labelled text lines: tag number, disease, drug and
 * route, dosage, vet and contact, and treatment date. The caller's list is held by reference.
 * TreatmentSearchResultsActivity clears and refills that list, then calls notifyDataSetChanged,
 * after which getItemCount and onBindViewHolder read the new rows.
 */
package com.zenravik.apps.farmtrack.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenravik.apps.farmtrack.R;
import com.zenravik.apps.farmtrack.models.TreatmentRecord;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class TreatmentRecordAdapter extends RecyclerView.Adapter<TreatmentRecordAdapter.ViewHolder> {
    private List<TreatmentRecord> treatmentRecordList;
    private Context mContext;

    public TreatmentRecordAdapter(List<TreatmentRecord> treatmentRecordList, Context mContext) {
        this.treatmentRecordList = treatmentRecordList;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching it to the parent; the RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.treatement_record_layout, parent, false);

        return new TreatmentRecordAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TreatmentRecordAdapter.ViewHolder holder, int position) {
        final TreatmentRecord current = treatmentRecordList.get(position);

        // A new formatter is built on every bind and prints month first, as two-digit month,
        // two-digit day and four-digit year. getTreatmentDate() must not be null, or format
        // throws.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        String date = sdf.format(current.getTreatmentDate());
        holder.mTitle.setText("COW TAGNO " + current.getTagNo());
        holder.mDiseaseTreated.setText("Disease Treated: " + current.getDiseaseTreated());
        // The drug and its administration route are separated by a tab and a dash; a null field is
        // printed as the text "null".
        holder.mDrugGiven.setText("Drug Given: " + current.getDrugGiven() + "\t" + "-" + current.getAdministrationRoute());
        holder.mDosage.setText("Dosage: " + current.getDosage());
        // The vet's name and contact use the same tab-and-dash separator as the drug line.
        holder.mVet.setText("Vet: " + current.getVetName() + "\t-" + current.getVetContact());
        holder.mDateTreated.setText("Treated On: " + date);
    }

    @Override
    public int getItemCount() {
        // Reads the shared list's current size, so after a refill it matches only once the caller
        // has notified the adapter.
        return treatmentRecordList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTitle;
        TextView mDiseaseTreated;
        TextView mDrugGiven;
        TextView mDosage;
        TextView mVet;
        TextView mDateTreated;

        /**
         * Each text view is found once per inflated card and reused on every later bind of that
         * holder.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            mTitle = itemView.findViewById(R.id.txt_treatment_title);
            mDiseaseTreated = itemView.findViewById(R.id.tv_disease_treated);
            mDrugGiven = itemView.findViewById(R.id.tv_drug_given);
            mDosage = itemView.findViewById(R.id.tv_dosage);
            mVet = itemView.findViewById(R.id.tv_vet);
            mDateTreated = itemView.findViewById(R.id.tv_date);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
