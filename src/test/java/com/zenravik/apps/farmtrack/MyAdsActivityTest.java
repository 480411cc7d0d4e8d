/*
 * Checks that MyAdsActivity lists only the signed-in user's ads, and shows its no-ads view when
 * that user has none.
 */
package com.zenravik.apps.farmtrack;

import static com.zenravik.apps.farmtrack.AdDetailActivityTest.postAd;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyAdsActivityTest extends AppTestBase {

    @Test
    public void onlyTheUsersOwnAdsOrNoMyAds() throws Exception {
        // Each signIn switches the current user and returns their uid. ad1 belongs to Peter; ad2
        // belongs to the default user, who stays signed in, so ad2 is the only card.
        postAd("ad1", signIn("Peter Otieno", "peter@farm.test"), "KE-7");
        postAd("ad2", signIn(), "KE-12");
        MyAdsActivity mine = Robolectric.buildActivity(MyAdsActivity.class).setup().get();
        idle();
        RecyclerView grid = mine.findViewById(R.id.my_ads_recyclerview);
        assertEquals(1, grid.getAdapter().getItemCount());
        View card = grid.findViewHolderForAdapterPosition(0).itemView;
        // postAd's ad shows its price as "Ksh 60000.0".
        assertEquals("Ksh 60000.0", ((TextView) card.findViewById(R.id.ad_price)).getText().toString());
        assertEquals(View.GONE, mine.findViewById(R.id.no_my_ads).getVisibility());

        // A third user who posted nothing gets an empty list and the no-ads view.
        signIn("Mary Njeri", "mary@farm.test");
        MyAdsActivity none = Robolectric.buildActivity(MyAdsActivity.class).setup().get();
        idle();
        assertEquals(0, ((RecyclerView) none.findViewById(R.id.my_ads_recyclerview)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, none.findViewById(R.id.no_my_ads).getVisibility());
    }
}
