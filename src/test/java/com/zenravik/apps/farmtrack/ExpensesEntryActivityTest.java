/*
 * Covers adding farm expenses and listing them, reusing the date, row and query helpers from
 * IncomeEntryActivityTest. The first test seeds a treatment cost straight into
 * farm_records/farm_expenses/<uid> and enters a second expense under a locale that writes other
 * digits. It then checks the saved FarmExpense and the rows of ExpenseListActivity, newest first.
 * The second test opens the screen signed out, signs in and cycles the same instance back to
 * resumed. It then checks the required-field errors, that nothing is written without a date or
 * with a non-numeric amount, the empty-list label and Cancel.
 */
package com.zenravik.apps.farmtrack;

import static com.zenravik.apps.farmtrack.IncomeEntryActivityTest.entries;
import static com.zenravik.apps.farmtrack.IncomeEntryActivityTest.pickDate;
import static com.zenravik.apps.farmtrack.IncomeEntryActivityTest.rowTitles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.zenravik.apps.farmtrack.models.FarmExpense;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ExpensesEntryActivityTest extends AppTestBase {

    @Test
    public void addExpenseThenListItNewestFirstWithTreatmentCost() {
        String uid = signIn();
        // What RecordTreatmentActivity writes for a treatment's cost.
        DocumentReference treatment = FirebaseFirestore.getInstance().collection("farm_records")
                .document("farm_expenses").collection(uid).document();
        // The seeded entry stores its generated document id as its own doc key, the same shape the
        // test later asserts for entries saved by the screen. Date(String) reads the text as
        // month/day/year.
        treatment.set(new FarmExpense(treatment.getId(), "Treatment of Cow TagNO 7", 1500f,
                new Date("03/01/2019")));

        // On a device whose locale writes other digits (Arabic-Indic) as well.
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("ar", "EG"));
        // The variable is declared outside the try so it is still usable after the finally block,
        // for the intent check.
        ExpensesEntryActivity entry;
        try {
            entry = Robolectric.buildActivity(ExpensesEntryActivity.class).setup().get();
            TextView date = entry.findViewById(R.id.txt_expense_date);
            pickDate(date, 2019, 2, 7);
            // pickDate takes the month from 0, so month 2 shows as "03". The shown text keeps
            // Western digits even under the changed locale.
            assertEquals("03/07/2019", date.getText().toString());
            ((EditText) entry.findViewById(R.id.txt_expense_desc)).setText("Bought feed");
            ((EditText) entry.findViewById(R.id.txt_expense_amount)).setText("1200.5");
            entry.findViewById(R.id.btn_submit_expense).performClick();
            // idle() runs the Firestore write and its completion listener, which starts the list
            // screen.
            idle();
        } finally {
            // Restored even when a check above fails, so later tests keep the usual locale.
            Locale.setDefault(locale);
        }

        List<DocumentSnapshot> saved = entries("farm_expenses", uid, "Bought feed");
        assertEquals(1, saved.size());
        FarmExpense expense = saved.get(0).toObject(FarmExpense.class);
        assertEquals(saved.get(0).getId(), expense.getDocKey());
        assertEquals(1200.5f, expense.getAmount(), 0f);
        // The stored date equals the month/day/year text parsed at midnight in the default zone,
        // so the picked date is saved with no time of day.
        assertEquals(new Date("03/07/2019"), expense.getDateRecorded());

        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(ExpenseListActivity.class.getName(), next.getComponent().getClassName());
        ExpenseListActivity list = Robolectric.buildActivity(ExpenseListActivity.class, next).setup().get();
        idle();
        // Rows are ordered by date, newest first. Amounts print as floats, so the seeded 1500f
        // shows as "1500.0".
        assertEquals(List.of("03/07/2019 || Spent Ksh 1200.5", "03/01/2019 || Spent Ksh 1500.0"),
                rowTitles(list, R.id.expense_recycler_view, R.id.expense_item_title));
        // Once rows exist, the "no expenses" label is GONE.
        assertEquals(View.GONE, list.findViewById(R.id.txt_no_expenses).getVisibility());
    }

    @Test
    public void emptyFieldsAreRefusedAndCancelOpensMain() {
        // Opened signed out, it sends the user to sign in; back after signing in, it stays.
        ActivityController<ExpensesEntryActivity> screen =
                Robolectric.buildActivity(ExpensesEntryActivity.class).setup();
        ExpensesEntryActivity entry = screen.get();
        // Opened signed out, setup starts LoginActivity. The controller is kept so the same
        // instance can be driven through the lifecycle again.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        String uid = signIn();
        // Stopping and restarting the same instance re-runs its lifecycle callbacks while a user
        // is signed in, and the assert below shows no sign-in screen is started this time.
        screen.pause().stop().restart().start().resume();
        assertNull(shadowOf(entry).getNextStartedActivity());
        EditText desc = entry.findViewById(R.id.txt_expense_desc);
        EditText amount = entry.findViewById(R.id.txt_expense_amount);
        entry.findViewById(R.id.btn_submit_expense).performClick();
        assertEquals("This field is required", desc.getError());
        assertEquals("This field is required", amount.getError());

        // Without a date nothing is written either.
        desc.setText("Bought feed");
        amount.setText("1200");
        entry.findViewById(R.id.btn_submit_expense).performClick();
        idle();
        // The amount's error is cleared once it has text, so the missing date alone blocks the
        // write.
        assertNull(amount.getError());
        assertTrue(entries("farm_expenses", uid, "Bought feed").isEmpty());
        assertNull(shadowOf(entry).getNextStartedActivity());

        // An amount that is no number is refused like an empty one.
        pickDate(entry.findViewById(R.id.txt_expense_date), 2019, 2, 7);
        amount.setText(".");
        entry.findViewById(R.id.btn_submit_expense).performClick();
        idle();
        assertEquals("This field is required", amount.getError());
        assertTrue(entries("farm_expenses", uid, "Bought feed").isEmpty());

        // A list built without extras for this user, who saved nothing, shows the empty label.
        ExpenseListActivity list = Robolectric.buildActivity(ExpenseListActivity.class).setup().get();
        idle();
        assertEquals(View.VISIBLE, list.findViewById(R.id.txt_no_expenses).getVisibility());

        entry.findViewById(R.id.btn_cancel_submit_expense).performClick();
        // Cancel goes back to MainActivity, not to the list.
        assertEquals(MainActivity.class.getName(),
                shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }
}
