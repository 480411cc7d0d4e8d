/*
 * The screen is built once in onCreate. initVariables wires the views, a list adapter over one
 * shared ArrayList and a progress dialog; then loadTreatments runs a single Firestore get, but
 * only when a user is signed in. The query's completion callback appends every returned document
 * to that shared list and notifies the adapter, so the list and adapter must exist before loading
 * starts. onStart checks the user again and leaves for login when nobody is signed in. The search
 * button only checks the typed tag and passes it on as a search intent.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.zenravik.apps.farmtrack.adapters.TreatmentRecordAdapter;
import com.zenravik.apps.farmtrack.models.TreatmentRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the signed-in user's treatments from farm_records/treatment/<uid>; a searched tag opens
 * TreatmentSearchResultsActivity.
 */
public class TreatmentListActivity extends AppCompatActivity {
    /**
     * Read once, in initVariables, and used by both onStart and the load. Signing in or out while
     * this screen is alive does not change it.
     */
    private FirebaseUser mCurrentUser;
    private FirebaseFirestore db;
    private RecyclerView mRecyclerView;
    private TreatmentRecordAdapter adapter;
    /**
     * Only ever appended to, in the load callback. It starts empty, so a failed or empty query
     * leaves its size at 0 and the empty message shows.
     */
    private List<TreatmentRecord> treatmentRecordList;
    private TextView tvNoTreatments;
    private EditText txtSearchTag;
    private Button mBtnSearch;
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_treatment_list);
        ActionBar ab = getSupportActionBar();
        ab.setTitle("Treatments");
        ab.setDisplayHomeAsUpEnabled(true);

        initVariables();
        // A null user skips the query, because calling getUid on null would throw. onStart then
        // sends the user to login.
        if (mCurrentUser != null) {
            loadTreatments();
        }

        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a tag of only spaces count as empty: "  " becomes "" and gets the
                // Required error instead of starting a search.
                String tag = txtSearchTag.getText().toString().trim();
                if (tag.isEmpty()) {
                    txtSearchTag.setError("Required");
                    return;
                }
                Intent intent = new Intent(TreatmentListActivity.this, TreatmentSearchResultsActivity.class);
                // ACTION_SEARCH with the tag under SearchManager.QUERY is the standard shape of an
                // Android search intent.
                intent.setAction(Intent.ACTION_SEARCH);
                intent.putExtra(SearchManager.QUERY, tag);
                startActivity(intent);
            }
        });
    }

    private void initVariables() {
        mCurrentUser = FirebaseAuth.getInstance().getCurrentUser();
        db = FirebaseFirestore.getInstance();

        tvNoTreatments = findViewById(R.id.txt_no_treatments);
        txtSearchTag = findViewById(R.id.txt_search_tag);
        mBtnSearch = findViewById(R.id.btn_search_tag);
        mRecyclerView = findViewById(R.id.treatment_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        treatmentRecordList = new ArrayList<>();
        adapter = new TreatmentRecordAdapter(treatmentRecordList, this);
        mRecyclerView.setAdapter(adapter);
        mProgress = new ProgressDialog(this);
        mProgress.setMessage("loading...");
        mProgress.setCanceledOnTouchOutside(false);
    }

    private void loadTreatments() {
        mProgress.show();
        db.collection("farm_records").document("treatment")
                .collection(mCurrentUser.getUid())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // The dialog was shown before the request; this check keeps dismiss from
                        // running on a dialog that is no longer showing.
                        if (mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        if (task.isSuccessful()) {
                            // Firestore's property mapping turns each document into a
                            // TreatmentRecord, which needs that class's no-argument constructor
                            // and setters.
                            for (DocumentSnapshot snapShot : task.getResult()) {
                                treatmentRecordList.add(snapShot.toObject(TreatmentRecord.class));
                            }
                            adapter.notifyDataSetChanged();
                        }
                        // This runs whether or not the task succeeded. A failed query adds
                        // nothing, so it shows the same message as a user with zero treatments (0
                        // documents gives size 0).
                        if (treatmentRecordList.size() == 0) {
                            tvNoTreatments.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate on every start, including a return from another screen, using the
        // user read in initVariables.
        updateUI(mCurrentUser);
    }

    /**
     * Sends a user who is not signed in to login and closes this screen.
     */
    private void updateUI(FirebaseUser user) {
        if (user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }
}
