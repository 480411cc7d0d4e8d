/*
 * Covers the cow detail screen. An on-sale cow hides Post on sale, and a signed-out viewer is sent
 * to login but left alone once signed in. Edit opens a prefilled EditCowActivity whose save
 * rewrites the same cow document. A confirmed delete removes the cow, shows a toast and returns to
 * MyCowsActivity.
 */
package com.zenravik.apps.farmtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.firestore.DocumentSnapshot;
import com.zenravik.apps.farmtrack.models.Animal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CowDetailActivityTest extends AppTestBase {

    /**
     * Passes the Animal object itself as the Serializable "cow" extra, so the screen starts from
     * exactly what addCow returned.
     */
    private static CowDetailActivity detail(Animal cow) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CowDetailActivity.class)
                .putExtra("cow", cow);
        return Robolectric.buildActivity(CowDetailActivity.class, intent).setup().get();
    }

    /**
     * The edit fields are TextInputLayout wrappers; the text lives in the EditText each one holds.
     */
    private static EditText in(EditCowActivity e, int id) {
        return ((TextInputLayout) e.findViewById(id)).getEditText();
    }

    @Test
    public void cowOnSaleHidesPostOnSale() {
        Animal cow = MyCowsActivityTest.addCow(signIn(), "B7", true);
        assertEquals(View.GONE, detail(cow).findViewById(R.id.btn_post_onsale).getVisibility());
    }

    @Test
    public void signedOutGoesToLoginAndBackOnceSignedIn() {
        // The cow belongs to "owner" and nobody is signed in, so the first start must head for
        // login.
        ActivityController<CowDetailActivity> c = Robolectric.buildActivity(CowDetailActivity.class,
                new Intent().putExtra("cow", MyCowsActivityTest.addCow("owner", "A12", false))).setup();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        signIn();
        // Going on through resume checks that coming back after sign-in starts nothing new.
        c.pause().stop().restart().resume();
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void editChangesTheCowsDocument() {
        Animal cow = MyCowsActivityTest.addCow(signIn(), "A12", true);
        CowDetailActivity d = detail(cow);
        d.findViewById(R.id.btn_cow_detail_edit).performClick();
        Intent edit = shadowOf(d).getNextStartedActivity();
        assertEquals(EditCowActivity.class.getName(), edit.getComponent().getClassName());

        EditCowActivity e = Robolectric.buildActivity(EditCowActivity.class, edit).setup().get();
        // The form is filled from the extra: addCow's cow is a Friesian Cow with tag A12.
        assertEquals("A12", in(e, R.id.txt_edit_tag_no).getText().toString());
        assertEquals("Friesian", in(e, R.id.txt_edit_breed).getText().toString());
        assertEquals("Cow", in(e, R.id.txt_edit_gender).getText().toString());
        // Only the tag and breed change. The asserts below check that gender, docKey, ownedByUid
        // and onSale true come through the save unchanged.
        in(e, R.id.txt_edit_tag_no).setText("A13");
        in(e, R.id.txt_edit_breed).setText("Ayrshire");
        e.findViewById(R.id.btn_save_cow).performClick();
        idle();

        // The document is looked up by its original docKey, so changing the tag number does not
        // move it.
        DocumentSnapshot saved = doc("farm_records/cows/" + cow.getOwnedByUid() + "/" + cow.getDocKey());
        assertEquals("A13", saved.getString("tagNo"));
        assertEquals("Ayrshire", saved.getString("breed"));
        assertEquals("Cow", saved.getString("gender"));
        assertEquals(cow.getDocKey(), saved.getString("docKey"));
        assertEquals(cow.getOwnedByUid(), saved.getString("ownedByUid"));
        assertEquals(true, saved.get("onSale"));
        assertEquals(MyCowsActivity.class.getName(),
                shadowOf(e).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteYesRemovesTheCow() {
        Animal cow = MyCowsActivityTest.addCow(signIn(), "A12", false);
        CowDetailActivity d = detail(cow);
        d.findViewById(R.id.btn_cow_detail_delete).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button confirms the delete. The idle call that follows lets the delete
        // callback run before the asserts.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(doc("farm_records/cows/" + cow.getOwnedByUid() + "/" + cow.getDocKey()).exists());
        assertEquals("Cow Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(MyCowsActivity.class.getName(),
                shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }
}
