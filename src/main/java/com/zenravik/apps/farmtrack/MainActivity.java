/*
 * Runs the main dashboard: it sets up the toolbar and navigation drawer, and makes each dashboard
 * card and drawer item open another screen. At startup it reads the signed-in user's Firestore
 * "users" document and shows the name and auth email in the drawer header. Two reusable dialogs
 * share the activity's view fields. The price dialog shows the per-user document in the "rates"
 * collection and can overwrite it. The analysis dialog collects a from and to date through date
 * pickers, then opens a tabular or bar chart screen with those dates. The date fields must be
 * bound by showMilkDisplayChoicePopup before the picker listeners or datesPicked touch them.
 */
package com.zenravik.apps.farmtrack;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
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
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.zenravik.apps.farmtrack.models.Animal;
import com.zenravik.apps.farmtrack.models.User;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * Firebase handles obtained once in onCreate; mCurrentUser is read a single time there, and
     * every later Firestore path in this activity uses its uid.
     */
    private FirebaseAuth mAuth;
    private FirebaseUser mCurrentUser;
    private FirebaseFirestore db;
    /**
     * Each dialog is created once and reused; every show call sets its content view again, so
     * views found in it belong to the newest inflation.
     */
    private Dialog unitPriceDialog, milkDisplayDialog;
    /**
     * Assigned only inside showPopup and showMilkDisplayChoicePopup, so these are null until the
     * matching dialog has been opened and then point at that dialog's latest views.
     */
    private Button mButtonEdit, mButtonShowViews, mButtonTabular, mButtonChart, mButtonSubmitChoice;
    private TextInputLayout mNewRates;

    //Choice popup
    private TextView txtChoiceOption, txtDateRange, mFromDate, mToDate;
    /**
     * Recreated each time a date field is tapped; mCalendar1 backs the from date and mCalendar2
     * the to date.
     */
    private Calendar mCalendar1, mCalendar2;
    /**
     * Shared by both date pickers and the bar chart submit, so every date string this screen
     * produces and parses has the same MM/dd/yyyy shape.
     */
    private SimpleDateFormat mSimpleDateFormat;

    private static final String TAG="MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar must run first, or getSupportActionBar would have no toolbar to
        // return.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("FarmTrack Dashboard");
        actionBar.setDisplayHomeAsUpEnabled(true);

        mAuth = FirebaseAuth.getInstance();
        mCurrentUser = mAuth.getCurrentUser();
        db = FirebaseFirestore.getInstance();
        unitPriceDialog = new Dialog(this);
        milkDisplayDialog = new Dialog(this);

        // Locale.US keeps ASCII digits in the picked dates, which are parsed with Date here and in
        // the milk analysis screens.
        mSimpleDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // syncState after registering the toggle makes the toolbar's drawer icon match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The dashboard cards only start their screens; nothing is passed and no result is
        // expected back.
        CardView recordMilk = findViewById(R.id.record_milk_card);
        recordMilk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MilkRecordEntryActivity.class));
            }
        });
        CardView registerCow = findViewById(R.id.register_cow_card);
        registerCow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, RegisterAnimalActivity.class));
            }
        });

        CardView incomeExpenses = findViewById(R.id.dash_income_expenses);
        incomeExpenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, IncomeExpenseDashActivity.class));
            }
        });

        //Display logged in user
        String currentUid = mCurrentUser.getUid();
        // The profile load is asynchronous, so the drawer header shows its layout defaults until
        // the Firestore read succeeds.
        setUserProfile(currentUid);

    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, and only leaves the activity when the drawer is
        // already closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Each branch starts one screen or acts directly; ids that match no branch still reach the
        // drawer close below.
        int id = item.getItemId();

        if (id == R.id.nav_my_cows) {
            startActivity(new Intent(this, MyCowsActivity.class));
        } else if (id == R.id.nav_add_cow){
            startActivity(new Intent(this, RegisterAnimalActivity.class));

        } else if (id == R.id.nav_animal_health){
            // The treatment screen is always handed an Animal under the "cow" extra, here a new
            // one whose tag number is an empty string; putExtra accepts it only because Animal is
            // Serializable or Parcelable.
            Animal animal = new Animal();
            animal.setTagNo("");
            startActivity(new Intent(this, RecordTreatmentActivity.class).putExtra("cow",animal));
        } else if (id == R.id.nav_view_treatments){
            startActivity(new Intent(this,TreatmentListActivity.class));

        }else if (id == R.id.nav_market_place) {
            startActivity(new Intent(this, AdsListActivity.class));
        } else if (id == R.id.nav_my_ads){
            startActivity(new Intent(this, MyAdsActivity.class));

        } else if (id == R.id.nav_add_income){
            startActivity(new Intent(this, IncomeEntryActivity.class));

        } else if (id == R.id.nav_add_expense){
            startActivity(new Intent(this, ExpensesEntryActivity.class));

        } else if (id == R.id.nav_income_list){
            startActivity(new Intent(this, IncomeListActivity.class));

        } else if (id == R.id.nav_expense_list){
            startActivity(new Intent(this, ExpenseListActivity.class));
        } else if (id == R.id.nav_share) {
            // Share and send only show a toast and open nothing.
            Toast.makeText(getApplicationContext(), "Coming Soon.", Toast.LENGTH_LONG).show();

        } else if (id == R.id.nav_send) {
            Toast.makeText(getApplicationContext(), "Coming Soon.", Toast.LENGTH_LONG).show();

        } else if (id == R.id.nav_logout) {
            // Sign-out is not immediate: it opens a confirmation dialog, and the drawer below
            // closes whichever answer is given.
            signOut();
        } else if (id == R.id.nav_customer_care){
            startActivity(new Intent(this, CustomerSupportActivity.class));

        }

        // Closing the drawer and returning true for every item marks the tapped item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    //Show popup for setting units unit price
    public void showPopup(View v) {
        // Setting the content view inflates a fresh layout, so the lookups that follow replace the
        // field values from any earlier opening.
        unitPriceDialog.setContentView(R.layout.unit_price_popup);
        TextView txtCloseUnitPricePopup = unitPriceDialog.findViewById(R.id.txt_close_unit_price_popup);

        mButtonEdit = unitPriceDialog.findViewById(R.id.btn_change_unit_price);
        mButtonShowViews = unitPriceDialog.findViewById(R.id.btn_show_update_ui);
        mNewRates = unitPriceDialog.findViewById(R.id.txt_new_rates);

        // Rates are kept as one document per user, keyed by the auth uid.
        DocumentReference docRef = db.collection("rates").document(mCurrentUser.getUid());
        // The listener fires once with the stored value and again on every change, so a successful
        // save below refreshes the price shown.
        docRef.addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot snapshot,
                                @Nullable FirebaseFirestoreException e) {
                // On a listener error the price text keeps whatever it showed before.
                if (e != null) {
                    return;
                }

                // When the user has no rates document yet, the price tag keeps its layout text.
                if (snapshot != null && snapshot.exists()) {
                    TextView textView = unitPriceDialog.findViewById(R.id.text_unit_price_tag);
                    // The edit button stores the rate as a String, hence toString then parseFloat;
                    // "45" becomes 45.0 and is shown as "Ksh 45.00", while a stored value that is
                    // not numeric makes parseFloat throw NumberFormatException.
                    float rate = Float.parseFloat(snapshot.get("milk_price_rate").toString());
                    NumberFormat decimal = new DecimalFormat("#.00");
                    textView.setText("Ksh "+decimal.format(rate));

                }
            }
        });
        //To remove errors after continuous typing
        mNewRates.getEditText().addTextChangedListener(new TextWatcher() {
            // Each stage of a text change clears the Required error, so it disappears as soon as
            // the user types.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mNewRates.getEditText().setError(null);

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mNewRates.getEditText().setError(null);

            }

            @Override
            public void afterTextChanged(Editable s) {
                mNewRates.getEditText().setError(null);

            }
        });

        // Reveals the rate input and save button and hides this button, the reverse of what a
        // successful save does.
        mButtonShowViews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNewRates.setVisibility(View.VISIBLE);
                mButtonShowViews.setVisibility(View.GONE);
                mButtonEdit.setVisibility(View.VISIBLE);
            }
        });

        mButtonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked; the text is saved as typed, so any non-empty string
                // reaches Firestore.
                String updatedRates = mNewRates.getEditText().getText().toString();
                if (updatedRates.isEmpty()){
                    mNewRates.getEditText().setError("Required");
                }else {
                    Map<String,Object> newRates = new HashMap<>();
                    newRates.put("milk_price_rate",updatedRates);
                    // set replaces the whole document with this single field, creating it if the
                    // user has none.
                    db.collection("rates").document(mCurrentUser.getUid())
                            .set(newRates)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    // On success only the edit views are hidden again; the
                                    // displayed price updates through the snapshot listener above,
                                    // not here. Failures leave the form open with an error toast.
                                    if (task.isSuccessful()){
                                        mNewRates.setVisibility(View.GONE);
                                        mButtonShowViews.setVisibility(View.VISIBLE);
                                        mButtonEdit.setVisibility(View.GONE);
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Error occurred. Please try again later.",
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                }

            }
        });

        // Dismissing keeps the Dialog object for reuse; the next showPopup inflates the layout
        // again.
        txtCloseUnitPricePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unitPriceDialog.dismiss();
            }
        });
        unitPriceDialog.setTitle("Milk Selling Price Rates (Ksh)");
        unitPriceDialog.show();
    }

    //On Click show milk records display choice popup
    public void showMilkDisplayChoicePopup(View view) {
        // Resetting the content view on each opening discards the previous layout, including dates
        // picked earlier.
        milkDisplayDialog.setContentView(R.layout.milk_display_choice_popup);
        milkDisplayDialog.setTitle("Milk Production Analysis");
        milkDisplayDialog.show();
        TextView txtCloseMilkDisplayChoicePopup =
                milkDisplayDialog.findViewById(R.id.txt_close_milk_choice_popup);
        txtCloseMilkDisplayChoicePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                milkDisplayDialog.dismiss();
            }
        });
        // These fields are rebound to the new layout's views, so the picker callbacks and
        // datesPicked act on the dialog now showing.
        mButtonTabular = milkDisplayDialog.findViewById(R.id.btn_choice_tabular);
        mButtonChart = milkDisplayDialog.findViewById(R.id.btn_choice_barcharts);
        mButtonSubmitChoice = milkDisplayDialog.findViewById(R.id.btn_submit_choice);
        mFromDate = milkDisplayDialog.findViewById(R.id.txt_from_date);
        mToDate = milkDisplayDialog.findViewById(R.id.txt_to_date);
        txtChoiceOption = milkDisplayDialog.findViewById(R.id.txt_choice_option);
        txtDateRange = milkDisplayDialog.findViewById(R.id.txt_date_range);

        // The same listener objects serve every opening, because they read mFromDate and mToDate
        // only when tapped.
        mFromDate.setOnClickListener(textListener1);
        mToDate.setOnClickListener(textListener2);
        //when tabular button is clicked
        mButtonTabular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves the dialog from choosing a view to entering a date range; the chart branch
                // below does the same.
                mButtonTabular.setVisibility(View.GONE);
                mButtonChart.setVisibility(View.GONE);
                txtChoiceOption.setVisibility(View.GONE);
                txtDateRange.setVisibility(View.VISIBLE);
                mFromDate.setVisibility(View.VISIBLE);
                mToDate.setVisibility(View.VISIBLE);
                mButtonSubmitChoice.setVisibility(View.VISIBLE);

                // The submit listener is set by whichever choice button was pressed, so submit
                // opens the screen that button chose.
                mButtonSubmitChoice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!datesPicked()) {
                            return;
                        }
                        // Both extras are the TextViews' CharSequence text, passed on unchanged.
                        Intent intent = new Intent(getApplicationContext(),MilkRecordsTabularActivity.class);
                        //Pass dates
                        intent.putExtra("fromDate", mFromDate.getText())
                                .putExtra("toDate", mToDate.getText());
                        startActivity(intent);

                    }
                });
            }
        });
        //when graphs button is clicked
        mButtonChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mButtonTabular.setVisibility(View.GONE);
                mButtonChart.setVisibility(View.GONE);
                txtChoiceOption.setVisibility(View.GONE);
                txtDateRange.setVisibility(View.VISIBLE);
                mFromDate.setVisibility(View.VISIBLE);
                mToDate.setVisibility(View.VISIBLE);
                mButtonSubmitChoice.setVisibility(View.VISIBLE);

                mButtonSubmitChoice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!datesPicked()) {
                            return;
                        }
                        //Add a day to to date
                        Calendar calendar = Calendar.getInstance();
                        // Parses the picked date with the deprecated Date(String) constructor;
                        // this works because the text is written by mSimpleDateFormat as
                        // "MM/dd/yyyy". A date not yet picked is empty and refused above.
                        calendar.setTime(new Date(mToDate.getText().toString()));
                        // The to date is moved forward one day before it is passed; Calendar
                        // carries over month and year, so day 31 of a 31-day month becomes day 1
                        // of the next.
                        calendar.add(Calendar.DATE, 1);
                        Date newDate = calendar.getTime();
                        // Formatted back with the shared MM/dd/yyyy pattern and passed as a
                        // String, while fromDate is still passed as the TextView's CharSequence.
                        String date = mSimpleDateFormat.format(newDate);

                        Intent intent = new Intent(getApplicationContext(),MilkRecordsBarChartsActivity.class);
                        //Pass dates
                        intent.putExtra("fromDate", mFromDate.getText())
                                .putExtra("toDate", date);
                        startActivity(intent);
                    }
                });

            }
        });

    }
    /**
     * Each tap creates a new Calendar set to now, so the picker always opens on today and not on a
     * date picked earlier.
     */
    private final View.OnClickListener textListener1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCalendar1 = Calendar.getInstance();
            new DatePickerDialog(MainActivity.this,
                    mDateDataSet1,
                    mCalendar1.get(Calendar.YEAR),
                    mCalendar1.get(Calendar.MONTH),
                    mCalendar1.get(Calendar.DAY_OF_MONTH)).show();
        }
    };
    /**
     * The picker gives year, zero-based month and day, which map straight onto Calendar fields; a
     * month of 2 is March and is printed as "03".
     */
    private final DatePickerDialog.OnDateSetListener mDateDataSet1 = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
            mCalendar1.set(Calendar.YEAR,i);
            mCalendar1.set(Calendar.MONTH,i1);
            mCalendar1.set(Calendar.DAY_OF_MONTH,i2);
            mFromDate.setText(mSimpleDateFormat.format(mCalendar1.getTime()));
        }
    };
    /**
     * Same as the from-date listener, but backed by mCalendar2 and the to-date callback.
     */
    private final View.OnClickListener textListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCalendar2 = Calendar.getInstance();
            new DatePickerDialog(MainActivity.this,
                    mDateDataSet2,
                    mCalendar2.get(Calendar.YEAR),
                    mCalendar2.get(Calendar.MONTH),
                    mCalendar2.get(Calendar.DAY_OF_MONTH)).show();
        }
    };
    /**
     * Writes the picked to date into mToDate in the shared MM/dd/yyyy format.
     */
    private final DatePickerDialog.OnDateSetListener mDateDataSet2 = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
            mCalendar2.set(Calendar.YEAR,i);
            mCalendar2.set(Calendar.MONTH,i1);
            mCalendar2.set(Calendar.DAY_OF_MONTH,i2);
            mToDate.setText(mSimpleDateFormat.format(mCalendar2.getTime()));
        }
    };
    /**
     * Marks each analysis date not yet picked "Required"; true when both are picked.
     */
    private boolean datesPicked() {
        // Both fields are checked before the result is combined, so pressing submit with neither
        // picked marks both with Required at once.
        mFromDate.setError(mFromDate.getText().length() == 0 ? "Required" : null);
        mToDate.setError(mToDate.getText().length() == 0 ? "Required" : null);
        return mFromDate.getText().length() > 0 && mToDate.getText().length() > 0;
    }

    /**
     * Not cancelable, so the dialog closes only through Yes or No.
     */
    private void signOut(){
//Input to ask user permission i.e "Are you sure you want to logout?"
        AlertDialog.Builder redirectDialog = new AlertDialog.Builder(this);
        redirectDialog.setTitle("Are you sure you want to logout?");
        redirectDialog.setMessage("You will be logged out") ;
        redirectDialog.setCancelable(false);
        redirectDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //IF yes button is clicked, then sign out
                FirebaseAuth.getInstance().signOut();
                // Finishing after starting the login screen removes the dashboard, so back from
                // login does not return to it.
                startActivity(new Intent(getApplicationContext(),LoginActivity.class));
                MainActivity.this.finish();

            }
        });
        // No only dismisses the dialog; the session stays signed in.
        redirectDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //If user presses No, nothing happens
                dialogInterface.dismiss();
            }
        });
        redirectDialog.show();
    }

    /**
     * Reads the profile once; later changes to the users document do not update the header.
     */
    private void setUserProfile(String uid ){
        db.collection("users").document(uid).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        // The header lives in the NavigationView's list, not yet in the
                        // activity's tree before the first layout, so it is searched directly.
                        View header = ((NavigationView) findViewById(R.id.nav_view)).getHeaderView(0);
                        TextView nameText = header.findViewById(R.id.logged_in_name);
                        TextView emailText = header.findViewById(R.id.logged_in_email);
                        // If the users document is missing, the header keeps its layout text and
                        // the email is not filled either.
                        if (documentSnapshot != null && documentSnapshot.exists()){
                            // A NullPointerException while filling the header is logged, so any
                            // field already set keeps its value and the screen keeps running.
                            try {
                                User user = documentSnapshot.toObject(User.class);
                                nameText.setText(user.getFullName());
                                // The email comes from the auth user, not from the users document.
                                emailText.setText(mCurrentUser.getEmail());
                            }catch (NullPointerException e){
                                Log.d(TAG, "onSuccess: "+e.getMessage());
                            }

                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            // Read failures are only logged; the header keeps its defaults.
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d(TAG, "onFailure: "+e.getMessage());
            }
        });
    }
}
