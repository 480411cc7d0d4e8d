/*
 * Lists every document in the "ads" collection in a two-column staggered grid. onCreate binds the
 * RecyclerView to an AdsAdapter built over cowAdList, then loadAds fills that list from one
 * Firestore get. The adapter is notified after all ads are added, and a "no ads" label is shown or
 * hidden by the count. onStart reads the signed-in user again and opens LoginActivity when there
 * is none.
 */
package com.zenravik.apps.farmtrack;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.zenravik.apps.farmtrack.adapters.AdsAdapter;
import com.zenravik.apps.farmtrack.models.CowAd;

import java.util.ArrayList;
import java.util.List;

public class AdsListActivity extends AppCompatActivity {
    /**
     * Number of columns in the vertical staggered grid.
     */
    private static final int NUM_COLUMNS = 2;
    private static final String TAG = "AdsListActivity";
    TextView tvNoAds;
    /**
     * loadAds appends to this same list and then notifies the adapter that was built with it.
     */
    private List<CowAd> cowAdList;
    private AdsAdapter adapter;
    private FirebaseFirestore db;
    private FirebaseAuth mAuth;
    private FirebaseUser mCurrentUser;
    private RecyclerView mRecyclerView;
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads_list);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Buy Cow");
        actionBar.setSubtitle("Cows on-sale listing");
        actionBar.setDisplayHomeAsUpEnabled(true);

        db = FirebaseFirestore.getInstance();
        mAuth = FirebaseAuth.getInstance();
        mCurrentUser = mAuth.getCurrentUser();


        mRecyclerView = findViewById(R.id.ads_list_recycler_view);
        cowAdList = new ArrayList<>();
        adapter = new AdsAdapter(this, cowAdList);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(NUM_COLUMNS, StaggeredGridLayoutManager.VERTICAL);
        tvNoAds = findViewById(R.id.no_ads);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        // Tells the RecyclerView that its own size does not change with the adapter's contents.
        mRecyclerView.setHasFixedSize(true);

        mProgress = new ProgressDialog(this);

        loadAds();

    }

    /**
     * Appends without clearing cowAdList; it is only called from onCreate.
     */
    private void loadAds() {
        mProgress.setMessage("loading...");
        mProgress.show();
        db.collection("ads")
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    // The progress is only dismissed inside this non-null branch.
                    if (queryDocumentSnapshots != null) {
                        for (DocumentSnapshot doc :
                                queryDocumentSnapshots.getDocuments()) {
                            CowAd ad = doc.toObject(CowAd.class);
                            cowAdList.add(ad);
                        }
                        // The label is shown only when no ad was loaded.
                        if (cowAdList.size() > 0) {
                            tvNoAds.setVisibility(View.GONE);
                        } else {
                            tvNoAds.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                        if (mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                    }

                })
                .addOnFailureListener(e -> {
                    // On failure the list stays empty and the label keeps its layout state.
                    if (mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The login screen is started on top of this activity, which is not finished; the user
        // is read again here, so one who has signed in since is let through.
        mCurrentUser = mAuth.getCurrentUser();
        updateUI(mCurrentUser);
    }

    private void updateUI(FirebaseUser currentUser) {
        // A signed-out user is sent to the login screen.
        if (currentUser == null) {
            startActivity(new Intent(this.getApplicationContext(), LoginActivity.class));
        }
    }
}
