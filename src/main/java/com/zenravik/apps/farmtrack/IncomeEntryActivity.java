/*
 * Lets a signed-in user record one farm income entry (a description, an amount and a picked date)
 * and stores it in Firestore as a FarmIncome. onCreate looks up views and Firebase handles in
 * initVariables, then clears field errors on edit through watchInputs. onStart sends a signed-out
 * user to the login screen. A submit click validates all fields and, only if they pass, calls
 * submitIncome, whose Firestore callbacks report back through updateUI(int) alongside the cancel
 * and validation-failure paths. The date view's text links the picker to submit: onDateSet writes
 * it as MM/dd/yyyy and submitIncome turns it back into a Date.
 */
package com.zenravik.apps.farmtrack;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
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
import com.zenravik.apps.farmtrack.models.FarmIncome;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class IncomeEntryActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "IncomeEntryActivity";

    private EditText txtIncomeDesc, txtAmount;
    private Button mBtnCancel, mBtnSubmit;
    private TextView mDate;

    /**
     * Null until the date view is first tapped; textListener replaces it with the current time on
     * each tap, and onDateSet then changes only its year, month and day.
     */
    private Calendar mCalendar;
    private SimpleDateFormat mSimpleDateFormat;


    //Firebase Vars
    private FirebaseAuth mAuth;
    private FirebaseUser mCurrentUser;
    private FirebaseFirestore db;
    private DocumentReference incomeRef;

    private ProgressDialog mProgress;

    /**
     * Outcome codes for updateUI(int): negative values come from onClick before any write, 0 and 1
     * from the Firestore callbacks; other values do nothing.
     */
    private final static int OPTION_CANCEL = -1;
    private final static int OPTION_VALIDATION_FAILED = -2;

    private final static int OPTION_SUBMIT_FAIL = 0;
    private final static int OPTION_SUBMIT_SUCCESS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_entry);

        // Requires the theme to provide an action bar, since the result is used without a null
        // check.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Order matters: watchInputs attaches listeners to the fields that initVariables has just
        // looked up.
        initVariables();
        watchInputs();
    }

    private void initVariables() {
        txtIncomeDesc = findViewById(R.id.txt_income_desc);

        txtAmount = findViewById(R.id.txt_income_amount);
        mBtnCancel = findViewById(R.id.btn_cancel_submit_income);
        mBtnSubmit = findViewById(R.id.btn_submit_income);

        mDate = findViewById(R.id.txt_income_date);

        //init a simple date format; Locale.US keeps ASCII digits for the Date parse on submit
        mSimpleDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        // Only onDateSet sets this view's text in this class, so submitIncome can rely on the
        // MM/dd/yyyy pattern.
        mDate.setOnClickListener(textListener);

        mBtnCancel.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);

        mProgress = new ProgressDialog(this);



        //firebase
        db = FirebaseFirestore.getInstance();
        mAuth = FirebaseAuth.getInstance();
        mCurrentUser = mAuth.getCurrentUser();

        // Shared parent document for all users; submitIncome adds a subcollection named by the
        // user's uid.
        incomeRef = db.collection("farm_records")
                .document("farm_income");

    }

    /**
     * Evaluates every field before returning, so all errors show together. An amount such as
     * "250.75" passes the float parse while "250,75" does not and gets the required-field message.
     * A blank date fails the check but sets no error on the date view, so only the snackbar tells
     * the user.
     */
    private boolean validateInputs() {
        boolean validated = true;

        if (mDate.getText().toString().equals("")) {
            validated = false;
        }

        if (txtIncomeDesc.getText().toString().isEmpty()) {
            txtIncomeDesc.setError("This field is required");
            validated = false;
        } else {
            // Removes any error left by a previous failed attempt once the field has text.
            txtIncomeDesc.setError(null);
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
     * All three callbacks clear the error, so a validation message vanishes on the first keystroke
     * in that field and is only shown again by the next submit.
     */
    private void watchInputs() {
        txtIncomeDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                txtIncomeDesc.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                txtIncomeDesc.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                txtIncomeDesc.setError(null);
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
        // Refreshed on every start so submitIncome sees the current sign-in state.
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
     * Maps an outcome code to UI. Cancel goes to MainActivity and validation failure shows a
     * snackbar. The two submit results first dismiss the progress dialog shown by submitIncome,
     * and success then opens IncomeListActivity.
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

                Snackbar.make(mBtnSubmit, "Income submitted successfully", Snackbar.LENGTH_LONG).show();

                startActivity(new Intent(this, IncomeListActivity.class));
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
        // Clicks from views other than the two buttons match neither branch and do nothing.
        int id = view.getId();

        if (id == R.id.btn_submit_income) {

            // submitIncome parses the amount and date text, so the validation pass must come
            // first.
            if (validateInputs()) {
                submitIncome();
            } else {
                updateUI(OPTION_VALIDATION_FAILED);
            }
        } else if (id == R.id.btn_cancel_submit_income) {
            updateUI(OPTION_CANCEL);
        }
    }

    private void submitIncome() {
        mProgress.setMessage("Working please wait...");
        mProgress.setCanceledOnTouchOutside(false);
        // Outside touches do not close the dialog; it stays up until a Firestore callback
        // dismisses it in updateUI.
        mProgress.show();

        // Each income gets its own auto-ID document under farm_records/farm_income/<uid>.
        // mCurrentUser is read again in onStart, which sends a signed-out user to the login screen.
        DocumentReference farmIncomeRef = incomeRef
                .collection(mCurrentUser.getUid())
                .document();

        // Float.parseFloat turns "250.75" into 250.75f; validation has already refused text that
        // is not a number. The date text is the MM/dd/yyyy string set by the picker.
        FarmIncome farmIncome = new FarmIncome(farmIncomeRef.getId(),
                txtIncomeDesc.getText().toString(),
                Float.parseFloat(txtAmount.getText().toString()),
                new Date(mDate.getText().toString()));
        // The write is asynchronous: this method returns at once, and the success or failure
        // listener later calls updateUI.
        farmIncomeRef.set(farmIncome)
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
     * The month argument is zero-based like Calendar.MONTH, so choosing 15 January 2019 arrives as
     * (2019, 0, 15) and is written as "01/15/2019".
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
     * A new Calendar on each tap makes the picker open on today's date, not on a date chosen
     * before.
     */
    private final View.OnClickListener textListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mCalendar = Calendar.getInstance();
            DatePickerDialog dialog = new DatePickerDialog(IncomeEntryActivity.this,
                    mDateDataSet, mCalendar.get(Calendar.YEAR),
                    mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        }
    };
}
