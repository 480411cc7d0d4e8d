/*
 * Robolectric tests for daily milk entry: morning, noon and evening production and sales for a
 * date. A valid submit writes a milk_production record and a matching farm_income record, both
 * keyed "DATE_MM-dd-yyyy". The activity is kept in the entry field, so the fill, date and submit
 * helpers all act on the same screen. Picking a date that already has a record loads its values
 * and labels the button "save changes"; a date with no record clears the fields and shows
 * "submit".
 */
package com.zenravik.apps.farmtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.zenravik.apps.farmtrack.models.MilkRecord;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.Date;

public class MilkRecordEntryActivityTest extends AppTestBase {

    /**
     * The order is three productions, then three sales; fill's arguments must follow it.
     */
    private static final int[] FIELDS = {R.id.txt_morning_prod, R.id.txt_noon_prod, R.id.txt_evening_prod,
            R.id.txt_morning_sale, R.id.txt_noon_sale, R.id.txt_evening_sale};

    private MilkRecordEntryActivity entry;

    private EditText field(int id) {
        return entry.findViewById(id);
    }

    /** Fills morning, noon, evening production, then the three sales. */
    private void fill(String... values) {
        for (int i = 0; i < FIELDS.length; i++) {
            field(FIELDS[i]).setText(values[i]);
        }
    }

    private void pickDate(int year, int month, int day) {
        field(R.id.txt_milk_record_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void submit() {
        entry.findViewById(R.id.btn_record_milk).performClick();
        idle();
    }

    /**
     * Returns true if any TextView in the tree has exactly this text. Snackbar messages are
     * checked this way because they are added to the window's view tree.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void recordsADayAndItsIncome() {
        String uid = signIn();
        FirebaseFirestore.getInstance().collection("rates").document(uid)
                .set(Collections.singletonMap("milk_price_rate", "45.5"));
        // The seeded 24 December record totals 10+5+7 = 22 litres produced and 8+5+2 = 15 sold,
        // and 15 × 45.5 = 682.5. The later assertions read its morning production 10 and evening
        // sale 2 back from the fields.
        MilkRecord saved = new MilkRecord(null, uid, new Date("12/24/2023"), "", 10, 5, 7, 8, 5, 2, 22, 15, 45.5f, 682.5f);
        FirebaseFirestore.getInstance().collection("farm_records").document("milk_production")
                .collection(uid).document("DATE_12-24-2023").set(saved);
        entry = Robolectric.buildActivity(MilkRecordEntryActivity.class).setup().get();

        EditText date = field(R.id.txt_milk_record_date);
        // Digits are appended one at a time, so the field's formatting inserts the slashes as they
        // are typed: 12252023 becomes 12/25/2023.
        for (char digit : "12252023".toCharArray()) {
            date.append(String.valueOf(digit));
        }
        assertEquals("12/25/2023", date.getText().toString());

        // Month 11 is December, since DatePickerDialog months are zero-based.
        pickDate(2023, 11, 24);
        assertEquals("12/24/2023", date.getText().toString());
        assertEquals("10.0", field(R.id.txt_morning_prod).getText().toString());
        assertEquals("2.0", field(R.id.txt_evening_sale).getText().toString());
        assertEquals("save changes", ((Button) entry.findViewById(R.id.btn_record_milk)).getText().toString());

        // A date without its year is refused, not parsed.
        date.setText("1225");
        submit();
        assertEquals("Required", date.getError());
        assertFalse(doc("farm_records/milk_production/" + uid + "/DATE_12-25-2023").exists());

        pickDate(2023, 11, 25);
        assertEquals("", field(R.id.txt_morning_prod).getText().toString());
        assertEquals("submit", ((Button) entry.findViewById(R.id.btn_record_milk)).getText().toString());

        // Production is 10+6+4 = 20, sales are 9+6+0.5 = 15.5, and income is 15.5 × 45.5 = 705.25.
        // The tolerances allow for float storage.
        fill("10", "6", "4", "9", "6", "0.5");
        submit();
        DocumentSnapshot milk = doc("farm_records/milk_production/" + uid + "/DATE_12-25-2023");
        assertEquals(new Date("12/25/2023"), milk.get("date"));
        assertEquals(20.0, ((Number) milk.get("totalProd")).doubleValue(), 1e-4);
        assertEquals(15.5, ((Number) milk.get("totalSale")).doubleValue(), 1e-4);
        assertEquals(705.25, ((Number) milk.get("income")).doubleValue(), 1e-3);
        DocumentSnapshot income = doc("farm_records/farm_income/" + uid + "/DATE_12-25-2023");
        assertEquals(705.25, ((Number) income.get("amount")).doubleValue(), 1e-3);
        // The income description separates its parts with tab characters.
        assertEquals("Sold\t15.5\tLitres of milk at Ksh\t45.5\tPer Litre", income.getString("desc"));
        assertEquals("Data Submitted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(),
                shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusesBadInputAndAMissingRate() {
        String uid = signIn();
        entry = Robolectric.buildActivity(MilkRecordEntryActivity.class).setup().get();
        View content = entry.getWindow().getDecorView();
        pickDate(2023, 11, 25);

        // Noon production is left blank, which raises the form message and the field's own error.
        fill("10", "", "4", "9", "6", "4");
        submit();
        assertTrue(shows(content, "All the fields required"));
        assertEquals("Required", field(R.id.txt_noon_prod).getError());

        // A lone decimal point is refused like a blank field.
        fill("10", ".", "4", "9", "6", "4");
        submit();
        assertFalse(doc("farm_records/milk_production/" + uid + "/DATE_12-25-2023").exists());

        // Each sale (11, 7, 5) exceeds its slot's production (10, 6, 4), and every sale field gets
        // its own error.
        fill("10", "6", "4", "11", "7", "5");
        submit();
        assertEquals("Invalid Entry for morning sale", field(R.id.txt_morning_sale).getError());
        assertEquals("Invalid Entry for Noon sale", field(R.id.txt_noon_sale).getError());
        assertEquals("Invalid Entry for Evening sale", field(R.id.txt_evening_sale).getError());

        // Sales equal to production are accepted.
        fill("10", "6", "4", "10", "6", "4");
        // The earlier Snackbars time out first: one queued behind another is held only weakly by
        // the support library, so a garbage collection could drop it before it shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        submit();
        // The earlier sale error is cleared once the values pass. No rate is stored for this user,
        // so the rate Snackbar shows and neither document is written.
        assertNull(field(R.id.txt_morning_sale).getError());
        assertTrue(shows(content, "Please Set The Milk Selling Rates (Ksh) First."));
        assertFalse(doc("farm_records/milk_production/" + uid + "/DATE_12-25-2023").exists());
        assertFalse(doc("farm_records/farm_income/" + uid + "/DATE_12-25-2023").exists());
    }
}
