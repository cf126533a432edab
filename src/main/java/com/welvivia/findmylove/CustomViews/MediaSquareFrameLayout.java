/*
 * Media tile for a picker grid. After inflation it looks up its child views into its own tile
 * fields and into the inherited thumbnail, type-indicator and size-label fields, so the inherited
 * bindItem still draws the image and labels. Taps on the check box area reach a
 * TextActionListener: onTextAction when the tile is checked, onTextResult when it is not. The
 * check mark and tileChecked change only through setChecked. Click and long-click listeners attach
 * to the inner clickable area, so initViews must have run from onFinishInflate before they are
 * set.
 */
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

public class MediaSquareFrameLayout extends SquareFrameLayout
{
    public FrameLayout tileCheckBoxArea;
    public RelativeLayout tileClickableArea;
    public TextActionListener tileJobListener;
    public boolean tileChecked;
    public ImageView itemSelection;

    public MediaSquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public void initViews()
    {
        // Every lookup here must succeed, because tileCheckBoxArea is dereferenced below without a
        // null check.
        tileClickableArea = (RelativeLayout) findViewById(R.id.clickableArea);
        typeIndicator = (ImageView) findViewById(R.id.typeIndicator);
        thumbnail = (ImageView) findViewById(R.id.thumbnail);
        itemSelection = (ImageView) findViewById(R.id.itemSelection);
        tileCheckBoxArea = (FrameLayout) findViewById(R.id.checkBoxArea);
        sizeText = (TextView) findViewById(R.id.sizeText);
        tileCheckBoxArea.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The listener only hears the request; tileChecked changes only when setChecked is
                // called back.
                if(tileJobListener != null) {
                    // The callback depends only on the current tileChecked value, so it reflects
                    // the last setChecked call, not the tap itself.
                    if(tileChecked)
                        tileJobListener.onTextAction("");
                    else
                        tileJobListener.onTextResult("");
                }
                invalidate();
            }
        });
    }
    // Passing true shows the check box area
    public void setCheckBoxVisible(boolean visible){
        if(tileCheckBoxArea != null)
            tileCheckBoxArea.setVisibility(visible?View.VISIBLE:View.GONE);
    }
    public void resizeCheckBox(){
        // Converts 40dp to pixels for the screen density, so density 2.0 gives 80px; the cast
        // drops any fraction.
        int width =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,40,getResources().getDisplayMetrics());
        int height=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,40,getResources().getDisplayMetrics());
        FrameLayout tileCheckBoxArea = (FrameLayout) findViewById(R.id.checkBoxArea);
        // The new params carry no margins and default gravity, and they replace whatever the XML
        // set on the check box area.
        tileCheckBoxArea.setLayoutParams(new FrameLayout.LayoutParams(width,height));
    }
    public void highlight(){
        View thumbnail=findViewById(R.id.thumbnail);
        // Colors this layout's background around the shrunk thumbnail; unhighlight clears it.
        setBackgroundColor(getContext().getResources().getColor(R.color.blue_500));
        UiHelper.scaleInAnimated(thumbnail, 1.0f,0.95f,0,true,null);
    }
    public void unhighlight(){
        // Mirrors highlight with a transparent background and the two scale values passed in
        // reverse order.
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
        // Keeps the mark and tileChecked in step, since the check box click handler reads
        // tileChecked to choose its callback.
        itemSelection.setVisibility(checked ? VISIBLE : GONE);
        tileChecked = checked;
    }
    public void setJobListener(TextActionListener listener){
        tileJobListener=listener;
    }

    /**
     * The recent-photos rail sets its check box listener under the parent's name; this tile's
     * check box reads tileJobListener.
     */
    @Override
    public void setJobListner(TextActionListener listener){
        setJobListener(listener);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Calling this before onFinishInflate would reach a null tileClickableArea.
        tileClickableArea.setOnClickListener(l);
    }
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        tileClickableArea.setOnLongClickListener(l);
    }
}
