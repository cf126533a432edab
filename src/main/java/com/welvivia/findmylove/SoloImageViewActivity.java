/*
 * Shows one image from the intent's data URI through Glide. With no URI, or a URI whose text is
 * "null", it shows the default user picture instead. The window is centred once attached, and the
 * transition animation is turned off when the screen pauses.
 */
package com.welvivia.findmylove;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

//Activity to View a single image
public class SoloImageViewActivity extends Activity {
    public ImageView imageView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solo_image_activity);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        imageUri = getIntent().getData();

        imageView = findViewById(R.id.scribble_view);
        // Type 0 adds the default user picture as Glide's placeholder; -1 is used when the extra
        // is absent.
        Integer profileImageViewType = getIntent().getIntExtra("type", -1);

        if(imageUri!=null&&!imageUri.toString().equals("null"))
        {
            RequestBuilder<Drawable> builder = Glide.with(this).load(imageUri);
            if(profileImageViewType==0){
                builder.placeholder(R.drawable.default_user);
            }
            builder.into(imageView);
        } else imageView.setImageResource(R.drawable.default_user);

    }
    public Uri imageUri;
    @Override

    public void onPause() {
        // Zero animation resources turn off the transition as the activity leaves the foreground.
        overridePendingTransition(0, 0);
        super.onPause();

    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = this.getWindow();
        // Gravity is changed on the decor view's existing layout params and reapplied through the
        // window manager. This needs the view to be attached, which is why it runs here.
        WindowManager.LayoutParams layoutParams =(WindowManager.LayoutParams)window.getDecorView().getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        getWindowManager().updateViewLayout(window.getDecorView(), layoutParams);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
