package com.zenravik.apps.farmtrack.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenravik.apps.farmtrack.R;
import com.zenravik.apps.farmtrack.models.FarmExpense;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Adapter used to show farm expense data in a list
 */

public class ExpenseAdapter extends RecyclerView.Adapter<ExpenseAdapter.ViewHolder> {

    /**
     * Held by reference; the caller must notify the adapter after changing this list.
     */
    private List<FarmExpense> farmExpenseList;
    private Context mContext; // the current calling context

    public ExpenseAdapter(List<FarmExpense> farmExpenseList, Context mContext) {
        // initialize the list and context objects
        this.farmExpenseList = farmExpenseList;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.expense_item, parent, false);
        return new ExpenseAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ExpenseAdapter.ViewHolder holder, int position) {
        final FarmExpense currentExpense = farmExpenseList.get(position);

        // The month comes first, as in 03/07/2019 for 7 March; the default locale only affects the
        // digits.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        // Example title: "03/07/2019 || Spent Ksh 1500". getDateRecorded must not be null, or
        // format throws.
        String amountSpent = sdf.format(currentExpense.getDateRecorded()) + " || Spent Ksh " + currentExpense.getAmount();
        String detail = "Details: " + currentExpense.getDesc();
        holder.mTitle.setText(amountSpent);
        holder.mDesc.setText(detail);
    }

    @Override
    public int getItemCount() {
        return farmExpenseList.size();
    }

    /**
     * Each row is a click target, but its handler does nothing, so tapping an expense has no
     * effect.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View mView; // used to hold the view being displayed
        TextView mTitle; // the textview used to hold the title|date and amount spent
        TextView mDesc; // the textview used to hold the details for the expense

        public ViewHolder(View itemView) {
            super(itemView);

            // keep a reference to the item view being passed into the constructor
            mView = itemView;

            // sets the onclick listener for the view to the current view holder
            mView.setOnClickListener(this);

            // get the reference to the views used to display the data
            mTitle = mView.findViewById(R.id.expense_item_title);
            mDesc = mView.findViewById(R.id.txt_expense_item_info);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
