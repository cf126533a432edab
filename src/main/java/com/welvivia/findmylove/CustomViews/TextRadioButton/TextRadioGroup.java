/*
 * Groups checkable children and keeps the id of the checked one in checkedId. The constructor
 * reads a starting id from the XML attributes and installs a HierarchyChangeForwarder. For each
 * ManualCheckable child added, the forwarder gives it an id, subscribes the shared
 * CheckedButtonHandler and caches it in viewsById. When a child's state changes, the handler
 * unchecks the old child, checks the clicked one through setCheckedManual and reports through the
 * group's own OnCheckedChangeListener. Calls from code use setCheckedId or clearCheck, which go
 * through the same setChildChecked and updateCheckedId steps.
 */
package com.welvivia.findmylove.CustomViews.TextRadioButton;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.callbacks.ResourceAttrs;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class TextRadioGroup  extends LinearLayout
{
    /**
     * Fallback id counter for devices below API 17, shared by every group and starting at 1.
     */
    public static final AtomicInteger nextViewId;

    static 
    {
        nextViewId = new AtomicInteger(1);
    }

    public int checkedId = -1;
    public app.ui.checkable.ManualCheckable.OnCheckedChangeListener checkedListener;
    public TextRadioGroup.OnCheckedChangeListener checkedChangeListener;
    public HierarchyChangeForwarder hierarchyForwarder;
    /**
     * Cache from view id to child, filled as children are added and also lazily by
     * setChildChecked.
     */
    public HashMap<Integer, View> viewsById = new HashMap<>();

    public class CheckedButtonHandler implements app.ui.checkable.ManualCheckable.OnCheckedChangeListener {

        @Override
        public boolean onCheckedChanged(View view, boolean isChecked)
        {
            // This runs on every state change of a child, including a click that unchecks the
            // selected child. With checkedId 4, a click on child 4 clears it and then checks it
            // again, so the selected child stays checked and the group listener is still called.
            if (checkedId != -1)
            {
                setChildChecked(checkedId, false);
            }
            setChildChecked(view.getId(), true);
            updateCheckedId(view.getId(), true, false);
            return false;
        }
    }

    //Nested Classes used
    public interface OnCheckedChangeListener
    {
        public void onCheckedChanged(View group, View childView, boolean checked, int position);
    }

    public class HierarchyChangeForwarder implements ViewGroup.OnHierarchyChangeListener
    {
        public ViewGroup.OnHierarchyChangeListener delegate;

        @Override
        public void onChildViewAdded(View parent, View child)
        {
            // Only ManualCheckable children of this group get an id, the shared listener and a
            // cache entry; the delegate hears about every child.
            if (parent == TextRadioGroup.this && (child instanceof app.ui.checkable.ManualCheckable))
            {
                int id = child.getId();
                // generates an id if it's missing
                if (id == View.NO_ID)
                {
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
                    {
                        // Compare-and-set loop: it reads the counter, works out the next value
                        // (wrapping from 16777215 back to 1) and retries if another thread moved
                        // the counter first. The value it read becomes the id.
                        for (;;)
                        {
                            id = nextViewId.get();
                            int newValue = id + 1;
                            if (newValue > 16777215)
                                newValue = 1;
                            if (nextViewId.compareAndSet(id, newValue))
                                break;
                        }
                    }
                    else
                    {
                        id = View.generateViewId();
                    }
                    child.setId(id);
                }
                ((app.ui.checkable.ManualCheckable) child).addOnCheckedChangeListener(checkedListener);
                viewsById.put(id, child);
            }
            if (delegate != null)
            {
                delegate.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child)
        {
            if (parent == TextRadioGroup.this &&  (child instanceof app.ui.checkable.ManualCheckable))
            {
                ((app.ui.checkable.ManualCheckable) child).removeOnCheckedChangeListener(checkedListener);
            }
            viewsById.remove(child.getId());
            if (delegate != null)
            {
                delegate.onChildViewRemoved(parent, child);
            }
        }
    }

    //Public Methods
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params)
    {
        // A child that is already checked when added takes over the selection: the old child is
        // unchecked and the new checkedId is recorded silently. This happens before super.addView
        // calls onChildViewAdded.
        if ((child instanceof app.ui.checkable.ManualCheckable) && ((app.ui.checkable.ManualCheckable)child).isChecked())
        {
            if(checkedId!=-1)
                setChildChecked(checkedId,false);
            updateCheckedId(child.getId(),true, true);
        }
        super.addView(child, index, params);
    }

    public void clearCheck()
    {
        setCheckedId(-1, true);
    }

    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams layoutParams)
    {
        return layoutParams instanceof LinearLayout.LayoutParams;
    }

    @Override
    public LinearLayout.LayoutParams generateLayoutParams(AttributeSet attributeSet)
    {
        // Children declared in XML get LinearLayout params, which checkLayoutParams accepts.
        return new LinearLayout.LayoutParams(getContext(), attributeSet);
    }

    public int getCheckedRadioButtonId()
    {
        return checkedId;
    }

    public TextRadioGroup.OnCheckedChangeListener getOnCheckedChangeListener()
    {
        return checkedChangeListener;
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();
        // checks the appropriate radio button as requested in the XML file
        if (checkedId != -1)
        {
            // The children are inflated by this point, so the id from the XML attribute can be
            // found; the selection is recorded without calling the listener.
            setChildChecked(checkedId, true);
            updateCheckedId(checkedId, true, true);
        }
    }

    public void setCheckedId(int viewId, boolean silent)
    {
        // A viewId of -1 always passes, so clearing runs even when nothing is checked, while an id
        // equal to the current one is ignored. For example, with checkedId 5, setCheckedId(7,
        // false) unchecks 5, checks 7, sets checkedId to 7 and passes child 7 to the listener.
        if ((viewId == -1) || (viewId != checkedId))
        {
            if (checkedId != -1)
            {
                setChildChecked(checkedId, false);
            }
            if (viewId != -1)
            {
                setChildChecked(viewId, true);
            }
            updateCheckedId(viewId, true, silent);
        }
    }

    public void setOnCheckedChangeListener(TextRadioGroup.OnCheckedChangeListener listener)
    {
        checkedChangeListener = listener;
    }

    @Override
    public void setOnHierarchyChangeListener(android.view.ViewGroup.OnHierarchyChangeListener listener)
    {
        // The forwarder stays installed as the real hierarchy listener; the caller's listener only
        // becomes its delegate and runs after the group's own handling.
        hierarchyForwarder.delegate = listener;
    }

    public final void setChildChecked(int id, boolean checked)
    {
        // The cache is checked first, then findViewById, and a hit is cached. setCheckedManual
        // changes the child without notifying it, so the group's handler is not entered again.
        View childView = viewsById.get(new Integer(id));
        if(childView==null)
        {
            childView = findViewById(id);
            if(childView != null)
                viewsById.put(new Integer(id), childView);
        }
        if(childView!=null && (childView instanceof app.ui.checkable.ManualCheckable))
            ((app.ui.checkable.ManualCheckable)childView).setCheckedManual(checked);
    }

    public final void updateCheckedId(int id, boolean checked, boolean silent)
    {
        checkedId = id;
        // When silent is true the callback is suppressed. The position argument passed to the
        // listener is the view id, not an index.
        if(checkedChangeListener!=null && !silent)
            checkedChangeListener.onCheckedChanged(this, viewsById.get(id), checked, checkedId);
    }

    public TextRadioGroup(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);

        // Index 0 of ResourceAttrs.textRadioGroup gives the resource id of the child checked at
        // start, or -1 when it is absent; recycle in finally releases the TypedArray even if
        // reading fails.
        TypedArray styledAttributes = getContext().obtainStyledAttributes(attributeSet, ResourceAttrs.textRadioGroup, 0, 0);
        try
        {
            checkedId = styledAttributes.getResourceId(0, -1);
        }
        finally
        {
            styledAttributes.recycle();
        }

        //Create checked change listener
        checkedListener = new CheckedButtonHandler();
        hierarchyForwarder = new HierarchyChangeForwarder();
        // super is called directly because the overridden setter only stores a delegate.
        super.setOnHierarchyChangeListener(hierarchyForwarder);
    }
}
