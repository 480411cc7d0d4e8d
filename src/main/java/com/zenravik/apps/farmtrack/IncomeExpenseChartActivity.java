/*
 * Loads a signed-in user's farm income and expense records from Firestore for a date range passed
 * in the launching intent, then shows them as a line chart or as a profit and loss summary.
 * onCreate calls initVariables, which reads the range and a category extra and hands off to
 * loadData or getAnalysis. The income and expense loaders each sum amounts into a daily, monthly
 * or yearly map, picked by the width of the range, and pass that map to drawLineChart. getAnalysis
 * instead chains three queries (milk, income, expenses) one after another, each adding into a
 * single-key map, and only the last one calls updateUi. All results arrive in asynchronous
 * callbacks that share the activity's fields and one progress dialog.
 */
package com.zenravik.apps.farmtrack;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.zenravik.apps.farmtrack.models.FarmExpense;
import com.zenravik.apps.farmtrack.models.FarmIncome;
import com.zenravik.apps.farmtrack.models.MilkRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Also declared as a click listener, but its onClick has an empty body.
 */
public class IncomeExpenseChartActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Kept to 23 characters, the longest log tag older Android releases accept.
     */
    private static final String TAG = "IncomeExpenseChartActiv";

    /**
     * Raw range text from the intent: it is parsed into startDate and endDate and also shown as-is
     * in the subtitles and chart labels.
     */
    private String fromDate, toDate;
    private ActionBar ab;
    /**
     * Query bounds; each query includes records on both ends of the range.
     */
    private Date startDate, endDate;
    private LineChart chart;
    /**
     * One of INCOME, EXPENSE or BOTH, as sent in the CATEGORY extra; it picks which loader runs.
     */
    private String chartCategory;
    private static final String CHART_CATEGORY_INCOME = "INCOME";
    private static final String CHART_CATEGORY_EXPENSE = "EXPENSE";
    private FirebaseFirestore db;
    /**
     * Grouping keys rewritten for every record inside the result loops; they carry no meaning
     * outside the callback that sets them.
     */
    private String dailyIncomeMapKey, monthlyIncomeMapKey, yearlyIncomeMapKey;
    private SimpleDateFormat mSimpleDateFormat;
    /**
     * Per-period income totals; a single load fills just one of the three, the one that matches
     * the width of the range.
     */
    private HashMap<String, Float> dailyIncomeDataSet, monthlyIncomeDataSet, yearlyIncomeDataSet;
    /**
     * Each of these holds at most one entry, the running total stored under PROFIT_LOSS_KEY, so
     * key order does not matter and plain HashMaps are enough.
     */
    private HashMap<String, Float> allIncomeDataSet, allExpensesDataSet, milkIncomeDataSet;
    private DocumentReference incomeRef, expenseRef;
    private FirebaseUser mCurrentUser;
    private FirebaseAuth mAuth;
    private ProgressDialog mProgress;
    private static final String CHART_CATEGORY_COMBINED = "BOTH";
    /**
     * The single key for the running totals that getAnalysis builds and updateUi reads.
     */
    private static final String PROFIT_LOSS_KEY = "PROFIT_LOSS";
    /**
     * Indexed by Calendar.MONTH, which counts from zero, so index 0 is Jan and index 11 is Dec;
     * the array must keep exactly twelve entries.
     */
    private static final String[] MONTH_LABELS = {"Jan", "Feb", "Mar", "April", "May", "June", "July", "Aug", "Sept", "Oct", "Nov", "Dec"};

    //Expense chart data keys (AND VALUES)
    private HashMap<String, Float> dailyExpenseDataSet, monthlyExpenseDataSet, yearlyExpenseDataSet;
    /**
     * Expense counterparts of the income keys, filled by loadExpensesData in the same way.
     */
    private String dailyExpenseMapKey, monthlyExpenseMapKey, yearlyExpenseMapKey;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_income_expense_chart);
        // The activity's theme must supply an action bar: ab is used without a null check here and
        // again in updateUi and drawLineChart.
        ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle("Farm Income/Expenses analysis");

        // Runs after setContentView because initVariables looks up the chart and later code looks
        // up the stats views.
        initVariables();
    }

    /**
     * Creates the maps, Firestore references and dialog before any query starts, since the
     * callbacks write into these fields; the last step starts loading.
     */
    private void initVariables() {

        db = FirebaseFirestore.getInstance();
        mAuth = FirebaseAuth.getInstance();
        // Null when no one is signed in; every loader calls getUid on it, so this screen requires
        // a signed-in user.
        mCurrentUser = mAuth.getCurrentUser();
        mProgress = new ProgressDialog(this);

        // Linked maps keep the order the records come in, oldest first, so the chart's points
        // follow the dates.
        dailyIncomeDataSet = new LinkedHashMap<>();
        monthlyIncomeDataSet = new LinkedHashMap<>();
        yearlyIncomeDataSet = new LinkedHashMap<>();
        // Only one key is ever stored here, so insertion order is not needed.
        milkIncomeDataSet = new HashMap<>();

        allIncomeDataSet = new HashMap<>();
        allExpensesDataSet = new HashMap<>();

        dailyExpenseDataSet = new LinkedHashMap<>();
        monthlyExpenseDataSet = new LinkedHashMap<>();
        yearlyExpenseDataSet = new LinkedHashMap<>();

        // The chart view stays visible for INCOME and EXPENSE; updateUi hides it for the combined
        // analysis.
        chart = findViewById(R.id.line_chart);

        // Day-precision pattern for daily keys, so every record on the same calendar day shares
        // one key and the time of day is dropped.
        mSimpleDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());

        // Each user's records live in a subcollection named by their uid under these two
        // documents.
        incomeRef = db.collection("farm_records").document("farm_income");
        expenseRef = db.collection("farm_records").document("farm_expenses");

        // Both dates and the category must be present in the intent; later steps dereference all
        // three.
        fromDate = getIntent().getStringExtra("fromDate");
        toDate = getIntent().getStringExtra("toDate");
        chartCategory = getIntent().getStringExtra("CATEGORY");

        // The deprecated Date(String) constructor parses this text; a string it cannot read throws
        // IllegalArgumentException before any query is made.
        startDate = new Date(fromDate);
        endDate = new Date(toDate);

        // For BOTH this call matches no case and returns at once, leaving the work to getAnalysis
        // below.
        loadData(chartCategory);
        //if chart category is both then load combined data
        if (chartCategory.equals(CHART_CATEGORY_COMBINED)) {
            //get analysis
            getAnalysis();
        }
    }

    /**
     * A null category throws NullPointerException in the switch; any value other than INCOME or
     * EXPENSE, BOTH included, does nothing.
     */
    private void loadData(String chartCategory) {
        switch (chartCategory) {
            case CHART_CATEGORY_INCOME:
                loadIncomeData();
                break;
            case CHART_CATEGORY_EXPENSE:
                loadExpensesData();
                break;
        }
    }


    /**
     * Fetches income in the range oldest first, sums amounts per day, month or year, and draws the
     * matching map; nothing is drawn when the query finds no records.
     */
    private void loadIncomeData() {

        // Touches outside cannot dismiss the dialog; only the success or failure callback closes
        // it.
        mProgress.setMessage("Working please wait...");
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.show();

        String uid = mCurrentUser.getUid();
        // The range filters and the orderBy use the same field, as Firestore requires when
        // ordering together with an inequality filter; ascending order fills the linked maps
        // oldest first.
        incomeRef.collection(uid)
                .orderBy("dateRecorded", Query.Direction.ASCENDING)
                .whereGreaterThanOrEqualTo("dateRecorded", startDate)
                .whereLessThanOrEqualTo("dateRecorded", endDate)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot documentSnapshots) {

                        // Dismissed before the records are processed, so the dialog is closed on
                        // both the empty and the non-empty path.
                        if (mProgress.isShowing()) {
                            mProgress.dismiss();
                        }

                        // With no matching records no map is filled and the chart keeps whatever
                        // it showed before.
                        if (documentSnapshots.getDocuments().size() > 0) {

                            // Math.abs gives the same width when the two dates are swapped, even
                            // though the query itself would then find nothing.
                            long difference = Math.abs(endDate.getTime() - startDate.getTime());
                            // convert truncates partial days: a gap of 31 days and 20 hours gives
                            // 31, which still counts as daily; a gap too large for an int would
                            // throw NumberFormatException here.
                            int differenceInDays = Integer.parseInt(String.valueOf(TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS)));

                            for (DocumentSnapshot snapshot : documentSnapshots.getDocuments()) {
                                // Firestore maps each document's fields onto FarmIncome; the
                                // amounts are summed through Float unboxing below.
                                FarmIncome mIncome = snapshot.toObject(FarmIncome.class);

                                // Built for every record, though only the daily branch reads it.
                                dailyIncomeMapKey = mSimpleDateFormat.format(mIncome.getDateRecorded().getTime());

                                // This value picks the grouping. Up to 31 days the records are
                                // summed per day, from 32 to 366 days per month, and above 366
                                // days per year. The same thresholds decide below which map is
                                // drawn, so the two blocks must change together.
                                if (differenceInDays <= 31) {

                                    /*
                                   If the difference in days is at most 31, we are looking for daily data else we are looking for monthly or yearly data
                                */

                                    if (dailyIncomeDataSet.containsKey(dailyIncomeMapKey)) {
                                        //If records exists for this day already just add the income to today's total
                                        dailyIncomeDataSet.put(dailyIncomeMapKey, (dailyIncomeDataSet.get(dailyIncomeMapKey) + mIncome.getAmount()));
                                    } else {
                                        //No records exist for this day yet so just add the income record to a new date group
                                        dailyIncomeDataSet.put(dailyIncomeMapKey, mIncome.getAmount());
                                    }

                                } else if (differenceInDays > 31 && differenceInDays <= 366) {

                                    // The calendar uses the device's default time zone, so a
                                    // record near midnight can land in a different month than it
                                    // would in another zone.
                                    Calendar mCalendar = Calendar.getInstance();
                                    mCalendar.setTime(mIncome.getDateRecorded());
                                    int month = mCalendar.get(Calendar.MONTH);
                                    // The year is part of the key because a range of up to 366
                                    // days can cover the same month twice; records from month
                                    // index 2 give Mar- followed by the year.
                                    monthlyIncomeMapKey = MONTH_LABELS[month] + "-" + String.valueOf(mCalendar.get(Calendar.YEAR));
                                    if (monthlyIncomeDataSet.containsKey(monthlyIncomeMapKey)) {
                                        //If records exist for this month just add the income record amount to this month total
                                        monthlyIncomeDataSet.put(monthlyIncomeMapKey, (monthlyIncomeDataSet.get(monthlyIncomeMapKey) + mIncome.getAmount()));
                                    } else {
                                        //No Records exist for this month yet so just add the income  record to a new month group
                                        monthlyIncomeDataSet.put(monthlyIncomeMapKey, mIncome.getAmount());
                                    }

                                } else if (differenceInDays > 366) {

                                    Calendar mCalendar = Calendar.getInstance();
                                    mCalendar.setTime(mIncome.getDateRecorded());
                                    // The yearly key is just the four-digit year, so records from
                                    // each calendar year add into one point.
                                    yearlyIncomeMapKey = String.valueOf(mCalendar.get(Calendar.YEAR));
                                    if (yearlyIncomeDataSet.containsKey(yearlyIncomeMapKey)) {
                                        //If records exist for this year just add the income record amount to this year total
                                        yearlyIncomeDataSet.put(yearlyIncomeMapKey, (yearlyIncomeDataSet.get(yearlyIncomeMapKey) + mIncome.getAmount()));
                                    } else {
                                        //No Records exist for this year yet so just add the income  record to a new year group
                                        yearlyIncomeDataSet.put(yearlyIncomeMapKey, mIncome.getAmount());
                                    }

                                }

                            }
                            //call chart drawing method between these days
                            if (differenceInDays <= 31) {
                                if (!dailyIncomeDataSet.isEmpty()) {
                                    // The label Income has no Ex in it, so drawLineChart shows the
                                    // Earned Total wording.
                                    drawLineChart("Income", dailyIncomeDataSet);
                                }
                            } else if (differenceInDays > 31 && differenceInDays <= 366) {
                                if (!monthlyIncomeDataSet.isEmpty()) {
                                    drawLineChart("Income", monthlyIncomeDataSet);
                                }
                            } else if (differenceInDays > 366)  {
                                if (!yearlyIncomeDataSet.isEmpty()) {
                                    drawLineChart("Income", yearlyIncomeDataSet);
                                }
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // On failure nothing is drawn and the user gets no message beyond the
                        // dialog closing; the error only goes to the debug log.
                        Log.d(TAG, e.getLocalizedMessage());
                        if (mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                    }
                });
    }


    /**
     * Same flow as loadIncomeData, over expense records and the expense maps; its 31 and 366 day
     * thresholds must stay equal to the income ones so both charts group alike.
     */
    private void loadExpensesData() {

        mProgress.setMessage("Working Please Wait...");
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.show();

        String uid = mCurrentUser.getUid();
        // Ordered ascending for the same reason as the income query, so the linked maps hold
        // periods oldest first.
        expenseRef.collection(uid).orderBy("dateRecorded", Query.Direction.ASCENDING)
                .whereGreaterThanOrEqualTo("dateRecorded", startDate)
                .whereLessThanOrEqualTo("dateRecorded", endDate)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot documentSnapshots) {

                        if (mProgress.isShowing()) {
                            mProgress.dismiss();
                        }

                        if (documentSnapshots.getDocuments().size() > 0) {
                            long difference = Math.abs(endDate.getTime() - startDate.getTime());
                            // Computed the same way as for income: truncated whole days between
                            // the two bounds.
                            int differenceInDays = Integer.parseInt(String.valueOf(TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS)));

                            for (DocumentSnapshot snapshot : documentSnapshots.getDocuments()) {
                                FarmExpense expense = snapshot.toObject(FarmExpense.class);
                                // Day-precision key from the shared date format; records on the
                                // same day add into one point.
                                dailyExpenseMapKey = mSimpleDateFormat.format(expense.getDateRecorded().getTime());

                                if (differenceInDays <= 31) {

                                    /*
                                   If the difference in days is at most 31, we are looking for daily data else we are looking for monthly or yearly data
                                */

                                    if (dailyExpenseDataSet.containsKey(dailyExpenseMapKey)) {
                                        //If records exists for this day already just add the expense to today's total
                                        dailyExpenseDataSet.put(dailyExpenseMapKey, (dailyExpenseDataSet.get(dailyExpenseMapKey) + expense.getAmount()));
                                    } else {
                                        //No records exist for this day yet so just add the expense record to a new date group
                                        dailyExpenseDataSet.put(dailyExpenseMapKey, expense.getAmount());
                                    }

                                } else if (differenceInDays > 31 && differenceInDays <= 366) {

                                    Calendar mCalendar = Calendar.getInstance();
                                    mCalendar.setTime(expense.getDateRecorded());
                                    int month = mCalendar.get(Calendar.MONTH);
                                    // The month and year key keeps the same month in two different
                                    // years apart, matching the income chart's labels.
                                    monthlyExpenseMapKey = MONTH_LABELS[month] + "-" + String.valueOf(mCalendar.get(Calendar.YEAR));
                                    if (monthlyExpenseDataSet.containsKey(monthlyExpenseMapKey)) {
                                        //If records exist for this month just add the expense record amount to this month total
                                        monthlyExpenseDataSet.put(monthlyExpenseMapKey, (monthlyExpenseDataSet.get(monthlyExpenseMapKey) + expense.getAmount()));
                                    } else {
                                        //No Records exist for this month yet so just add the expense  record to a new month group
                                        monthlyExpenseDataSet.put(monthlyExpenseMapKey, expense.getAmount());
                                    }

                                } else if (differenceInDays > 366) {

                                    Calendar mCalendar = Calendar.getInstance();
                                    mCalendar.setTime(expense.getDateRecorded());
                                    // One key per calendar year, so each year becomes a single
                                    // point.
                                    yearlyExpenseMapKey = String.valueOf(mCalendar.get(Calendar.YEAR));
                                    if (yearlyExpenseDataSet.containsKey(yearlyExpenseMapKey)) {
                                        //If records exist for this year just add the expense record amount to this year total
                                        yearlyExpenseDataSet.put(yearlyExpenseMapKey, (yearlyExpenseDataSet.get(yearlyExpenseMapKey) + expense.getAmount()));
                                    } else {
                                        //No Records exist for this year yet so just add the expense  record to a new year group
                                        yearlyExpenseDataSet.put(yearlyExpenseMapKey, expense.getAmount());
                                    }

                                }

                            }
                            //call chart drawing method between these days
                            if (differenceInDays <= 31) {
                                if (!dailyExpenseDataSet.isEmpty()) {
                                    // The label Expenses contains Ex, which makes drawLineChart
                                    // word the total as Spent.
                                    drawLineChart("Expenses", dailyExpenseDataSet);
                                }
                            } else if (differenceInDays > 31 && differenceInDays <= 366) {

                                if (!monthlyExpenseDataSet.isEmpty()) {
                                    drawLineChart("Expenses", monthlyExpenseDataSet);
                                }
                            } else if (differenceInDays > 366) {
                                if (!yearlyExpenseDataSet.isEmpty()) {
                                    drawLineChart("Expenses", yearlyExpenseDataSet);
                                }

                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        Log.d(TAG, e.getLocalizedMessage());
                    }
                });
    }

    /**
     * Builds three totals in strict order: milk income, then all farm income, then all expenses,
     * each query started from the previous one's success callback. Because the totals are read
     * only in the last callback, any failure stops the chain and updateUi never runs.
     */
    private void getAnalysis() {

        // The dialog stays up across all three queries; it is dismissed only by the last success
        // callback or by any failure callback.
        mProgress.setMessage("Working please wait...");
        mProgress.show();

        //Path to milk income
        String uid = mCurrentUser.getUid();
        // Milk records are filtered on a field named date, not dateRecorded, and have no ordering
        // because they are only summed.
        db.collection("farm_records").document("milk_production").collection(uid).whereGreaterThanOrEqualTo("date", startDate)
                .whereLessThanOrEqualTo("date", endDate)
                .get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot documentSnapshots) {

                // With no milk records the map stays empty and updateUi counts milk income as 0.
                if (documentSnapshots.getDocuments().size() > 0) {
                    for (DocumentSnapshot snapshot : documentSnapshots.getDocuments()) {

                        MilkRecord milkRecord = snapshot.toObject(MilkRecord.class);

                        if (milkIncomeDataSet.containsKey(PROFIT_LOSS_KEY)) {
                            // Every milk record's income adds into the single PROFIT_LOSS_KEY
                            // entry.
                            milkIncomeDataSet.put(PROFIT_LOSS_KEY, milkIncomeDataSet.get(PROFIT_LOSS_KEY) + milkRecord.getIncome());
                        } else {
                            milkIncomeDataSet.put(PROFIT_LOSS_KEY, milkRecord.getIncome());
                        }
                    }
                }

                //MIlk income gotten now get all other income
                incomeRef.collection(mCurrentUser.getUid()).orderBy("dateRecorded", Query.Direction.DESCENDING)
                        .whereGreaterThanOrEqualTo("dateRecorded", startDate)
                        .whereLessThanOrEqualTo("dateRecorded", endDate)
                        .get()
                        .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                            @Override
                            public void onSuccess(QuerySnapshot documentSnapshots) {
                                // An empty result leaves the income map without a key, which
                                // updateUi reads as 0.
                                if (documentSnapshots.getDocuments().size() > 0) {
                                    for (DocumentSnapshot snapshot : documentSnapshots.getDocuments()) {
                                        FarmIncome mIncome = snapshot.toObject(FarmIncome.class);
                                        if (allIncomeDataSet.containsKey(PROFIT_LOSS_KEY)) {
                                            // Adds each record's amount to the one running total
                                            // under PROFIT_LOSS_KEY.
                                            allIncomeDataSet.put(PROFIT_LOSS_KEY, (allIncomeDataSet.get(PROFIT_LOSS_KEY) + mIncome.getAmount()));
                                        } else {
                                            allIncomeDataSet.put(PROFIT_LOSS_KEY, mIncome.getAmount());
                                        }
                                    }
                                }

                                //Income data loaded, now get expenses data
                                expenseRef.collection(mCurrentUser.getUid()).orderBy("dateRecorded", Query.Direction.DESCENDING)
                                        .whereGreaterThanOrEqualTo("dateRecorded", startDate)
                                        .whereLessThanOrEqualTo("dateRecorded", endDate)
                                        .get()
                                        .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                                            @Override
                                            public void onSuccess(QuerySnapshot documentSnapshots) {

                                                // The one success point that closes the dialog,
                                                // since it is the last step of the chain.
                                                if (mProgress.isShowing()) {
                                                    mProgress.dismiss();
                                                }

                                                if (documentSnapshots.getDocuments().size() > 0) {
                                                    for (DocumentSnapshot snapshot : documentSnapshots.getDocuments()) {

                                                        FarmExpense mExpense = snapshot.toObject(FarmExpense.class);
                                                        if (allExpensesDataSet.containsKey(PROFIT_LOSS_KEY)) {
                                                            // Each expense amount adds into the single running
                                                            // total.
                                                            allExpensesDataSet.put(PROFIT_LOSS_KEY, (allExpensesDataSet.get(PROFIT_LOSS_KEY) + mExpense.getAmount()));
                                                        } else {
                                                            allExpensesDataSet.put(PROFIT_LOSS_KEY, mExpense.getAmount());
                                                        }

                                                    }
                                                }

                                                // The stored totals are read only at this point, after
                                                // all three queries have finished in turn.
                                                updateUi(milkIncomeDataSet, allIncomeDataSet, allExpensesDataSet);
                                            }
                                        })
                                        .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                // A failure at this stage leaves the stats hidden;
                                                // the milk and income totals gathered so far are
                                                // never shown.
                                                Log.d(TAG, e.getLocalizedMessage());

                                                if (mProgress.isShowing()) {
                                                    mProgress.dismiss();
                                                }
                                            }
                                        });

                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // Failing here stops the chain before the expense query starts.
                                Log.d(TAG, e.getLocalizedMessage());

                                if (mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                            }
                        });


            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Failing here stops the chain before either of the other two queries
                        // starts.
                        Log.d(TAG, "onFailure: MIlk INCOME " + e.getMessage());

                        if (mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                    }
                });


    }

    /**
     * Hides the chart, shows the stats layout, and fills it from the three totals, using 0 for any
     * map that has no PROFIT_LOSS_KEY entry.
     */
    private void updateUi(HashMap<String, Float> milkIncomeDataSet, HashMap<String, Float> allIncomeDataSet, HashMap<String, Float> allExpensesDataSet) {
        chart.setVisibility(View.GONE);
        findViewById(R.id.layout_stats).setVisibility(View.VISIBLE);
        ab.setTitle("Profit / Loss Analysis");
        ab.setSubtitle("Analysis From\t" + fromDate + "\tTo\t" + toDate);

        // Defaults of zero stand in for periods with no records of a kind.
        float totalMilkIncome = 0;
        float totalIncome = 0;
        float totalExpense = 0;

        if (milkIncomeDataSet.containsKey(PROFIT_LOSS_KEY)) {
            totalMilkIncome = milkIncomeDataSet.get(PROFIT_LOSS_KEY);
        }

        if (allIncomeDataSet.containsKey(PROFIT_LOSS_KEY)) {
            totalIncome = allIncomeDataSet.get(PROFIT_LOSS_KEY);
        }

        if (allExpensesDataSet.containsKey(PROFIT_LOSS_KEY)) {
            totalExpense = allExpensesDataSet.get(PROFIT_LOSS_KEY);
        }

        // The arithmetic treats the milk total as a share of the farm income total: income 8000
        // with milk 3000 shows other income 5000.
        float otherIncome = (totalIncome - totalMilkIncome);
        // Milk is not added again here; income 8000 with expenses 6000 gives net 2000.
        float net = (totalIncome - totalExpense);

        TextView tvMilkIncome = findViewById(R.id.txt_milk_income);
        TextView tvOtherIncome = findViewById(R.id.txt_other_income);
        TextView tvGrossIncome = findViewById(R.id.txt_gross_income);
        TextView tvExpenses = findViewById(R.id.txt_expenses);
        TextView tvNet = findViewById(R.id.txt_net);

        // String.valueOf on a float prints a decimal, such as 2000.0, and switches to exponent
        // form such as 1.0E7 from ten million up.
        tvMilkIncome.setText("Ksh\t"+String.valueOf(totalMilkIncome));
        tvOtherIncome.setText("Ksh\t"+String.valueOf(otherIncome));
        tvGrossIncome.setText("Ksh\t"+String.valueOf(totalIncome));
        tvExpenses.setText("Ksh\t"+String.valueOf(totalExpense));

        // For any number, exactly one of these three branches sets the net text; a loss keeps its
        // minus sign, so net -1500 reads A Loss  Of Ksh -1500.0.
        if (net == 0) {
            tvNet.setText("Ksh "+String.valueOf(net));
        }

        if (net < 0) {
            tvNet.setText("A Loss  Of Ksh "+String.valueOf(net));
        }

        if (net > 0) {
            tvNet.setText("A Profit Of Ksh "+String.valueOf(net));
        }


    }


    /**
     * Turns one period map into a single line, one point per key in the map's iteration order,
     * with the keys as x-axis labels and the sum of the values in the legend text.
     */
    private void drawLineChart(String chartCategory, HashMap<String, Float> data) {
        // An empty map only closes the dialog; the chart is left unchanged.
        if (data.isEmpty()) {
            if (mProgress.isShowing()) {
                mProgress.dismiss();
            }
        }

        if (data.size() > 0) {
            // The category passed in (Income or Expenses) leads the subtitle, followed by the raw
            // range text.
            ab.setSubtitle(chartCategory + " \tAnalysis From\t"+ fromDate+"\tTo\t"+ toDate);
            int index = 0;
            float total = 0;
            ArrayList<Entry> yvalues = new ArrayList<>();
            ArrayList<String> xvalues = new ArrayList<>();

            // For the linked maps this walks the periods oldest first, so index grows with time
            // and each point sits under its own label.
            for (Map.Entry<String, Float> mapElement : data.entrySet()) {
                //Fill in date and amount line data
                yvalues.add(new Entry(mapElement.getValue(), index));
                // Labels and entries are added in step, so label i belongs to the entry with x
                // index i.
                xvalues.add(mapElement.getKey());
                index++;
                // Sums every plotted value: daily totals of 200, 300 and 500 give a legend total
                // of 1000.0.
                total += mapElement.getValue();
            }


            String accountCategory;
            // Matches Expenses but not Income, so the caller's label alone picks the Spent or
            // Earned wording.
            if (chartCategory.contains("Ex")) {
                accountCategory = "(Spent Total Ksh "+total+")";
            } else {
                accountCategory = "(Earned Total Ksh "+total+")";
            }

            // The legend text carries the category, both range strings and the total.
            LineDataSet dataSet = new LineDataSet(yvalues, chartCategory + "\tBetween\t" + fromDate + "\tAND\t" + toDate + "\t" + accountCategory);
            dataSet.setColors(ColorTemplate.COLORFUL_COLORS);

            ArrayList<LineDataSet> dataSets = new ArrayList<>();
            dataSets.add(dataSet);

            // This LineData form pairs the x labels with the entries by position, so both lists
            // must be the same length.
            LineData lineData = new LineData(xvalues, dataSets);

            chart.setData(lineData);
            // The description names the same category as the legend.
            chart.setDescription("Farm\t" + chartCategory + "\tChart");
            // Both axes animate over 2000 milliseconds.
            chart.animateXY(2000, 2000);
            // Asks the chart to redraw with the new data.
            chart.invalidate();
        }
    }







    @Override
    public void onClick(View v) {

    }
}
