/*
 * Searches the signed-in user's treatment records in Firestore by exact tag number and lists the
 * matches. onCreate wires the list, adapter and RecyclerView around one shared ArrayList, then
 * builds the per-user collection reference and passes the launching intent to handleIntent. Later
 * search intents reach the same handleIntent through onNewIntent. Each query shows the progress
 * dialog, and either callback closes it. Hits refill the shared list and notify the adapter. No
 * hits and failures both go to updateUI with NO_MATCH, which is also where onStart sends a missing
 * user on to login.
 */
package com.zenravik.apps.farmtrack;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.zenravik.apps.farmtrack.adapters.TreatmentRecordAdapter;
import com.zenravik.apps.farmtrack.models.TreatmentRecord;

import java.util.ArrayList;
import java.util.List;

public class TreatmentSearchResultsActivity extends AppCompatActivity {

    private static final String TAG = "TreatmentSearchResults";
    /**
     * These codes are only compared inside updateUI to pick a view state; they are not sent
     * anywhere.
     */
    private static final int NOT_AUTHENTICATED = 401;
    private static final int NO_MATCH = 404;

    /**
     * The adapter is given this same instance, so clearing and refilling it in place is how
     * results reach the screen; assigning a new list here would leave the adapter showing the old
     * one.
     */
    private List<TreatmentRecord> treatmentRecordList;
    private RecyclerView mRecyclerView;
    private TreatmentRecordAdapter adapter;
    private FirebaseUser mCurrentUser;
    private CollectionReference treatmentRef;
    private FirebaseFirestore db;

    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_treatment_search_results);

        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setTitle("Search Results");
        mActionBar.setDisplayHomeAsUpEnabled(true);

        mProgress = new ProgressDialog(this);

        treatmentRecordList = new ArrayList<>(); // init the ArrayList storing all records

        adapter = new TreatmentRecordAdapter(treatmentRecordList, this);

        mRecyclerView = findViewById(R.id.treatment_recyclerview_search);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(adapter);

        // This user is read once here; without one onCreate stops before building the collection
        // path, and onStart sends the user to login.
        mCurrentUser = FirebaseAuth.getInstance().getCurrentUser();
        db = FirebaseFirestore.getInstance();
        if (mCurrentUser == null) {
            return;
        }

        // Getting a reference to the firestore sub-collection where the treatment records belonging to the user reside
        treatmentRef = db.collection("farm_records").document("treatment")
                .collection(mCurrentUser.getUid());

        // Only the intent that created the activity is handled here; search intents that arrive
        // while it is running come through onNewIntent.
        handleIntent(getIntent());
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is not called, so getIntent() still returns the first intent after a new
        // search arrives.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Intents with any other action are ignored, and whatever list or not-found state is
        // showing stays as it was.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            mProgress.setMessage("Working please wait...");
            mProgress.show();

            final String query = intent.getStringExtra(SearchManager.QUERY);

            // Firestore equality is exact: a query of "A12" does not match "a12", "A12 " or a
            // numeric tagNo of 12.
            treatmentRef.whereEqualTo("tagNo", query)
                    .get()
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot snapShots) {

                            // The dialog may already be gone, so it is dismissed only if still
                            // showing.
                            if (mProgress.isShowing()) {
                                mProgress.dismiss();
                            }

                            // Found rows replace the previous search's rows and the list is shown
                            // again in place of the not-found text.
                            if (snapShots.getDocuments().size() > 0) {
                                treatmentRecordList.clear();
                                for (DocumentSnapshot snapShot : snapShots.getDocuments()) {
                                    // Firestore fills TreatmentRecord from the document's fields
                                    // by property name, which needs a public no-argument
                                    // constructor.
                                    TreatmentRecord record = snapShot.toObject(TreatmentRecord.class);
                                    treatmentRecordList.add(record);
                                }

                                adapter.notifyDataSetChanged();
                                mRecyclerView.setVisibility(View.VISIBLE);
                                findViewById(R.id.treatment_not_found).setVisibility(View.GONE);
                            } else {
                                updateUI(NO_MATCH);
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // A failed query is logged at debug level and then shown to the user as an
                    // empty search.
                    Log.d(TAG, "onFailure: " + e.getMessage());
                    updateUI(NO_MATCH);
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs after onCreate, which builds the query path only for a signed-in user.
        if (mCurrentUser == null) {
            updateUI(NOT_AUTHENTICATED);
        }
    }

    /**
     * Maps a status code to a screen state; any code other than these two does nothing.
     */
    private void updateUI(int statusCode) {
        if (statusCode == NO_MATCH) {
            if (mProgress.isShowing()) {
                mProgress.dismiss();
            }

            // The list is hidden but its rows are kept; the next successful search clears them
            // before adding new ones.
            mRecyclerView.setVisibility(View.GONE);
            TextView notFound = findViewById(R.id.treatment_not_found);
            notFound.setVisibility(View.VISIBLE);
        } else if (statusCode == NOT_AUTHENTICATED) {
            // This activity is not finished, so pressing back from login returns here.
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivity(loginIntent);
        }
    }
}
