/*
 * Shows one sale ad received in the launching Intent under "ad" and lets the viewer act on it.
 * onCreate runs initVariables, which reads the ad and the signed-in user and, through updateUi,
 * swaps the contact buttons for edit and delete when the viewer posted the ad. It then wires the
 * click listeners, and initLayout fills in the image, description and price. The contact buttons
 * go through contactSeller, which looks the poster up in "users" and opens a dialer, SMS or
 * WhatsApp link. Deleting removes the ad document, clears the matching cow's onSale flag and then
 * opens MyAdsActivity.
 */
package com.zenravik.apps.farmtrack;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.zenravik.apps.farmtrack.models.Animal;
import com.zenravik.apps.farmtrack.models.CowAd;
import com.zenravik.apps.farmtrack.models.User;

public class AdDetailActivity extends AppCompatActivity {
    private static final String TAG = "AdDetailActivity";
    /**
     * Option codes passed to contactSeller and matched in its switch; the values only need to stay
     * distinct.
     */
    private static final int OPTION_SEND_WHATSAPP_SMS = 3;
    private static final int OPTION_SEND_SMS = 2;
    private static final int OPTION_CALL = 1;
    private FirebaseFirestore db;
    private FirebaseAuth mAuth;
    private FirebaseUser mCurrentUser;
    /**
     * Deserialized from the Intent in initVariables and read by every listener and by initLayout,
     * so it must be set before any click can arrive.
     */
    private CowAd ad;
    private ImageButton mBtnCall;
    private ImageButton mBtnChat;
    private ImageButton mBtnWhatApp;
    private ImageButton mBtnEdit;
    private ImageButton mBtnDelete;
    private ImageButton mBtnShare;
    /**
     * Shared by deleteAd and contactSeller; their success and failure paths dismiss it.
     */
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_detail_layout);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Ad Detail View");
        actionBar.setSubtitle("More detail about the ad");
        actionBar.setDisplayHomeAsUpEnabled(true);


        // Must run before the listeners below are attached, because it assigns the button fields
        // and the ad they use; otherwise setOnClickListener would be called on null.
        initVariables();

        //edit ad
        mBtnEdit.setOnClickListener(view -> startActivity(new Intent(AdDetailActivity.this, EditAdActivity.class)
                .putExtra("ad", ad)));
        //delete ad
        mBtnDelete.setOnClickListener(view -> {
            // The dialog is not cancelable, so only Yes or No closes it, and only Yes calls
            // deleteAd.
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Are you sure you want to delete this ad ?");
            dialog.setMessage("You will not be able recover, the add will be lost permanently");
            dialog.setCancelable(false);
            dialog.setPositiveButton("Yes", (dialogInterface, i) -> {
                deleteAd();
            });
            dialog.setNegativeButton("No", (dialogInterface, i) -> {
                dialogInterface.dismiss();
            });
            dialog.show();
        });
        //contact seller
        mBtnCall.setOnClickListener(view -> {
            // Each contact button passes the poster's uid, not the viewer's, so contactSeller
            // looks up the seller.
            contactSeller(OPTION_CALL, ad.getPostedByUid());
        });
        mBtnChat.setOnClickListener(view -> {
            contactSeller(OPTION_SEND_SMS, ad.getPostedByUid());
        });
        mBtnWhatApp.setOnClickListener(view -> {
            contactSeller(OPTION_SEND_WHATSAPP_SMS, ad.getPostedByUid());
        });
        mBtnShare.setOnClickListener(view -> {
            Toast.makeText(getApplicationContext(),
                    "Coming Soon.",
                    Toast.LENGTH_LONG).show();
        });
        //update ui
        initLayout();
    }

    /**
     * Sets mCurrentUser before calling updateUi, which compares that user's uid with the poster's
     * uid.
     */
    private void initVariables() {
        db = FirebaseFirestore.getInstance();
        mAuth = FirebaseAuth.getInstance();
        mCurrentUser = mAuth.getCurrentUser();
        mProgress = new ProgressDialog(this);
        // The caller must put a CowAd under the key "ad"; if the extra is missing, ad stays null
        // and the next call throws.
        ad = (CowAd) getIntent().getSerializableExtra("ad");
        //show edit and delete only if ad is own
        updateUi(ad.getPostedByUid());
        mBtnEdit = findViewById(R.id.ad_detail_btn_edit);
        mBtnDelete = findViewById(R.id.ad_detail_btn_delete);
        mBtnCall = findViewById(R.id.ad_detail_btn_call);
        mBtnChat = findViewById(R.id.ad_detail_btn_chat);
        mBtnShare = findViewById(R.id.ad_detail_btn_share);
        mBtnWhatApp = findViewById(R.id.ad_detail_btn_whatsapp);
    }

    /**
     * Works in two steps: first it deletes ads/{docKey}, then on success it finds the user's cow
     * whose tagNo matches the ad and sets its onSale to false. CowDetailActivity hides its post
     * button while onSale is true, so clearing the flag lets that cow be posted again.
     */
    private void deleteAd() {
        mProgress.setMessage("Deleting...");
        // Keeps a touch outside the dialog from hiding the progress while the delete runs.
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.show();
        db.collection("ads")
                .document(ad.getDocKey())
                .delete()
                .addOnSuccessListener(aVoid -> {
                    //update the reflecting animal from my cow set on-sale =false
                    db.collection("farm_records")
                            .document("cows")
                            .collection(mCurrentUser.getUid())
                            .whereEqualTo("tagNo",ad.getCowTagNo())
                            .limit(1)
                            .get()
                            .addOnSuccessListener(docs->{
                                // The progress is dismissed before the onSale updates are sent,
                                // and those updates are not awaited, so the toast and navigation
                                // happen whether or not the update succeeds.
                                if (mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                                // When no cow has the ad's tag number there is no flag to clear,
                                // but the deleted ad is still confirmed and left.
                                if (docs.getDocuments().size()>0){
                                    // Because of limit(1), this loop runs at most once.
                                    for (DocumentSnapshot doc :
                                            docs.getDocuments()) {
                                        // The cow's own docKey field names the document that gets
                                        // updated.
                                        Animal cow = doc.toObject(Animal.class);
                                        db.collection("farm_records")
                                                .document("cows")
                                                .collection(mCurrentUser.getUid())
                                                .document(cow.getDocKey())
                                                .update("onSale",false);
                                    }
                                }
                                //show success message
                                Toast.makeText(getApplicationContext(),
                                        "Ad Deleted",
                                        Toast.LENGTH_LONG).show();
                                //go to my ads activity
                                startActivity(new Intent(AdDetailActivity.this, MyAdsActivity.class));
                            })
                            .addOnFailureListener(e->{
                                if (mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                                // At this point the ad is already deleted; only a log line is
                                // written and the user stays on this screen.
                                Log.d(TAG, "onFailure: update onsale "+e.getMessage());
                            });
                })
                .addOnFailureListener(e -> {
                    // Reached when the ad delete itself fails, so neither the ad nor the cow's
                    // flag has changed.
                    if (mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                    Log.d(TAG, "onFailure: delete Ad "+e.getMessage());
                    Toast.makeText(getApplicationContext(),
                            "Error! Unable to delete your ad",
                            Toast.LENGTH_LONG).show();
                });
    }

    /**
     * The image loads through Glide, with the logo shown as a placeholder while it loads. The
     * description depends on gender: for example, breed "Friesian", gender "Cow" and milk 12 give
     * "Friesian  Cow\t|| Producing 12 Litres\nMore info: ...", while any other gender leaves out
     * the milk part.
     */
    private void initLayout() {
        ImageView adImg = findViewById(R.id.ad_detail_img);
        TextView adPrice = findViewById(R.id.ad_detail_price);
        TextView adInfo = findViewById(R.id.ad_detail_info);

        RequestOptions placeHolderOption = new RequestOptions()
                .placeholder(R.drawable.farmadmin_logo);
        Glide.with(this).load(ad.getImageDownloadUrl())
                .apply(placeHolderOption).into(adImg);
        String cowInfo = ad.getBreed() + "  " + ad.getGender() + "\t|| Producing " + ad.getMilkPerDay() + " Litres\n" +
                "More info: " + ad.getOtherDesc();
        String goatInfo=ad.getBreed() + "  " + ad.getGender() +"\n" +
                "More info: " + ad.getOtherDesc();
        // The comparison ignores case, so "cow" and "COW" both match; a null gender would throw
        // here.
        if (ad.getGender().equalsIgnoreCase("cow")){
            adInfo.setText(cowInfo);
        }else {
            adInfo.setText(goatInfo);
        }

        // For example, a selling price of 45000 is shown as "Ksh 45000".
        adPrice.setText("Ksh " + ad.getSellingPrice());
    }

    //1-phone, 2-sms, 3-whatsapp message
    private void contactSeller(int option, String uid) {
        // The progress is dismissed in both the success and failure branches below.
        mProgress.setMessage("Fetching contact...");
        mProgress.show();
        // Matches on the userId field rather than the document id; limit(1) means the loop below
        // runs at most once.
        db.collection("users")
                .whereEqualTo("userId", uid)
                .limit(1)
                .get()
                .addOnCompleteListener(task -> {
                    // "No Contact Found" is shown when the query fails or finds no matching user.
                    if (task.isSuccessful()) {
                        // Dismissed before any intent starts, so the dialog does not stay over the
                        // returned screen.
                        if (mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        for (QueryDocumentSnapshot doc :
                                task.getResult()) {
                            User seller = doc.toObject(User.class);
                            // An option value with no matching case starts nothing.
                            switch (option) {
                                case OPTION_CALL:
                                    // ACTION_DIAL only opens the dialer with the number filled in
                                    // and places no call, so no call permission is needed.
                                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                    //intent must be in format tel:+countryPhoneCode ...
                                    callIntent.setData(Uri.parse("tel:+" + seller.getPhoneNumber()));
                                    startActivity(callIntent);
                                    break;
                                case OPTION_SEND_SMS:
                                    // ACTION_SENDTO with an smsto: URI opens a messaging app
                                    // addressed to that number.
                                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                                    //intent must be in format smsto:+countryPhoneCode ...
                                    smsIntent.setData(Uri.parse("smsto:+" + seller.getPhoneNumber()));
                                    startActivity(smsIntent);
                                    break;
                                case OPTION_SEND_WHATSAPP_SMS:
                                    // Any exception from building or starting the intent, for
                                    // example when no app handles the link, is only printed.
                                    try {
                                        // For example, breed "Friesian", gender "Cow" and price
                                        // 45000 give "Friesian  Cow @ Ksh45000".
                                        String itemName = ad.getBreed() + "  " + ad.getGender() + " @ Ksh" + ad.getSellingPrice();
                                        String pMessage = "Hello, " + seller.getFullName() + " I have seen your ad " +
                                                "(Selling " + itemName + ") On FarmTrack app am interested can we talk?";
                                        // Unlike the tel: and smsto: URIs, the phone number goes
                                        // into this link without a "+" prefix.
                                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                                        // The message is encoded, so characters such as & or # in
                                        // it stay part of the text.
                                        sendIntent.setData(Uri
                                                .parse("http://api.whatsapp.com/send" + "?phone=" + seller.getPhoneNumber() + "&text=" + Uri.encode(pMessage)));
                                        startActivity(sendIntent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                        }
                        // This is checked after the loop, so an empty but successful result gets
                        // the same toast as a failed query.
                        if (task.getResult().getDocuments().isEmpty()) {
                            Toast.makeText(getApplicationContext(),
                                    "No Contact Found",
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        Toast.makeText(getApplicationContext(),
                                "No Contact Found",
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Looks up the buttons itself because initVariables calls it before assigning them. When the
     * viewer is not the poster it changes nothing, so the layout's own visibility applies.
     * mCurrentUser must be non-null here.
     */
    private void updateUi(String uidAdPoster) {
        mBtnEdit = findViewById(R.id.ad_detail_btn_edit);
        mBtnDelete = findViewById(R.id.ad_detail_btn_delete);
        mBtnCall = findViewById(R.id.ad_detail_btn_call);
        mBtnChat = findViewById(R.id.ad_detail_btn_chat);
        mBtnShare = findViewById(R.id.ad_detail_btn_share);
        mBtnWhatApp = findViewById(R.id.ad_detail_btn_whatsapp);
        if (mCurrentUser.getUid().equals(uidAdPoster)) {
            mBtnChat.setVisibility(View.GONE);
            mBtnCall.setVisibility(View.GONE);
            mBtnWhatApp.setVisibility(View.GONE);
            mBtnEdit.setVisibility(View.VISIBLE);
            mBtnDelete.setVisibility(View.VISIBLE);
        }
    }

}
