/*
 * Checks the treatment list and the tag search it hands on to TreatmentSearchResultsActivity.
 * addTreatment writes records straight into farm_records/treatment/<uid>, and then the list screen
 * is built. search types a tag, clicks search, checks the started Intent and returns it, and
 * results builds the results screen from it. Later searches reach the same results screen through
 * onNewIntent, which must replace its rows and switch its empty-state views.
 */
package com.zenravik.apps.farmtrack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.zenravik.apps.farmtrack.models.TreatmentRecord;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Date;

public class TreatmentListActivityTest extends AppTestBase {

    /**
     * Writes a record for any uid, not only the signed-in one, with a treatment date of 03/15/2019
     * and a cost of 1500. The document's own id goes in as docKey, as the screen's own writes do.
     */
    private static void addTreatment(String uid, String tag, String disease) {
        DocumentReference ref = FirebaseFirestore.getInstance().collection("farm_records")
                .document("treatment").collection(uid).document();
        ref.set(new TreatmentRecord(tag, disease, "Penicillin", "10ml", "Oral", new Date("03/15/2019"),
                "Dr Otieno", "254711111111", new Date(), ref.getId(), uid, 1500f));
    }

    /**
     * The Intent must be ACTION_SEARCH with the typed tag as its SearchManager.QUERY extra, so the
     * results screen can be built from it as from a search.
     */
    private static Intent search(TreatmentListActivity a, String tag) {
        ((EditText) a.findViewById(R.id.txt_search_tag)).setText(tag);
        a.findViewById(R.id.btn_search_tag).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(TreatmentSearchResultsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEARCH, intent.getAction());
        assertEquals(tag, intent.getStringExtra(SearchManager.QUERY));
        return intent;
    }

    private static TreatmentSearchResultsActivity results(Intent intent) {
        TreatmentSearchResultsActivity r = Robolectric.buildActivity(TreatmentSearchResultsActivity.class, intent).setup().get();
        idle();
        return r;
    }

    @Test
    public void listsTreatmentsAndSearchesATag() {
        String uid = signIn();
        addTreatment(uid, "A12", "Mastitis");
        addTreatment(uid, "A1", "Bloat");
        // Another uid's record with the same tag A12 must show nowhere, so the list holds 2 rows
        // and the A12 search finds 1.
        addTreatment("someone-else", "A12", "Lice");
        TreatmentListActivity a = Robolectric.buildActivity(TreatmentListActivity.class).setup().get();
        idle();
        RecyclerView list = a.findViewById(R.id.treatment_recyclerview);
        assertEquals(2, list.getAdapter().getItemCount());
        // The first row is A12's, the first record added, and its date shows as MM/dd/yyyy.
        assertEquals("COW TAGNO A12",
                ((TextView) list.getChildAt(0).findViewById(R.id.txt_treatment_title)).getText().toString());
        assertEquals("Treated On: 03/15/2019",
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_date)).getText().toString());

        TreatmentSearchResultsActivity r = results(search(a, "A12"));
        RecyclerView found = r.findViewById(R.id.treatment_recyclerview_search);
        assertEquals(1, found.getAdapter().getItemCount());
        assertEquals("Disease Treated: Mastitis",
                ((TextView) found.getChildAt(0).findViewById(R.id.tv_disease_treated)).getText().toString());
        assertEquals(View.GONE, r.findViewById(R.id.treatment_not_found).getVisibility());

        // A second search delivered to the same screen shows only its own rows.
        r.onNewIntent(search(a, "A1"));
        idle();
        // Searching "A1" finds only Bloat, not A12's Mastitis, so the search matches the whole
        // tag, not its start.
        assertEquals(1, found.getAdapter().getItemCount());
        assertEquals("Disease Treated: Bloat",
                ((TextView) found.getChildAt(0).findViewById(R.id.tv_disease_treated)).getText().toString());
    }

    @Test
    public void noTreatmentsShowsTextAndSearchFindsNothing() {
        // Built before signIn(), so with no current user the results screen sends the user to
        // LoginActivity.
        TreatmentSearchResultsActivity out = Robolectric.buildActivity(TreatmentSearchResultsActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "A12")).setup().get();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(out).getNextStartedActivity().getComponent().getClassName());
        String uid = signIn();
        TreatmentListActivity a = Robolectric.buildActivity(TreatmentListActivity.class).setup().get();
        idle();
        // With no treatments at all, the list shows its empty text.
        assertEquals(View.VISIBLE, a.findViewById(R.id.txt_no_treatments).getVisibility());
        TreatmentSearchResultsActivity r = results(search(a, "A12"));
        assertEquals(View.VISIBLE, r.findViewById(R.id.treatment_not_found).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.treatment_recyclerview_search).getVisibility());

        // Once a matching record exists, a new search sent to the same screen must switch the
        // views back: rows shown and the not-found text hidden.
        addTreatment(uid, "A12", "Mastitis");
        r.onNewIntent(search(a, "A12"));
        idle();
        assertEquals(View.VISIBLE, r.findViewById(R.id.treatment_recyclerview_search).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.treatment_not_found).getVisibility());
    }
}
