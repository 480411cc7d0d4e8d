/*
 * Shows the signed-in user's cow-selling ads in a two-column staggered grid. onCreate wires the
 * grid to an adapter over cowAdList. loadAds then fetches every document in the "ads" collection
 * once, keeps those whose poster uid matches the current user, and refreshes the adapter. The
 * progress dialog opened by loadAds is closed by whichever listener runs. The empty-state label is
 * changed only after a successful fetch.
 */
package com.zenravik.apps.farmtrack;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.zenravik.apps.farmtrack.adapters.AdsAdapter;
import com.zenravik.apps.farmtrack.models.CowAd;

import java.util.ArrayList;
import java.util.List;

public class MyAdsActivity extends AppCompatActivity {
    private static final String TAG = "MyAdsActivity";
    /**
     * Column count for the staggered grid; items flow vertically and fill both columns.
     */
    private static final int NUM_COLUMNS = 2;

    /**
     * The adapter is given this same list, and loadAds appends to it in place, so
     * notifyDataSetChanged is enough to show new rows without passing the adapter a new list.
     */
    private List<CowAd> cowAdList;

    private FirebaseFirestore db;
    private FirebaseAuth mAuth;
    private FirebaseUser mCurrentUser;

    private RecyclerView mRecyclerView;
    private AdsAdapter adapter;
    private ProgressDialog mProgress;
    TextView tvNoAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ads);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle("My Cow Selling Ads.");

        db = FirebaseFirestore.getInstance();
        mAuth = FirebaseAuth.getInstance();
        // Read once here; loadAds compares each ad's poster uid against this user's uid.
        mCurrentUser = mAuth.getCurrentUser();

        mRecyclerView = findViewById(R.id.my_ads_recyclerview);
        cowAdList = new ArrayList<>();

        adapter = new AdsAdapter(this, cowAdList);

        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(NUM_COLUMNS, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(adapter);
        mProgress = new ProgressDialog(this);

        // The load runs before tvNoAds is assigned, but its result arrives later on the main
        // thread, so tvNoAds is set by the time the callback uses it.
        loadAds();
        tvNoAds=findViewById(R.id.no_my_ads);
    }

    private void loadAds() {
        mProgress.setMessage("loading...");
        mProgress.show();
        // The query has no filter, so all ads are downloaded and the ownership check is done on
        // the device in the loop below.
        db.collection("ads")
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        if (queryDocumentSnapshots != null) {
                            for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots.getDocuments()) {
                                CowAd cowAd = documentSnapshot.toObject(CowAd.class);
                                //noinspection ConstantConditions
                                if (cowAd.getPostedByUid().equals(mCurrentUser.getUid())) {
                                    cowAdList.add(cowAd);
                                }
                            }
                            // show the "no ads" label only when the user has no ads
                            if (cowAdList.size() > 0) {
                                tvNoAds.setVisibility(View.GONE);

                            } else {
                                tvNoAds.setVisibility(View.VISIBLE);

                            }
                            // Called once after the whole loop, so the grid redraws a single time
                            // for all matching ads rather than once per item.
                            adapter.notifyDataSetChanged();
                            if (mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                //TODO UPDATE THIS VIEW ON FAILURE
                if (mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                Log.d(TAG, e.getLocalizedMessage());
            }
        });
    }
}
