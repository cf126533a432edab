package com.welvivia.findmylove.CustomViews.PreferenceViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreferenceCompat;

import app.callbacks.ProfilePreferenceAttrs;

public class Around_Profile_SwitchPreferenceView extends SwitchPreferenceCompat {

    public View containerView;
    public TextView warningView;

    /**
     * null means no warning, and updateWarning then hides warningView.
     */
    public Integer warningResId = null;
    public boolean hideSummary = false;

    public View summaryContainer;

    public Around_Profile_SwitchPreferenceView(Context context) {
        this(context, null);
    }

    public Around_Profile_SwitchPreferenceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * defStyleAttr is not forwarded to super in this constructor.
     */
    public Around_Profile_SwitchPreferenceView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        setLayoutResource(com.welvivia.findmylove.R.layout.preference_profile);
    }

    public Around_Profile_SwitchPreferenceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
     * setIcon(Drawable) resets mIconResId to 0, so resId has to be written to mIconResId after the setIcon(Drawable) call. The result of getIcon() is then
     * tinted colorAccent.
     */
    @Override
    public void setIcon(@DrawableRes int resId) {
        super.setIcon(resId);

        getIcon().mutate();
        getIcon().setColorFilter(ContextCompat.getColor(getContext(), com.welvivia.findmylove.R.color.colorAccent), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void setIcon(Drawable icon) {
        super.setIcon(icon);
    }

    /**
     * warningView is only assigned in onBindViewHolder, so calling this before the first bind throws on the null
     * view. warningResId is a string resource passed to setText(int).
     */
    public final void updateWarning(){
        if(warningResId != null){
            warningView.setVisibility(View.VISIBLE);
            warningView.setText(warningResId);
        }
        else{
            warningView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(final PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // The custom switch is forced visible and the default widget_frame is hidden, so only one
        // switch is shown.
        holder.findViewById(com.welvivia.findmylove.R.id.switchWidget).setVisibility(View.VISIBLE);
        holder.findViewById(android.R.id.widget_frame).setVisibility(View.GONE);

        containerView = holder.findViewById(com.welvivia.findmylove.R.id.container);


        // If performClick(view) throws, the click is forwarded to performClick on holder.itemView.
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

        summaryContainer = holder.findViewById(com.welvivia.findmylove.R.id.summaryContainer);
        // Set on every bind, so a recycled row shows the summary again when hideSummary is false.
        if(hideSummary){
            summaryContainer.setVisibility(View.GONE);
        }
        else {
            summaryContainer.setVisibility(View.VISIBLE);
        }

        warningView = (TextView)holder.findViewById(com.welvivia.findmylove.R.id.warningSummary);
        // Called after warningView is bound so the stored warningResId is reflected on every bind.
        updateWarning();

        // The root is made non-clickable so that clicks go only through containerView.
        holder.itemView.setClickable(false);

    }
}
