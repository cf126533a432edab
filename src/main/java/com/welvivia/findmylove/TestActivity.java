package com.welvivia.findmylove;

import android.os.Bundle;

import d.b.c.n;

/**
 * Only inflates activity_test and adds no behaviour of its own.
 */
public class TestActivity extends n {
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
