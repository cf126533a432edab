package com.welvivia.findmylove.CustomViews.PreferenceViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

/*
* This is custom Preference
* it handels Summary Update for dynamic Summarys Instruction in
*
* updateSummary(text,boolean) method
* boolean -> status(set to true for warning and false for normal color)
* */

public class Around_Profile_BasicPreferenceView extends Preference {
    /**
     * Assigned in onBindViewHolder on every bind, so it is null until the row has been bound at least once.
     */
    public View containerView;

    //these are for holding summary text and its warning color state (red or blue)
    public CharSequence summaryText;
    /**
     * Kept on the object so a summary set before binding is still applied when onBindViewHolder runs later.
     */
    public boolean warning;
    public TextView summaryView;

    public Around_Profile_BasicPreferenceView(Context context) {
        this(context, null);
    }

    public Around_Profile_BasicPreferenceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * defStyleAttr is not passed to super here, unlike the four-argument constructor. mLayoutResId is set
     * after super so it replaces whatever super assigned.
     */
    public Around_Profile_BasicPreferenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);

        //use the custom preference layout file
        setLayoutResource(com.welvivia.findmylove.R.layout.preference_profile);
    }

    public Around_Profile_BasicPreferenceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context,attrs,defStyleAttr,defStyleRes);

        //use the custom preference layout file
        setLayoutResource(com.welvivia.findmylove.R.layout.preference_profile);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void performClick(View view) {
        super.performClick(view);
    }

    /**
     * Acts only when a different drawable reference is passed. Passing the same object is a no-op,
     * so notifyChanged() is not called again.
     */
    @Override
    public void setIcon(Drawable icon) {
        super.setIcon(icon);
    }



    /**
     * The values are always stored first, so a call made before binding or with a null summary is
     * kept for the next bind. The view is only touched when both summaryView and the text are
     * non-null. true picks red_black and false picks blue_500.
     */
    public void updateSummary(CharSequence summary,boolean red){
        summaryText = summary;
        warning = red;
        if(summaryView == null ||summaryText==null)return;
        summaryView.setText(summaryText);
        summaryView.setVisibility(View.VISIBLE);
        int colorResId = com.welvivia.findmylove.R.color.blue_500;
        if(red){
            colorResId = com.welvivia.findmylove.R.color.red_black;
        }
        int textColor = ContextCompat.getColor(getContext(), colorResId);
        summaryView.setTextColor(textColor);
    }

    @Override
    public void onBindViewHolder(final PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        containerView = holder.findViewById(com.welvivia.findmylove.R.id.container);

        // If performClick(view) throws, the click falls back to performClick on holder.itemView, so the row still reacts.
        containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    performClick(view);
                }
                catch(Exception e){
                    holder.itemView.performClick();
                }
            }
        });

        // holder.itemView is made non-clickable so that clicks only arrive through the listener on
        // containerView.
        holder.itemView.setClickable(false);


        TextView titleView = (TextView)holder.findViewById(android.R.id.title);
        // summaryView must be assigned before the updateSummary call below, or its early return
        // would skip the stored text.
        summaryView = (TextView)holder.findViewById(com.welvivia.findmylove.R.id.summaryValue);

        //set masage if any
        updateSummary(summaryText,warning);

    }
}
