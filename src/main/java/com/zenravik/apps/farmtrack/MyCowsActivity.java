/*
 * Lists the cows the signed-in user has registered, one per row, and shows their total in the
 * action bar subtitle. onCreate calls initVariables to set up the Firebase handles, the views and
 * a progress dialog that is shown straight away. loadMyCows then reads every document in the
 * user's own subcollection under farm_records/cows. onStart sends a user with no session to
 * LoginActivity and closes this screen. When the user has no cows, a label and a button leading to
 * RegisterAnimalActivity become visible.
 */
package com.zenravik.apps.farmtrack;

import android.app.ProgressDialog;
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
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.zenravik.apps.farmtrack.adapters.CowListAdapter;
import com.zenravik.apps.farmtrack.models.Animal;

import java.util.ArrayList;
import java.util.List;

public class MyCowsActivity extends AppCompatActivity {
    /**
     * Kept as a field because the load callback sets the subtitle after onCreate has returned.
     */
    private ActionBar ab;
    private FirebaseFirestore db;
    private FirebaseAuth mAuth;
    private FirebaseUser mCurrentUser;
    /**
     * Parent document; each user's cows sit in a subcollection named by that user's uid.
     */
    private DocumentReference cowsRef;
    private RecyclerView mRecyclerView;
    private CowListAdapter listAdapter;
    private List<Animal> animalList;
    private ProgressDialog mProgress;
    private TextView tvNoCows;
    private Button mBtnNoCows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cows);
        ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        initVariables();
        if (mCurrentUser != null) {
            loadMyCows();
        }

        // Registered whether or not a user is signed in; the button only becomes visible when the
        // list comes back empty.
        mBtnNoCows.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyCowsActivity.this, RegisterAnimalActivity.class));
            }
        });
    }

    private void initVariables() {
        mAuth = FirebaseAuth.getInstance();
        mCurrentUser = mAuth.getCurrentUser();
        db = FirebaseFirestore.getInstance();
        cowsRef = db.collection("farm_records")
                .document("cows");

        mBtnNoCows = findViewById(R.id.btn_no_cows);
        tvNoCows = findViewById(R.id.txt_no_cows);
        //recyclerview items
        mRecyclerView = findViewById(R.id.my_cow_recycler_view);
        //improves the performance because recycler view knows changes in content don't affect layout
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        //get all cows in a list
        animalList = new ArrayList<>();
        listAdapter = new CowListAdapter(animalList, MyCowsActivity.this);
        mRecyclerView.setAdapter(listAdapter);
        mProgress = new ProgressDialog(this);
        //show progress
        mProgress.setMessage("loading...");
        mProgress.setCanceledOnTouchOutside(false);
        // Shown before any query starts; the listener in loadMyCows dismisses it on both success
        // and failure.
        mProgress.show();
    }

    private void loadMyCows() {
        // This runs in onCreate before onStart checks for a signed-in user, so onCreate calls it
        // only when there is one and leaves the login redirect to onStart.
        cowsRef.collection(mCurrentUser.getUid())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            // Each document is mapped onto an Animal and appended, so one document
                            // yields one row.
                            for (DocumentSnapshot documentSnapshot : task.getResult()) {
                                Animal animal = documentSnapshot.toObject(Animal.class);
                                animalList.add(animal);
                            }
                            //items might be added so we notify adapter of this
                            listAdapter.notifyDataSetChanged();
                            if (mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            // The empty state and the count are exclusive. With no cows the
                            // subtitle stays unset; with 3 documents the subtitle becomes
                            // "Total\t3\tCow(s)", using tab separators.
                            if (animalList.size() == 0) {
                                //show add view
                                mBtnNoCows.setVisibility(View.VISIBLE);
                                tvNoCows.setVisibility(View.VISIBLE);
                            } else {
                                String subString = "Total\t" + animalList.size() + "\tCow(s)";
                                ab.setSubtitle(subString);
                            }
                        } else {
                            // On failure only the dialog is closed; the empty-state views and the
                            // subtitle are left untouched.
                            if (mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                        }
                    }
                });
    }


    @Override
    protected void onStart() {
        super.onStart();
        updateUI(mCurrentUser);
    }

    /**
     * The parameter shadows the field; onStart passes the user that initVariables read once, not a
     * fresh lookup.
     */
    private void updateUI(FirebaseUser mCurrentUser) {
        if (mCurrentUser == null) {
            //user is not logged in
            startActivity(new Intent(this, LoginActivity.class));
            // finish removes this screen from the back stack, so pressing back from the login
            // screen does not return here.
            finish();
        }
    }
}
