/*
 * Shows one cow received under "cow" and routes all four buttons through one onClick that switches
 * on the view id: post on sale, edit, delete after confirmation and record treatment. Each of
 * these hands the same Animal to the next screen. The post button is hidden when the cow is
 * already on sale. deleteCow removes the cow's farm record and opens MyCowsActivity, and onStart
 * sends a signed-out user to LoginActivity.
 */
package com.zenravik.apps.farmtrack;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.zenravik.apps.farmtrack.models.Animal;

public class CowDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView mTagNo;
    private TextView mBreed;
    private TextView mGender;
    private ImageButton mButtonEdit;
    private ImageButton mButtonDelete;
    private Button mButtonTreatment;
    private Button mButtonPostOnSale;

    private FirebaseAuth mAuth;
    private FirebaseUser mCurrentUser;
    private FirebaseFirestore db;
    private Animal cow;
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cow_detail_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mTagNo = findViewById(R.id.txt_detail_tag_no);
        mBreed = findViewById(R.id.txt_detail_breed);
        mGender = findViewById(R.id.txt_detail_gender);
        // The caller must put an Animal under the key "cow"; a missing extra leaves cow null and
        // the next line throws.
        cow = (Animal) getIntent().getSerializableExtra("cow");
        mTagNo.setText("Tag No: " + cow.getTagNo());
        mBreed.setText("Breed: " + cow.getBreed());
        mGender.setText("Gender: " + cow.getGender());

        mButtonPostOnSale = findViewById(R.id.btn_post_onsale);
        mButtonPostOnSale.setOnClickListener(this);
        // An on-sale cow cannot be posted again from here; AdDetailActivity clears this flag when
        // the ad is deleted.
        boolean onSale=cow.isOnSale();
        mProgress = new ProgressDialog(this);
        if (onSale){
            mButtonPostOnSale.setVisibility(View.GONE);
        }

        mButtonEdit = findViewById(R.id.btn_cow_detail_edit);
        mButtonEdit.setOnClickListener(this);

        mButtonDelete = findViewById(R.id.btn_cow_detail_delete);
        mButtonDelete.setOnClickListener(this);

        mButtonTreatment = findViewById(R.id.btn_cow_treatment);
        mButtonTreatment.setOnClickListener(this);

        // Set last in onCreate, but only used from clicks and onStart, which both come after
        // onCreate.
        db = FirebaseFirestore.getInstance();
        mAuth = FirebaseAuth.getInstance();
        mCurrentUser = mAuth.getCurrentUser();
    }

    @Override
    public void onClick(View view) {
        // The activity is the shared listener for all four buttons, so the view id decides the
        // action.
        int id = view.getId();
        if (id == R.id.btn_post_onsale) {
            startActivity(new Intent(CowDetailActivity.this, PostAdActivity.class)
                    .putExtra("cow",cow));
        } 
        else if (id == R.id.btn_cow_detail_edit) {
                startActivity(new Intent(this, EditCowActivity.class)
                        .putExtra("cow", cow));
        } else if (id == R.id.btn_cow_detail_delete) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Are you sure you want to delete this cow ?");
            dialog.setMessage("You will not be able recover, the cow info will be lost permanently");
            dialog.setCancelable(false);
            // Only Yes deletes; the dialog is not cancelable, so tapping outside it does nothing.
            dialog.setPositiveButton("Yes", (dialogInterface, i) -> {
                deleteCow(cow);
            });
            dialog.setNegativeButton("No", (dialogInterface, i) -> {
                dialogInterface.dismiss();
            });
            dialog.show();

        } else if (id == R.id.btn_cow_treatment) {
            startActivity(new Intent(this, RecordTreatmentActivity.class)
                    .putExtra("cow", cow));
        }
    }

    /**
     * Uses the cow's ownedByUid as the collection, not the current user's uid, and its docKey as
     * the document id. Any ad posted for this cow is left in place.
     */
    private void deleteCow(Animal cow) {
        mProgress.setMessage("Deleting...");
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.show();
        db.collection("farm_records")
                .document("cows")
                .collection(cow.getOwnedByUid())
                .document(cow.getDocKey())
                .delete()
                .addOnSuccessListener(aVoid -> {
                    // The progress is dismissed on both success and failure.
                    mProgress.dismiss();
                    //show success message
                    Toast.makeText(getApplicationContext(),
                            "Cow Deleted",
                            Toast.LENGTH_LONG).show();
                    // Opens MyCowsActivity without finishing this activity.
                    startActivity(new Intent(CowDetailActivity.this, MyCowsActivity.class));
                })
                .addOnFailureListener(e -> {
                    mProgress.dismiss();
                    Toast.makeText(getApplicationContext(),
                            "Error! Unable to delete your ad",
                            Toast.LENGTH_LONG).show();
                });

    }
    @Override
    protected void onStart() {
        super.onStart();
        //check if user is already signed in
        mCurrentUser = mAuth.getCurrentUser();
        if (mCurrentUser == null) {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

}
