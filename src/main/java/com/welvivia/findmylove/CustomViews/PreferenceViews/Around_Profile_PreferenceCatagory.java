package com.welvivia.findmylove.CustomViews.PreferenceViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.preference.SwitchPreferenceCompat;

import app.callbacks.ProfilePreferenceAttrs;

/**
 * Built on SwitchPreferenceCompat but inflated with the category layout set in the constructors.
 */
public class Around_Profile_PreferenceCatagory extends SwitchPreferenceCompat {
    public Around_Profile_PreferenceCatagory(Context context) {
        this(context, null);
    }

    public Around_Profile_PreferenceCatagory(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Around_Profile_PreferenceCatagory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);

        if (attrs != null) {
            // Retrieve the color.
            TypedArray styledAttributes =
                    context.getTheme().obtainStyledAttributes(attrs, ProfilePreferenceAttrs.attrIds, 0, 0);
            styledAttributes.getColor(1, -1);
            // Release the TypedArray so that it can be reused.
            styledAttributes.recycle();
        }

        //use the custom preference layout file
        setLayoutResource(com.welvivia.findmylove.R.layout.preference_profile_catagory);
    }

    public Around_Profile_PreferenceCatagory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        //use the custom preference layout file
        setLayoutResource(com.welvivia.findmylove.R.layout.preference_profile_catagory);
    }

    @Override
    public void setIcon(Drawable icon) {
        super.setIcon(icon);
    }

    /**
     * Order matters here. setIcon(Drawable) sets mIconResId to 0, so mIconResId is assigned resId only after it. The drawable
     * returned by getIcon() is then tinted colorAccent with SRC_IN.
     */
    @Override
    public void setIcon(@DrawableRes int resId) {
        super.setIcon(resId);

        getIcon().setColorFilter(ContextCompat.getColor(getContext(), com.welvivia.findmylove.R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        getIcon().mutate();
    }


}
