/*
 * Lets the signed-in user put one of their registered cows up for sale. The cow arrives as a
 * serialized Animal in the launching intent under "cow", and its tag number, breed and gender fill
 * the labels and later the ad. Picking a photo goes through the image cropper; the cropped file is
 * then shrunk, uploaded to Cloud Storage, and its download URL kept in imageDownloadUrl.
 * Submitting checks that URL and the milk and price fields, writes a CowAd to the "ads"
 * collection, marks the matching cow record onSale, and then replaces this screen with the ads
 * list.
 */
package com.zenravik.apps.farmtrack;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.zenravik.apps.farmtrack.models.Animal;
import com.zenravik.apps.farmtrack.models.CowAd;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;

public class PostAdActivity extends AppCompatActivity {
    private static final String TAG = "PostAdActivity";
    /**
     * Option codes for updateUi; they are only compared in its switch.
     */
    private static final int OPTION_CLEAR_ERROR = 0;
    private static final int OPTION_NAVIGATE_ON_SUCCESS = 2;

    /**
     * Request code for a gallery result, which onActivityResult answers by starting a square crop.
     * chooseImage launches the cropper directly, and that result comes back under the cropper's
     * own request code.
     */
    private static final int GALLERY_PICK = 1;
    private FirebaseFirestore db;
    private FirebaseAuth mAuth;
    private FirebaseUser mCurrentUser;
    private DocumentReference cowsRef;
    private StorageReference mStorageRef;

    /**
     * Must be present in the intent: initVariables reads its fields at once, and both the upload
     * path and the ad use its tag number.
     */
    private Animal cow;

    /**
     * imageDownloadUrl stays null until an upload succeeds, and validateInputs treats that null as
     * "no photo yet".
     */
    private String tagNo = null, breed = null, gender = null, imageDownloadUrl = null;

