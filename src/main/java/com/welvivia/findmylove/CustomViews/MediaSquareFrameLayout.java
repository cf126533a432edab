package com.welvivia.findmylove.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivia.findmylove.R;

import app.callback.TextActionListener;
import app.billing.UiHelper;

/**
 * Square media tile whose own fields shadow the parent's checkbox, click area and listener, so it
 * must keep both sets in step itself.
 */
public class MediaSquareFrameLayout extends SquareFrameLayout
{
    public FrameLayout checkBoxArea2;
    public RelativeLayout clickableArea2;
    public TextActionListener jobListener2;
    public boolean checked2;
    public ImageView itemSelection;

    public MediaSquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public void initViews()
    {
        // These lookups feed this class's own fields; the parent's clickableArea, checkBoxArea and
        // selectionView stay null, so parent methods using them would fail here.
        clickableArea2 = (RelativeLayout) findViewById(R.id.clickableArea);
        typeIndicator = (ImageView) findViewById(R.id.typeIndicator);
        thumbnail = (ImageView) findViewById(R.id.thumbnail);
        itemSelection = (ImageView) findViewById(R.id.itemSelection);
        checkBoxArea2 = (FrameLayout) findViewById(R.id.checkBoxArea);
        sizeText = (TextView) findViewById(R.id.sizeText);
        checkBoxArea2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The listener only hears the request; checked2 changes only when setChecked is
                // called back.
                if(jobListener2 != null) {
                    if(checked2)
                        jobListener2.onTextAction("");
                    else
                        jobListener2.onTextResult("");
                }
                invalidate();
            }
        });
    }
    // Passing true shows the check box area
    public void setCheckBoxVisible(boolean visible){
        if(checkBoxArea2 != null)
            checkBoxArea2.setVisibility(visible?View.VISIBLE:View.GONE);
    }
    public void resizeCheckBox(){
        // 40dp turned to pixels for the screen; at density 2.0 this is 80 px.
        int width =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,40,getResources().getDisplayMetrics());
        int height=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,40,getResources().getDisplayMetrics());
        // Replaces the layout params outright, so any gravity or margins from XML are lost.
        FrameLayout checkBoxArea2 = (FrameLayout) findViewById(R.id.checkBoxArea);
        checkBoxArea2.setLayoutParams(new FrameLayout.LayoutParams(width,height));
    }
    public void highlight(){
        View thumbnail=findViewById(R.id.thumbnail);
        // Colors this layout's background around the shrunk thumbnail; unhighlight clears it.
        setBackgroundColor(getContext().getResources().getColor(R.color.blue_500));
        UiHelper.scaleInAnimated(thumbnail, 1.0f,0.95f,0,true,null);
    }
    public void unhighlight(){
        View thumbnail=findViewById(R.id.thumbnail);
        setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
        UiHelper.scaleInAnimated(thumbnail,0.95f,1.0f,0,true,null);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }
    @Override
    public void setChecked(boolean checked) {
        // Throws if called before inflation finished, because itemSelection is set in initViews.
        itemSelection.setVisibility(checked ? VISIBLE : GONE);
        checked2 = checked;
    }
    public void setJobListener(TextActionListener listener){
        jobListener2=listener;
    }

    /**
     * The recent-photos rail sets its check box listener under the parent's name; this tile's
     * check box reads jobListener2.
     */
    @Override
    public void setJobListner(TextActionListener listener){
        setJobListener(listener);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Clicks go to the inner area so the checkbox keeps its own click handler; calling this
        // before inflation throws.
        clickableArea2.setOnClickListener(l);
    }
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        clickableArea2.setOnLongClickListener(l);
    }
}
