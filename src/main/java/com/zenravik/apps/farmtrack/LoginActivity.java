/*
 * Serves both sign-in and sign-up from one form. The create button first reveals the name and
 * phone fields, and on its next tap validates all four and calls createAccount. The login button
 * validates email and PIN and calls signIn. Both auth calls run asynchronously with the progress
 * dialog up, and every path ends in openMain, which starts MainActivity and finishes, or in
 * showError, which toasts the exception message.
 */
package com.zenravik.apps.farmtrack;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.zenravik.apps.farmtrack.models.User;

/**
 * Signs in with email and PIN, or creates an account (full name, phone number, email, PIN) and
 * its users/<uid> profile. The PIN is sent as the password MyConfig.PASSWORD_PREFIX + PIN.
 */
public class LoginActivity extends AppCompatActivity {
    private FirebaseAuth mAuth;
    private FirebaseFirestore db;

    /**
     * The create button reads whether mFullName is GONE to choose between revealing the extra
     * fields and creating the account.
     */
    private TextInputLayout mFullName, mPhoneNumber, mEmail, mPin;
    private Button mButtonLogin, mButtonCreateAccount;
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().setTitle("Sign In");

        initVariables();

        mButtonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false means only email and PIN are checked and marked.
                if (validateInputs(false)) {
                    signIn();
                }
            }
        });
        // The first tap shows the name and phone fields; once they show, the button creates the
        // account.
        mButtonCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFullName.getVisibility() == View.GONE) {
                    mFullName.setVisibility(View.VISIBLE);
                    mPhoneNumber.setVisibility(View.VISIBLE);
                    getSupportActionBar().setTitle("Create Account");
                } else if (validateInputs(true)) {
                    createAccount();
                }
            }
        });
    }

    private void initVariables() {
        mAuth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();

        mFullName = findViewById(R.id.txt_full_name);
        mPhoneNumber = findViewById(R.id.txt_phone_number);
        mEmail = findViewById(R.id.txt_login_email);
        mPin = findViewById(R.id.txt_login_pin);
        mButtonLogin = findViewById(R.id.btn_login);
        mButtonCreateAccount = findViewById(R.id.btn_create_account);

        mProgress = new ProgressDialog(this);
        mProgress.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //a signed in user goes straight on
        if (mAuth.getCurrentUser() != null) {
            // openMain finishes this activity, so Back from the main screen does not return to
            // login.
            openMain();
        }
    }

    private void signIn() {
        mProgress.setMessage("Signing in...");
        mProgress.show();
        // Sign-in and account creation build the password the same way, so PIN "1234" becomes
        // PASSWORD_PREFIX followed by "1234". Changing the prefix would stop existing accounts
        // from signing in.
        mAuth.signInWithEmailAndPassword(getText(mEmail), MyConfig.PASSWORD_PREFIX + getText(mPin))
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            openMain();
                        } else {
                            showError("Sign in failed: ", task.getException());
                        }
                    }
                });
    }

    private void createAccount() {
        mProgress.setMessage("Creating account...");
        mProgress.show();
        mAuth.createUserWithEmailAndPassword(getText(mEmail), MyConfig.PASSWORD_PREFIX + getText(mPin))
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // On success Firebase has already signed in the new account, and its
                            // uid names the profile document.
                            String uid = task.getResult().getUser().getUid();
                            // Name, email and phone are read from the form again here, trimmed,
                            // after the auth call completes.
                            User user = new User(uid, getText(mFullName), getText(mEmail), getText(mPhoneNumber));
                            // The dashboard reads the name from this profile, so it opens once the
                            // write is done.
                            db.collection("users").document(uid).set(user)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            // The write's result is not checked, so MainActivity
                                            // opens whether or not the profile was saved.
                                            openMain();
                                        }
                                    });
                        } else {
                            showError("Account not created: ", task.getException());
                        }
                    }
                });
    }

    private void openMain() {
        // The isShowing guard is needed because onStart can call this with no dialog showing.
        if (mProgress.isShowing()) {
            mProgress.dismiss();
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void showError(String what, Exception e) {
        if (mProgress.isShowing()) {
            mProgress.dismiss();
        }
        // e is the failed task's exception. Its message is appended to the prefix, for example
        // "Sign in failed: " followed by the reason Firebase gives.
        Toast.makeText(getApplicationContext(), what + e.getMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * Marks every empty field; name and phone count only when creating an account.
     */
    private boolean validateInputs(boolean newAccount) {
        // The single & means both fields are checked and marked even when the first is empty.
        boolean noErrors = isFilled(mEmail) & isFilled(mPin);
        if (newAccount) {
            // Name and phone are checked first and the earlier result is joined last, so all four
            // fields are marked in one tap.
            noErrors = isFilled(mFullName) & isFilled(mPhoneNumber) & noErrors;
        }
        return noErrors;
    }

    private boolean isFilled(TextInputLayout field) {
        // The text is trimmed, so spaces alone count as empty; getText also trims the values sent
        // to Firebase.
        if (getText(field).isEmpty()) {
            field.getEditText().setError("Required");
            return false;
        }
        field.getEditText().setError(null);
        return true;
    }

    private String getText(TextInputLayout field) {
        return field.getEditText().getText().toString().trim();
    }
}
