/*
 * Robolectric tests for posting a cow for sale. The path starts at the cow detail screen, goes
 * through an image picked via the cropper's request, and ends with a submit that writes an "ads"
 * document and sets onSale on the cow. openFromCowDetail stores the cow first, so the later onSale
 * update has a document to change, and it builds PostAdActivity from the Intent the detail screen
 * started, so it receives the same extras the app passes. The second test checks that the photo
 * and the milk and price fields are validated, and that a refused submit writes no ad and leaves
 * the screen open.
 */
package com.zenravik.apps.farmtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.theartofdev.edmodo.cropper.CropImage;
import com.zenravik.apps.farmtrack.models.Animal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

public class PostAdActivityTest extends AppTestBase {

    /**
     * Each test gets a fresh folder for the picked PNG, and JUnit deletes it after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Registers cow KE-12 and opens PostAd from its detail screen's "post on sale". */
    private PostAdActivity openFromCowDetail(String uid) {
        Animal cow = new Animal("cow1", uid, "KE-12", "Friesian", "Cow", false);
        FirebaseFirestore.getInstance().collection("farm_records").document("cows")
                .collection(uid).document("cow1").set(cow);
        CowDetailActivity detail = Robolectric.buildActivity(CowDetailActivity.class,
                new Intent().putExtra("cow", cow)).setup().get();
        detail.findViewById(R.id.btn_post_onsale).performClick();
        return Robolectric.buildActivity(PostAdActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    /** Upload button, the cropper's picker request, and a real 800x600 PNG handed back. */
    private void uploadPhoto(PostAdActivity post) throws Exception {
        post.findViewById(R.id.btn_upload_ad_img).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, pick.requestCode);
        File photo = tmp.newFile();
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", photo);
        // The result Intent carries the file's URI as its data, as the cropper's picker would
        // return it.
        shadowOf(post).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
    }

    /**
     * Text goes into the EditText inside the TextInputLayout, which is also where the errors are
     * set.
     */
    private static void type(Activity a, int id, String text) {
        ((TextInputLayout) a.findViewById(id)).getEditText().setText(text);
    }

    private static CharSequence error(Activity a, int id) {
        return ((TextInputLayout) a.findViewById(id)).getEditText().getError();
    }

    private static List<DocumentSnapshot> ads() {
        return FirebaseFirestore.getInstance().collection("ads").get().getResult().getDocuments();
    }

    @Test
    public void postCowOnSaleWithPhoto() throws Exception {
        String uid = signIn();
        PostAdActivity post = openFromCowDetail(uid);
        assertEquals("TagNo: KE-12 || Gender: Cow", ((TextView) post.findViewById(R.id.lbl_tag_no)).getText().toString());
        uploadPhoto(post);
        TextView marker = post.findViewById(R.id.uploaded_indicator);
        assertEquals(View.VISIBLE, marker.getVisibility());
        assertEquals("Photo uploaded", marker.getText().toString());

        type(post, R.id.txt_milk_per_day, "14");
        type(post, R.id.txt_other_ad_info, "Calm, second calf");
        type(post, R.id.txt_selling_price, "60000");
        post.findViewById(R.id.btn_submit_ad).performClick();
        idle();

        // With one ad in the collection it is the first document. Its docKey must equal the
        // Firestore document id.
        DocumentSnapshot ad = ads().get(0);
        assertEquals(ad.getId(), ad.getString("docKey"));
        assertEquals(uid, ad.getString("postedByUid"));
        assertEquals("KE-12", ad.getString("cowTagNo"));
        assertEquals("Friesian", ad.getString("breed"));
        assertEquals("Cow", ad.getString("gender"));
        assertEquals(14, ((Number) ad.get("milkPerDay")).intValue());
        assertEquals("Calm, second calf", ad.getString("otherDesc"));
        assertEquals(60000f, ((Number) ad.get("sellingPrice")).floatValue(), 0f);
        assertEquals(true, ad.get("onSale"));
        // The stored photo is the picked image shrunk by Compressor and re-encoded as JPEG.
        BufferedImage stored = ImageIO.read(new File(Uri.parse(ad.getString("imageDownloadUrl")).getPath()));
        // Both dimensions must be smaller than the 800 × 600 input.
        assertTrue(stored.getWidth() < 800 && stored.getHeight() < 600);

        // Posting also flips onSale on the stored cow document.
        assertEquals(true, doc("farm_records/cows/" + uid + "/cow1").get("onSale"));
        assertEquals("Cow posted on sale successfully", ShadowToast.getTextOfLatestToast());
        // A successful post shows a toast, starts the ads list and finishes this screen.
        assertEquals(AdsListActivity.class.getName(),
                shadowOf(post).getNextStartedActivity().getComponent().getClassName());
        assertTrue(post.isFinishing());
    }

    @Test
    public void refusedWithoutPhotoOrWithEmptyMilkAndPrice() throws Exception {
        // Submitting with nothing filled marks the photo as missing and sets a required error on
        // both milk and price.
        PostAdActivity post = openFromCowDetail(signIn());
        post.findViewById(R.id.btn_submit_ad).performClick();
        idle();
        TextView marker = post.findViewById(R.id.uploaded_indicator);
        assertEquals(View.VISIBLE, marker.getVisibility());
        assertEquals("Photo Not uploaded", marker.getText().toString());
        assertEquals("This field is required", error(post, R.id.txt_milk_per_day));
        assertEquals("This field is required", error(post, R.id.txt_selling_price));

        // A photo uploaded after the refusal reads as uploaded; the empty price still refuses.
        uploadPhoto(post);
        assertEquals("Photo uploaded", marker.getText().toString());
        type(post, R.id.txt_milk_per_day, "14");
        post.findViewById(R.id.btn_submit_ad).performClick();
        idle();
        // A valid whole number clears the milk error while the price error stays.
        assertNull(error(post, R.id.txt_milk_per_day));
        assertEquals("This field is required", error(post, R.id.txt_selling_price));
        // A decimal milk amount (the ad keeps whole litres) or a price that isn't a number refuses too.
        type(post, R.id.txt_milk_per_day, "14.5");
        type(post, R.id.txt_selling_price, "60000");
        post.findViewById(R.id.btn_submit_ad).performClick();
        assertEquals("This field is required", error(post, R.id.txt_milk_per_day));
        type(post, R.id.txt_milk_per_day, "14");
        type(post, R.id.txt_selling_price, "60,000");
        post.findViewById(R.id.btn_submit_ad).performClick();
        idle();
        assertEquals("This field is required", error(post, R.id.txt_selling_price));
        // None of the refused submits wrote an ad, and the screen is still open.
        assertEquals(0, ads().size());
        assertFalse(post.isFinishing());
    }
}