    private TextView mTagNo, mBreed, mUploadedStatus;
    private TextInputLayout mMilkPerDay, mInfo, mPrice;
    private Button mButtonUploadImg;
    private Button mButtonSubmit;
    private ProgressDialog mProgress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_ad);
        ActionBar ab = getSupportActionBar();
        ab.setTitle("Post Cow On Sale");
        ab.setDisplayHomeAsUpEnabled(true);

        initVariables();

        mButtonUploadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the marker first keeps an earlier upload's status from showing while a
                // new photo is being picked.
                mUploadedStatus.setVisibility(View.GONE);
                chooseImage();
            }
        });
        mButtonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless every check passes; validateInputs has already marked
                // each failing field, so the snackbar only points the user to them.
                if (validateInputs()) {
                    postAd(imageDownloadUrl);
                } else {
                    Snackbar.make(v, "Fix the error above to continue!", Snackbar.LENGTH_LONG).show();
                }
            }
        });

        // Attaches the error-clearing watchers once, after initVariables has found the fields they
        // watch.
        updateUi(OPTION_CLEAR_ERROR);
    }

    private void initVariables() {
        cow = (Animal) getIntent().getSerializableExtra("cow");
        db = FirebaseFirestore.getInstance();
        mAuth = FirebaseAuth.getInstance();
        mCurrentUser = mAuth.getCurrentUser();
        // Root for uploads, which are stored under ads/<uid>/<tagNo>.
        mStorageRef = FirebaseStorage.getInstance().getReference("ads");
        cowsRef = db.collection("farm_records").document("cows");

        mProgress = new ProgressDialog(this);
        mProgress.setCanceledOnTouchOutside(false);

        //init cow info
        //noinspection ConstantConditions
        tagNo = cow.getTagNo();
        breed = cow.getBreed();
        gender = cow.getGender();

        mTagNo = findViewById(R.id.lbl_tag_no);
        mBreed = findViewById(R.id.lbl_breed);
        String tagNoAndGenderStr = "TagNo: " + tagNo + " || Gender: " + gender;
        String breedStr = "Breed: " + breed;
        mTagNo.setText(tagNoAndGenderStr);
        mBreed.setText(breedStr);

        mMilkPerDay = findViewById(R.id.txt_milk_per_day);
        mInfo = findViewById(R.id.txt_other_ad_info);
        mPrice = findViewById(R.id.txt_selling_price);
        mButtonUploadImg = findViewById(R.id.btn_upload_ad_img);
        mButtonSubmit = findViewById(R.id.btn_submit_ad);
        mUploadedStatus = findViewById(R.id.uploaded_indicator);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Both kinds of result come through this one method and are told apart by request
            // code. A gallery pick is forced into a 1:1 crop of at least 500 by 500 pixels.
            if (requestCode == GALLERY_PICK && resultCode == RESULT_OK) {
                Uri imageUri = data.getData();
                CropImage.activity(imageUri).setAspectRatio(1, 1)
                        .setMinCropWindowSize(500, 500)
                        .start(PostAdActivity.this);
            }
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    File imageFile = new File(resultUri.getPath());
                    // The crop is scaled to fit within 200 by 200 at quality 75, then re-encoded
                    // as JPEG at quality 100 into memory. The bytes sent are therefore those of
                    // the already reduced bitmap, so a square crop of any size goes up at no more
                    // than 200 by 200.
                    Bitmap slimImage = new Compressor(this).setMaxHeight(200)
                            .setMaxWidth(200).setQuality(75).compressToBitmap(imageFile);
                    ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                    slimImage.compress(Bitmap.CompressFormat.JPEG, 100, arrayOutputStream);
                    byte[] imageData = arrayOutputStream.toByteArray();

                    mProgress.setTitle("Uploading photo");
                    mProgress.setMessage("Please wait...");
                    mProgress.show();
                    //noinspection ConstantConditions
                    mStorageRef.child(mCurrentUser.getUid()).child(cow.getTagNo()).putBytes(imageData)
                            .addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                                    if (task.isSuccessful()) {
                                        if (mProgress.isShowing()) {
                                            mProgress.dismiss();
                                        }
                                        // A refused submit left the "Photo Not uploaded" look on
                                        // this marker: give it back the layout's uploaded look.
                                        mUploadedStatus.setText("Photo uploaded");
                                        mUploadedStatus.setTextColor(mTagNo.getTextColors());
                                        mUploadedStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                        mUploadedStatus.setVisibility(View.VISIBLE);
                                        // Only a successful upload sets this URL; a failed upload
                                        // leaves any earlier URL in place.
                                        imageDownloadUrl = task.getResult().getDownloadUrl().toString();
                                    } else {
                                        if (mProgress.isShowing()) {
                                            mProgress.dismiss();
                                        }
                                        //notify of error
                                        Toast.makeText(getApplicationContext(), "Upload failed", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });


                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    // Covers an error reported by the cropper. A cancelled crop matches neither
                    // branch and shows no message.
                    Exception error = result.getError();
                    Toast.makeText(getApplicationContext(), "Upload failed", Toast.LENGTH_LONG).show();
                }
            }
        } catch (IOException e) {
            // Thrown when the compressor cannot read the cropped file; the user gets the same
            // message as for a failed upload.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Upload failed", Toast.LENGTH_LONG).show();
        }
    }

    private void chooseImage() {
        // With no source Uri the cropper lets the user choose the picture, and its result comes
        // back under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);

    }

    /**
     * Called only after validateInputs passes, so the parses below work on text that has already
     * been checked. The writes are chained in order: first the ad, then a lookup of the cow by tag
     * number, then the onSale flag on that record. The dialog closes and navigation happens only
     * at the end of that chain.
     */
    private void postAd(String imageDownloadUrl) {
        //get unique id for document
        DocumentReference cowAdRef = db.collection("ads").document();
        // The current Date and the trailing true are the same for every new ad. Tag number, breed
        // and gender are copied from the cow passed in, not from the labels.
        CowAd cowAd = new CowAd(cowAdRef.getId(), mCurrentUser.getUid(), cow.getTagNo(), cow.getBreed(), cow.getGender(),
                imageDownloadUrl, Integer.parseInt(mMilkPerDay.getEditText().getText().toString()),
                mInfo.getEditText().getText().toString(), Float.parseFloat(mPrice.getEditText().getText().toString()),
                new Date(), true);
        //show progress
        mProgress.setTitle("Submitting");
        mProgress.setMessage("Please wait...");
        mProgress.show();

        //save to db
        cowAdRef.set(cowAd)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // The cow record is found by its tagNo field rather than by its key;
                        // limit(1) means at most one record is flagged, even if several share the
                        // tag.
                        cowsRef.collection(mCurrentUser.getUid())
                                .whereEqualTo("tagNo", cow.getTagNo())
                                .limit(1)
                                .get()
                                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                                    @Override
                                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                                        for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots.getDocuments()) {
                                            cowsRef.collection(mCurrentUser.getUid())
                                                    .document(documentSnapshot.getReference().getId())
                                                    .update("onSale", true)
                                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                            if (task.isSuccessful()) {
                                                                if (mProgress.isShowing()) {
                                                                    mProgress.dismiss();
                                                                }
                                                                Toast.makeText(getApplicationContext(), "Cow posted on sale successfully", Toast.LENGTH_LONG).show();
                                                                // Leaves the form only once both the ad and the
                                                                // onSale flag are saved.
                                                                updateUi(OPTION_NAVIGATE_ON_SUCCESS);
                                                            } else {
                                                                if (mProgress.isShowing()) {
                                                                    mProgress.dismiss();
                                                                }
                                                                // The ad document was already written by this point;
                                                                // only the onSale update failed.
                                                                Toast.makeText(getApplicationContext(), "Error occurred while publishing your ad", Toast.LENGTH_LONG).show();
                                                            }
                                                        }
                                                    });
                                        }
                                    }
                                });
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The first write failed, so nothing was saved; the user stays on the form
                        // and can submit again.
                        if (mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        Toast.makeText(getApplicationContext(), "Error occured while posting your ad", Toast.LENGTH_LONG).show();
                        Log.d(TAG, e.getLocalizedMessage());
                    }
                });
    }

    /**
     * Runs every check instead of stopping at the first failure, so all bad fields get their
     * message from one press. For example, no photo plus an empty price returns false with both
     * the photo marker and the price field marked, while a milk value of 12 passes.
     */
    private boolean validateInputs() {
        boolean noErrors = true;

        if (imageDownloadUrl == null) {
            mUploadedStatus.setText("Photo Not uploaded");
            // Turns the upload marker into a red error line; a later successful upload restores
            // its normal look.
            mUploadedStatus.setTextColor(Color.RED);
            mUploadedStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_error_outline_red_24dp, 0, 0, 0);
            mUploadedStatus.setVisibility(View.VISIBLE);
            noErrors = false;
        }
        String milkAmount = mMilkPerDay.getEditText().getText().toString();
        if (milkAmount.isEmpty()) {
            mMilkPerDay.getEditText().setError("This field is required");
            noErrors = false;
        } else {
            // Clears any old error before re-checking, so a field that now parses is no longer
            // flagged.
            mMilkPerDay.getEditText().setError(null);
            try {
                // The ad keeps whole litres, so a decimal is refused as well.
                Integer.parseInt(milkAmount);
            } catch (NumberFormatException e) {
                mMilkPerDay.getEditText().setError("This field is required");
                noErrors = false;
            }
        }
        String sellingPrice = mPrice.getEditText().getText().toString();
        if (sellingPrice.isEmpty()) {
            mPrice.getEditText().setError("This field is required");
            noErrors = false;
        } else {
            mPrice.getEditText().setError(null);
            try {
                // Any text that Float.parseFloat accepts passes, such as 1500 or 1500.50.
                Float.parseFloat(sellingPrice);
            } catch (NumberFormatException e) {
                mPrice.getEditText().setError("This field is required");
                noErrors = false;
            }
        }

        return noErrors;
    }

    /**
     * OPTION_CLEAR_ERROR attaches the watchers, OPTION_NAVIGATE_ON_SUCCESS leaves for the ads
     * list, and any other value does nothing.
     */
    private void updateUi(int option) {
        switch (option) {
            case OPTION_CLEAR_ERROR:
                // Clears the field's error on any edit, so the message from a failed submit goes
                // away as soon as the user starts typing.
                mMilkPerDay.getEditText().addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        mMilkPerDay.getEditText().setError(null);
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        mMilkPerDay.getEditText().setError(null);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        mMilkPerDay.getEditText().setError(null);
                    }
                });
                mPrice.getEditText().addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        mPrice.getEditText().setError(null);
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        mPrice.getEditText().setError(null);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        mPrice.getEditText().setError(null);
                    }
                });
                break;
            case OPTION_NAVIGATE_ON_SUCCESS:
                // finish closes the form, so going back from the ads list does not reopen an ad
                // that was already submitted.
                startActivity(new Intent(this, AdsListActivity.class));
                finish();
        }
    }

}
