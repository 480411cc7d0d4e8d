package com.zenravik.apps.farmtrack.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenravik.apps.farmtrack.R;
import com.zenravik.apps.farmtrack.models.FarmIncome;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Used to show the income contents in a list view
 */

public class IncomeAdapter extends RecyclerView.Adapter<IncomeAdapter.ViewHolder> {

    /**
     * Held by reference; the caller must notify the adapter after changing this list.
     */
    private List<FarmIncome> farmIncomeList;
    private Context mContext; // the current calling context

    public IncomeAdapter(List<FarmIncome> farmIncomeList, Context mContext) {
        // initialize the list and context objects
        this.farmIncomeList = farmIncomeList;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.income_item, parent, false);
        return new IncomeAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final IncomeAdapter.ViewHolder holder, int position) {
        final FarmIncome currentIncome = farmIncomeList.get(position);

        // The month comes first, as in 03/07/2019 for 7 March.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        // Example title: "03/07/2019 || Earned Ksh 2000". A null date makes format throw.
        String incomeEarned = sdf.format(currentIncome.getDateRecorded()) + " || Earned Ksh " + currentIncome.getAmount();
        String moreInfo = "Details: " + currentIncome.getDesc();
        holder.mTitle.setText(incomeEarned);
        holder.mDesc.setText(moreInfo);
    }

    @Override
    public int getItemCount() {
        return farmIncomeList.size();
    }

    /**
     * Row taps are registered but the handler is empty, so tapping an income has no effect.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View mView; // used to hold the view being displayed
        TextView mTitle; // the textview used to hold the title|date and amount earned
        TextView mDesc; // the text view used to hold the details for the income

        public ViewHolder(View itemView) {
            super(itemView);

            // keep a reference to the item view being passed into the constructor
            mView = itemView;

            // sets the onclick listener for the view to the current view holder
            mView.setOnClickListener(this);

            // get the reference to the views used to display the data
            mTitle = mView.findViewById(R.id.income_item_title);
            mDesc = mView.findViewById(R.id.txt_income_item_desc);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
