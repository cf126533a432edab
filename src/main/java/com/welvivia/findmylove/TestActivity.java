/*
 * Opens a screen that only inflates the activity_test layout and adds no other lifecycle
 * behaviour.
 */
package com.welvivia.findmylove;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class TestActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
