/*
 * Drives the marketplace end to end. Both ads appear as cards showing price, info and photo, and a
 * reused holder drops the "new" badge. A card click opens the detail screen, whose call, SMS and
 * WhatsApp intents are built from the seller's profile. It also checks that a signed-out viewer
 * goes to login only until signed in, and that an empty store shows the no-ads message.
 */
package com.zenravik.apps.farmtrack;

import static com.zenravik.apps.farmtrack.AdDetailActivityTest.postAd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.zenravik.apps.farmtrack.models.CowAd;
import com.zenravik.apps.farmtrack.models.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.Date;

public class AdsListActivityTest extends AppTestBase {

    /** Waits for Glide's background load to put the photo, cropped to the view, in place of the placeholder. */
    static void assertPhotoLoaded(ImageView img) throws InterruptedException {
        // At most 250 passes of 20 ms, about five seconds. Each pass idles the main looper so
        // callbacks posted there can run.
        for (int i = 0; i < 250 && !photoShown(img); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(photoShown(img));
    }

    private static boolean photoShown(ImageView img) {
        Bitmap shown = ((BitmapDrawable) img.getDrawable()).getBitmap();
        // A view not yet laid out has width 0, so the first check keeps a 0x0 bitmap from matching
        // it. The photo counts as loaded only when its bitmap exactly fills the view.
        return img.getWidth() > 0 && shown.getWidth() == img.getWidth() && shown.getHeight() == img.getHeight();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void marketplaceCardDetailAndContactingTheSeller() throws Exception {
        // seller1 never signs in, so its profile is written directly. Its name and phone feed the
        // WhatsApp text and the dial and SMS numbers.
        FirebaseFirestore.getInstance().collection("users").document("seller1")
                .set(new User("seller1", "Peter Otieno", "peter@farm.test", "254711222333"));
        postAd("ad1", "seller1", "KE-7");
        // The plain signIn makes Jane both the viewer and the poster of ad2, so ad1 belongs to
        // someone else and its contact buttons show.
        CowAd old = postAd("ad2", signIn(), "KE-12");
        // Date(0) is the start of 1970. Writing the ad again stores that old posting date, so ad2
        // no longer counts as new.
        old.setPostedOn(new Date(0));
        FirebaseFirestore.getInstance().collection("ads").document("ad2").set(old);

        AdsListActivity list = Robolectric.buildActivity(AdsListActivity.class).setup().get();
        idle();
        RecyclerView grid = list.findViewById(R.id.ads_list_recycler_view);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, list.findViewById(R.id.no_ads).getVisibility());
        // Position 0 holds ad1, as the click below confirms by opening the ad1 document.
        View card = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Ksh 60000.0", text(card, R.id.ad_price));
        assertEquals("Friesian  Cow|| Producing 14 Litres per day", text(card, R.id.ad_info));
        assertPhotoLoaded(card.findViewById(R.id.ad_img));
        // A holder that showed the new ad's "new" icon hides it when rebound to the old ad.
        RecyclerView.Adapter adapter = grid.getAdapter();
        // A holder built outside the grid's layout, bound first to ad1 (posted now) and then to
        // ad2 (Date(0)).
        RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, 0);
        adapter.bindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.ad_new).getVisibility());
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.ad_new).getVisibility());

        card.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("ad1", ((CowAd) open.getSerializableExtra("ad")).getDocKey());
        AdDetailActivity detail = Robolectric.buildActivity(AdDetailActivity.class, open).setup().get();
        assertEquals("Ksh 60000.0", text(detail.getWindow().getDecorView(), R.id.ad_detail_price));
        // Unlike the card, the detail text puts a tab before the pipes and a new line before the
        // extra info.
        assertEquals("Friesian  Cow\t|| Producing 14 Litres\nMore info: Calm",
                text(detail.getWindow().getDecorView(), R.id.ad_detail_info));
        assertPhotoLoaded(detail.findViewById(R.id.ad_detail_img));

        detail.findViewById(R.id.ad_detail_btn_call).performClick();
        idle();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // A dial intent only opens the dialer with the number filled in. A plus is added in front
        // of the stored digits.
        assertEquals("tel:+254711222333", dial.getDataString());
        detail.findViewById(R.id.ad_detail_btn_chat).performClick();
        idle();
        Intent sms = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+254711222333", sms.getDataString());
        detail.findViewById(R.id.ad_detail_btn_whatsapp).performClick();
        idle();
        Intent whatsApp = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, whatsApp.getAction());
        // Here the number stays without the plus. The message, which writes Ksh60000.0 with no
        // space, is Uri.encode-d into the text parameter.
        assertEquals("http://api.whatsapp.com/send?phone=254711222333&text=" + Uri.encode("Hello, Peter Otieno I have seen"
                + " your ad (Selling Friesian  Cow @ Ksh60000.0) On FarmTrack app am interested can we talk?"),
                whatsApp.getDataString());
    }

    @Test
    public void signedOutUserIsSentToLoginUntilSignedIn() {
        ActivityController<AdsListActivity> list = Robolectric.buildActivity(AdsListActivity.class).setup();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertEquals(LoginActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        signIn();
        // Restarting runs onStart again. The earlier login intent was already taken, so null means
        // nothing new was started once signed in.
        list.pause().stop().restart();
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void emptyMarketplaceShowsNoAds() {
        signIn();
        AdsListActivity list = Robolectric.buildActivity(AdsListActivity.class).setup().get();
        // Lets the ads query finish so the empty-state view has been updated.
        idle();
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_ads).getVisibility());
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.ads_list_recycler_view)).getAdapter().getItemCount());
    }
}
