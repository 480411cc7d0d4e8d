/*
 * Runs one Firestore query for the signed-in user's income when the screen is created and feeds
 * the results to IncomeAdapter. The adapter and loadIncome share farmIncomeList: the callback
 * appends the mapped FarmIncome objects and then tells the adapter the data changed. A signed-out
 * user is sent to LoginActivity from onStart, and onCreate skips the query for that user because
 * it needs the uid.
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
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.zenravik.apps.farmtrack.adapters.IncomeAdapter;
import com.zenravik.apps.farmtrack.models.FarmIncome;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the signed-in user's income from farm_records/farm_income/<uid>, newest first.
 */
public class IncomeListActivity extends AppCompatActivity {
    private FirebaseUser mCurrentUser;
    private FirebaseFirestore db;
    private RecyclerView mRecyclerView;
    private IncomeAdapter adapter;
    /**
     * This list is appended to and never cleared, so each load adds to whatever is already
     * present.
     */
    private List<FarmIncome> farmIncomeList;
    private TextView tvNoIncome;
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_list);
        ActionBar ab = getSupportActionBar();
        ab.setTitle("Farm Income");
        ab.setDisplayHomeAsUpEnabled(true);

        initVariables();
        // This guards the getUid call below, because onStart, which redirects a missing user, runs
        // only after onCreate returns.
        if (mCurrentUser != null) {
            loadIncome();
        }
    }

    private void initVariables() {
        mCurrentUser = FirebaseAuth.getInstance().getCurrentUser();
        db = FirebaseFirestore.getInstance();

        tvNoIncome = findViewById(R.id.txt_no_income);
        mRecyclerView = findViewById(R.id.income_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        farmIncomeList = new ArrayList<>();
        adapter = new IncomeAdapter(farmIncomeList, this);
        mRecyclerView.setAdapter(adapter);
        mProgress = new ProgressDialog(this);
        mProgress.setMessage("loading...");
        mProgress.setCanceledOnTouchOutside(false);
    }

    private void loadIncome() {
        // The completion listener dismisses this whether the query succeeds or fails.
        mProgress.show();
        // The order comes from the query itself, so results are added in the order they arrive.
        db.collection("farm_records").document("farm_income")
                .collection(mCurrentUser.getUid())
                .orderBy("dateRecorded", Query.Direction.DESCENDING)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        if (task.isSuccessful()) {
                            // toObject maps each document onto FarmIncome by property name.
                            for (DocumentSnapshot snapShot : task.getResult()) {
                                farmIncomeList.add(snapShot.toObject(FarmIncome.class));
                            }
                            // notifyDataSetChanged is called once, after the loop, when all items
                            // are in the list.
                            adapter.notifyDataSetChanged();
                        }
                        // This runs on failure as well, so an error shows the same no-income
                        // message as an empty collection.
                        if (farmIncomeList.size() == 0) {
                            tvNoIncome.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This uses the user read in initVariables, not a fresh lookup, so a sign-out after
        // creation is not seen here.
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
