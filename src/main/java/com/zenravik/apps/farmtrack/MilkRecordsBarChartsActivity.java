/*
 * Shows the signed-in user's milk production between two dates as a bar chart, grouped by day,
 * month or year depending on how long the range is. onCreate locks landscape and calls
 * initVariables, which reads the range from the launching intent. loadData then queries the user's
 * Firestore subcollection for records in that range. On success, each record's total is added into
 * one of three maps keyed by day, month or year, and updateChartUI hands the filled map to a draw
 * method that makes one green bar per key. initVariables must run before loadData, because the
 * query and the grouping use the dates, formatter, reference and maps it creates.
 */
package com.zenravik.apps.farmtrack;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.zenravik.apps.farmtrack.models.MilkRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MilkRecordsBarChartsActivity extends AppCompatActivity {

    private static final String TAG = "MilkRecordsBarChartsActivity";
    /**
     * Grouping codes passed to updateChartUI to choose which draw method runs.
     */
    private final static int CRITERIA_DAILY = -1;
    private final static int CRITERIA_MONTHLY = -2;
    private final static int CRITERIA_YEARLY = -3;

    /**
     * Zero-based month indices, matching the values Calendar.MONTH returns.
     */
    private final static int JANUARY = 0;
    private final static int FEBRUARY = 1;
    private final static int MARCH = 2;
    private final static int APRIL = 3;
    private final static int MAY = 4;
    private final static int JUNE = 5;
    private final static int JULY = 6;
    private final static int AUGUST = 7;
    private final static int SEPTEMBER = 8;
    private final static int OCTOBER = 9;
    private final static int NOVEMBER = 10;
    private final static int DECEMBER = 11;
    /**
     * Short month labels indexed by the month constants above, e.g. MONTH_LABLES[MARCH] is "Mar".
     */
    private static final String[] MONTH_LABLES = {"Jan", "Feb", "Mar", "April", "May", "June", "July", "Aug", "Sept", "Oct", "Nov", "Dec"};

    private ActionBar ab;
    private BarChart barChart;
    private ProgressDialog mProgress;

    /**
     * Range ends parsed from the intent extras; the query includes both ends.
     */
    private Date startDate;
    private Date endDate;

    /**
     * Raw range strings as received, reused verbatim in the subtitle and the chart title.
     */
    private String fromDate;
    private String toDate;
    /**
     * Scratch keys reassigned for every record inside the query loop.
     */
    private String dailyMapKey;
    private String monthlyMapKey;
    private String yearlyMapKey;

    /**
     * Four-digit years of the range ends, e.g. 2021.
     */
    private int startYear;
    private int endYear;

    private FirebaseFirestore db;
    private FirebaseAuth mAuth;
    private FirebaseUser mCurrentUser;

    /**
     * Summed litres per group key; only the map whose grouping matches the range length gets
     * filled.
     */
    private HashMap<String, Float> dailyDataSet;
    private HashMap<String, Float> monthlyDataSet;
    private HashMap<String, Float> yearlyDataSet;

    private SimpleDateFormat mSimpleDateFormat;
    private DocumentReference milkRecordRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces landscape orientation before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_milk_records_bar_charts);

        ab = getSupportActionBar();
        ab.setTitle("Milk Production Statistics");
        ab.setDisplayHomeAsUpEnabled(true);

        // initVariables must come first, since loadData uses the user, reference, dates and maps
        // it sets.
        initVariables();
        loadData();
    }

    private void initVariables() {
        db = FirebaseFirestore.getInstance();
        mAuth = FirebaseAuth.getInstance();
        mCurrentUser = mAuth.getCurrentUser();

        mProgress = new ProgressDialog(this);
        dailyDataSet = new HashMap<>();
        monthlyDataSet = new HashMap<>();
        yearlyDataSet = new HashMap<>();
        barChart = findViewById(R.id.chart);
        // Daily keys use this pattern, e.g. 03/15/2021, so records on the same calendar day share
        // a key and their totals add up.
        mSimpleDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        // Records sit under farm_records/milk_production, in one subcollection per user named by
        // UID (see loadData).
        milkRecordRef = db.collection("farm_records").document("milk_production");

        // The extras are parsed with the legacy Date(String) constructor, so the caller must pass
        // a form it accepts, such as 03/15/2021.
        fromDate = getIntent().getStringExtra("fromDate");
        toDate = getIntent().getStringExtra("toDate");

        startDate = new Date(fromDate);
        endDate = new Date(toDate);

        // Each year is found by formatting the date with "yyyy" and parsing the result back, e.g.
        // 03/15/2021 gives 2021.
        startYear = Integer.parseInt(new SimpleDateFormat("yyyy", Locale.getDefault()).format(startDate));
        endYear = Integer.parseInt(new SimpleDateFormat("yyyy", Locale.getDefault()).format(endDate));
    }

    private void loadData() {
        // The dialog cannot be dismissed by tapping outside; only the query callback closes it, on
        // either success or failure.
        mProgress.setMessage("Loading...");
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.show();

        // Needs a signed-in user, since getUid is called directly. Fetches documents whose date
        // lies in startDate..endDate inclusive, newest first; Firestore requires the orderBy field
        // to match the range-filter field.
        milkRecordRef
                .collection(mCurrentUser.getUid())
                .orderBy("date", Query.Direction.DESCENDING)
                .whereGreaterThanOrEqualTo("date", startDate)
                .whereLessThanOrEqualTo("date", endDate)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // The subtitle is set whether or not the query succeeded.
                        ab.setSubtitle("From " + fromDate + " To " + toDate);
                        if (task.isSuccessful()) {
                            if (mProgress.isShowing()) {
                                mProgress.dismiss();
                            }

                            //calculate the period for the data requested
                            long diff = Math.abs(endDate.getTime() - startDate.getTime());
                            // Whole days between the range ends, truncated. For example,
                            // 01/01/2021 to 01/31/2021 gives 30 (daily), 01/01/2021 to 12/31/2021
                            // gives 364 (monthly), and a two-year span exceeds 366 (yearly).
                            int period = Integer.parseInt(String.valueOf(TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)));

                            for (DocumentSnapshot document : task.getResult()) {
                                MilkRecord record = document.toObject(MilkRecord.class);
                                // The day key is computed for every record, although only the
                                // daily branch reads it.
                                dailyMapKey = mSimpleDateFormat.format(record.getDate().getTime());

                                // Ranges of up to 31 days are summed per day, e.g. records of 10
                                // and 12.5 litres on 03/15/2021 become one entry of 22.5.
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
                                    // The month key is the English short month name upper-cased
                                    // plus the year, e.g. 15 March 2021 gives MAR_2021, so the
                                    // same month in different years stays separate.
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

                            // The same thresholds as in the loop choose which map is drawn, so the
                            // map drawn is always the one that was filled.
                            if (period <= 31) {
                                updateChartUI(CRITERIA_DAILY, dailyDataSet);
                            } else if (period <= 366) {
                                updateChartUI(CRITERIA_MONTHLY, monthlyDataSet);
                            } else if (period > 366){
                                updateChartUI(CRITERIA_YEARLY, yearlyDataSet);
                            }
                        } else {
                            // On failure the dialog closes and a toast appears; nothing is drawn
                            // and the maps stay empty.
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
     * Each map entry becomes one bar, and count ties the bar to the label at the same position in
     * xAxisValues. Bars follow HashMap iteration order, not date order, and the overall total is
     * summed along the way.
     */
    private void drawDailyChart(HashMap<String, Float> dataSet) {
        int count = 0;
        String chartTitle;
        String chartYAxisTitle = "Milk Production In Litres";

        float totalProduction = 0;

        ArrayList<BarEntry> yAxisValues = new ArrayList<BarEntry>();
        ArrayList<String> xAxisValues = new ArrayList<String>();

        for (HashMap.Entry<String, Float> entry : dataSet.entrySet()) {
            BarEntry be = new BarEntry(entry.getValue(), count);
            yAxisValues.add(be);
            xAxisValues.add(entry.getKey());
            totalProduction += entry.getValue();
            count++;
        }

        // This text becomes the data set's label, e.g. "Data Between 03/01/2021 AND 03/31/2021
        // (Total 640.5 Litres Produced)", with tab characters around the total.
        chartTitle = "Data Between " + fromDate + " AND " + toDate + "\t(Total " + totalProduction + "\tLitres Produced)";


        BarDataSet bDataset = new BarDataSet(yAxisValues, chartTitle);
        bDataset.setColor(Color.rgb(0, 155, 0));

        ArrayList<BarDataSet> barDataSets = new ArrayList<>();
        barDataSets.add(bDataset);

        // Pairs the x labels with the single green data set; labels and entries line up by index.
        BarData data = new BarData(xAxisValues, barDataSets);

        barChart.setData(data);
        barChart.setDescription(chartYAxisTitle);
        // Animates both axes over 2000 ms, and invalidate redraws the chart with the new data.
        barChart.animateXY(2000, 2000);
        barChart.invalidate();

    }

    /**
     * Works like drawDailyChart, but the bar labels are month keys such as MAR_2021.
     */
    private void drawMonthlyChart(HashMap<String, Float> dataSet) {
        int count = 0;
        String chartTitle;
        String chartYAxisTitle = "Milk Production In Litres";

        float totalProduction = 0;

        ArrayList<BarEntry> yAxisValues = new ArrayList<BarEntry>();
        ArrayList<String> xAxisValues = new ArrayList<String>();

        for (HashMap.Entry<String, Float> entry : dataSet.entrySet()) {
            BarEntry be = new BarEntry(entry.getValue(), count);
            yAxisValues.add(be);
            xAxisValues.add(entry.getKey());
            count++;
            totalProduction+= entry.getValue();
        }

        chartTitle = "Data Between " + fromDate + " AND " + toDate + "\t(Total " + totalProduction + "\tLitres Produced)";

        BarDataSet bDataset = new BarDataSet(yAxisValues, chartTitle);
        bDataset.setColor(Color.rgb(0, 155, 0));

        ArrayList<BarDataSet> barDataSets = new ArrayList<>();
        barDataSets.add(bDataset);

        BarData data = new BarData(xAxisValues, barDataSets);

        barChart.setData(data);
        barChart.setDescription(chartYAxisTitle);
        barChart.animateXY(2000, 2000);
        barChart.invalidate();

    }

    /**
     * Works like drawDailyChart, but the bar labels are year keys such as 2021.
     */
    private void drawYearlyChart(HashMap<String, Float> dataSet) {
        int count = 0;
        String chartTitle;
        String chartYAxisTitle = "Milk Production In Litres";
        float totalProduction = 0;

        ArrayList<BarEntry> yAxisValues = new ArrayList<BarEntry>();
        ArrayList<String> xAxisValues = new ArrayList<String>();

        for (HashMap.Entry<String, Float> entry : dataSet.entrySet()) {
            BarEntry be = new BarEntry(entry.getValue(), count);
            yAxisValues.add(be);
            xAxisValues.add(entry.getKey());
            count++;
            totalProduction+= entry.getValue();
        }

        chartTitle = "Data Between " + fromDate + " AND " + toDate + "\t(Total " + totalProduction + "\tLitres Produced)";

        BarDataSet bDataset = new BarDataSet(yAxisValues, chartTitle);
        bDataset.setColor(Color.rgb(0, 155, 0));

        ArrayList<BarDataSet> barDataSets = new ArrayList<>();
        barDataSets.add(bDataset);

        BarData data = new BarData(xAxisValues, barDataSets);

        barChart.setData(data);
        barChart.setDescription(chartYAxisTitle);
        barChart.animateXY(2000, 2000);
        barChart.invalidate();

    }

    /**
     * Maps a grouping code to its draw method; any code other than the three constants falls
     * through to the monthly chart.
     */
    private void updateChartUI(int criteria, HashMap<String, Float> dataset) {
        switch (criteria) {
            case CRITERIA_YEARLY:
                drawYearlyChart(dataset);
                break;
            case CRITERIA_MONTHLY:
                drawMonthlyChart(dataset);
                break;
            case CRITERIA_DAILY:
                drawDailyChart(dataset);
                break;
            default:
                drawMonthlyChart(dataset);
        }
    }
}
