package com.welvivia.findmylove.CustomViews.PreferenceViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import app.callbacks.ProfilePreferenceAttrs;

public class Around_Profile_ListPreferenceView extends ListPreference {

    public Around_Profile_ListPreferenceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // attrs can be null, and in that case the TypedArray lookup is skipped entirely.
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


    /**
     * Only a new drawable reference reassigns mIcon, clears mIconResId and calls notifyChanged().
     */
    @Override
    public void setIcon(Drawable icon) {
        super.setIcon(icon);
    }


}
