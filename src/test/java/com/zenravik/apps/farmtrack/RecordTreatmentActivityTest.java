/*
 * Drives the treatment-recording screen under Robolectric and checks both what a submit writes to
 * Firestore and what it refuses. Each test signs in and adds cows through
 * MyCowsActivityTest.addCow. It then opens the screen either through MainActivity's drawer or from
 * a cow's detail screen, fills it with fill and pickRoute, and clicks submit. The stored documents
 * are read back with records, which other test classes in the package also call, so a change to
 * its path or signature reaches them too.
 */
package com.zenravik.apps.farmtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

public class RecordTreatmentActivityTest extends AppTestBase {

    /**
     * Lists every document under farm_records/<kind>/<uid>, for example
     * farm_records/treatment/<uid> for this screen. getResult is read at once, with no wait,
     * because the Firestore these tests run against returns Tasks that are already complete.
     */
    static List<DocumentSnapshot> records(String kind, String uid) {
        return FirebaseFirestore.getInstance().collection("farm_records").document(kind)
                .collection(uid).get().getResult().getDocuments();
    }

    private static void type(RecordTreatmentActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Opens the screen as the drawer's "animal health" item does. */
    private static RecordTreatmentActivity fromDrawer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_animal_health));
        // Robolectric records the Intent instead of starting the next activity, so it is taken
        // from MainActivity's shadow and built into a new activity unchanged, extras and all.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RecordTreatmentActivity.class.getName(), intent.getComponent().getClassName());
        RecordTreatmentActivity a = Robolectric.buildActivity(RecordTreatmentActivity.class, intent).setup().get();
        idle();
        return a;
    }

    /** Every field but the tag and the route; the date through the picker. */
    private static void fill(RecordTreatmentActivity a) {
        a.findViewById(R.id.txt_date_treated).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 2 is March, which matches the new
        // Date("03/15/2019") the tests expect.
        picker.updateDate(2019, 2, 15);
        // The picker's listener fires only on the positive button, so updateDate alone would leave
        // the screen's date unset.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        type(a, R.id.txt_disease_treated, "Mastitis");
        type(a, R.id.txt_drug_given, "Penicillin");
        type(a, R.id.txt_dosage, "10ml");
        type(a, R.id.txt_vet_name, "Dr Otieno");
        type(a, R.id.txt_vet_contact, "254711111111");
        type(a, R.id.txt_treatment_cost, "1500");
    }

    /**
     * Position 0 is refused as no route chosen and position 2 is stored as "Intramuscular". The
     * tests rely on these positions, so reordering the spinner's entries breaks them.
     */
    private static void pickRoute(RecordTreatmentActivity a, int position) {
        ((Spinner) a.findViewById(R.id.administration_route)).setSelection(position);
        idle();
    }

    @Test
    public void fromTheDrawerRecordsTreatmentAndExpense() {
        String uid = signIn();
        MyCowsActivityTest.addCow(uid, "A12", false);
        MyCowsActivityTest.addCow(uid, "B7", false);
        RecordTreatmentActivity a = fromDrawer();
        AutoCompleteTextView tag = a.findViewById(R.id.cow_drop_down_list);
        // Opened from the drawer, the tag field starts empty, yet its adapter already holds both
        // cows, A12 and B7.
        assertEquals("", tag.getText().toString());
        assertEquals(2, tag.getAdapter().getCount());

        fill(a);
        // The tag is typed rather than picked from the drop-down, so the screen must accept a
        // typed tag that matches a cow.
        tag.setText("A12");
        pickRoute(a, 2);
        a.findViewById(R.id.btn_submit_treatment).performClick();
        idle();

        List<DocumentSnapshot> treatments = records("treatment", uid);
        assertEquals(1, treatments.size());
        DocumentSnapshot t = treatments.get(0);
        // The stored docKey must equal the id the document was given.
        assertEquals(t.getId(), t.getString("docKey"));
        assertEquals(uid, t.getString("ownedByUid"));
        assertEquals("A12", t.getString("tagNo"));
        assertEquals("Mastitis", t.getString("diseaseTreated"));
        assertEquals("Intramuscular", t.getString("administrationRoute"));
        // new Date("03/15/2019") is midnight local time, so the screen must store the picked day
        // with no time of day for the dates to be equal.
        assertEquals(new Date("03/15/2019"), t.get("treatmentDate"));
        // The cost is read as any Number because its stored type may be float or double. 1500 is
        // exact in both, so a delta of 0 holds.
        assertEquals(1500.0, ((Number) t.get("treatmentCost")).doubleValue(), 0);
        // One submit also writes one expense under farm_records/farm_expenses/<uid>, carrying the
        // treatment's cost as amount and its date as dateRecorded.
        List<DocumentSnapshot> expenses = records("farm_expenses", uid);
        assertEquals(1, expenses.size());
        assertEquals("Treatment of Cow TagNO A12", expenses.get(0).getString("desc"));
        assertEquals(1500.0, ((Number) expenses.get(0).get("amount")).doubleValue(), 0);
        assertEquals(new Date("03/15/2019"), expenses.get(0).get("dateRecorded"));
        assertEquals("Record Submitted Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fromACowTheTagIsPrefilled() throws InterruptedException {
        String uid = signIn();
        MyCowsActivityTest.addCow(uid, "A7", false);
        // The cow passed as the "cow" extra is A12. A7 shares its first letter, so typing "A"
        // later must offer both tags.
        CowDetailActivity d = Robolectric.buildActivity(CowDetailActivity.class,
                new Intent().putExtra("cow", MyCowsActivityTest.addCow(uid, "A12", false))).setup().get();
        d.findViewById(R.id.btn_cow_treatment).performClick();
        RecordTreatmentActivity a = Robolectric.buildActivity(RecordTreatmentActivity.class,
                shadowOf(d).getNextStartedActivity()).setup().get();
        AutoCompleteTextView tag = a.findViewById(R.id.cow_drop_down_list);
        assertEquals("A12", tag.getText().toString());

        // Once the tags have loaded, a tag's first letters offer the user's tags; the field
        // filters them on a thread of its own.
        idle();
        tag.setText("A");
        // Waits at most 250 × 20 ms, about 5 seconds, for the count to reach 2 (A7 and A12). Each
        // sleep gives the filtering thread time to finish before idle() runs again.
        for (int i = 0; i < 250 && tag.getAdapter().getCount() != 2; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(2, tag.getAdapter().getCount());
    }

    @Test
    public void refusesUnknownTagNoRouteAndEmptyFields() {
        String uid = signIn();
        MyCowsActivityTest.addCow(uid, "A12", false);
        RecordTreatmentActivity a = fromDrawer();
        AutoCompleteTextView tag = a.findViewById(R.id.cow_drop_down_list);
        // With every field empty, drug and cost are marked Required. Only these two errors are
        // checked here.
        a.findViewById(R.id.btn_submit_treatment).performClick();
        assertEquals("Required", ((EditText) a.findViewById(R.id.txt_drug_given)).getError());
        assertEquals("Required", ((EditText) a.findViewById(R.id.txt_treatment_cost)).getError());

        fill(a);
        // Z99 matches none of the user's cows, so the submit is refused with a field error and a
        // toast even though every other field and a route are set.
        tag.setText("Z99");
        pickRoute(a, 1);
        a.findViewById(R.id.btn_submit_treatment).performClick();
        assertEquals("Invalid Tag No", tag.getError());
        assertEquals("No Cow Matches the provided TagNo.", ShadowToast.getTextOfLatestToast());

        tag.setText("A12");
        // With a known tag but position 0, the tag's error is cleared and the route toast is shown
        // instead.
        pickRoute(a, 0);
        a.findViewById(R.id.btn_submit_treatment).performClick();
        assertNull(tag.getError());
        assertEquals("Please select Drug Administration Route", ShadowToast.getTextOfLatestToast());
        // A cost that the decimal keypad allows but that is no number is refused too.
        type(a, R.id.txt_treatment_cost, ".");
        // A real route is set again so that the cost is the only field left to fail.
        pickRoute(a, 1);
        a.findViewById(R.id.btn_submit_treatment).performClick();
        assertEquals("Required", ((EditText) a.findViewById(R.id.txt_treatment_cost)).getError());
        // idle() runs before the reads so any write the screen queued would show. Both collections
        // must still be empty and no screen may have been started.
        idle();
        assertTrue(records("treatment", uid).isEmpty());
        assertTrue(records("farm_expenses", uid).isEmpty());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
