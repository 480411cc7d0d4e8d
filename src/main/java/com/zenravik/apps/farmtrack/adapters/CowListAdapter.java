package com.zenravik.apps.farmtrack.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zenravik.apps.farmtrack.CowDetailActivity;
import com.zenravik.apps.farmtrack.R;
import com.zenravik.apps.farmtrack.models.Animal;

import java.util.List;

/**
 * The adapter used to display animal data into a list
 */

public class CowListAdapter extends RecyclerView.Adapter<CowListAdapter.ViewHolder> {
    /**
     * Held by reference; the caller must notify the adapter after changing this list.
     */
    private List<Animal> animalList; // list to hold the animal data
    private Context mContext; // the current calling context

    public CowListAdapter(List<Animal> animalList, Context mContext) {
        // initialize the list and context objects
        this.animalList = animalList;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cow, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Animal currentAnimal = animalList.get(position);

        // Example title: "A12 || Friesian || Cow".
        String animalTitle = currentAnimal.getTagNo() +" || "+ currentAnimal.getBreed()+" || "+currentAnimal.getGender();
        holder.mTitle.setText(animalTitle);

        // attach a onClick listener to the view more button to setup the intent used to show another activty
        holder.mButtonMore.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // construct the intent used to show the details activty
                mContext.startActivity(new Intent(mContext, CowDetailActivity.class)
                        .putExtra("cow", currentAnimal));
            }
        });

        // show if the animal is on sale or not
        if(currentAnimal.isOnSale()){
            holder.mOnsale.setVisibility(View.VISIBLE);
        }else{
            holder.mOnsale.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount(){
        return animalList.size();
    }

    /**
     * Taps on the whole row go to the empty onClick below; only the view more button navigates.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        View mView; // used to hold the view being displayed
        TextView mTitle; // holds the title of the animal being displayed
        Button mButtonMore; //button used to display the view more option
        TextView mOnsale; // holds a text view showing the cow is on sale

        public ViewHolder(View view){
            super(view);

            // keep a reference to the item view being passed into the constructor
            mView = view;

            // sets the onclick listener for the view to the current view holder
            mView.setOnClickListener(this);

            // get the reference to the views used to display the data
            mTitle = mView.findViewById(R.id.cow_item_title);
            mButtonMore = mView.findViewById(R.id.btn_view_more);
            mOnsale = mView.findViewById(R.id.txt_cow_on_sale);
        }

        @Override
        public void onClick(View view){}
    }
}
