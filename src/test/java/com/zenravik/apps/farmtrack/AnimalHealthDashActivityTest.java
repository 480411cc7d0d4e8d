/*
 * Only checks that the dashboard inflates its layout, whose first view is a text reading Animal
 * Health. No one is signed in for this test.
 */
package com.zenravik.apps.farmtrack;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AnimalHealthDashActivityTest extends AppTestBase {

    @Test
    public void showsItsLayout() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnimalHealthDashActivity.class);
        AnimalHealthDashActivity a = Robolectric.buildActivity(AnimalHealthDashActivity.class, intent).setup().get();
        ViewGroup content = a.findViewById(android.R.id.content);
        // android.R.id.content wraps the inflated layout, so its first child is the layout's root.
        ViewGroup root = (ViewGroup) content.getChildAt(0);
        assertEquals("Animal Health", ((TextView) root.getChildAt(0)).getText().toString());
    }
}
