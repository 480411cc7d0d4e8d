/*
 * Starts the Smooch messaging SDK when the process starts and, if a Firebase user is already
 * signed in, copies that user's name and email from Firestore onto the Smooch user. onCreate
 * fetches the Firebase handles before calling addSomeProperties, because that method reads
 * mCurrentUser and db. The Firestore read is asynchronous, so the Smooch fields are set some time
 * after onCreate returns, or not at all if the read fails.
 */
package com.zenravik.apps.farmtrack;

import android.support.annotation.NonNull;
import android.support.multidex.MultiDexApplication;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import io.smooch.core.Settings;
import io.smooch.core.Smooch;
import io.smooch.core.SmoochCallback;
import io.smooch.core.User;

import java.util.Date;
import java.util.HashMap;

public class FarmTrackApp extends MultiDexApplication {

    private FirebaseAuth mAuth;
    /**
     * Captured once in onCreate, the only caller of addSomeProperties, so a user who signs in
     * later in the same process gets no properties copied until the next launch.
     */
    private FirebaseUser mCurrentUser;
    private FirebaseFirestore db;


    @Override
    public void onCreate() {
        super.onCreate();
        mAuth = FirebaseAuth.getInstance();
        mCurrentUser = mAuth.getCurrentUser();
        db = FirebaseFirestore.getInstance();
        // The init callback ignores its response, and the Smooch user is fetched right after init
        // is called.
        Smooch.init(this, new Settings("YOUR_SMOOCH_APP_ID"), new SmoochCallback() {
            @Override
            public void run(SmoochCallback.Response response) {

            }
        });
        addSomeProperties(User.getCurrentUser());
    }

    /**
     * Copies the user's name and email from the Firestore users/<uid> document onto the Smooch
     * user. Nothing happens when no one is signed in, or the users document or its full name is
     * missing.
     */
    private void addSomeProperties(final User smoochUser) {
        HashMap<String, Object> properties = new HashMap<>();
        if (mCurrentUser != null) {
            db.collection("users")
                    .document(mCurrentUser.getUid()).get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            com.zenravik.apps.farmtrack.models.User user =
                                    documentSnapshot.toObject(com.zenravik.apps.farmtrack.models.User.class);
                            if (user == null || user.getFullName() == null) {
                                return;
                            }
                            // The name is split on single spaces and only the first two parts are
                            // used: "first middle last" gives first name "first" and last name
                            // "middle". A double space, as in "Ann  Lee", yields an empty last
                            // name. "Ann " loses its trailing empty part in split and takes the
                            // one-word branch.
                            if(user.getFullName().split(" ").length > 1) {
                                String firstName = user.getFullName().split(" ")[0];
                                String lastName = user.getFullName().split(" ")[1];
                                smoochUser.setFirstName(firstName);
                                smoochUser.setLastName(lastName);
                                smoochUser.setEmail(mCurrentUser.getEmail());
                                // The sign-up time is the moment this callback runs, and it is set
                                // again on every launch with a signed-in user.
                                smoochUser.setSignedUpAt(new Date());
                            }else {
                                // A one-word name becomes the first name, and "." is used as the
                                // last name.
                                smoochUser.setFirstName(user.getFullName());
                                smoochUser.setLastName(".");
                                smoochUser.setEmail(mCurrentUser.getEmail());
                                smoochUser.setSignedUpAt(new Date());
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                // A failed read is ignored, and no fields are set on the Smooch user.
                @Override
                public void onFailure(@NonNull Exception e) {

                }
            });
        }
    }
}
