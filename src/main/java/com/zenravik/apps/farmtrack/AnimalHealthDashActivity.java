/*
 * Screen that only inflates the animal health dashboard layout and has no behaviour of its own.
 */
package com.zenravik.apps.farmtrack;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class AnimalHealthDashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animal_health_dash);
    }
}
