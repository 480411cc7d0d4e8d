/*
 * Tests the ad detail screen from both sides. The poster sees edit and delete, while another
 * signed-in user sees call, chat and WhatsApp. Confirming delete removes the ad, clears the cow's
 * onSale flag, shows a toast and opens MyAdsActivity, even when the cow is already gone. postAd
 * and openDetail build this state, and AdsListActivityTest reuses postAd.
 */
package com.zenravik.apps.farmtrack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.zenravik.apps.farmtrack.models.Animal;
import com.zenravik.apps.farmtrack.models.CowAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Date;

import javax.imageio.ImageIO;

public class AdDetailActivityTest extends AppTestBase {

    /** What PostAd leaves: the poster's cow on sale, its photo in storage, ads/<id>. */
    static CowAd postAd(String id, String uid, String tagNo) throws Exception {
        // The cow key is "cow-" plus the ad id, so ad1's cow lives at
        // farm_records/cows/<uid>/cow-ad1, the path deleteOwnAd checks.
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("farm_records").document("cows").collection(uid).document("cow-" + id)
                .set(new Animal("cow-" + id, uid, tagNo, "Friesian", "Cow", true));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 200x200 image encoded as JPEG gives real image bytes to upload and, in the list
        // tests, for Glide to decode.
        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        // Task.getResult throws unless the task has completed, so the upload must be finished by
        // the time putBytes returns. The photo is stored under ads/<uid>/<tagNo>.
        String url = FirebaseStorage.getInstance().getReference("ads").child(uid).child(tagNo)
                .putBytes(jpeg.toByteArray()).getResult().getDownloadUrl().toString();
        // The values 14, "Calm" and 60000f reappear on screen as "Producing 14 Litres", "More
        // info: Calm" and "Ksh 60000.0". new Date() makes the ad recent, unlike the Date(0) copy
        // in AdsListActivityTest.
        CowAd ad = new CowAd(id, uid, tagNo, "Friesian", "Cow", url, 14, "Calm", 60000f, new Date(), true);
        db.collection("ads").document(id).set(ad);
        return ad;
    }

    /** AdDetail as a card opens it: the ad read back from the store under the "ad" extra. */
    static AdDetailActivity openDetail(String id) {
        return Robolectric.buildActivity(AdDetailActivity.class,
                new Intent().putExtra("ad", doc("ads/" + id).toObject(CowAd.class))).setup().get();
    }

    private static int[] visibilities(AdDetailActivity a, int... ids) {
        int[] v = new int[ids.length];
        // Results keep the order of the ids, so the expected arrays compare position by position.
        for (int i = 0; i < ids.length; i++) v[i] = a.findViewById(ids[i]).getVisibility();
        return v;
    }

    @Test
    public void posterGetsEditAndDeleteOthersGetContactButtons() throws Exception {
        String seller = signIn("Peter Otieno", "peter@farm.test");
        postAd("ad1", seller, "KE-7");
        int[] buttons = {R.id.ad_detail_btn_call, R.id.ad_detail_btn_chat, R.id.ad_detail_btn_whatsapp,
                R.id.ad_detail_btn_edit, R.id.ad_detail_btn_delete};
        // The expected arrays follow the order of buttons: call, chat, WhatsApp, edit, delete.
        int G = View.GONE, V = View.VISIBLE;
        assertArrayEquals(new int[]{G, G, G, V, V}, visibilities(openDetail("ad1"), buttons));
        // The no-argument signIn creates a second account, so the same ad is now opened by someone
        // who did not post it.
        signIn();
        assertArrayEquals(new int[]{V, V, V, G, G}, visibilities(openDetail("ad1"), buttons));
    }

    @Test
    public void deleteOwnAd() throws Exception {
        String uid = signIn();
        postAd("ad1", uid, "KE-7");
        AdDetailActivity detail = openDetail("ad1");
        detail.findViewById(R.id.ad_detail_btn_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the delete and update callbacks finish before the asserts.
        idle();

        assertFalse(doc("ads/ad1").exists());
        // Comparing with a boxed false also fails when the field is missing, because get then
        // returns null.
        assertEquals(false, doc("farm_records/cows/" + uid + "/cow-ad1").get("onSale"));
        assertEquals("Ad Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(MyAdsActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // An ad whose cow is gone is still deleted, confirmed and left.
        postAd("ad2", uid, "KE-8");
        FirebaseFirestore.getInstance().collection("farm_records").document("cows").collection(uid)
                .document("cow-ad2").delete();
        AdDetailActivity orphan = openDetail("ad2");
        orphan.findViewById(R.id.ad_detail_btn_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(doc("ads/ad2").exists());
        assertEquals(MyAdsActivity.class.getName(),
                shadowOf(orphan).getNextStartedActivity().getComponent().getClassName());
    }
}
