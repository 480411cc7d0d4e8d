/*
 * Handles one edit of a CowAd. initVariables reads the ad from the intent and fills the form, and
 * a Save tap runs validateInputs. saveAd then copies the three values into that same object and
 * overwrites its document in the ads collection. Nothing is sent until validation passes. A
 * successful write opens MyAdsActivity and finishes; a failed one leaves the form as typed, so
 * Save can be tapped again.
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
import com.zenravik.apps.farmtrack.models.CowAd;

/**
 * Edits the milk per day, other info and selling price of the ad passed in the "ad" extra; the
 * rest of the ad is written back unchanged.
 */
public class EditAdActivity extends AppCompatActivity {
    private FirebaseFirestore db;
    /**
     * This is the deserialized copy from the "ad" extra. saveAd changes it in place before
     * writing, so after a failed write it already holds the typed values.
     */
    private CowAd ad;

    private TextInputLayout mMilkPerDay, mInfo, mPrice;
    private Button mButtonSave;
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_ad);
        ActionBar ab = getSupportActionBar();
        ab.setTitle("Edit Ad");
        ab.setDisplayHomeAsUpEnabled(true);

        initVariables();

        mButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInputs()) {
                    saveAd();
                } else {
                    Snackbar.make(v, "Fix the error above to continue!", Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    private void initVariables() {
        // The caller must put a CowAd under "ad", because the lines below read it at once to
        // prefill the form.
        ad = (CowAd) getIntent().getSerializableExtra("ad");
        db = FirebaseFirestore.getInstance();

        mMilkPerDay = findViewById(R.id.txt_edit_milk_per_day);
        mInfo = findViewById(R.id.txt_edit_other_ad_info);
        mPrice = findViewById(R.id.txt_edit_selling_price);
        mButtonSave = findViewById(R.id.btn_save_ad);
        // Numbers are shown with String.valueOf, so a price of 1500 appears as "1500.0" and
        // Float.parseFloat reads it back unchanged.
        mMilkPerDay.getEditText().setText(String.valueOf(ad.getMilkPerDay()));
        mInfo.getEditText().setText(ad.getOtherDesc());
        mPrice.getEditText().setText(String.valueOf(ad.getSellingPrice()));

        mProgress = new ProgressDialog(this);
        mProgress.setCanceledOnTouchOutside(false);
    }

    private void saveAd() {
        // validateInputs has already refused text that is not a number.
        ad.setMilkPerDay(Integer.parseInt(mMilkPerDay.getEditText().getText().toString()));
        ad.setOtherDesc(mInfo.getEditText().getText().toString());
        ad.setSellingPrice(Float.parseFloat(mPrice.getEditText().getText().toString()));
        mProgress.setMessage("Saving...");
        mProgress.show();
        // set() replaces the whole document at ads/<docKey> with the object, which is why every
        // field of the ad is sent, not only the edited ones.
        db.collection("ads").document(ad.getDocKey()).set(ad)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        if (task.isSuccessful()) {
                            Toast.makeText(getApplicationContext(), "Ad Updated", Toast.LENGTH_LONG).show();
                            // The ads list is started fresh and this screen finishes, so Back from
                            // the list does not reopen the editor.
                            startActivity(new Intent(EditAdActivity.this, MyAdsActivity.class));
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "Error occurred while updating your ad", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * The same checks as PostAdActivity: milk per day and price are required and must be numbers.
     */
    private boolean validateInputs() {
        // A single & evaluates both checks, so both fields get their error marks in one tap; with
        // && a bad milk value would hide a bad price.
        return isFilled(mMilkPerDay) & isFilled(mPrice);
    }

    private boolean isFilled(TextInputLayout field) {
        try {
            // Empty text or text that is not a number is refused; milk is kept in whole litres.
            String text = field.getEditText().getText().toString();
            // Only the exception matters here. Integer.parseInt does not trim, so " 12" is refused
            // for milk, while Float.parseFloat accepts " 12" for price. Empty and non-numeric text
            // get the same "required" message.
            if (field == mMilkPerDay) Integer.parseInt(text); else Float.parseFloat(text);
        } catch (NumberFormatException e) {
            field.getEditText().setError("This field is required");
            return false;
        }
        field.getEditText().setError(null);
        return true;
    }
}
