/*
 * Lets a signed-in user record, for one date, the milk produced and sold in the morning, noon and
 * evening, and saves it to Firestore together with the income from that sale. Picking a date in
 * the picker loads any record already stored for that day and fills or clears the six number
 * fields; a typed date is only reformatted by DateTextWatcher. On submit, validateInputs runs
 * first, then recordMilk reads the user's rate, computes totals and writes a MilkRecord and then a
 * FarmIncome, each under the key DATE_MM-dd-yyyy in a subcollection named by the user's uid. The
 * docKey, rate, totalSale and income fields carry values from one asynchronous callback into the
 * next. mCalendar must be created by the date field's click listener before the picker's date
 * callback uses it.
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.zenravik.apps.farmtrack.models.FarmIncome;
import com.zenravik.apps.farmtrack.models.MilkRecord;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MilkRecordEntryActivity extends AppCompatActivity {

    private static final String TAG = "MilkRecordEntryActivity";
    /**
     * validateInputs and recordMilk both read the six number fields as floats; recordMilk turns
     * the MM/dd/yyyy text in milkDate into a Date and a document key.
     */
    private EditText milkDate, txtMorningProd, txtNoonProd, txtEveningProd, txtMorningSale, txtNoonSale, txtEveningSale;
    /**
     * Created fresh on each tap of the date field, then updated by the picker's callback; it is
     * null until the first tap.
     */
    private Calendar mCalendar;
    private SimpleDateFormat mSimpleDateFormat, mDateKeyFormat;
    private FirebaseAuth mAuth;
    private FirebaseUser mCurrentUser;
    private FirebaseFirestore db;
    private Button mButtonSubmit;
    /**
     * Fixed documents farm_records/milk_production and farm_records/farm_income; each user's
     * records sit in a subcollection under them named by the uid.
     */
    private DocumentReference milkProdRef, incomeRef;
    private ProgressDialog mProgress;
    /**
     * Set in recordMilk's rate callback and read again in the nested write callback to build the
     * income description; for example, 9 litres sold at 50.0 gives income 450.0.
     */
    private float rate, totalSale, income;
    /**
     * Document id for the selected day, written by both checkIfRecordExists and recordMilk; the
     * income write reads it after the milk write succeeds.
     */
    private String docKey;

    /**
     * Wires up the views, the date picker, the text watchers, the Firestore references and the
     * submit button; the current user read here is reused by every later Firestore path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_milk_record_entry);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Record Milk Produced");
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Display format shown in the date field. DateTextWatcher produces the same MM/dd/yyyy
        // slash layout. Locale.US keeps ASCII digits, which the watcher keeps and Date parses.
        mSimpleDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        // Dash form used in document ids, because Firestore treats a slash as a path separator;
        // 12/25/2023 becomes the key DATE_12-25-2023.
        mDateKeyFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
        milkDate = findViewById(R.id.txt_milk_record_date);
        // A tap opens the date picker, and confirming a date also triggers a lookup of that day's
        // saved record.
        milkDate.setOnClickListener(textListener);
        // Registered before watchInputs adds its error-clearing watcher, so the date field ends up
        // with two watchers; this one reformats the digits the user types.
        milkDate.addTextChangedListener(new DateTextWatcher());
        txtMorningProd = findViewById(R.id.txt_morning_prod);
        txtNoonProd = findViewById(R.id.txt_noon_prod);
        txtEveningProd = findViewById(R.id.txt_evening_prod);
        txtMorningSale = findViewById(R.id.txt_morning_sale);
        txtNoonSale = findViewById(R.id.txt_noon_sale);
        txtEveningSale = findViewById(R.id.txt_evening_sale);

        mAuth = FirebaseAuth.getInstance();
        // Captured once; recordMilk and checkIfRecordExists build every path from this user's uid.
        mCurrentUser = mAuth.getCurrentUser();
        db = FirebaseFirestore.getInstance();

        // Must run after the findViewById calls above, since it attaches listeners to those
        // fields.
        watchInputs();


        milkProdRef = db.collection("farm_records")
                .document("milk_production");

        this.incomeRef = db.collection("farm_records")
                .document("farm_income");


        mProgress = new ProgressDialog(this);
        mButtonSubmit = findViewById(R.id.btn_record_milk);
        mButtonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A failed check has already marked each bad field; the snackbar is a general
                // notice even when the cause was a sale larger than production.
                if (validateInputs()) {
                    recordMilk();
                } else {
                    Snackbar.make(view, "All the fields required", Snackbar.LENGTH_LONG)
                            .show();
                }
            }
        });

    }

    /**
     * Chains three asynchronous Firestore steps: read the rate, write the milk record, then write
     * the income. Each step starts only from the previous step's success listener, so a failed
     * milk write never produces an income entry. The progress dialog stays up until the chain ends
     * in success, failure or a missing rate.
     */
    private void recordMilk() {

        mProgress.setTitle("Submitting");
        mProgress.setMessage("Please wait...");
        mProgress.setCanceledOnTouchOutside(false);
        // Touches outside the dialog do not dismiss it while the read and writes run.
        mProgress.show();
        //get the rates from the database for logged in user
        db.collection("rates").document(mCurrentUser.getUid()).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {

                        float totalProd;

                        // A missing rates document makes the user set a rate first, and nothing is
                        // saved.
                        if (documentSnapshot != null && documentSnapshot.exists()) {

                            // The rate is stored as a string field and parsed here; validateInputs
                            // has already checked that the six fields parse as floats.
                            rate = Float.parseFloat(documentSnapshot.getString("milk_price_rate"));
                            // Example: 5 + 3 + 4 litres produced gives totalProd 12.0.
                            totalProd = Float.parseFloat(txtMorningProd.getText().toString()) +
                                    Float.parseFloat(txtNoonProd.getText().toString()) +
                                    Float.parseFloat(txtEveningProd.getText().toString());
                            totalSale =
                                    Float.parseFloat(txtMorningSale.getText().toString()) +
                                            Float.parseFloat(txtNoonSale.getText().toString()) +
                                            Float.parseFloat(txtEveningSale.getText().toString());
                            // Income counts only milk sold: 4 + 3 + 2 = 9 litres at rate 50 gives
                            // 450.0.
                            income = totalSale * rate;

                            // new Date(String) reads the MM/dd/yyyy text that validateInputs
                            // checked with Date.parse; 12/25/2023 gives DATE_12-25-2023, the same
                            // key checkIfRecordExists builds for that picked day.
                            docKey = "DATE_" + mDateKeyFormat.format(new Date(milkDate.getText().toString()));
                            final DocumentReference milkDoc = milkProdRef.collection(mCurrentUser.getUid()).document(docKey);

                            // Each number is parsed again from its field instead of reusing the
                            // sums above; the record holds both the per-period values and the
                            // derived totals, rate and income.
                            MilkRecord milkRecord = new MilkRecord(
                                    milkDoc.getId(),
                                    mCurrentUser.getUid(),
                                    new Date(milkDate.getText().toString()),
                                    "Not_Available_InV1.*",
                                    Float.parseFloat(txtMorningProd.getText().toString()),
                                    Float.parseFloat(txtNoonProd.getText().toString()),
                                    Float.parseFloat(txtEveningProd.getText().toString()),
                                    Float.parseFloat(txtMorningSale.getText().toString()),
                                    Float.parseFloat(txtNoonSale.getText().toString()),
                                    Float.parseFloat(txtEveningSale.getText().toString()),
                                    totalProd,
                                    totalSale,
                                    rate,
                                    income
                            );

                            // set replaces any document already stored under this key, so
                            // resubmitting a day overwrites its milk record and then its income
                            // entry.
                            milkDoc.set(milkRecord)
                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            //milk record saved, now save the farm income information

                                            final DocumentReference incomeDoc = incomeRef.collection(mCurrentUser.getUid())
                                                    .document(docKey);

                                            // Floats print with a decimal point, giving for
                                            // example Sold, 9.0, Litres of milk at Ksh, 50.0, Per
                                            // Litre, separated by tabs.
                                            String description = "Sold\t" + totalSale
                                                    + "\tLitres of milk at Ksh\t"
                                                    + rate + "\tPer Litre";

                                            // The income document takes its id from the docKey
                                            // field, which recordMilk set to the milk record's
                                            // key, pairing the two entries by day.
                                            FarmIncome mFarmIncome = new FarmIncome(
                                                    incomeDoc.getId(),
                                                    description,
                                                    income,
                                                    new Date(milkDate.getText().toString()));

                                            incomeDoc.set(mFarmIncome)
                                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                        @Override
                                                        public void onSuccess(Void aVoid) {
                                                            if (mProgress.isShowing()) {
                                                                mProgress.dismiss();
                                                            }
                                                            // MainActivity is started on top; this activity is
                                                            // not finished here.
                                                            Toast.makeText(getApplicationContext(), "Data Submitted successfully", Toast.LENGTH_LONG)
                                                                    .show();
                                                            //start the main activity
                                                            startActivity(new Intent(MilkRecordEntryActivity.this, MainActivity.class));

                                                        }
                                                    }).addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    // Reaching this point means the milk record was
                                                    // saved but its income entry was not.
                                                    if (mProgress.isShowing()) {
                                                        mProgress.dismiss();
                                                    }
                                                    Log.d(TAG, "onFailure: " + e.getMessage());
                                                    Toast.makeText(getApplicationContext(), "Error occurred. Please try again later.", Toast.LENGTH_LONG)
                                                            .show();
                                                }
                                            });


                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                // The milk record write failed, so no income write is attempted.
                                @Override
                                public void onFailure(@NonNull Exception e) {

                                    if (mProgress.isShowing()) {
                                        mProgress.dismiss();
                                    }
                                    Log.d(TAG, "onFailure: " + e.getMessage());

                                    Toast.makeText(getApplicationContext(), "Error occurred. Please try again later.", Toast.LENGTH_LONG)
                                            .show();
                                }
                            });


                        } else {

                            if (mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            Snackbar.make(mButtonSubmit,
                                    "Please Set The Milk Selling Rates (Ksh) First.",
                                    Snackbar.LENGTH_LONG)
                                    .show();
                        }

                    }
                }).addOnFailureListener(new OnFailureListener() {
            // Reading the rate failed; the dialog closes with no message and nothing is written.
            @Override
            public void onFailure(@NonNull Exception e) {
                if (mProgress.isShowing()) {
                    mProgress.dismiss();
                }
            }
        });


    }

    //uses this method to display date picker and to read in the date
    private final View.OnClickListener textListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // Opens the picker on today's date; mCalendar is replaced on every tap, and
            // mDateDataSet then updates it.
            mCalendar = Calendar.getInstance();
            new DatePickerDialog(MilkRecordEntryActivity.this, mDateDataSet, mCalendar.get(Calendar.YEAR),
                    mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH))
                    .show();


        }
    };

    /**
     * Runs when the user confirms a date; the month arrives 0-based, as Calendar.MONTH expects, so
     * it is set directly.
     */
    private final DatePickerDialog.OnDateSetListener mDateDataSet = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {

            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, month);
            mCalendar.set(Calendar.DAY_OF_MONTH, day);
            // Setting this text also passes through DateTextWatcher, whose digits, for example
            // 12252023, format back to the same 12/25/2023.
            milkDate.setText(mSimpleDateFormat.format(mCalendar.getTime()));
            // Loads any saved record for the chosen day so the form shows it, or clears the form
            // for a new day.
            checkIfRecordExists(mCalendar.getTime());

        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Sends a user who is not signed in to LoginActivity and closes this screen.
        updateUI(mCurrentUser);
    }

    /**
     * Checks every field and marks each problem without stopping at the first, so all errors show
     * at once; only then does it compare sales with production per period. Returns true only when
     * the date parses, all six numbers parse, and no sale exceeds its production.
     */
    private boolean validateInputs() {

        boolean valid = true;
        if (milkDate.getText().toString().equals("")) {
            valid = false;
            milkDate.setError("Required");
        } else {
            milkDate.setError(null);
            // recordMilk parses the text with Date, which refuses e.g. "12/25" or a run of digits.
            try {
                Date.parse(milkDate.getText().toString());
            } catch (IllegalArgumentException e) {
                valid = false;
                milkDate.setError("Required");
            }
        }
        // isEmpty on the untrimmed text lets a field of spaces through here; the trimmed check
        // below catches it.
        if (TextUtils.isEmpty(txtMorningProd.getText().toString())) {
            txtMorningProd.setError("Required");
            valid = false;
        } else {
            txtMorningProd.setError(null);
        }
        if (TextUtils.isEmpty(txtNoonProd.getText().toString())) {
            txtNoonProd.setError("Required");
            valid = false;
        } else {
            txtNoonProd.setError(null);
        }
        if (TextUtils.isEmpty(txtEveningProd.getText().toString())) {
            txtEveningProd.setError("Required");
            valid = false;
        } else {
            txtEveningProd.setError(null);
        }
        if (TextUtils.isEmpty(txtMorningSale.getText().toString())) {
            txtMorningSale.setError("Required");
            valid = false;
        } else {
            txtMorningSale.setError(null);
        }
        if (TextUtils.isEmpty(txtNoonSale.getText().toString())) {
            txtNoonSale.setError("Required");
            valid = false;
        } else {
            txtNoonSale.setError(null);
        }
        if (TextUtils.isEmpty(txtEveningSale.getText().toString())) {
            txtEveningSale.setError("Required");
            valid = false;
        } else {
            txtEveningSale.setError(null);
        }

        // The sale-versus-production checks run only when all six fields hold non-blank text,
        // since each comparison needs parsed numbers.
        if (!TextUtils.isEmpty(txtMorningProd.getText().toString().trim()) &&
                !TextUtils.isEmpty(txtNoonProd.getText().toString().trim()) &&
                !TextUtils.isEmpty(txtEveningProd.getText().toString().trim()) &&
                !TextUtils.isEmpty(txtMorningSale.getText().toString().trim()) &&
                !TextUtils.isEmpty(txtNoonSale.getText().toString().trim()) &&
                !TextUtils.isEmpty(txtEveningSale.getText().toString().trim())) {

            float morningProd, noonProd, eveningProd, morningSale, noonSale, eveningSale;
            try {
                morningProd = Float.parseFloat(txtMorningProd.getText().toString());
                noonProd = Float.parseFloat(txtNoonProd.getText().toString());
                eveningProd = Float.parseFloat(txtEveningProd.getText().toString());
                morningSale = Float.parseFloat(txtMorningSale.getText().toString());
                noonSale = Float.parseFloat(txtNoonSale.getText().toString());
                eveningSale = Float.parseFloat(txtEveningSale.getText().toString());
            } catch (NumberFormatException e) {
                //some field holds only a decimal point or sign, refused like whitespace below
                return false;
            }
            // Example: morning production 10 with a morning sale of 12 marks the sale field and
            // shows a toast; a sale equal to production is allowed.
            if (morningSale > morningProd) {
                valid = false;
                txtMorningSale.setError("Invalid Entry for morning sale");
                Toast.makeText(this,
                        "Morning Sale Cannot be more than morning Production", Toast.LENGTH_LONG)
                        .show();

            } else {
                txtMorningSale.setError(null);
            }
            if (noonSale > noonProd) {
                valid = false;
                txtNoonSale.setError("Invalid Entry for Noon sale");
                Toast.makeText(this,
                        "Noon Sale Cannot be more than Noon Production", Toast.LENGTH_LONG)
                        .show();
            } else {
                txtNoonSale.setError(null);
            }
            if (eveningSale > eveningProd) {
                valid = false;
                txtEveningSale.setError("Invalid Entry for Evening sale");
                Toast.makeText(this,
                        "Evening Sale Cannot be more than Evening Production", Toast.LENGTH_LONG)
                        .show();
            } else {
                txtEveningSale.setError(null);
            }

        } else {
            //some field holds only whitespace
            valid = false;
        }

        return valid;

    }

    private void updateUI(FirebaseUser currentUser) {

        if (currentUser == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }

    }

    /**
     * Looks up the saved record for tempDate and fills or clears the six number fields, switching
     * the button label between save_changes and submit; the date field itself is left unchanged.
     */
    private void checkIfRecordExists(final Date tempDate) {

        // Sets the shared docKey to the picked day; a later recordMilk recomputes it from the date
        // text.
        docKey = "DATE_" + mDateKeyFormat.format(tempDate);
        mProgress.setMessage("Initializing please wait...");
        // The title is not set here, so the dialog keeps any title recordMilk set earlier.
        mProgress.show();
        milkProdRef.collection(mCurrentUser.getUid()).document(docKey).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if (mProgress.isShowing()) {
                            mProgress.dismiss();
                        }

                        if (documentSnapshot.exists()) {
                            // Numbers come back as float strings such as 5.0, and filling the
                            // fields also fires the watchInputs watchers, clearing any error
                            // marks.
                            MilkRecord milkRecord = documentSnapshot.toObject(MilkRecord.class);
                            //fill the fields with the saved record
                            txtMorningProd.setText(String.valueOf(milkRecord.getMorningProd()));
                            txtNoonProd.setText(String.valueOf(milkRecord.getNoonProd()));
                            txtEveningProd.setText(String.valueOf(milkRecord.getEveningProd()));
                            txtMorningSale.setText(String.valueOf(milkRecord.getMorningSale()));
                            txtNoonSale.setText(String.valueOf(milkRecord.getNoonSale()));
                            txtEveningSale.setText(String.valueOf(milkRecord.getEveningSale()));
                            mButtonSubmit.setText(getResources().getString(R.string.save_changes));

                        } else {
                            //no record for that day yet, clear the fields
                            txtMorningProd.setText(null);
                            txtNoonProd.setText(null);
                            txtEveningProd.setText(null);
                            txtMorningSale.setText(null);
                            txtNoonSale.setText(null);
                            txtEveningSale.setText(null);

                            mButtonSubmit.setText(getResources().getString(R.string.submit));
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                Log.d(TAG, e.getMessage());

                // A failed lookup is handled like a missing record, and the form is cleared for a
                // fresh entry.
                txtMorningProd.setText(null);
                txtNoonProd.setText(null);
                txtEveningProd.setText(null);
                txtMorningSale.setText(null);
                txtNoonSale.setText(null);
                txtEveningSale.setText(null);

                mButtonSubmit.setText(getResources().getString(R.string.submit));
            }
        });

    }

    /**
     * Rewrites the date field after each change as month/day/year built from its digits only.
     * onTextChanged computes the new text and afterTextChanged swaps it in, while the editing flag
     * stops the rewrite from re-entering itself.
     */
    public class DateTextWatcher implements TextWatcher {

        /**
         * Digit-count bounds: from 3 up to 8 digits (MMddyyyy) the text gets slashes, and outside
         * that range only the bare digits are kept.
         */
        public static final int MIN_FORMAT_LENGTH = 3;
        public static final int MAX_FORMAT_LENGTH = 8;

        /**
         * Text computed by onTextChanged for afterTextChanged to insert; it is null until the
         * first change.
         */
        private String updatedText;
        private boolean editing;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Skips the work while afterTextChanged is rewriting the text, and when the text
            // already equals the last result, leaving updatedText as it is.
            if (s.toString().equals(updatedText) || editing) {
                return;
            }
            // Drops slashes and any other non-digit; for example, 12/2 followed by a typed 5 gives
            // 1225.
            String digits = s.toString().replaceAll("\\D", "");
            int length = digits.length();
            String month;
            String day;
            String year;

            if (length >= MIN_FORMAT_LENGTH && length <= MAX_FORMAT_LENGTH) {

                // With 3 or 4 digits the first two are the month and the rest the day, so 122
                // becomes 12/2 and 1225 becomes 12/25.
                if (length <= 4) {

                    month = digits.substring(0, 2);
                    day = digits.substring(2);

                    updatedText = String.format(Locale.US, "%s/%s", month, day);


                } else {

                    // With 5 to 8 digits, 122520 becomes 12/25/20 and 12252023 becomes 12/25/2023.
                    month = digits.substring(0, 2);
                    day = digits.substring(2, 4);
                    year = digits.substring(4);
                    updatedText = String.format(Locale.US, "%s/%s/%s", month, day, year);

                }

            } else {

                // Fewer than 3 or more than 8 digits get no slashes; 12 stays 12, and a ninth
                // digit turns 12/25/20231 into 122520231.
                updatedText = digits;
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (editing) {
                return;
            }
            // The flag makes the nested text-change calls from clear and insert return at once, so
            // the text is set only once per edit.
            editing = true;
            // Replacing the whole text applies the formatting even when the edit happened in the
            // middle of the field.
            s.clear();
            s.insert(0, updatedText);
            editing = false;
        }
    }

    /**
     * Adds a watcher to each of the seven fields that drops its error mark on any edit, so marks
     * set by validateInputs vanish as the user corrects the field.
     */
    private void watchInputs() {

        txtMorningProd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                txtMorningProd.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                txtMorningProd.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

                txtMorningProd.setError(null);
            }
        });

        txtNoonProd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                txtNoonProd.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                txtNoonProd.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

                txtNoonProd.setError(null);
            }
        });

        txtEveningProd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                txtEveningProd.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                txtEveningProd.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

                txtEveningProd.setError(null);
            }
        });

        txtMorningSale.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                txtMorningSale.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                txtMorningSale.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

                txtMorningSale.setError(null);
            }
        });

        txtNoonSale.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                txtNoonSale.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                txtNoonSale.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

                txtNoonSale.setError(null);
            }
        });

        txtEveningSale.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                txtEveningSale.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                txtEveningSale.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

                txtEveningSale.setError(null);
            }
        });
        // This second watcher on the date field also runs for DateTextWatcher's own rewrite, so
        // that rewrite clears the date's error too.
        milkDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                milkDate.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                milkDate.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

                milkDate.setError(null);
            }
        });

    }
}
