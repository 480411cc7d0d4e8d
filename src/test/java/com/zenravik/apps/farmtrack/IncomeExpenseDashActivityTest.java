/*
 * Checks the income/expense dashboard. It has two date fields, filled through
 * IncomeEntryActivityTest.pickDate, and three buttons. Each button starts
 * IncomeExpenseChartActivity with the picked range and its own category extra. A seeded income
 * entry lets the first test feed the last started intent into the chart and confirm that the chart
 * draws that range. The second test shows that any missing date stops the buttons and marks the
 * empty field "Required".
 */
package com.zenravik.apps.farmtrack;

import static com.zenravik.apps.farmtrack.IncomeEntryActivityTest.pickDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.zenravik.apps.farmtrack.models.FarmIncome;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Date;
import java.util.Map;

public class IncomeExpenseDashActivityTest extends AppTestBase {

    private static Intent click(IncomeExpenseDashActivity dash, int button) {
        dash.findViewById(button).performClick();
        // The result is null when the click started no screen.
        return shadowOf(dash).getNextStartedActivity();
    }

    @Test
    public void pickedRangeAndCategoryOpenTheChart() {
        String uid = signIn();
        FirebaseFirestore.getInstance().collection("farm_records").document("farm_income")
                .collection(uid).document("i1")
                .set(new FarmIncome("i1", "Sold a calf", 150f, new Date("01/05/2019")));

        IncomeExpenseDashActivity dash = Robolectric.buildActivity(IncomeExpenseDashActivity.class).setup().get();
        TextView from = dash.findViewById(R.id.txt_dash_from_date);
        TextView to = dash.findViewById(R.id.txt_dash_to_date);
        pickDate(from, 2019, 0, 1);
        pickDate(to, 2019, 0, 31);
        assertEquals("01/01/2019", from.getText().toString());
        assertEquals("01/31/2019", to.getText().toString());

        Intent intent = null;
        // The ids are held as strings so each category and its button share one array. They are
        // parsed back to int below.
        for (String[] button : new String[][]{{"EXPENSE", "" + R.id.btn_dash_expenses},
                {"BOTH", "" + R.id.btn_dash_profit_loss}, {"INCOME", "" + R.id.btn_dash_income}}) {
            intent = click(dash, Integer.parseInt(button[1]));
            assertEquals(IncomeExpenseChartActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("01/01/2019", intent.getStringExtra("fromDate"));
            assertEquals("01/31/2019", intent.getStringExtra("toDate"));
            // Each button sets its own category: the Expenses button sends EXPENSE, the
            // Profit/Loss button sends BOTH and the Income button sends INCOME.
            assertEquals(button[0], intent.getStringExtra("CATEGORY"));
        }

        // The Income button's intent draws the income of that range.
        IncomeExpenseChartActivity chart = Robolectric.buildActivity(IncomeExpenseChartActivity.class, intent)
                .setup().get();
        idle();
        // The Income button is last in the loop, so its intent is the one left in `intent`.
        assertEquals(Map.of("01/05/2019", 150f), IncomeExpenseChartActivityTest.points(chart));
    }

    @Test
    public void bothDatesAreRequired() {
        signIn();
        IncomeExpenseDashActivity dash = Robolectric.buildActivity(IncomeExpenseDashActivity.class).setup().get();
        TextView from = dash.findViewById(R.id.txt_dash_from_date);
        TextView to = dash.findViewById(R.id.txt_dash_to_date);
        // With neither date picked, nothing starts and both fields show the error.
        assertNull(click(dash, R.id.btn_dash_income));
        assertEquals("Required", from.getError().toString());
        assertEquals("Required", to.getError().toString());

        pickDate(from, 2019, 0, 1);
        // Picking a date clears that field's error.
        assertNull(from.getError());
        assertNull(click(dash, R.id.btn_dash_profit_loss));
        // A single date is still refused.
        assertEquals("Required", to.getError().toString());
    }
}
