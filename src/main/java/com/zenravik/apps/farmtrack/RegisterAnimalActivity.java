/*
 * Registers a cow for the signed-in user. A Save tap runs validateInputs, then saveCow reserves a
 * new document id, builds an Animal around it and writes it. The id is generated before the write
 * so it can be stored inside the Animal as its key, which later edits use to address the same
 * document. On success the user goes to MyCowsActivity. onStart redirects to LoginActivity when no
 * user was signed in at creation.
 */
package com.zenravik.apps.farmtrack;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.zenravik.apps.farmtrack.models.Animal;

/**
 * Registers a cow under farm_records/cows/<uid>/<id>, not on sale.
 */
public class RegisterAnimalActivity extends AppCompatActivity {
    private FirebaseFirestore db;
    private FirebaseAuth mAuth;
    /**
     * The user is read once in initVariables, and both saveCow and the onStart check use this
     * value.
     */
    private FirebaseUser mCurrentUser;

    private TextInputLayout mTagNo, mBreed, mGender;
    private Button mButtonSave;
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_animal);
        ActionBar ab = getSupportActionBar();
        ab.setTitle("Register Cow");
        ab.setDisplayHomeAsUpEnabled(true);

        initVariables();

        mButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInputs()) {
                    saveCow();
                } else {
                    Snackbar.make(v, "Fix the error above to continue!", Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    private void initVariables() {
        db = FirebaseFirestore.getInstance();
        mAuth = FirebaseAuth.getInstance();
        mCurrentUser = mAuth.getCurrentUser();

        mTagNo = findViewById(R.id.txt_tag_no);
        mBreed = findViewById(R.id.txt_breed);
        mGender = findViewById(R.id.txt_gender);
        mButtonSave = findViewById(R.id.btn_register_cow);

        mProgress = new ProgressDialog(this);
        mProgress.setCanceledOnTouchOutside(false);
    }

    private void saveCow() {
        DocumentReference cowRef = db.collection("farm_records").document("cows")
                .collection(mCurrentUser.getUid()).document();
        // The constructor arguments are key, owner uid, tag, breed, gender and on-sale; new cows
        // start with on-sale false.
        Animal cow = new Animal(cowRef.getId(), mCurrentUser.getUid(), getText(mTagNo),
                getText(mBreed), getText(mGender), false);
        mProgress.setMessage("Saving...");
        mProgress.show();
        cowRef.set(cow).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // This is guarded because Back may already have cancelled the dialog.
                if (mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                if (task.isSuccessful()) {
                    Toast.makeText(getApplicationContext(), "Cow Registered", Toast.LENGTH_LONG).show();
                    // The list is opened fresh and this screen finishes, so Back does not return
                    // to the filled-in form.
                    startActivity(new Intent(RegisterAnimalActivity.this, MyCowsActivity.class));
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Error occurred while registering your cow", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private boolean validateInputs() {
        // Using & instead of && marks every empty field, not just the first.
        return isFilled(mTagNo) & isFilled(mBreed) & isFilled(mGender);
    }

    private boolean isFilled(TextInputLayout field) {
        if (getText(field).isEmpty()) {
            field.getEditText().setError("Required");
            return false;
        }
        field.getEditText().setError(null);
        return true;
    }

    private String getText(TextInputLayout field) {
        // The text is trimmed, so the stored tag, breed and gender carry no surrounding spaces.
        return field.getEditText().getText().toString().trim();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onCreate has already run, but it only binds views, so nothing has used the null user
        // before this redirect.
        if (mCurrentUser == null) {
            //user is not logged in
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }
}
