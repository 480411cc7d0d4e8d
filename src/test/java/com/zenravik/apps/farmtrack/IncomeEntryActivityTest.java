/*
 * Covers adding farm income and listing it. The file also holds package-visible helpers that the
 * expense and dashboard tests reuse: picking a date through the DatePickerDialog a field opens,
 * reading a list's row titles after forcing a layout, and querying a user's entries by
 * description. The first test seeds a milk income entry, saves a new entry through
 * IncomeEntryActivity and checks the stored FarmIncome and both rows, newest first. The second
 * test checks the required-field errors, the write blocked without a date or with a non-numeric
 * amount, the empty-list label and Cancel.
 */
package com.zenravik.apps.farmtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.zenravik.apps.farmtrack.models.FarmIncome;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IncomeEntryActivityTest extends AppTestBase {

    /** Taps a date field and picks the date (month from 0) in the DatePickerDialog it opens. */
    static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        // The latest dialog is the one the click just showed. The cast fails if the field opens
        // any other kind of dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        // The positive button fires the picker's date listener, which writes the field's text.
        // idle() then runs any posted work.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The titles of the rows a list screen shows, top to bottom. */
    static List<String> rowTitles(Activity list, int recyclerId, int titleId) {
        RecyclerView recycler = list.findViewById(recyclerId);
        // The recycler is given an exact 1080x1920 size and laid out so it binds its children.
        // Only rows that fit in that height become children, so a longer list is cut short.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            titles.add(((TextView) recycler.getChildAt(i).findViewById(titleId)).getText().toString());
        }
        // Titles are returned in child order, which matches the on-screen order from top to
        // bottom.
        return titles;
    }

    /** The user's farm_income or farm_expenses entries with that description. */
    static List<DocumentSnapshot> entries(String kind, String uid, String desc) {
        // The query targets farm_records/<kind>/<uid> filtered on desc. getResult() does not wait,
        // so callers idle() before calling so the task has completed.
        return FirebaseFirestore.getInstance().collection("farm_records").document(kind)
                .collection(uid).whereEqualTo("desc", desc).get().getResult().getDocuments();
    }

    @Test
    public void addIncomeThenListItNewestFirstWithMilkIncome() {
        String uid = signIn();
        // What MilkRecordEntryActivity writes for a day's sold milk.
        FirebaseFirestore.getInstance().collection("farm_records").document("farm_income")
                .collection(uid).document("DATE_03-01-2019")
                .set(new FarmIncome("DATE_03-01-2019", "Sold\t10.0\tLitres of milk at Ksh\t45.0\tPer Litre",
                        450f, new Date("03/01/2019")));

        // The screen is built after the seed, so the new entry joins an existing row.
        IncomeEntryActivity entry = Robolectric.buildActivity(IncomeEntryActivity.class).setup().get();
        TextView date = entry.findViewById(R.id.txt_income_date);
        pickDate(date, 2019, 2, 7);
        // Month 2 is counted from 0 and so shows as "03".
        assertEquals("03/07/2019", date.getText().toString());
        ((EditText) entry.findViewById(R.id.txt_income_desc)).setText("Sold a calf");
        ((EditText) entry.findViewById(R.id.txt_income_amount)).setText("2000");
        entry.findViewById(R.id.btn_submit_income).performClick();
        idle();

        List<DocumentSnapshot> saved = entries("farm_income", uid, "Sold a calf");
        assertEquals(1, saved.size());
        FarmIncome income = saved.get(0).toObject(FarmIncome.class);
        // The saved entry's doc key equals the Firestore document id.
        assertEquals(saved.get(0).getId(), income.getDocKey());
        assertEquals(2000f, income.getAmount(), 0f);
        assertEquals(new Date("03/07/2019"), income.getDateRecorded());

        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(IncomeListActivity.class.getName(), next.getComponent().getClassName());
        IncomeListActivity list = Robolectric.buildActivity(IncomeListActivity.class, next).setup().get();
        idle();
        // The seeded milk row is 10 litres at 45 each, giving 450, and it sorts below the newer
        // entry. Float amounts print with a decimal, for example 2000.0.
        assertEquals(List.of("03/07/2019 || Earned Ksh 2000.0", "03/01/2019 || Earned Ksh 450.0"),
                rowTitles(list, R.id.income_recycler_view, R.id.income_item_title));
        // With rows present, the "no income" label is GONE.
        assertEquals(View.GONE, list.findViewById(R.id.txt_no_income).getVisibility());
    }

    @Test
    public void emptyFieldsAreRefusedAndCancelOpensMain() {
        String uid = signIn();
        IncomeEntryActivity entry = Robolectric.buildActivity(IncomeEntryActivity.class).setup().get();
        EditText desc = entry.findViewById(R.id.txt_income_desc);
        EditText amount = entry.findViewById(R.id.txt_income_amount);
        entry.findViewById(R.id.btn_submit_income).performClick();
        // A submit with both fields empty marks both as required at once.
        assertEquals("This field is required", desc.getError());
        assertEquals("This field is required", amount.getError());

        // Without a date nothing is written either.
        desc.setText("Sold a calf");
        amount.setText("2000");
        entry.findViewById(R.id.btn_submit_income).performClick();
        idle();
        // The description's error is cleared once it has text, so only the missing date stops the
        // write.
        assertNull(desc.getError());
        assertTrue(entries("farm_income", uid, "Sold a calf").isEmpty());
        assertNull(shadowOf(entry).getNextStartedActivity());

        // An amount that is no number is refused like an empty one.
        pickDate(entry.findViewById(R.id.txt_income_date), 2019, 2, 7);
        amount.setText(".");
        entry.findViewById(R.id.btn_submit_income).performClick();
        idle();
        // The non-numeric amount gets the same message as an empty amount.
        assertEquals("This field is required", amount.getError());
        assertTrue(entries("farm_income", uid, "Sold a calf").isEmpty());

        IncomeListActivity list = Robolectric.buildActivity(IncomeListActivity.class).setup().get();
        idle();
        // Nothing was saved for this user, so the list shows its empty label.
        assertEquals(View.VISIBLE, list.findViewById(R.id.txt_no_income).getVisibility());

        entry.findViewById(R.id.btn_cancel_submit_income).performClick();
        // Cancel returns to MainActivity, matching the expense screen.
        assertEquals(MainActivity.class.getName(),
                shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }
}
