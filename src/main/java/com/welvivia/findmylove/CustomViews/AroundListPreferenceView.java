package com.welvivia.findmylove.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.ListPreference;

import com.welvivia.findmylove.R;

import d.v.l_2;

import app.callbacks.ResourceAttrs;

/**
 * List preference that shows its summary in a right-aligned TextView from preference_rightsummary
 * instead of the standard summary line.
 */
public class AroundListPreferenceView extends ListPreference {

    public String[] entries = null;
    public CharSequence summary;
    public TextView rightSummaryView;

    public AroundListPreferenceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // This constructor does not read the entries attribute, so setSummaryToEntry does nothing
        // until entries is assigned.
        S = R.layout.preference_rightsummary;
    }

    public AroundListPreferenceView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        loadEntriesFromAttributes(context,attrs);
        S = R.layout.preference_rightsummary;
    }

    public AroundListPreferenceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        loadEntriesFromAttributes(context,attrs);
        S = R.layout.preference_rightsummary;
    }

    public AroundListPreferenceView(Context context)
    {
        super(context);
        S = R.layout.preference_rightsummary;
    }


    @Override
    public void K(int iconResId)
    {
        // The accent tint is applied after the drawable is set so it colours the new icon.
        L(d.b.d.a.a.b(o, iconResId));
        w = iconResId;
        e().setColorFilter(d.i.c.a.b(o, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        e().mutate();
    }


    @Override
    public void L(Drawable icon)
    {
        if (x != icon)
        {
            x = icon;
            w = 0;
            q();
        }
        e().setColorFilter(d.i.c.a.b(o, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        icon.mutate();
    }

    @Override
    public void Q(CharSequence summary)
    {
        // The base summary is kept null so the standard summary line stays empty; the text is
        // stored and shown in rightSummaryView.
        super.Q(null);
        this.summary = summary;

        if (rightSummaryView != null) {
            rightSummaryView.setText(summary);
        }
    }

    public void loadEntriesFromAttributes(Context context,AttributeSet attrs)
    {
        if (attrs!=null)
        {
            TypedArray styledAttributes = context.getTheme()
                    .obtainStyledAttributes(attrs, ResourceAttrs.attrGroup4, 0, 0);
            // Index 0 is the first attribute in ResourceAttrs.attrGroup4; -1 means the attribute
            // is absent.
            int entriesAttr = styledAttributes.getResourceId(0, -1);
            if (entriesAttr!=-1)
            {
                entries = context.getResources().getStringArray(entriesAttr);

            }
            // TypedArray must be recycled once read.
            styledAttributes.recycle();
        }

    }

    /**
     * id indexes entries directly, so a value outside 0..length-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setSummaryToEntry(int id)
    {
        super.Q(null);
        if (entries!=null)
        {
            summary = entries[id];
            if (rightSummaryView!=null)
            {
                rightSummaryView.setText(summary);
            }
        }
    }

    @Override
    public void v(l_2 holder)
    {
        super.v(holder);
        // The view is only available after binding, so any summary set earlier is pushed to it
        // here by re-calling Q.
        rightSummaryView = (TextView) holder.D(R.id.right_summary);
        rightSummaryView.setEllipsize(TextUtils.TruncateAt.END);
        Q(summary);
    }

}
