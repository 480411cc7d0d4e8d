/*
 * Robolectric tests for the cow list and the cow detail screen it opens. addCow stores an Animal
 * under farm_records/cows/{uid} with a Firestore-generated id, which is also passed to the Animal
 * as its first field. One test checks the list, the total count, the on-sale label and the detail
 * screen reached from a row; the other checks the redirect to login when nobody is signed in, and
 * the empty state.
 */
package com.zenravik.apps.farmtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.zenravik.apps.farmtrack.models.Animal;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyCowsActivityTest extends AppTestBase {

    static Animal addCow(String uid, String tag, boolean onSale) {
        // document() with no argument generates a new id locally, so the cow can carry its key
        // before the write.
        DocumentReference ref = FirebaseFirestore.getInstance().collection("farm_records")
                .document("cows").collection(uid).document();
        Animal cow = new Animal(ref.getId(), uid, tag, "Friesian", "Cow", onSale);
        ref.set(cow);
        return cow;
    }

    @Test
    public void listsCowsAndOpensTheDetail() {
        String uid = signIn();
        addCow(uid, "A12", false);
        addCow(uid, "B7", true);
        // A cow stored under a different uid must not be counted, so the total stays at 2.
        addCow("someone-else", "C3", false);
        MyCowsActivity a = Robolectric.buildActivity(MyCowsActivity.class).setup().get();
        idle();

        // The subtitle separates its words with tab characters.
        assertEquals("Total\t2\tCow(s)", a.getSupportActionBar().getSubtitle());
        assertEquals(View.GONE, a.findViewById(R.id.btn_no_cows).getVisibility());
        RecyclerView list = a.findViewById(R.id.my_cow_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // Rows are read from the RecyclerView's laid-out children; the assertions expect A12 first
        // and B7 second.
        View first = list.getChildAt(0);
        assertEquals("A12 || Friesian || Cow",
                ((TextView) first.findViewById(R.id.cow_item_title)).getText().toString());
        // Only B7 was stored with onSale true, and only its row shows the on-sale label.
        assertEquals(View.GONE, first.findViewById(R.id.txt_cow_on_sale).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.txt_cow_on_sale).getVisibility());

        first.findViewById(R.id.btn_view_more).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(CowDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen is built from the Intent the row's button started, so it shows A12's
        // fields. For this cow, which is not on sale, the post-on-sale button is visible.
        CowDetailActivity d = Robolectric.buildActivity(CowDetailActivity.class, detail).setup().get();
        assertEquals("Tag No: A12", ((TextView) d.findViewById(R.id.txt_detail_tag_no)).getText().toString());
        assertEquals("Breed: Friesian", ((TextView) d.findViewById(R.id.txt_detail_breed)).getText().toString());
        assertEquals("Gender: Cow", ((TextView) d.findViewById(R.id.txt_detail_gender)).getText().toString());
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn_post_onsale).getVisibility());
    }

    @Test
    public void noCowsShowsTheRegisterButton() {
        // With no one signed in, the list starts LoginActivity and finishes itself.
        MyCowsActivity out = Robolectric.buildActivity(MyCowsActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(out).getNextStartedActivity().getComponent().getClassName());
        assertTrue(out.isFinishing());
        signIn();
        MyCowsActivity a = Robolectric.buildActivity(MyCowsActivity.class).setup().get();
        idle();
        // With no cows the subtitle stays unset, and the empty text and register button are shown
        // instead of a total.
        assertNull(a.getSupportActionBar().getSubtitle());
        assertEquals(View.VISIBLE, a.findViewById(R.id.txt_no_cows).getVisibility());
        View register = a.findViewById(R.id.btn_no_cows);
        assertEquals(View.VISIBLE, register.getVisibility());
        register.performClick();
        assertEquals(RegisterAnimalActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
