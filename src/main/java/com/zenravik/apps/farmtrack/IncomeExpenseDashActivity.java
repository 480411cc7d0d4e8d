/*
 * Collects a date range and a category and passes them as intent extras to
 * IncomeExpenseChartActivity. Each date TextView opens a DatePickerDialog through its own pair of
 * listeners. The set callback stores the pick in its Calendar and writes it formatted as
 * MM/dd/yyyy, and that text is what is later sent as the extra. The three buttons differ only in
 * the CATEGORY string they give to showChart, which checks that both dates are filled before
 * starting the chart.
 */
package com.zenravik.apps.farmtrack;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a from and a to date and opens IncomeExpenseChartActivity for income, expenses or both
 * (profit/loss).
 */
public class IncomeExpenseDashActivity extends AppCompatActivity {
    private TextView mFromDate, mToDate;
    private Button mBtnIncome, mBtnExpenses, mBtnProfitLoss;
    /**
     * Each Calendar is created afresh when its picker opens and then holds the chosen date.
     * mCalendar1 backs the from date and mCalendar2 the to date.
     */
    private Calendar mCalendar1, mCalendar2;
    private SimpleDateFormat mSimpleDateFormat;
    private FirebaseUser mCurrentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_expense_dash);
        ActionBar ab = getSupportActionBar();
        ab.setTitle("Income/Expenses");
        ab.setDisplayHomeAsUpEnabled(true);

        initVariables();
    }

    private void initVariables() {
        // The user is read once here, and onStart uses this value to decide on the login redirect.
        mCurrentUser = FirebaseAuth.getInstance().getCurrentUser();
        // Locale.US keeps ASCII digits, as the chart screen parses these dates with Date
        mSimpleDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

        mFromDate = findViewById(R.id.txt_dash_from_date);
        mToDate = findViewById(R.id.txt_dash_to_date);
        mBtnIncome = findViewById(R.id.btn_dash_income);
        mBtnExpenses = findViewById(R.id.btn_dash_expenses);
        mBtnProfitLoss = findViewById(R.id.btn_dash_profit_loss);

        // The listeners are field initializers, which run when the activity object is constructed,
        // so they are non-null when attached here.
        mFromDate.setOnClickListener(textListener1);
        mToDate.setOnClickListener(textListener2);

        mBtnIncome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChart("INCOME");
            }
        });
        mBtnExpenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChart("EXPENSE");
            }
        });
        mBtnProfitLoss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChart("BOTH");
            }
        });
    }

    /**
     * Both dates are required; an empty one is marked and nothing starts.
     */
    private void showChart(String category) {
        // Both fields are checked before deciding, so both can be marked in one tap.
        boolean validated = true;
        if (mFromDate.getText().toString().isEmpty()) {
            mFromDate.setError("Required");
            validated = false;
        }
        if (mToDate.getText().toString().isEmpty()) {
            mToDate.setError("Required");
            validated = false;
        }
        if (validated) {
            // The dates travel as the displayed MM/dd/yyyy strings, not as Calendar or millisecond
            // values.
            startActivity(new Intent(this, IncomeExpenseChartActivity.class)
                    .putExtra("fromDate", mFromDate.getText().toString())
                    .putExtra("toDate", mToDate.getText().toString())
                    .putExtra("CATEGORY", category));
        }
    }

    private final View.OnClickListener textListener1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new Calendar is taken each time, so the dialog always opens on the current date
            // rather than the last one picked.
            mCalendar1 = Calendar.getInstance();
            new DatePickerDialog(IncomeExpenseDashActivity.this,
                    mDateDataSet1,
                    mCalendar1.get(Calendar.YEAR),
                    mCalendar1.get(Calendar.MONTH),
                    mCalendar1.get(Calendar.DAY_OF_MONTH)).show();
        }
    };
    /**
     * i, i1 and i2 are the year, the zero-based month and the day. Calendar.set also counts months
     * from zero, so they pass straight through: picking the 5th of March gives i1 == 2, and the
     * text shows "03/05/" followed by the year.
     */
    private final DatePickerDialog.OnDateSetListener mDateDataSet1 = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
            mCalendar1.set(i, i1, i2);
            // This clears the Required mark that showChart may have set on this field.
            mFromDate.setError(null);
            mFromDate.setText(mSimpleDateFormat.format(mCalendar1.getTime()));
        }
    };
    private final View.OnClickListener textListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This works like the from-date listener, but it feeds mCalendar2 and the to date.
            mCalendar2 = Calendar.getInstance();
            new DatePickerDialog(IncomeExpenseDashActivity.this,
                    mDateDataSet2,
                    mCalendar2.get(Calendar.YEAR),
                    mCalendar2.get(Calendar.MONTH),
                    mCalendar2.get(Calendar.DAY_OF_MONTH)).show();
        }
    };
    private final DatePickerDialog.OnDateSetListener mDateDataSet2 = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
            mCalendar2.set(i, i1, i2);
            mToDate.setError(null);
            // The time of day taken from getInstance stays in mCalendar2, but the pattern drops
            // it.
            mToDate.setText(mSimpleDateFormat.format(mCalendar2.getTime()));
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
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
