/*
 * Checks the animal registration screen in three cases. A full form is stored as a cow document
 * under farm_records/cows/<uid> and opens MyCowsActivity. Empty fields are marked Required and
 * nothing is written. A user who isn't signed in is sent to LoginActivity. Stored cows are read
 * back through RecordTreatmentActivityTest.records.
 */
package com.zenravik.apps.farmtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TextInputLayout;

import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class RegisterAnimalActivityTest extends AppTestBase {

    /**
     * The form's ids name TextInputLayout wrappers, so text and errors are reached through
     * getEditText().
     */
    private static TextInputLayout field(RegisterAnimalActivity a, int id) {
        return a.findViewById(id);
    }

    @Test
    public void registerCowWritesAnimalAndOpensMyCows() {
        String uid = signIn();
        RegisterAnimalActivity a = Robolectric.buildActivity(RegisterAnimalActivity.class).setup().get();
        field(a, R.id.txt_tag_no).getEditText().setText("A12");
        field(a, R.id.txt_breed).getEditText().setText("Friesian");
        field(a, R.id.txt_gender).getEditText().setText("Cow");
        a.findViewById(R.id.btn_register_cow).performClick();
        idle();

        List<DocumentSnapshot> cows = RecordTreatmentActivityTest.records("cows", uid);
        assertEquals(1, cows.size());
        DocumentSnapshot cow = cows.get(0);
        // docKey holds the document's own id, and a newly registered cow has onSale set to false.
        assertEquals(cow.getId(), cow.getString("docKey"));
        assertEquals(uid, cow.getString("ownedByUid"));
        assertEquals("A12", cow.getString("tagNo"));
        assertEquals("Friesian", cow.getString("breed"));
        assertEquals("Cow", cow.getString("gender"));
        assertEquals(false, cow.get("onSale"));
        assertEquals("Cow Registered", ShadowToast.getTextOfLatestToast());
        assertEquals(MyCowsActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAreMarkedRequired() {
        String uid = signIn();
        RegisterAnimalActivity a = Robolectric.buildActivity(RegisterAnimalActivity.class).setup().get();
        // Only breed is filled, so tag and gender must both carry an error while breed carries
        // none. Every field is checked, not just the first empty one.
        field(a, R.id.txt_breed).getEditText().setText("Friesian");
        a.findViewById(R.id.btn_register_cow).performClick();
        idle();
        assertEquals("Required", field(a, R.id.txt_tag_no).getEditText().getError());
        assertNull(field(a, R.id.txt_breed).getEditText().getError());
        assertEquals("Required", field(a, R.id.txt_gender).getEditText().getError());
        assertTrue(RecordTreatmentActivityTest.records("cows", uid).isEmpty());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void signedOutUserIsSentToLogin() {
        // With no signIn() there is no current user, so setup alone must start LoginActivity and
        // finish the screen.
        RegisterAnimalActivity a = Robolectric.buildActivity(RegisterAnimalActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
