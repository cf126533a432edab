/*
 * Shared state for one subscription dialog: the listeners and pager adapter in this package each
 * keep the same instance and read the activity, dialog and plan group from it. The constructor
 * sets only the activity reference; every other field stays null until assigned.
 */
package app.subscription.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welvivia.findmylove.CustomViews.TextRadioButton.TextRadioGroup;

import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;

public class SubscriptionDialogHolder
{
    /**
     * Weak, so the holder does not keep the activity alive; get() returns null once it is
     * collected.
     */
    public WeakReference<Activity> activityRef;

    public AlertDialog dialog;

    public View footer;

    public View header;

    public TextView titleText;

    public TextView subtitleText;

    public TextView footerText;

    public ViewPager featurePager;

    public TextRadioGroup planGroup;

    public SubscriptionDialogHolder(WeakReference<Activity> activityRef)
    {
        this.activityRef = activityRef;
    }
}
