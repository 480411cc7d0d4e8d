/*
 * Checks that the drawer's customer-care item ends in a support chat that carries the signed-in
 * user's name and email. The test re-runs the application's onCreate after each sign-in, so the
 * chat user is rebuilt from whoever is signed in at that moment. It then follows the recorded
 * intents from MainActivity, through CustomerSupportActivity, which only forwards, into
 * ConversationActivity. The first content view of ConversationActivity shows the user.
 */
package com.zenravik.apps.farmtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.smooch.core.User;
import io.smooch.ui.ConversationActivity;

public class CustomerSupportActivityTest extends AppTestBase {

    @Test
    public void customerCareOpensTheConversationForTheSignedInUser() {
        // A users document without a full name starts the app too.
        signIn(null, "no.name@farm.test");
        ((FarmTrackApp) RuntimeEnvironment.getApplication()).onCreate();
        // idle() lets the work queued by the first onCreate finish before the second sign-in
        // replaces the user.
        idle();
        signIn("Jane Wanjiru", "jane@farm.test");
        ((FarmTrackApp) RuntimeEnvironment.getApplication()).onCreate();
        idle();
        // A two-word full name is split into first and last name, and only the later sign-in's
        // values are expected to remain.
        assertEquals("Jane", User.getCurrentUser().getFirstName());
        assertEquals("Wanjiru", User.getCurrentUser().getLastName());
        assertEquals("jane@farm.test", User.getCurrentUser().getEmail());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_customer_care));
        // getNextStartedActivity removes the recorded intent, so each started screen can be read
        // only once.
        Intent care = shadowOf(main).getNextStartedActivity();
        assertEquals(CustomerSupportActivity.class.getName(), care.getComponent().getClassName());

        CustomerSupportActivity support =
                Robolectric.buildActivity(CustomerSupportActivity.class, care).setup().get();
        Intent conversation = shadowOf(support).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), conversation.getComponent().getClassName());
        // The support screen starts the conversation during setup and finishes itself, leaving no
        // screen of its own behind.
        assertTrue(support.isFinishing());

        Activity chat = Robolectric.buildActivity(ConversationActivity.class, conversation).setup().get();
        // The chat's first child in the content frame is cast to a TextView, which the assertion
        // below reads.
        TextView text = (TextView) ((android.view.ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Chat with support: Jane Wanjiru (jane@farm.test)", text.getText().toString());
    }
}
