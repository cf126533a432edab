package com.welvivia.findmylove.CustomViews.PreferenceViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

import app.callbacks.ProfilePreferenceAttrs;

public class Around_Profile_CheckBoxPreferenceView extends CheckBoxPreference {
    public View containerView;

    public Around_Profile_CheckBoxPreferenceView(Context context) {
        this(context, null);
    }

    public Around_Profile_CheckBoxPreferenceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Around_Profile_CheckBoxPreferenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);

        // attrs is null when the view is built through the one-argument constructor, so the styled
        // attribute lookup is skipped.
        if (attrs != null) {
            // Retrieve the color.
            TypedArray styledAttributes =
                    context.getTheme().obtainStyledAttributes(attrs, ProfilePreferenceAttrs.attrIds, 0, 0);
            styledAttributes.getColor(1, -1);
            // Release the TypedArray so that it can be reused.
            styledAttributes.recycle();
        }


        //use the custom preference layout file
        setLayoutResource(com.welvivia.findmylove.R.layout.preference_profile);
    }

    public Around_Profile_CheckBoxPreferenceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        //use the custom preference layout file
        setLayoutResource(com.welvivia.findmylove.R.layout.preference_profile);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void performClick(View view) {
        super.performClick(view);
    }

    /**
     * Only a different drawable reference resets mIconResId to 0 and calls notifyChanged(). The same object leaves
     * everything unchanged.
     */
    @Override
    public void setIcon(Drawable icon) {
        super.setIcon(icon);
    }


    @Override
    public void onBindViewHolder(final PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);


        containerView = holder.findViewById(com.welvivia.findmylove.R.id.container);

        // If performClick(view) throws, the click is passed to performClick on holder.itemView, so the row still responds.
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

        // The root is non-clickable so that the only click path is the container listener above.
        holder.itemView.setClickable(false);

    }
}
