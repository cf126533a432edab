/*
 * A TextView radio item whose checked flag is flipped by performClick. setChecked passes a real
 * change to every registered ManualCheckable listener in turn. setCheckedManual only stores the
 * flag and mirrors it into the activated state, so a group can restore state without the listeners
 * firing again.
 */
package com.welvivia.findmylove.CustomViews.TextRadioButton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.widget.TextView;

import java.util.ArrayList;

public class TextRadioButton extends TextView implements app.ui.checkable.ManualCheckable
{
    public boolean checked;
    public OnTouchListener touchListener;
    public String unit;
    public String value;

    /**
     * The list keeps duplicates and calls each copy, and removal takes out only the first matching
     * entry.
     */
    public ArrayList<app.ui.checkable.ManualCheckable.OnCheckedChangeListener> observers = new ArrayList<>();

    @Override
    public void removeOnCheckedChangeListener(app.ui.checkable.ManualCheckable.OnCheckedChangeListener listener)
    {
        observers.remove(listener);
    }

    @Override
    public void addOnCheckedChangeListener(app.ui.checkable.ManualCheckable.OnCheckedChangeListener listener)
    {
        observers.add(listener);
    }

    public OnTouchListener getOnTouchListener()
    {
        return touchListener;
    }

    public String getUnit()
    {
        return unit;
    }

    public String getValue()
    {
        return value;
    }

    @Override
    public boolean isChecked()
    {
        return checked;
    }

    @Override
    public boolean performClick()
    {
        // The checked state changes before super.performClick, so handlers see the new value; when
        // super reports that nothing handled the click, this view plays the click sound itself.
        toggle();
        boolean handled = super.performClick();
        if(!handled)
            playSoundEffect(SoundEffectConstants.CLICK);
        return handled;
    }

    @Override
    public void setChecked(boolean checked)
    {
        // An unchanged value produces no notification; for example, setChecked(true) on a view
        // that is already checked does nothing.
        if(this.checked != checked)
        {
            this.checked = checked;
            if (!observers.isEmpty())
            {
                for (int i = 0; i < observers.size(); i++)
                    observers.get(i).onCheckedChanged(this, checked);
            }
        }
    }

    @Override
    public void setCheckedManual(boolean checked)
    {
        this.checked = checked;
        if(checked)
            setActivated(true);
        else
            setActivated(false);
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener)
    {
    }

    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener)
    {
        // The listener is kept only in touchListener for getOnTouchListener; the base View setter
        // is never called.
        this.touchListener = onTouchListener;
    }

    public void setUnit(String value)
    {
        this.unit = value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    @Override
    public void toggle()
    {
        setChecked(!checked);
    }

    public TextRadioButton(Context context)
    {
        super(context);
    }

    public TextRadioButton(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }
}
