/*
 * A plain Preference that shows its summary in the same right-hand widget TextView as the list
 * variant, and can color and center its title. The title color and centering are read from custom
 * attributes in the three-argument constructor. They are applied each time the row is bound. The
 * one- and two-argument constructors chain into that constructor. The four-argument constructor
 * reads no attributes, so titleColor stays -1, meaning unset, and titleCentered stays false.
 */
package com.welvivia.findmylove.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.welvivia.findmylove.R;

import app.callbacks.ResourceAttrs;

public class AroundPreferenceView extends Preference
{
    public TextView rightSummaryView;
    public CharSequence summary;
    public AroundPreferenceView(Context context, AttributeSet attrs, int defStyleAttr,int defStyleRes)
    {
        super(context, attrs, defStyleAttr,defStyleRes);
        setWidgetLayoutResource(R.layout.preference_rightsummary);
    }

    /**
     * -1 is the "no color given" marker checked in onBindViewHolder.
     */
    public int titleColor=-1;
    public boolean titleCentered;

    public AroundPreferenceView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public AroundPreferenceView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        // defStyleAttr is not passed on, so the base class gets only context and attrs.
        super(context, attrs);
        if (attrs!=null)
        {
            TypedArray styledAttributes = context.getTheme()
                    .obtainStyledAttributes(attrs, ResourceAttrs.aroundPreferenceView, 0, 0);
            // Index 1 is the color attribute and index 0 the centering flag, by their positions in
            // ResourceAttrs.aroundPreferenceView.
            titleColor = styledAttributes.getColor(1, -1);
            titleCentered = styledAttributes.getBoolean(0, false);
            styledAttributes.recycle();
        }
        setWidgetLayoutResource(R.layout.preference_rightsummary);
    }

    public AroundPreferenceView(Context context)
    {
        this(context, null);
    }
    @Override
    public void setIcon(int iconResId)
    {
        super.setIcon(iconResId);
        // SRC_IN repaints the icon in the accent color while keeping its transparency.
        getIcon().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        getIcon().mutate();
    }
    @Override
    public void setIcon(Drawable icon)
    {
        // Unlike the resource-id overload, a drawable passed here is not tinted.
        super.setIcon(icon);



    }
    @Override
    public void setSummary(CharSequence summary)
    {
        // The base summary is left null and the text is kept for rightSummaryView, which exists
        // only after onBindViewHolder binds.
        super.setSummary(null);
        this.summary = summary;

        if (rightSummaryView != null) {
            rightSummaryView.setText(summary);
        }
    }
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder)
    {
        super.onBindViewHolder(holder);
        TextView titleView = (TextView) holder.findViewById(android.R.id.title);
        if (titleColor!=-1)
        {
            titleView.setTextColor(titleColor);
        }
        if (titleCentered)
        {
            // Gravity alone centers text only within the view's width, so the layout params are
            // also widened to MATCH_PARENT to center the title across the whole row.
            titleView.setGravity(Gravity.CENTER_HORIZONTAL);
            try
            {
                titleView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
            }
            catch (Exception e)
            {
            }
            titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        }
        else
        {
            // Row views are recycled between preferences, so the alignment is set explicitly to
            // undo centering left by a previous binding.
            titleView.setGravity(Gravity.LEFT);
        }
        rightSummaryView =(TextView) holder.findViewById(R.id.right_summary);
        // rightSummaryView is now bound, so the text stored before binding finally reaches the
        // screen.
        setSummary(summary);
    }
}
