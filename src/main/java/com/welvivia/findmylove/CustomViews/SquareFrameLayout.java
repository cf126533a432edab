/*
 * Base square tile. It reads a squareMode flag from XML attributes, and onMeasure then feeds one
 * measure spec to both dimensions so the view stays square. After inflation, initViews finds the
 * child views and, when a check box area exists, reports its taps to jobListener as onTextAction
 * if checked or onTextResult if not. bindItem fills the tile from a media type, a URI and a size,
 * and loads the image through Glide. The checked flag changes only through setChecked.
 */
package com.welvivia.findmylove.CustomViews;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivia.findmylove.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import app.callback.TextActionListener;
import app.callbacks.ResourceAttrs;
import app.text.MessageFormatter;
import app.billing.FeedMedia;

public class SquareFrameLayout extends FrameLayout {
    public FrameLayout checkBoxArea;
    public RelativeLayout clickableArea;
    /**
     * True lets height set the square's side and false lets width set it; the value is fixed at
     * construction.
     */
    public final boolean squareMode;
    public boolean checked;
    public TextActionListener jobListener;
    public ImageView typeIndicator;
    public ImageView thumbnail;
    public ImageView selectionView;
    public TextView sizeText;

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            // Index 0 of the styled array is the square-mode flag and defaults to false; recycle
            // returns the array for reuse.
            TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, ResourceAttrs.squareFrameLayout, 0, 0);
            squareMode                 = styledAttributes.getBoolean(0,                 false);
            boolean aspectLockEnabled  = styledAttributes.getBoolean(1,                 false);
            styledAttributes.recycle();
        } else {
            squareMode                 = false;
        }
    }
    public void initViews(){
        clickableArea = (RelativeLayout) findViewById(R.id.clickableArea);
        typeIndicator = (ImageView) findViewById(R.id.typeIndicator);
        thumbnail = (ImageView) findViewById(R.id.thumbnail);
        selectionView = (ImageView) findViewById(R.id.itemSelection);
        checkBoxArea = (FrameLayout) findViewById(R.id.checkBoxArea);
        sizeText = (TextView) findViewById(R.id.sizeText);
        // Layouts without a check box area skip this listener, so jobListener is then never called
        // from this class.
        if(checkBoxArea != null)
        {
            checkBoxArea.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if(jobListener != null)
                    {
                        if(checked)
                            jobListener.onTextAction("");
                        else
                            jobListener.onTextResult("");
                    }
                    invalidate();
                }
            });
        }

    }
    public void bindItem(Context context,Integer type,Uri uri,long mediaSize){
        if (type == -1)
            typeIndicator.setVisibility(GONE);
        else {
            typeIndicator.setVisibility(VISIBLE);
            // a type without an icon (a GIF, 5) hides it too
            Integer icon = FeedMedia.iconForType(type);
            if (icon == null)
                typeIndicator.setVisibility(GONE);
            else
                typeIndicator.setImageResource(icon);
        }
        thumbnail.setImageDrawable(null);
        // RGB_565 uses 2 bytes per pixel instead of 4, centerCrop fills the square, and DATA
        // caches the source bytes on disk.
        RequestOptions options = new RequestOptions().format(DecodeFormat.PREFER_RGB_565).centerCrop()
                .placeholder(R.drawable.ic_photo_camera_white)
                .diskCacheStrategy(DiskCacheStrategy.DATA);
        // thumbnail(0.5F) shows a half-resolution load first while the full image decodes.
        Glide.with(context).asDrawable().load(uri).apply(options).thumbnail(0.5F).into(thumbnail);
        // -1 means unknown size and hides the label; a known size shows it again on a recycled view.
        if(mediaSize == -1){
            sizeText.setVisibility(View.GONE);
        }
        else
        {
            sizeText.setVisibility(View.VISIBLE);
            sizeText.setText(MessageFormatter.formatBytes(mediaSize));
        }

    }
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A height spec of exactly 300px gives a 300 by 300 view, and the width spec is ignored.
        if (squareMode)
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        else
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public void setChecked(boolean checked) {
        selectionView.setVisibility(checked ? VISIBLE : GONE);
        this.checked = checked;
    }
    public void setJobListner(TextActionListener listener){
        jobListener=listener;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Clicks land on clickableArea rather than on this layout, so initViews must have run
        // first.
        clickableArea.setOnClickListener(l);
    }

}
