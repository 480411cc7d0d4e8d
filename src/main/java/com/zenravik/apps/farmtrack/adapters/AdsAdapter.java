/*
 * Binds CowAd items into ad cards. Each card shows a Glide-loaded image with a logo placeholder, a
 * "Ksh " price, a "new" badge while the ad is under four whole days old, a description that
 * includes milk yield only for cows, and a click that opens AdDetailActivity with the ad attached.
 * The caller's list is held by reference, so the caller must notify the adapter after changing it.
 */
package com.zenravik.apps.farmtrack.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenravik.apps.farmtrack.AdDetailActivity;
import com.zenravik.apps.farmtrack.R;
import com.zenravik.apps.farmtrack.models.CowAd;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AdsAdapter extends RecyclerView.Adapter<AdsAdapter.ViewHolder> {

    private final static String TAG = "AdsAdapter";
    private List<CowAd> cowAdList;
    private Context mContext;

    public AdsAdapter(Context mContext, List<CowAd> cowAdList) {
        this.mContext = mContext;
        this.cowAdList = cowAdList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final CowAd ad = cowAdList.get(position);

        // The placeholder replaces a recycled card's old image at once, while the new one is still
        // loading.
        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.farmadmin_logo);

        // Glide.with(mContext) ties the image request to that context's lifecycle.
        Glide.with(mContext).load(ad.getImageDownloadUrl()).apply(requestOptions).into(holder.adImg);

        String price = "Ksh " + ad.getSellingPrice();
        holder.adPrice.setText(price);

        Date date = new Date();
        // Age in milliseconds measured against the device clock at bind time; getPostedOn() must
        // not be null.
        long adAge = date.getTime() - ad.getPostedOn().getTime();
        // The conversion truncates, so the badge shows until a full four days pass: 95 hours gives
        // 3 days (shown), while 96 hours gives 4 (hidden).
        long days = TimeUnit.DAYS.convert(adAge, TimeUnit.MILLISECONDS);
        // Ads under 4 whole days old show the new icon; older ones hide it, as a recycled holder
        // may still show it.
        if (days < 4) {
            holder.adNewIcon.setVisibility(View.VISIBLE);
        } else {
            holder.adNewIcon.setVisibility(View.GONE);
        }

        String info = ad.getBreed() + "  " + ad.getGender() + "|| Producing " + ad.getMilkPerDay() + " Litres per day";
        String info2 = ad.getBreed() + "  " + ad.getGender();

        // The comparison ignores case, so "Cow" and "COW" both get the yield text, e.g. "Friesian
        // Cow|| Producing 12 Litres per day". getGender() must not be null.
        if (ad.getGender().equalsIgnoreCase("cow")) {
            holder.adDesc.setText(info);
        } else {
            holder.adDesc.setText(info2);
        }

        // The listener is set again on every bind, so a recycled card opens the ad now bound to it
        // rather than an earlier one.
        holder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad travels as an extra under the key "ad"; this overload compiles only if
                // CowAd is Serializable or Parcelable.
                mContext.startActivity(new Intent(mContext, AdDetailActivity.class)
                        .putExtra("ad", ad));
            }
        });
    }

    @Override
    public int getItemCount() {
        return cowAdList.size();
    }

    /**
     * Views are looked up once per inflated card, so binding only sets their contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView adImg;
        ImageView adNewIcon;
        TextView adPrice;
        TextView adDesc;
        CardView mCardView;

        public ViewHolder(View view) {
            super(view);

            adImg = view.findViewById(R.id.ad_img);
            adNewIcon = view.findViewById(R.id.ad_new);
            adPrice = view.findViewById(R.id.ad_price);
            adDesc = view.findViewById(R.id.ad_info);
            mCardView = view.findViewById(R.id.ad_card_view);
        }
    }
}
