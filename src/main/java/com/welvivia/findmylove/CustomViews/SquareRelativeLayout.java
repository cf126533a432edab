/*
 * Relative layout kept square in onMeasure by passing one measure spec for both dimensions. Height
 * sets the side by default and width sets it when the XML flag is false; without attributes,
 * squareMode stays true.
 */
package com.welvivia.findmylove.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.callbacks.ResourceAttrs;

public class SquareRelativeLayout extends RelativeLayout {
    public boolean squareMode = true;

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        if (attrs != null) {
            TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, ResourceAttrs.squareRelativeLayout, 0, 0);
            // Index 0 defaults to true here, while SquareFrameLayout defaults to false.
            squareMode = styledAttributes.getBoolean(0, true);
            styledAttributes.recycle();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (squareMode)
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        else
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
