/*
 * A switch preference that, each time its row is bound, gives the switch widget the app's own
 * thumb and track selector drawables. It sets no layout resource of its own.
 */
package com.welvivia.findmylove.CustomViews.PreferenceViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreferenceCompat;

/*
 * This is custom switch Preference.
 * 1. applies custom thumb and track drawables to the switch
 * */

public class Around_Profile_BasicSwitchPreferenceView extends SwitchPreferenceCompat {

    public Around_Profile_BasicSwitchPreferenceView(Context context) {
        this(context, null);
    }

    public Around_Profile_BasicSwitchPreferenceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * defStyleAttr is accepted but only context and attrs reach super, so the one- and
     * two-argument constructors all end in the two-argument SwitchPreferenceCompat constructor.
     */
    public Around_Profile_BasicSwitchPreferenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs);
    }

    public Around_Profile_BasicSwitchPreferenceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBindViewHolder(final PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // This runs on every bind, so whichever switch view the holder supplies gets the selector
        // drawables. If the bound layout has no view with this id, switchButton is null and the
        // next line throws.
        final SwitchCompat switchButton = (SwitchCompat) holder.findViewById(com.welvivia.findmylove.R.id.switchWidget);
        switchButton.setThumbResource(com.welvivia.findmylove.R.drawable.switch_thumb_selector);
        switchButton.setTrackResource(com.welvivia.findmylove.R.drawable.switch_track_selector);
    }
}
