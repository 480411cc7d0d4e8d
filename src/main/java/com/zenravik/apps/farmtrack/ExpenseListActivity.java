/*
 * Fetches the signed-in user's expense documents once, in onCreate, and shows them through
 * ExpenseAdapter. farmExpenseList is the list handed to the adapter. loadExpenses appends each
 * FarmExpense to it and only then notifies the adapter. onStart sends a signed-out user to
 * LoginActivity, and onCreate skips the query in that case because the query needs the uid.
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
import com.zenravik.apps.farmtrack.adapters.ExpenseAdapter;
import com.zenravik.apps.farmtrack.models.FarmExpense;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the signed-in user's expenses from farm_records/farm_expenses/<uid>, newest first.
 */
public class ExpenseListActivity extends AppCompatActivity {
    private FirebaseUser mCurrentUser;
    private FirebaseFirestore db;
    private RecyclerView mRecyclerView;
    private ExpenseAdapter adapter;
    /**
     * This list is only appended to, so each load adds its results after any already present.
     */
    private List<FarmExpense> farmExpenseList;
    private TextView tvNoExpenses;
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_list);
        ActionBar ab = getSupportActionBar();
        ab.setTitle("Farm Expenses");
        ab.setDisplayHomeAsUpEnabled(true);

        initVariables();
        // onCreate runs before onStart's redirect, so without this check getUid would be called on
        // a null user.
        if (mCurrentUser != null) {
            loadExpenses();
        }
    }

    private void initVariables() {
        mCurrentUser = FirebaseAuth.getInstance().getCurrentUser();
        db = FirebaseFirestore.getInstance();

        tvNoExpenses = findViewById(R.id.txt_no_expenses);
        mRecyclerView = findViewById(R.id.expense_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        farmExpenseList = new ArrayList<>();
        adapter = new ExpenseAdapter(farmExpenseList, this);
        mRecyclerView.setAdapter(adapter);
        mProgress = new ProgressDialog(this);
        mProgress.setMessage("loading...");
        mProgress.setCanceledOnTouchOutside(false);
    }

    private void loadExpenses() {
        // The completion listener dismisses this on both success and failure.
        mProgress.show();
        // Sorting is done in the query, so the list is used in the order the results are returned.
        db.collection("farm_records").document("farm_expenses")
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
                            // Each document is mapped with toObject(FarmExpense.class), so its
                            // field names must match that class's properties.
                            for (DocumentSnapshot snapShot : task.getResult()) {
                                farmExpenseList.add(snapShot.toObject(FarmExpense.class));
                            }
                            adapter.notifyDataSetChanged();
                        }
                        // This check sits outside the success branch, so a failed query also shows
                        // the no-expenses text.
                        if (farmExpenseList.size() == 0) {
                            tvNoExpenses.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // mCurrentUser was read once in initVariables, so this does not notice a sign-out that
        // happens while the activity exists.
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
