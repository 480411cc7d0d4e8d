/*
 * Edits one registered cow. initVariables prefills the form from the Animal passed in, and a Save
 * tap runs validateInputs. saveCow then builds a fresh Animal from the trimmed text and overwrites
 * that cow's document with it. The original object is never changed, so after a failed write it
 * still holds the old values while the form keeps the new ones.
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
import com.google.firebase.firestore.FirebaseFirestore;
import com.zenravik.apps.farmtrack.models.Animal;

/**
 * Edits the tag number, breed and gender of the cow passed in the "cow" extra, keeping its
 * document, owner and sale flag.
 */
public class EditCowActivity extends AppCompatActivity {
    private FirebaseFirestore db;
    private Animal cow;

    private TextInputLayout mTagNo, mBreed, mGender;
    private Button mButtonSave;
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_cow);
        ActionBar ab = getSupportActionBar();
        ab.setTitle("Edit Cow");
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
        // The caller must pass an Animal under "cow", because its getters fill the form straight
        // away.
        cow = (Animal) getIntent().getSerializableExtra("cow");
        db = FirebaseFirestore.getInstance();

        mTagNo = findViewById(R.id.txt_edit_tag_no);
        mBreed = findViewById(R.id.txt_edit_breed);
        mGender = findViewById(R.id.txt_edit_gender);
        mButtonSave = findViewById(R.id.btn_save_cow);
        mTagNo.getEditText().setText(cow.getTagNo());
        mBreed.getEditText().setText(cow.getBreed());
        mGender.getEditText().setText(cow.getGender());

        mProgress = new ProgressDialog(this);
        mProgress.setCanceledOnTouchOutside(false);
    }

    private void saveCow() {
        // A new Animal is built rather than mutating cow. The key, owner uid and on-sale flag come
        // from the original because the form has no fields for them.
        Animal editedCow = new Animal(cow.getDocKey(), cow.getOwnedByUid(), getText(mTagNo),
                getText(mBreed), getText(mGender), cow.isOnSale());
        mProgress.setMessage("Saving...");
        mProgress.show();
        // The path uses the cow's own owner uid, not the signed-in user, so set() overwrites in
        // full the document at farm_records/cows/<owner>/<docKey>.
        db.collection("farm_records")
                .document("cows")
                .collection(cow.getOwnedByUid())
                .document(cow.getDocKey())
                .set(editedCow)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        if (task.isSuccessful()) {
                            Toast.makeText(getApplicationContext(), "Cow Updated", Toast.LENGTH_LONG).show();
                            // This opens the cow list fresh and finishes, so Back does not return
                            // to this form.
                            startActivity(new Intent(EditCowActivity.this, MyCowsActivity.class));
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "Error occurred while updating your cow", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    private boolean validateInputs() {
        // The non-short-circuit & means all three empty fields are marked in one tap.
        return isFilled(mTagNo) & isFilled(mBreed) & isFilled(mGender);
    }

    private boolean isFilled(TextInputLayout field) {
        // Text is trimmed first, so a field of only spaces counts as empty.
        if (getText(field).isEmpty()) {
            field.getEditText().setError("Required");
            return false;
        }
        field.getEditText().setError(null);
        return true;
    }

    private String getText(TextInputLayout field) {
        // Both validation and saveCow read through here, so stored values are trimmed too: " A12 "
        // is saved as "A12".
        return field.getEditText().getText().toString().trim();
    }
}
