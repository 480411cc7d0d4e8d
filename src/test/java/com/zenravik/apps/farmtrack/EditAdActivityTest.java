/*
 * Exercises editing an ad that is opened from its detail screen. An ad is posted for the signed-in
 * user with AdDetailActivityTest's helpers, and the detail screen's Edit button starts
 * EditAdActivity. The form's fields are TextInputLayouts, so the helpers reach the text through
 * getEditText(). The test checks the prefilled values, the rejection of empty and non-numeric
 * input, and a valid save. After the save, the ads document keeps every field the form does not
 * cover and takes the new milk, description and price.
 */
package com.zenravik.apps.farmtrack;

import static com.zenravik.apps.farmtrack.AdDetailActivityTest.openDetail;
import static com.zenravik.apps.farmtrack.AdDetailActivityTest.postAd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;

import com.google.firebase.firestore.DocumentSnapshot;
import com.zenravik.apps.farmtrack.models.CowAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class EditAdActivityTest extends AppTestBase {

    /**
     * The generic findViewById infers TextInputLayout, so an id for another view type fails with
     * ClassCastException here.
     */
    private static TextInputLayout field(Activity a, int id) {
        return a.findViewById(id);
    }

    private static void type(Activity a, int id, String text) {
        field(a, id).getEditText().setText(text);
    }

    @Test
    public void editOwnAdFromDetail() throws Exception {
        String uid = signIn();
        CowAd posted = postAd("ad1", uid, "KE-7");
        AdDetailActivity detail = openDetail("ad1");
        detail.findViewById(R.id.ad_detail_btn_edit).performClick();
        EditAdActivity edit = Robolectric.buildActivity(EditAdActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The price is stored as a float, so it comes back as text with its decimal ("60000.0"),
        // while the milk amount shows as a whole number.
        assertEquals("14", field(edit, R.id.txt_edit_milk_per_day).getEditText().getText().toString());
        assertEquals("Calm", field(edit, R.id.txt_edit_other_ad_info).getEditText().getText().toString());
        assertEquals("60000.0", field(edit, R.id.txt_edit_selling_price).getEditText().getText().toString());

        // Milk per day and price are required, as in PostAd.
        type(edit, R.id.txt_edit_milk_per_day, "");
        type(edit, R.id.txt_edit_selling_price, "");
        edit.findViewById(R.id.btn_save_ad).performClick();
        idle();
        assertEquals("This field is required", field(edit, R.id.txt_edit_milk_per_day).getEditText().getError());
        assertEquals("This field is required", field(edit, R.id.txt_edit_selling_price).getEditText().getError());
        // A null intent means no screen was started, so a failed check keeps the user on the form.
        assertNull(shadowOf(edit).getNextStartedActivity());
        // So are a decimal milk amount (whole litres are kept) and a price that is no number.
        type(edit, R.id.txt_edit_milk_per_day, "14.5");
        // A lone "." has no digits, so it fails number parsing and is treated like a missing
        // value.
        type(edit, R.id.txt_edit_selling_price, ".");
        edit.findViewById(R.id.btn_save_ad).performClick();
        assertEquals("This field is required", field(edit, R.id.txt_edit_milk_per_day).getEditText().getError());
        assertEquals("This field is required", field(edit, R.id.txt_edit_selling_price).getEditText().getError());
        // The stored milk amount is still 14 after the rejected attempts, so nothing was written
        // while a field failed its check.
        assertEquals(14, ((Number) doc("ads/ad1").get("milkPerDay")).intValue());

        type(edit, R.id.txt_edit_milk_per_day, "16");
        type(edit, R.id.txt_edit_other_ad_info, "Calm, in calf");
        type(edit, R.id.txt_edit_selling_price, "55000");
        edit.findViewById(R.id.btn_save_ad).performClick();
        idle();

        // The document is read again after idle(), so the asynchronous update has already landed.
        DocumentSnapshot ad = doc("ads/ad1");
        assertEquals(16, ((Number) ad.get("milkPerDay")).intValue());
        assertEquals("Calm, in calf", ad.getString("otherDesc"));
        // The price typed as text is stored as a number. A tolerance of 0 works because 55000 is
        // exact in a float.
        assertEquals(55000f, ((Number) ad.get("sellingPrice")).floatValue(), 0f);
        assertEquals(posted.getImageDownloadUrl(), ad.getString("imageDownloadUrl"));
        assertEquals(uid, ad.getString("postedByUid"));
        assertEquals("KE-7", ad.getString("cowTagNo"));
        assertEquals("Friesian", ad.getString("breed"));
        assertEquals("Cow", ad.getString("gender"));
        // postedOn equals the value from the original post, so editing keeps the first posting
        // time.
        assertEquals(posted.getPostedOn(), ad.get("postedOn"));
        assertEquals(true, ad.get("onSale"));
        assertEquals("Ad Updated", ShadowToast.getTextOfLatestToast());
        assertEquals(MyAdsActivity.class.getName(),
                shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        // A successful save toasts, opens MyAdsActivity and finishes the edit screen, so the form
        // is not left on the stack.
        assertTrue(edit.isFinishing());
    }
}
