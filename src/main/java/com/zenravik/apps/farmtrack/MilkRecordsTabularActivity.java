/*
 * Lists the signed-in user's milk production between two dates as a two-column table, grouped by
 * day, month or year according to the length of the range. initVariables reads the range from the
 * launching intent and creates the Firestore reference, progress dialog, total maps and table
 * view. loadData then queries the user's records in that range. On success, each record's total is
 * added to the map for its group, and updateTableUI passes that map to the draw method that sets
 * the header and rows. The grouping thresholds and keys match the bar chart screen, so one range
 * gives the same keys and totals in both views.
 */
package com.zenravik.apps.farmtrack;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.zenravik.apps.farmtrack.models.MilkRecord;

import de.codecrafters.tableview.TableView;
import de.codecrafters.tableview.toolkit.SimpleTableDataAdapter;
import de.codecrafters.tableview.toolkit.SimpleTableHeaderAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MilkRecordsTabularActivity extends AppCompatActivity{

    /**
     * Grouping codes that updateTableUI uses to pick a table layout.
     */
    private static final int CRITERIA_DAILY = -1;
    private static final int CRITERIA_MONTHLY = -2;
    private static final int CRITERIA_YEARLY = -3;

    /**
     * Raw range strings from the intent; startDate and endDate are parsed from them.
     */
    private String fromDate;
    private String toDate;
    private String dailyMapKey;
    private String monthlyMapKey;
    private String yearlyMapKey;

    private Date startDate;
    private Date endDate;

    /**
     * Summed litres per group key; only the map whose grouping matches the range length gets
     * filled.
     */
    private HashMap<String, Float> dailyDataSet;
    private HashMap<String, Float> monthlyDataSet;
    private HashMap<String, Float> yearlyDataSet;

    private SimpleDateFormat mSimpleDateFormat;
    private DocumentReference milkRecordRef;

    private FirebaseFirestore db;
    private FirebaseAuth mAuth;
    private FirebaseUser mCurrentUser;

    private TableView<String[]> tableView;
    private ProgressDialog mProgress;

    /**
     * Column headers for each grouping; the first column names the kind of key in that row.
     */
    private static String[] dailyHeaders = {"DATE", "LITRES"};
    private static String[] monthlyHeaders = {"MONTH", "LITRES"};
    private static String[] yearlyHeaders = {"YEAR", "LITRES"};



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_milk_records);

        ActionBar ab = getSupportActionBar();
        ab.setTitle("Tabular View");
        ab.setDisplayHomeAsUpEnabled(true);

        initVariables();
        loadData();
    }

    private void initVariables() {
        db = FirebaseFirestore.getInstance();
        mAuth = FirebaseAuth.getInstance();
        mCurrentUser = mAuth.getCurrentUser();
        // Same storage location as the chart screen, with one subcollection per user UID.
        milkRecordRef = db.collection("farm_records").document("milk_production");

        mProgress = new ProgressDialog(this);
        dailyDataSet = new HashMap<>();
        yearlyDataSet = new HashMap<>();
        monthlyDataSet = new HashMap<>();

        tableView = findViewById(R.id.tableView);
        // Two columns: the group key and its summed litres. #80FFFFFF is white with alpha 0x80,
        // about half opacity.
        tableView.setColumnCount(2);
        tableView.setHeaderBackgroundColor(Color.parseColor("#80FFFFFF"));

        mSimpleDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());

        fromDate = getIntent().getStringExtra("fromDate");
        toDate = getIntent().getStringExtra("toDate");
        // Parsed with the legacy Date(String) constructor, so the extras must be in a form it
        // accepts, e.g. 03/15/2021.
        startDate = new Date(fromDate);
        endDate = new Date(toDate);
    }

    private void loadData() {
        mProgress.setMessage("Loading...");
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.show();

        // Needs a signed-in user for getUid. Results come oldest first, but totals go into a
        // HashMap, so this order only affects the order of additions, not the rows shown.
        milkRecordRef
                .collection(mCurrentUser.getUid())
                .orderBy("date")
                .whereGreaterThanOrEqualTo("date", startDate)
                .whereLessThanOrEqualTo("date", endDate)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            if(mProgress.isShowing()) {
                                mProgress.dismiss();
                            }

                            //calculate the period for the data requested
                            long diff = Math.abs(endDate.getTime() - startDate.getTime());
                            // Whole days between the range ends, truncated, e.g. 03/01/2021 to
                            // 03/31/2021 gives 30, so grouping is daily.
                            int period = Integer.parseInt(String.valueOf(TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)));

                            for (DocumentSnapshot document : task.getResult()) {
                                MilkRecord record = document.toObject(MilkRecord.class);
                                dailyMapKey = mSimpleDateFormat.format(record.getDate().getTime());

                                // Up to 31 days are summed per MM/dd/yyyy key, e.g. 10 and 12.5
                                // litres on one day give 22.5.
                                if (period <= 31) {
                                    if (dailyDataSet.containsKey(dailyMapKey)) {
                                        dailyDataSet.put(dailyMapKey,
                                                dailyDataSet.get(dailyMapKey) + (record.getTotalProd()));
                                    } else {
                                        dailyDataSet.put(dailyMapKey, record.getTotalProd());
                                    }
                                } else if (period <= 366) {
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTime(record.getDate());
                                    // Month keys like MAR_2021 keep the same month of different
                                    // years apart.
                                    monthlyMapKey = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.ENGLISH).toUpperCase() + "_" + String.valueOf(calendar.get(Calendar.YEAR));
                                    if (monthlyDataSet.containsKey(monthlyMapKey)) {
                                        monthlyDataSet.put(monthlyMapKey,
                                                monthlyDataSet.get(monthlyMapKey) + (record.getTotalProd()));
                                    } else {
                                        monthlyDataSet.put(monthlyMapKey, record.getTotalProd());
                                    }
                                } else if (period > 366) {
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTime(record.getDate());

                                    yearlyMapKey = String.valueOf(calendar.get(Calendar.YEAR));
                                    if (yearlyDataSet.containsKey(yearlyMapKey)) {
                                        yearlyDataSet.put(yearlyMapKey,
                                                yearlyDataSet.get(yearlyMapKey) + (record.getTotalProd()));
                                    } else {
                                        yearlyDataSet.put(yearlyMapKey, record.getTotalProd());
                                    }
                                }
                            }

                            // The thresholds repeat those in the loop, so the map shown is the one
                            // that was filled.
                            if (period <= 31) {
                                updateTableUI(CRITERIA_DAILY, dailyDataSet);
                            } else if (period <= 366) {
                                updateTableUI(CRITERIA_MONTHLY, monthlyDataSet);
                            } else if (period > 366) {
                                updateTableUI(CRITERIA_YEARLY, yearlyDataSet);
                            }
                        } else {
                            // On failure the dialog closes, a toast appears, and the table keeps
                            // whatever it showed before.
                            if (mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            Toast.makeText(getApplicationContext(), "Error occurred. Please try again later.", Toast.LENGTH_LONG)
                                    .show();
                        }

                    }
                });
    }

    /**
     * There is no default case, so any other code leaves the table unchanged.
     */
    private void updateTableUI(int criteria, HashMap<String, Float> dataSet) {
        switch (criteria) {
            case CRITERIA_YEARLY:
                drawYearlyTable(dataSet);
                break;
            case CRITERIA_MONTHLY:
                drawMonthlyTable(dataSet);
                break;
            case CRITERIA_DAILY:
                drawDailyTable(dataSet);
                break;
        }
    }

    /**
     * Builds one row per map entry, holding the key and the total as text, e.g. 22.5 becomes
     * "22.5". Rows follow HashMap iteration order, not date order; an empty map gives zero rows
     * under the header.
     */
    private void drawDailyTable(HashMap<String, Float> dataSet) {
        int index = 0;
        String[][] table = new String[dataSet.size()][2];

        for (Map.Entry<String, Float> stringFloatEntry : dataSet.entrySet()) {
            table[index][0] = stringFloatEntry.getKey();
            table[index][1] = String.valueOf(stringFloatEntry.getValue());
            index++;
        }

        // Setting both adapters replaces whatever a previous draw displayed.
        tableView.setHeaderAdapter(new SimpleTableHeaderAdapter(this, dailyHeaders));
        tableView.setDataAdapter(new SimpleTableDataAdapter(this, table));

    }

    /**
     * Same row building as drawDailyTable, giving rows like MAR_2021 | 640.5.
     */
    private void drawMonthlyTable(HashMap<String, Float> dataSet) {
        int index = 0;

        String[][] table = new String[dataSet.size()][2];

        for (Map.Entry<String, Float> stringFloatEntry : dataSet.entrySet()) {
            table[index][0] = stringFloatEntry.getKey();
            table[index][1] = String.valueOf(stringFloatEntry.getValue());
            index++;
        }

        tableView.setHeaderAdapter(new SimpleTableHeaderAdapter(this, monthlyHeaders));
        tableView.setDataAdapter(new SimpleTableDataAdapter(this, table));
    }

    /**
     * Same row building as drawDailyTable, giving rows like 2021 | 7300.0.
     */
    private void drawYearlyTable(HashMap<String, Float> dataSet) {
        int index = 0;

        String[][] table = new String[dataSet.size()][2];

        for (Map.Entry<String, Float> stringFloatEntry : dataSet.entrySet()) {
            table[index][0] = stringFloatEntry.getKey();
            table[index][1] = String.valueOf(stringFloatEntry.getValue());
            index++;
        }

        tableView.setHeaderAdapter(new SimpleTableHeaderAdapter(this, yearlyHeaders));
        tableView.setDataAdapter(new SimpleTableDataAdapter(this, table));
    }


}
