/*
 * Checks how IncomeExpenseChartActivity totals a user's farm_records entries over a range given by
 * intent extras. Each test first sets the uid field by signing in, and the helpers then write
 * income, expense and milk documents under that uid. chart() starts the screen with the
 * dashboard's extras and idles until the queries land. points() reads the line's x labels and
 * values. The first test shows the grouping: daily up to 31 days, by month for the one-year range,
 * and by year for the two-year range. The second test shows that BOTH hides the line chart and
 * fills the profit/loss stats.
 */
package com.zenravik.apps.farmtrack;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.zenravik.apps.farmtrack.models.FarmExpense;
import com.zenravik.apps.farmtrack.models.FarmIncome;
import com.zenravik.apps.farmtrack.models.MilkRecord;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IncomeExpenseChartActivityTest extends AppTestBase {

    /**
     * Set by each test before any helper runs, because every records() path includes it.
     */
    private String uid;

    private CollectionReference records(String kind) {
        // Path: farm_records/<kind>/<uid>.
        return FirebaseFirestore.getInstance().collection("farm_records").document(kind).collection(uid);
    }

    private void income(String date, float amount) {
        // Auto ids and a null doc key are enough here, because only dates and amounts feed the
        // totals.
        records("farm_income").document().set(new FarmIncome(null, "income", amount, new Date(date)));
    }

    private void expense(String date, float amount) {
        records("farm_expenses").document().set(new FarmExpense(null, "expense", amount, new Date(date)));
    }

    /** A day's milk as MilkRecordEntryActivity writes it: the milk record and its income entry. */
    private void milk(String date, float income) {
        // Slashes become dashes, so "mm/dd/yyyy" gives the key "DATE_mm-dd-yyyy".
        String key = "DATE_" + date.replace('/', '-');
        // The milk record and its income entry share one key and carry the same amount. The stats
        // below still count it once in gross income: 500 + 1000 = 1500.
        records("milk_production").document(key).set(new MilkRecord(key, uid, new Date(date), "Not_Available_InV1.*",
                10, 0, 0, 10, 0, 0, 10, 10, income / 10, income));
        records("farm_income").document(key).set(new FarmIncome(key, "milk", income, new Date(date)));
    }

    /** Starts the chart screen with the extras IncomeExpenseDashActivity puts. */
    static IncomeExpenseChartActivity chart(String category, String from, String to) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IncomeExpenseChartActivity.class)
                .putExtra("fromDate", from).putExtra("toDate", to).putExtra("CATEGORY", category);
        IncomeExpenseChartActivity chart = Robolectric.buildActivity(IncomeExpenseChartActivity.class, intent)
                .setup().get();
        // idle() lets the Firestore queries finish, so the chart data exists before it is read.
        idle();
        return chart;
    }

    /** The line chart's points: x label to value. */
    static Map<String, Float> points(IncomeExpenseChartActivity chart) {
        LineData data = ((LineChart) chart.findViewById(R.id.line_chart)).getData();
        LineDataSet line = data.getDataSets().get(0);
        Map<String, Float> points = new HashMap<>();
        for (int i = 0; i < line.getEntryCount(); i++) {
            // Each entry holds an index into the shared x labels, which is turned here into a
            // label-to-value map. A map loses order, so xLabels checks the order separately.
            points.put(data.getXVals().get(line.getEntryForIndex(i).getXIndex()), line.getEntryForIndex(i).getVal());
        }
        return points;
    }

    private static List<String> xLabels(String category, String from, String to) {
        return ((LineChart) chart(category, from, to).findViewById(R.id.line_chart)).getData().getXVals();
    }

    private static Map<String, Float> points(String category, String from, String to) {
        return points(chart(category, from, to));
    }

    @Test
    public void linesAreSummedPerDayUpTo31DaysThenPerMonthThenPerYear() {
        uid = signIn();
        income("01/05/2019", 100);
        income("01/05/2019", 50);
        income("01/20/2019", 200);
        income("02/01/2019", 25);
        income("03/10/2019", 300);
        income("02/15/2020", 400);
        expense("01/05/2019", 10);
        expense("01/20/2019", 20);
        expense("02/01/2019", 5);
        expense("03/10/2019", 30);
        expense("02/15/2020", 40);

        // Two incomes on the same day are summed: 100 + 50 = 150.
        assertEquals(Map.of("01/05/2019", 150f, "01/20/2019", 200f),
                points("INCOME", "01/01/2019", "01/31/2019"));
        // 31 days apart: still daily, like the milk screens.
        assertEquals(Map.of("01/05/2019", 150f, "01/20/2019", 200f, "02/01/2019", 25f),
                points("INCOME", "01/01/2019", "02/01/2019"));
        assertEquals(Map.of("01/05/2019", 10f, "01/20/2019", 20f, "02/01/2019", 5f),
                points("EXPENSE", "01/01/2019", "02/01/2019"));

        // For the one-year range, January sums 100 + 50 + 200 = 350.
        assertEquals(Map.of("Jan-2019", 350f, "Feb-2019", 25f, "Mar-2019", 300f),
                points("INCOME", "01/01/2019", "12/31/2019"));
        assertEquals(Map.of("Jan-2019", 30f, "Feb-2019", 5f, "Mar-2019", 30f),
                points("EXPENSE", "01/01/2019", "12/31/2019"));

        // For two years, 2019 sums 150 + 200 + 25 + 300 = 675, and 2020 holds 400.
        assertEquals(Map.of("2019", 675f, "2020", 400f), points("INCOME", "01/01/2019", "12/31/2020"));
        // Expenses per year: 10 + 20 + 5 + 30 = 65 in 2019, and 40 in 2020.
        assertEquals(Map.of("2019", 65f, "2020", 40f), points("EXPENSE", "01/01/2019", "12/31/2020"));

        // The points follow the dates.
        assertEquals(List.of("Jan-2019", "Feb-2019", "Mar-2019"), xLabels("INCOME", "01/01/2019", "12/31/2019"));
        assertEquals(List.of("Jan-2019", "Feb-2019", "Mar-2019"), xLabels("EXPENSE", "01/01/2019", "12/31/2019"));
        // Daily labels also come in date order.
        assertEquals(List.of("01/05/2019", "01/20/2019", "02/01/2019"), xLabels("INCOME", "01/01/2019", "02/01/2019"));
    }

    private static String text(IncomeExpenseChartActivity chart, int id) {
        return ((TextView) chart.findViewById(id)).getText().toString();
    }

    @Test
    public void profitLossShowsMilkOtherGrossExpensesAndNet() {
        uid = signIn();
        milk("01/10/2019", 500);
        income("01/12/2019", 1000);
        expense("01/15/2019", 300);
        income("02/05/2019", 100);
        expense("02/06/2019", 400);
        milk("03/03/2019", 90);

        IncomeExpenseChartActivity profit = chart("BOTH", "01/01/2019", "01/31/2019");
        // The BOTH category swaps the line chart for the stats layout.
        assertEquals(View.GONE, profit.findViewById(R.id.line_chart).getVisibility());
        assertEquals(View.VISIBLE, profit.findViewById(R.id.layout_stats).getVisibility());
        assertEquals("Ksh\t500.0", text(profit, R.id.txt_milk_income));
        assertEquals("Ksh\t1000.0", text(profit, R.id.txt_other_income));
        assertEquals("Ksh\t1500.0", text(profit, R.id.txt_gross_income));
        assertEquals("Ksh\t300.0", text(profit, R.id.txt_expenses));
        // Net is gross minus expenses: 1500 - 300 = 1200.
        assertEquals("A Profit Of Ksh 1200.0", text(profit, R.id.txt_net));

        IncomeExpenseChartActivity loss = chart("BOTH", "02/01/2019", "02/28/2019");
        assertEquals("Ksh\t0.0", text(loss, R.id.txt_milk_income));
        // February has no milk, and its net is 100 - 400 = -300. The loss text keeps the minus
        // sign of the net.
        assertEquals("A Loss  Of Ksh -300.0", text(loss, R.id.txt_net));

        // Income without any expense still shows the stats.
        IncomeExpenseChartActivity noExpense = chart("BOTH", "03/01/2019", "03/31/2019");
        assertEquals(View.VISIBLE, noExpense.findViewById(R.id.layout_stats).getVisibility());
        assertEquals("Ksh\t90.0", text(noExpense, R.id.txt_milk_income));
        assertEquals("Ksh\t0.0", text(noExpense, R.id.txt_expenses));
        // With no expenses, the net equals the milk income of 90.
        assertEquals("A Profit Of Ksh 90.0", text(noExpense, R.id.txt_net));
    }
}
