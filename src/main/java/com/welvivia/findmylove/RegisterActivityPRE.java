/*
 * Shows a pre-registration screen whose single button opens RegisterActivity and closes this
 * screen. The window is flagged to lay out without screen limits.
 */
package com.welvivia.findmylove;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class RegisterActivityPRE extends AppCompatActivity {
    public View registerMobileButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity_pre);
        registerMobileButton = findViewById(R.id.register_mobile);
        TextView headingTextView = findViewById(R.id.headingText);
        registerMobileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegisterActivityPRE.this, RegisterActivity.class);
                startActivity(intent);
                // Finishing here removes this screen from the back stack, so pressing back from
                // registration does not return to it.
                finish();
            }
        });
        // let the window extend beyond the screen limits
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
