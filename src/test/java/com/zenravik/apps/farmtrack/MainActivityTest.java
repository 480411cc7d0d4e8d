/*
 * Robolectric tests for MainActivity's dashboard. After a sign-in, each test builds the activity,
 * clicks cards, drawer items or popup buttons, and checks the Intent started, the toast shown or
 * the Firestore document written. The helpers find views by their text, take the next started
 * Intent, and set dates through a DatePickerDialog, calling idle() afterwards so queued work runs
 * before the assertions. The milk analysis test also builds the tabular and bar chart screens from
 * the Intents MainActivity started, so one run checks both the dates handed over and how those
 * screens use them.
 */
package com.zenravik.apps.farmtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.google.firebase.firestore.FirebaseFirestore;
import com.zenravik.apps.farmtrack.models.Animal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

public class MainActivityTest extends AppTestBase {

    /**
     * setup() takes the activity through create, start and resume. idle() then runs pending
     * main-thread work, so views show data loaded for the signed-in user before the caller reads
     * them.
     */
    private static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** The view with android:onClick has no id: it is found by its text. */
    private static View byText(View view, String text) {
        // Depth-first search that returns the first TextView whose text equals the given string.
        // It returns null when nothing matches, so a caller's performClick throws
        // NullPointerException on a label that isn't on screen.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * getNextStartedActivity removes the Intent it returns, so each call pairs with exactly one
     * click. resolveActivity returns null for an activity the manifest does not declare, which
     * catches a screen that is started but not registered.
     */
    private static Intent next(MainActivity main, Class<?> screen) {
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertNotNull(main.getPackageManager().resolveActivity(next, 0));
        return next;
    }

    /**
     * Clicking the field opens a DatePickerDialog. Months are zero-based, so (2024, 0, 31) is 31
     * January 2024. The positive button hands the date to the listener that fills the field.
     */
    private static void pickDate(Dialog popup, int field, int year, int month, int day) {
        popup.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void dashboardShowsUserAndOpensEveryScreen() {
        signIn();
        MainActivity main = main();
        assertEquals("Jane Wanjiru", ((TextView) main.findViewById(R.id.logged_in_name)).getText().toString());
        assertEquals("jane@farm.test", ((TextView) main.findViewById(R.id.logged_in_email)).getText().toString());

        main.findViewById(R.id.record_milk_card).performClick();
        next(main, MilkRecordEntryActivity.class);
        main.findViewById(R.id.register_cow_card).performClick();
        next(main, RegisterAnimalActivity.class);
        main.findViewById(R.id.dash_income_expenses).performClick();
        next(main, IncomeExpenseDashActivity.class);

        // items and screens are parallel arrays: menu id i must start class i. A new drawer entry
        // has to be added to both at the same index.
        int[] items = {R.id.nav_my_cows, R.id.nav_add_cow, R.id.nav_animal_health, R.id.nav_view_treatments,
                R.id.nav_market_place, R.id.nav_my_ads, R.id.nav_add_income, R.id.nav_add_expense,
                R.id.nav_income_list, R.id.nav_expense_list, R.id.nav_customer_care};
        Class<?>[] screens = {MyCowsActivity.class, RegisterAnimalActivity.class, RecordTreatmentActivity.class,
                TreatmentListActivity.class, AdsListActivity.class, MyAdsActivity.class, IncomeEntryActivity.class,
                ExpensesEntryActivity.class, IncomeListActivity.class, ExpenseListActivity.class,
                CustomerSupportActivity.class};
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < items.length; i++) {
            main.onNavigationItemSelected(menu.findItem(items[i]));
            Intent next = next(main, screens[i]);
            // Only the animal health entry is checked for an extra: a serialized Animal under
            // "cow" with an empty tag number.
            if (items[i] == R.id.nav_animal_health) {
                assertEquals("", ((Animal) next.getSerializableExtra("cow")).getTagNo());
            }
        }
        // Share and send start nothing. ShadowToast.reset clears the last toast, so each assertion
        // sees only the toast raised by that item.
        for (int share : new int[]{R.id.nav_share, R.id.nav_send}) {
            ShadowToast.reset();
            main.onNavigationItemSelected(menu.findItem(share));
            assertEquals("Coming Soon.", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void milkPriceShowsAndChangesTheRate() {
        String uid = signIn();
        // The rate is stored as the string "45.5", and the popup shows it with two decimals, "Ksh
        // 45.50".
        FirebaseFirestore.getInstance().collection("rates").document(uid)
                .set(Collections.singletonMap("milk_price_rate", "45.5"));
        MainActivity main = main();
        byText(main.getWindow().getDecorView(), "Milk Price").performClick();
        idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        TextView price = popup.findViewById(R.id.text_unit_price_tag);
        assertEquals("Ksh 45.50", price.getText().toString());

        popup.findViewById(R.id.btn_show_update_ui).performClick();
        TextInputLayout newRate = popup.findViewById(R.id.txt_new_rates);
        assertEquals(View.VISIBLE, newRate.getVisibility());
        popup.findViewById(R.id.btn_change_unit_price).performClick();
        assertEquals("Required", newRate.getEditText().getError());

        // A valid rate is written back as the string "50". Afterwards the label reads "Ksh 50.00",
        // the input hides again and the show-update button returns.
        newRate.getEditText().setText("50");
        popup.findViewById(R.id.btn_change_unit_price).performClick();
        idle();
        assertEquals("50", doc("rates/" + uid).getString("milk_price_rate"));
        assertEquals("Ksh 50.00", price.getText().toString());
        assertEquals(View.GONE, newRate.getVisibility());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.btn_show_update_ui).getVisibility());
    }

    /**
     * Choosing a view type reveals the submit button. The range is then set to 1 to 31 January
     * 2024 and submitted. The caller reads the resulting Intent with next().
     */
    private static void analysisPopup(MainActivity main, int choice) {
        byText(main.getWindow().getDecorView(), "Milk Analysis").performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(choice).performClick();
        assertEquals(View.VISIBLE, popup.findViewById(R.id.btn_submit_choice).getVisibility());
        pickDate(popup, R.id.txt_from_date, 2024, 0, 1);
        pickDate(popup, R.id.txt_to_date, 2024, 0, 31);
        popup.findViewById(R.id.btn_submit_choice).performClick();
    }

    @Test
    public void milkAnalysisShowsDailyTableAndChart() {
        String uid = signIn();
        // 31 December 2023 falls outside the January range; 5 and 31 January fall inside it.
        record(uid, "12/31/2023", 9f);
        record(uid, "01/05/2024", 12f);
        record(uid, "01/31/2024", 8f);
        MainActivity main = main();

        // Submitting before the to-date is picked marks it and opens nothing.
        byText(main.getWindow().getDecorView(), "Milk Analysis").performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.btn_choice_barcharts).performClick();
        pickDate(popup, R.id.txt_from_date, 2024, 0, 1);
        popup.findViewById(R.id.btn_submit_choice).performClick();
        assertEquals("Required", ((TextView) popup.findViewById(R.id.txt_to_date)).getError());
        assertNull(shadowOf(main).getNextStartedActivity());

        // The tabular screen receives the dates exactly as picked. Its three rows are the header
        // plus the two January days, so the 31 December record is left out.
        analysisPopup(main, R.id.btn_choice_tabular);
        Intent tabular = next(main, MilkRecordsTabularActivity.class);
        assertEquals("01/01/2024", tabular.getStringExtra("fromDate"));
        assertEquals("01/31/2024", tabular.getStringExtra("toDate"));
        MilkRecordsTabularActivity table =
                Robolectric.buildActivity(MilkRecordsTabularActivity.class, tabular).setup().get();
        idle();
        ViewGroup rows = table.findViewById(R.id.tableView);
        assertEquals(3, rows.getChildCount());
        assertEquals("DATE", ((TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).getText().toString());

        analysisPopup(main, R.id.btn_choice_barcharts);
        Intent charts = next(main, MilkRecordsBarChartsActivity.class);
        assertEquals("01/01/2024", charts.getStringExtra("fromDate"));
        // The bar chart Intent carries "02/01/2024", one day past the picked to-date, while the
        // tabular screen got "01/31/2024". The chart still holds only the two January days.
        assertEquals("02/01/2024", charts.getStringExtra("toDate"));
        MilkRecordsBarChartsActivity chart =
                Robolectric.buildActivity(MilkRecordsBarChartsActivity.class, charts).setup().get();
        idle();
        BarData data = ((BarChart) chart.findViewById(R.id.chart)).getData();
        // The labels are compared as sets because only their membership is asserted, not their
        // order.
        assertEquals(new HashSet<>(Arrays.asList("01/05/2024", "01/31/2024")), new HashSet<>(data.getXVals()));
        assertEquals(2, data.getDataSets().get(0).getEntryCount());
    }
}
