/*
 * A ListPreference that shows its summary in a right-hand widget TextView instead of the standard
 * summary line, and tints its icon with the accent color. setSummary stores the text and writes it
 * to that view, which exists only once onBindViewHolder has run. Binding therefore re-applies the
 * stored text. When the XML supplies a string array through the custom attribute,
 * setSummaryToEntry turns an index into summary text. The two- and three-argument constructors
 * read that attribute. The one- and four-argument constructors skip it, which leaves entries null.
 */
package com.welvivia.findmylove.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

import com.welvivia.findmylove.R;

import app.callbacks.ResourceAttrs;

public class AroundListPreferenceView extends ListPreference {

    /**
     * Separate from ListPreference's own entries; it is filled only from the custom attribute.
     */
    public String[] entries = null;
    public CharSequence summary;
    public TextView rightSummaryView;

    public AroundListPreferenceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setWidgetLayoutResource(R.layout.preference_rightsummary);
    }

    public AroundListPreferenceView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        loadEntriesFromAttributes(context,attrs);
        setWidgetLayoutResource(R.layout.preference_rightsummary);
    }

    public AroundListPreferenceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        loadEntriesFromAttributes(context,attrs);
        setWidgetLayoutResource(R.layout.preference_rightsummary);
    }

    public AroundListPreferenceView(Context context)
    {
        super(context);
        setWidgetLayoutResource(R.layout.preference_rightsummary);
    }


    @Override
    public void setIcon(int iconResId)
    {
        super.setIcon(iconResId);
        // SRC_IN keeps the icon's alpha shape and paints every visible pixel in the accent color.
        getIcon().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        getIcon().mutate();
    }


    @Override
    public void setIcon(Drawable icon)
    {
        super.setIcon(icon);
        getIcon().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        icon.mutate();
    }

    @Override
    public void setSummary(CharSequence summary)
    {
        // The base summary always stays null so the standard summary line remains empty; the text
        // lives only in the field and the right-hand view.
        super.setSummary(null);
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
                    .obtainStyledAttributes(attrs, ResourceAttrs.aroundListPreferenceView, 0, 0);
            // Index 0 is the first attribute in ResourceAttrs.aroundListPreferenceView; -1 means the attribute
            // is absent.
            int entriesAttr = styledAttributes.getResourceId(0, -1);
            if (entriesAttr!=-1)
            {
                // The resource id points to a string array, which is read into entries; the
                // attribute must reference an array resource.
                entries = context.getResources().getStringArray(entriesAttr);

            }
            // The TypedArray is returned to the framework pool here and must not be read after
            // this call.
            styledAttributes.recycle();
        }

    }

    /**
     * id must be a valid index into entries, or an ArrayIndexOutOfBoundsException is thrown. For
     * example, with entries {"A","B","C"}, id 1 sets the summary to "B". If entries is null, the
     * base summary is still cleared but the stored summary is left unchanged.
     */
    public void setSummaryToEntry(int id)
    {
        super.setSummary(null);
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
    public void onBindViewHolder(PreferenceViewHolder holder)
    {
        super.onBindViewHolder(holder);
        // The view is only available after binding, so any summary set earlier is pushed to it
        // here by re-calling setSummary.
        rightSummaryView = (TextView) holder.findViewById(R.id.right_summary);
        // Long summaries are cut with a trailing ellipsis instead of wrapping in the narrow widget
        // area.
        rightSummaryView.setEllipsize(TextUtils.TruncateAt.END);
        setSummary(summary);
    }

}
