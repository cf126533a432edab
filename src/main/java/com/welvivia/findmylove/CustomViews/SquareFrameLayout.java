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

import e.b.a.l.b;
import e.b.a.l.t.k_2;
import e.b.a.l.v.c.l_2;
import e.b.a.p.a;
import e.b.a.p.f_2;
import app.callback.TextActionListener;
import app.callbacks.ResourceAttrs;
import app.text.MessageFormatter;
import app.billing.FeedMedia;

/**
 * Frame that forces equal sides and shows a media thumbnail, type icon, size label and checkbox.
 */
public class SquareFrameLayout extends FrameLayout {
    public FrameLayout checkBoxArea;
    public RelativeLayout clickableArea;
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
            // Attribute 0 picks which measure spec sets the side; attribute 1 is read but unused.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, ResourceAttrs.attrGroup9, 0, 0);
            squareMode                 = a.getBoolean(0,                 false);
            boolean aspectLockEnabled  = a.getBoolean(1,                 false);
            a.recycle();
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
        // Layouts may leave out the checkbox area, so the click handler is wired only when it
        // exists.
        if(checkBoxArea != null)
        {
            checkBoxArea.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if(jobListener != null)
                    {
                        // Reports the request to flip the state; the visible state changes only
                        // through setChecked.
                        if(checked)
                            jobListener.onDisable("");
                        else
                            jobListener.onEnable("");
                    }
                    invalidate();
                }
            });
        }

    }
    public void bindItem(Context context,Integer type,Uri uri,long mediaSize){
        // Unboxing throws if type is null; -1 hides the type icon.
        if (type == -1)
            typeIndicator.setVisibility(GONE);
        else {
            typeIndicator.setVisibility(VISIBLE);
            typeIndicator.setImageResource(FeedMedia.iconOf(type));
        }
        // Cleared first so a recycled view does not show the old image while loading.
        thumbnail.setImageDrawable(null);
        a baseOptions = new f_2();
        b decodeFormat = b.PREFER_RGB_565;
        a formatOptions = baseOptions.l(l_2.f, decodeFormat).l(e.b.a.l.v.g.i_2.a, decodeFormat);
        f_2 options = ((f_2) formatOptions.r(e.b.a.l.v.c.k_2.c, new e.b.a.l.v.c.i_2()))
                .h(R.drawable.ic_photo_camera_white)
                .d(k_2.c);
        // The thumbnail loads at half size, decoded as RGB_565, with the camera icon as
        // placeholder.
        e.b.a.b.c(context).d(context).k().B(uri).a(options).D(0.5F).A(thumbnail);
        // -1 means unknown size; note that later binds never make the label visible again.
        if(mediaSize == -1){
            sizeText.setVisibility(View.GONE);
        }
        else
        {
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
        // Both sides use one spec: height in square mode, otherwise width, so the view is always
        // square.
        if (squareMode)
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        else
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public void setChecked(boolean checked) {
        // Needs initViews to have found itemSelection first, or this throws.
        selectionView.setVisibility(checked ? VISIBLE : GONE);
        this.checked = checked;
    }
    public void setJobListner(TextActionListener listner){
        jobListener=listner;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Clicks go to the inner area so the checkbox keeps its own handler.
        clickableArea.setOnClickListener(l);
    }

}
