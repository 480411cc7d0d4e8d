/*
 * Acts only as a launch point: onCreate hands off to ConversationActivity.show and finishes
 * without setting a layout, so leaving the conversation skips past it.
 */
package com.zenravik.apps.farmtrack;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import io.smooch.ui.ConversationActivity;

/**
 * Opens the Smooch support conversation and closes itself.
 */
public class CustomerSupportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConversationActivity.show(this);
        finish();
    }
}
