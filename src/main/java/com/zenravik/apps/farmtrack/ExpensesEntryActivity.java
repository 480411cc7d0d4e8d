/*
 * Lets a signed-in user record one farm expense (a description, an amount and a date chosen in a
 * date picker) and writes it to Firestore as a FarmExpense. onCreate wires views and Firebase
 * handles in initVariables, then attaches watchers in watchInputs, and onStart re-reads the
 * signed-in user and opens the login screen when there is none. A submit click runs validateInputs
 * and, only when it passes, submitExpense. The asynchronous write result comes back through
 * updateUI(int), which also handles cancel and validation failure. The date text is the state
 * shared between the picker listeners and submit: onDateSet writes it as MM/dd/yyyy and
 * submitExpense parses it back.
 */
package com.zenravik.apps.farmtrack;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.zenravik.apps.farmtrack.models.FarmExpense;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ExpensesEntryActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "ExpensesEntryActivity";

    private EditText txtExpensesDesc, txtAmount;
    private Button mBtnCancel, mBtnSubmit;
    private TextView mDate;

    /**
     * Created fresh by textListener each time the date view is tapped, so it is null until the
     * first tap; onDateSet writes into it, which is why the picker is only opened through that
     * listener.
     */
    private Calendar mCalendar;
    private SimpleDateFormat mSimpleDateFormat;


    //Firebase Vars
    private FirebaseAuth mAuth;
    private FirebaseUser mCurrentUser;
    private FirebaseFirestore db;
    private DocumentReference expensesRef;

    private ProgressDialog mProgress;

    /**
     * Codes passed to updateUI(int): the negative ones come from onClick before any write, 0 and 1
     * from the Firestore callbacks in submitExpense; any other value reaches the default branch
     * and does nothing.
     */
    private final static int OPTION_CANCEL = -1;
    private final static int OPTION_VALIDATION_FAILED = -2;

    private final static int OPTION_SUBMIT_FAIL = 0;
    private final static int OPTION_SUBMIT_SUCCESS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_expenses);

        // getSupportActionBar is used without a null check, so the activity's theme must supply an
        // action bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Expenses Entry");
        actionBar.setDisplayHomeAsUpEnabled(true);

        // initVariables must run before watchInputs, because the watchers are attached to the
        // EditText fields that initVariables looks up.
        initVariables();
        watchInputs();
    }

    private void initVariables() {
        txtExpensesDesc = findViewById(R.id.txt_expense_desc);

        txtAmount = findViewById(R.id.txt_expense_amount);
        mBtnCancel = findViewById(R.id.btn_cancel_submit_expense);
        mBtnSubmit = findViewById(R.id.btn_submit_expense);

        mDate = findViewById(R.id.txt_expense_date);

        //init a simple date format; Locale.US keeps ASCII digits for the Date parse on submit
        mSimpleDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        // Tapping the date text opens the picker; in this class only onDateSet sets that text, so
        // it is always in the formatter's pattern.
        mDate.setOnClickListener(textListener);

        // Both buttons share this activity's onClick, which tells them apart by view id.
        mBtnCancel.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);

        mProgress = new ProgressDialog(this);



        //firebase
        db = FirebaseFirestore.getInstance();
        mAuth = FirebaseAuth.getInstance();
        // Read here for submitExpense; onStart refreshes it each time the activity becomes
        // visible.
        mCurrentUser = mAuth.getCurrentUser();

        // Fixed parent document; submitExpense adds a per-user subcollection beneath it.
        expensesRef = db.collection("farm_records")
                .document("farm_expenses");

    }

    /**
     * Checks all three fields in one pass rather than stopping at the first failure, so every bad
     * EditText gets its error at once. The amount must parse as a float: "12.5" and "-3" pass,
     * "12,5" and "abc" fail with the same required-field message. An empty date only makes the
     * result false; no error is set on the date view, so the snackbar from updateUI is the only
     * sign.
     */
    private boolean validateInputs() {
        boolean validated = true;

        if (mDate.getText().toString().isEmpty()) {
            validated = false;
        }

        if (txtExpensesDesc.getText().toString().isEmpty()) {
            txtExpensesDesc.setError("This field is required");
            validated = false;
        } else {
            // Clearing the error here removes a message left over from an earlier failed submit.
            txtExpensesDesc.setError(null);
        }

        if (txtAmount.getText().toString().isEmpty()) {
            txtAmount.setError("This field is required");
            validated = false;
        } else {
            try {
                Float.parseFloat(txtAmount.getText().toString());
                txtAmount.setError(null);
            } catch (NumberFormatException e) {
                txtAmount.setError("This field is required");
                validated = false;
            }
        }

        return validated;
    }

    /**
     * Each watcher clears its field's error on every change callback, so an error set by
     * validateInputs disappears as soon as the user edits that field; the next submit sets it
     * again if the value is still bad.
     */
    private void watchInputs() {
        txtExpensesDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                txtExpensesDesc.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                txtExpensesDesc.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                txtExpensesDesc.setError(null);
            }
        });

        txtAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                txtAmount.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                txtAmount.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                txtAmount.setError(null);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-read on each start so a sign-out while the activity was stopped is noticed before the
        // user can submit.
        mCurrentUser = mAuth.getCurrentUser();
        updateUI(mCurrentUser);
    }

    /*
     * When no user is logged in, go to the login activity
     * */
    private void updateUI(FirebaseUser user) {
        if (user == null) {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    /**
     * Turns an outcome code into UI: cancel returns to MainActivity, and validation failure shows
     * a snackbar. Both submit results dismiss the progress dialog opened by submitExpense before
     * showing their message, and success also opens ExpenseListActivity.
     */
    private void updateUI(int resultCode) {
        switch (resultCode) {

            case OPTION_CANCEL:
                startActivity(new Intent(this, MainActivity.class));
                break;

            case OPTION_VALIDATION_FAILED:
                Snackbar.make(mBtnSubmit, "Fix the errors above to continue",
                        Snackbar.LENGTH_LONG).show();
                break;

            case OPTION_SUBMIT_SUCCESS:
                if (mProgress.isShowing())
                    mProgress.dismiss();

                Snackbar.make(mBtnSubmit, "Expense submitted successfully",
                        Snackbar.LENGTH_LONG).show();

                startActivity(new Intent(this, ExpenseListActivity.class));
                break;

            case OPTION_SUBMIT_FAIL:
                if (mProgress.isShowing())
                    mProgress.dismiss();

                Snackbar.make(mBtnSubmit, "Error occurred while submitting your income try again" +
                        "later", Snackbar.LENGTH_LONG).show();
                break;
            default:
                //Ignore
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Views other than the two buttons fall through both branches and are ignored.
        int id = view.getId();

        if (id == R.id.btn_submit_expense) {

            // submitExpense parses the amount and date text, so it must only run after
            // validateInputs returns true.
            if (validateInputs()) {
                submitExpense();
            } else {
                updateUI(OPTION_VALIDATION_FAILED);
            }
        } else if (id == R.id.btn_cancel_submit_expense) {
            updateUI(OPTION_CANCEL);
        }
    }

    private void submitExpense() {
        // The dialog cannot be closed by an outside touch; it stays up until a Firestore callback
        // reaches updateUI.
        mProgress.setMessage("Working please wait...");
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.show();

        // Each expense gets a fresh auto-ID document under farm_records/farm_expenses/<uid>, so
        // two submits never overwrite each other. mCurrentUser is read again in onStart, which
        // sends a signed-out user to the login screen.
        DocumentReference farmExpenseRef = expensesRef
                .collection(mCurrentUser.getUid())
                .document();

        // The amount is parsed with Float.parseFloat, so "12.5" becomes 12.5f; validation has
        // already refused text that is not a number. The date string is the MM/dd/yyyy text written
        // by the date picker, e.g. "03/07/2018" for 7 March 2018.
        FarmExpense farmExpense = new FarmExpense(farmExpenseRef.getId(),
                txtExpensesDesc.getText().toString(),
                Float.parseFloat(txtAmount.getText().toString()),
                new Date(mDate.getText().toString()));
        // set writes the whole object to the new document; the listeners run later, after this
        // method has returned, and each reports through updateUI.
        farmExpenseRef.set(farmExpense)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        updateUI(OPTION_SUBMIT_SUCCESS);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                updateUI(OPTION_SUBMIT_FAIL);
            }
        });
    }

    /**
     * DatePicker gives the month zero-based, matching Calendar.MONTH, so picking 7 March 2018
     * arrives as (2018, 2, 7) and formats as month 03. Only year, month and day are changed;
     * mCalendar keeps the time of day from when the picker was opened, but the MM/dd/yyyy pattern
     * drops it.
     */
    private final DatePickerDialog.OnDateSetListener mDateDataSet = new DatePickerDialog
            .OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {

            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, monthOfYear);
            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            mDate.setText(mSimpleDateFormat.format(mCalendar.getTime()));
        }
    };

    /**
     * Each tap starts the picker on today's date rather than on a date picked earlier, because
     * mCalendar is replaced with Calendar.getInstance() before the dialog is built.
     */
    private final View.OnClickListener textListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mCalendar = Calendar.getInstance();
            DatePickerDialog dialog = new DatePickerDialog(ExpensesEntryActivity.this,
                    mDateDataSet, mCalendar.get(Calendar.YEAR),
                    mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        }
    };
}
