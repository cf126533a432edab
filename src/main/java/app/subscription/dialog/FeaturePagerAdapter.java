/*
 * Supplies the five fixed feature pages of the subscription dialog's ViewPager. Each page is
 * inflated on demand from one layout with the activity from the shared holder, filled with an
 * image, heading and text chosen by position, added to the pager container and returned as its own
 * key. isViewFromObject matches that key by identity and destroyItem removes the same view.
 */
package app.subscription.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.welvivia.findmylove.R;

public class FeaturePagerAdapter extends PagerAdapter
{
    public final SubscriptionDialogHolder holder;


    public FeaturePagerAdapter(SubscriptionDialogHolder holder)
    {
        this.holder = holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // The holder keeps the activity only weakly, so it must still be alive when the pager asks
        // for a page.
        final LayoutInflater inflater = LayoutInflater.from(holder.activityRef.get());
        // Inflated without a parent and added by hand below, since a PagerAdapter must attach each
        // page to the container itself.
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.item_single_subscription_feature, null);
        final TextView contentText = rootView.findViewById(R.id.contentText);
        final TextView headingText = rootView.findViewById(R.id.headingText);
        final ImageView headImage = rootView.findViewById(R.id.headImage);

        // Each branch sets all three views; position order is the order the user swipes through.
        if (position == 0)
        {
            headImage.setImageResource(R.drawable.placeholder_quesrionnaire_not_attended);
            headingText.setText("Know your visitors!");
            contentText.setText("Find out who is visiting your profile.");
        }
        else if (position == 1)
        {
            headImage.setImageResource(R.drawable.placeholder_pre_register);
            headingText.setText("Profile likes!");
            contentText.setText("Find out who likes your profile.");
        }
        else if (position == 2)
        {
            headImage.setImageResource(R.drawable.party_popper_emoji);
            headingText.setText("No ADS!");
            contentText.setText("Get an ADS free experience.");
        }
        else if (position == 3)
        {
            headImage.setImageResource(R.drawable.placeholder_how_secretcrush_works);
            headingText.setText("See others in secret!");
            contentText.setText("View profiles of your interest without notifying them.");
        }
        else if (position == 4)
        {
            headImage.setImageResource(R.drawable.placeholder_register_account_secure);
            headingText.setText("Hide you age/distance!");
            contentText.setText("You can decide if your personal information can be seen by others.");
        }

        // The view doubles as the page key, so isViewFromObject can compare by identity and
        // destroyItem can remove it directly.
        container.addView(rootView);
        return rootView;
    }

    @Override
    public int getCount()
    {
        // Must match the number of position branches in instantiateItem.
        return 5;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }
}
