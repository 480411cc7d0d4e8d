/*
 * Records a treatment given to one cow and saves it to Firestore, together with a matching farm
 * expense for its cost. onCreate builds the form, reads the cow passed in the intent, loads the
 * user's cows into the tag dropdown and a tag-to-breed map, and attaches watchers that clear field
 * errors. The date field opens a picker that writes MM/dd/yyyy text, which is parsed back into a
 * Date on submit. The submit button runs validateInputs and then submitTreatment, which writes the
 * treatment and then, only after that write succeeds, the expense. updateUI turns each outcome
 * into a toast and navigation, and onStart sends signed-out users to login.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.zenravik.apps.farmtrack.models.Animal;
import com.zenravik.apps.farmtrack.models.FarmExpense;
import com.zenravik.apps.farmtrack.models.TreatmentRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class RecordTreatmentActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "RecordTreatmentActivity";

    /**
     * Codes passed to updateUI; each one picks a branch of its switch, and they are not stored
     * anywhere else.
     */
    private static final int NOT_AUTHENTICATED = -200;
    private static final int SUBMIT_FAILED = 0;
    private static final int SUBMIT_SUCCESS = 1;

    private FirebaseFirestore db;
    private FirebaseAuth mAuth;
    private FirebaseUser mCurrentUser;
    /**
     * Both references point at per-user collections named by the signed-in user's uid; they are
     * set only when a user exists during onCreate.
     */
    private CollectionReference cowsRef;
    private CollectionReference expenseRef;

    /**
     * Cow passed in by the launching screen under the "cow" extra; only its tag number is read, to
     * prefill the tag field.
     */
    private Animal cow;

    /**
     * Backing list of the tag adapter; fetchTagNos fills it through the adapter rather than
     * directly.
     */
    private List<String> tagNoList;
    private ArrayAdapter<String> tagNoAdapter;
    /**
     * Maps each loaded tag number to that cow's breed; validateInputs uses only its keys, as the
     * set of tags the user may submit.
     */
    private HashMap<String, String> tagNoMap;

    private ProgressDialog mProgress;

    private Spinner tvAdminRoute;
    /**
     * Stays null until the spinner selects a real entry, so validateInputs can reject the
     * placeholder through the same empty check as a missing value.
     */
    private String adminRoute;
    private AutoCompleteTextView tvCowTag;
    private EditText mVetContact;
    private EditText mVetName;
    private EditText mDrugGiven;
    private EditText mDosage;
    private EditText mDate;

    private SimpleDateFormat mSimpleDateFormat;
    /**
     * Set fresh each time the date field is tapped; the date-set listener writes into this same
     * instance.
     */
    private Calendar mCalendar;
    private EditText mCost;

    private AutoCompleteTextView mDiseaseTreated;

    /**
     * Fixed suggestions for the disease field; the field is an AutoCompleteTextView, so text
     * outside this list is still accepted.
     */
    private static final String[] LIVESTOCK_DESEASES =  {
            "Abortion",
            "Acetonaemia",
            "Acorn Poisoning",
            "Anaplasmosis",
            "Anthrax",
            "Blackleg",
            "Bloat",
            "Bluetongue",
            "Botulism",
            "Bovine Anaemia",
            "Bovine Babesiosis",
            "Bovine Trichomoniasis",
            "Bracken Poisoning",
            "Brucellosis",
            "BSE",
            "BVD",
            "Calf Diphtheria",
            "Calf Pneumonia",
            "Calf Scour",
            "Coccidiosis",
            "Cold Cow Syndrome",
            "Copper Poisoning",
            "Cryptosporidiosis",
            "Cystic ovaries",
            "Digital Dermatitis",
            "Displaced Abomasum",
            "Epizootic Hemorrhagic Disease",
            "Fatty Liver",
            "Fog Fever",
            "Foot and Mouth",
            "Foot Rot",
            "Gut Worms",
            "Hypermagnesaemia",
            "IBR",
            "Johnes",
            "Joint Ill",
            "Lead Poisoning",
            "Leptospirosis",
            "Lice",
            "Listeriosis",
            "Liver Fluke",
            "Mange",
            "Mastitis"
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_treatment);

        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setTitle("Record Cow Treatment");
        mActionBar.setDisplayHomeAsUpEnabled(true);

        // Initialize dropdown lists and fetch cows tag numbers
        tagNoList = new ArrayList<>();
        tagNoMap = new HashMap<>();
        mProgress = new ProgressDialog(this);
        tvCowTag = findViewById(R.id.cow_drop_down_list);
        // getTagNo is called on this object further down, so the screen expects a cow in the
        // intent; an empty tag simply leaves the tag field blank.
        cow = (Animal) getIntent().getSerializableExtra("cow");
        tvAdminRoute = findViewById(R.id.administration_route);
        adminRoute = null;
        // The placeholder at position 0 maps back to null, so moving the spinner back to it undoes
        // an earlier choice instead of keeping the old route.
        tvAdminRoute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // position 0 is the placeholder entry
                if (i > 0)
                    adminRoute = adapterView.getItemAtPosition(i).toString();
                else
                    adminRoute = null;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });


        // The adapter wraps tagNoList, so tags added later by fetchTagNos show up in the dropdown
        // without building a new adapter.
        tagNoAdapter = new ArrayAdapter<>(getApplicationContext(),
                android.R.layout.simple_dropdown_item_1line, tagNoList);
        tvCowTag.setThreshold(0);
        tvCowTag.setAdapter(tagNoAdapter);


        // Disease suggestions come from the static array, so this adapter needs no data from
        // Firestore.
        ArrayAdapter<String> desiseAdapter = new ArrayAdapter<>(getApplicationContext(),
                android.R.layout.simple_dropdown_item_1line, LIVESTOCK_DESEASES);
        mDiseaseTreated = findViewById(R.id.txt_disease_treated);
        mDiseaseTreated.setThreshold(0);
        mDiseaseTreated.setAdapter(desiseAdapter);

        if (!(cow.getTagNo().equals("")))
            tvCowTag.setText(cow.getTagNo());

        // Initialize EditTexts & submit button onClickListener
        // Locale.US keeps ASCII digits for the Date parse on submit
        mSimpleDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        mDate = findViewById(R.id.txt_date_treated);
        mDate.setOnClickListener(textListener);
        mDrugGiven = findViewById(R.id.txt_drug_given);
        mDosage = findViewById(R.id.txt_dosage);
        mVetName = findViewById(R.id.txt_vet_name);
        mVetContact = findViewById(R.id.txt_vet_contact);
        mCost = findViewById(R.id.txt_treatment_cost);

        Button btnSubmit = findViewById(R.id.btn_submit_treatment);
        btnSubmit.setOnClickListener(this);

        // Initialize Firebase Authentication & Firestore Database to read & write data
        db = FirebaseFirestore.getInstance();
        mAuth = FirebaseAuth.getInstance();
        mCurrentUser = mAuth.getCurrentUser();
        // With no user, the refs stay null and neither the tag fetch nor the input watchers are
        // set up before returning.
        if (mCurrentUser == null)
            return; // onStart redirects to login
        cowsRef = db.collection("farm_records")
                .document("cows")
                .collection(mCurrentUser.getUid());
        expenseRef = db.collection("farm_records")
                .document("farm_expenses")
                .collection(mCurrentUser.getUid());

        // The fetch runs only after cowsRef is built above, because it reads from that reference.
        fetchTagNos();
        watchInputs();
    }

    /**
     * Loads every cow document for the user, asynchronously, and fills both the dropdown and
     * tagNoMap; until it succeeds, the map is empty and validation rejects every tag.
     */
    private void fetchTagNos() {
        mProgress.setMessage("Loading farm data please wait...");
        // Touching outside cannot dismiss the dialog, so the form stays blocked until the fetch
        // succeeds or fails.
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.show();
        cowsRef.get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                if (mProgress.isShowing())
                    mProgress.dismiss();

                // With no cows the loop is skipped, so the dropdown stays empty and any typed tag
                // later fails the membership check.
                if (queryDocumentSnapshots.getDocuments().size() > 0) {
                    for (DocumentSnapshot ds : queryDocumentSnapshots.getDocuments()) {
                        Animal c = ds.toObject(Animal.class);
                        // Added through the tag adapter, which notifies the field and keeps the
                        // tag even when a prefilled tag has already filtered it.
                        tagNoAdapter.add(c.getTagNo());
                        // If two cows share a tag, the map keeps the breed of the last one read,
                        // while the dropdown shows the tag twice.
                        tagNoMap.put(c.getTagNo(), c.getBreed());
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // On failure the map stays empty, so every submit fails validation with "Invalid
                // Tag No" until the screen is reopened.
                if (mProgress.isShowing())
                    mProgress.dismiss();
                Log.d(TAG, "onFailure: Cow Tags " + e.getMessage());
                Toast.makeText(RecordTreatmentActivity.this, "Error occurred while loading your cows please try again later", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Opens the picker at today's date each time, not at the date already in the field, because a
     * new Calendar is taken on every tap.
     */
    private final View.OnClickListener textListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mCalendar = Calendar.getInstance();
            new DatePickerDialog(RecordTreatmentActivity.this, mDateDataSet,
                    mCalendar.get(Calendar.YEAR),
                    mCalendar.get(Calendar.MONTH),
                    mCalendar.get(Calendar.DAY_OF_MONTH)).show();
        }
    };

    /**
     * DatePicker months and Calendar.MONTH are both zero-based, so the month passes straight
     * through; picking 5 March 2021 gives month 2 and the text "03/05/2021". This relies on
     * textListener having set mCalendar before the picker opened.
     */
    private final DatePickerDialog.OnDateSetListener mDateDataSet = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int date) {
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, month);
            mCalendar.set(Calendar.DAY_OF_MONTH, date);
            // Writing the text also triggers the date watcher, which clears any "Required" error
            // left on the field.
            mDate.setText(mSimpleDateFormat.format(mCalendar.getTime()));
        }
    };

    @Override
    public void onClick(View view) {
        // The activity is the click listener only for the submit button, so the id check guards
        // against other views being wired to it.
        if (view.getId() == R.id.btn_submit_treatment) {
            if (validateInputs())
                submitTreatment();
            else
                Snackbar.make(view, "Fix the errors above to continue", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Checks every field without stopping at the first failure, so all errors are shown at once;
     * it returns false if any single check failed.
     */
    private boolean validateInputs() {
        boolean valid = true;

        if (TextUtils.isEmpty(mDate.getText().toString())) {
            mDate.setError("Required");
            valid = false;
        }
        else
            mDate.setError(null);

        if (TextUtils.isEmpty(tvCowTag.getText().toString())) {
            tvCowTag.setError("Required");
            valid = false;
        }
        else {
            tvCowTag.setError(null);
        }

        if (TextUtils.isEmpty(mDiseaseTreated.getText().toString())) {
            mDiseaseTreated.setError("Required");
            valid = false;
        }
        else
            mDiseaseTreated.setError(null);

        if (TextUtils.isEmpty(mDrugGiven.getText().toString())) {
            mDrugGiven.setError("Required");
            valid = false;
        }
        else
            mDrugGiven.setError(null);

        if (TextUtils.isEmpty(mDosage.getText().toString())) {
            mDosage.setError("Required");
            valid = false;
        }
        else
            mDosage.setError(null);

        // A Spinner has no inline error, so a missing route is reported by toast instead of
        // setError.
        if (TextUtils.isEmpty(adminRoute)) {
            Toast.makeText(this, "Please select Drug Administration Route",
                    Toast.LENGTH_LONG).show();
            valid = false;
        }

        if (TextUtils.isEmpty(mVetName.getText().toString())) {
            mVetName.setError("Required");
            valid = false;
        }
        else
            mVetName.setError(null);

        if (TextUtils.isEmpty(mVetContact.getText().toString())) {
            mVetContact.setError("Required");
            valid = false;
        }
        else
            mVetContact.setError(null);

        if (TextUtils.isEmpty(mCost.getText().toString())) {
            mCost.setError("Required");
            valid = false;
        }
        else {
            // Float.parseFloat accepts forms like "12.5" or "1e3" (1000.0); text such as "abc"
            // throws and marks the field invalid, using the same "Required" message as an empty
            // field.
            try {
                Float.parseFloat(mCost.getText().toString());
                mCost.setError(null);
            } catch (NumberFormatException e) {
                mCost.setError("Required");
                valid = false;
            }
        }

        // Runs after the empty check, so an empty tag ends with "Invalid Tag No" rather than
        // "Required" unless some cow has an empty tag. The match is exact on the untrimmed text,
        // so " A12" fails even when "A12" is loaded.
        if (!tagNoMap.containsKey(tvCowTag.getText().toString())) {
            tvCowTag.setError("Invalid Tag No");
            Toast.makeText(this, "No Cow Matches the provided TagNo.", Toast.LENGTH_LONG).show();
            valid = false;
        }
        else
            tvCowTag.setError(null);

        return valid;
    }

    /**
     * Assumes validateInputs passed, so the cost parses and the tag is known; both Firestore
     * writes run asynchronously and the result reaches the user only through updateUI.
     */
    private void submitTreatment() {
        mProgress.setMessage("Working please wait...");
        mProgress.show();
        DocumentReference tRef = db.collection("farm_records")
                .document("treatment")
                .collection(mCurrentUser.getUid())
                .document();

        // The tag, disease, drug and dosage are trimmed, but the vet name and contact are stored
        // exactly as typed.
        TreatmentRecord mRecord = new TreatmentRecord(
          tvCowTag.getText().toString().trim(),
          mDiseaseTreated.getText().toString().trim(),
          mDrugGiven.getText().toString().trim(),
          mDosage.getText().toString().trim(),
          adminRoute,
          new Date(mDate.getText().toString()),
          mVetName.getText().toString(),
          mVetContact.getText().toString(),
          new Date(),
          tRef.getId(),
          mCurrentUser.getUid(),
          Float.parseFloat(mCost.getText().toString())
        );

        // The expense is written only inside this success callback, so a failed treatment write
        // never creates an expense.
        tRef.set(mRecord)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Record the treatment cost as a farm expense
                        DocumentReference eRef = expenseRef.document();
                        // Uses the untrimmed tag text, unlike the trimmed tag stored in the
                        // treatment record.
                        String desc = "Treatment of Cow TagNO " + tvCowTag.getText().toString();
                        FarmExpense expense = new FarmExpense(eRef.getId(), desc,
                                Float.parseFloat(mCost.getText().toString()),
                                new Date(mDate.getText().toString()));
                        eRef.set(expense)
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        updateUI(SUBMIT_SUCCESS);
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // At this point the treatment document is already saved; only the
                                // expense write failed, yet the user sees the same failure toast
                                // as a full failure.
                                updateUI(SUBMIT_FAILED);
                            }
                        });
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d(TAG, "onFailure: " + e.getMessage());
                        updateUI(SUBMIT_FAILED);
                    }
                });
    }

    /**
     * Maps each submit or auth outcome to feedback: it dismisses the progress dialog when it is
     * showing, shows a toast and, for login or success, starts the next screen.
     */
    private void updateUI(int state) {
        switch (state) {
            case NOT_AUTHENTICATED:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case SUBMIT_FAILED:
                if (mProgress.isShowing())
                    mProgress.dismiss();
                Toast.makeText(this, "Error occurred while submitting the record please try again later", Toast.LENGTH_LONG).show();
                break;
            // Last case in the switch, so the missing break cannot fall through into another
            // branch.
            case SUBMIT_SUCCESS:
                if (mProgress.isShowing())
                    mProgress.dismiss();
                Toast.makeText(this, "Record Submitted Successfully", Toast.LENGTH_LONG).show();
                // This screen is not finished here; MainActivity is started on top of it.
                startActivity(new Intent(this, MainActivity.class));
        }
    }

    /**
     * Clears a field's validation error as soon as its text changes, so old errors vanish while
     * the user edits. The cow tag field and the route spinner get no watcher here.
     */
    private void watchInputs() {
        mDate.addTextChangedListener(new TextWatcher() {
            // All three callbacks clear the same error, so any edit clears it whichever callback
            // fires first.
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mDate.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mDate.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                mDate.setError(null);
            }
        });

        mDiseaseTreated.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mDiseaseTreated.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mDiseaseTreated.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                mDiseaseTreated.setError(null);
            }
        });

        mDrugGiven.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mDrugGiven.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mDrugGiven.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                mDrugGiven.setError(null);
            }
        });

        mDosage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mDosage.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mDosage.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                mDosage.setError(null);
            }
        });

        mVetName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mVetName.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mVetName.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                mVetName.setError(null);
            }
        });

        mVetContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mVetContact.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mVetContact.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                mVetContact.setError(null);
            }
        });

        mCost.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mCost.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mCost.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                mCost.setError(null);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // mCurrentUser is read again here, so a sign-in made after onCreate is seen.
        mCurrentUser = mAuth.getCurrentUser();
        // When no user is signed in, updateUI starts LoginActivity.
        if (mCurrentUser == null)
            updateUI(NOT_AUTHENTICATED);
    }
}
