package com.zenravik.apps.farmtrack.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenravik.apps.farmtrack.R;
import com.zenravik.apps.farmtrack.models.MilkRecord;

import java.util.List;

/**
 * Used to show milk records data inside a list view
 */

public class MilkRecordsAdapter extends RecyclerView.Adapter<MilkRecordsAdapter.ViewHolder> {

    /**
     * Held by reference; the caller must notify the adapter after changing this list.
     */
    private List<MilkRecord> milkRecordList;
    private Context mContext; // holds the current calling context enviroment

    public MilkRecordsAdapter(List<MilkRecord> milkRecordList, Context mContext) {
        // initialize the milk record list and context fields
        this.milkRecordList = milkRecordList;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows reuse the cow item layout, and binding writes no record data into them.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cow, parent, false);
        return new MilkRecordsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MilkRecordsAdapter.ViewHolder holder, int position) {
        // The record is read but nothing is displayed, so each row shows the layout's default
        // content.
        final MilkRecord currentRecord = milkRecordList.get(position);
    }

    @Override
    public int getItemCount() {
        return milkRecordList.size();
    }

    /**
     * Only keeps the row view; its click handler is empty.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View mView; // used to hold the view being displayed

        public ViewHolder(View itemView) {
            super(itemView);

            // keep a reference to the item view being passed into the constructor
            mView = itemView;

            // sets the onclick listener for the view to the current view holder
            mView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }

}
