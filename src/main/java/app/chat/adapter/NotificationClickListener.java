package app.chat.adapter;

import android.content.Intent;
import android.view.View;

import com.welvivia.findmylove.UserListingActivity;

import app.billing.BillingManager;
import app.billing.UiHelper;

/**
 * Handles click events for notification items.
 * Launches UserListingActivity for the notification's type, or shows the
 * subscription popup when there is no active purchase.
 */
public class NotificationClickListener implements View.OnClickListener {
    
    public final NotificationsAdapter adapter;
    public final int position;
    
    public NotificationClickListener(NotificationsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
    
    @Override
    public void onClick(View v) {
        if (BillingManager.getInstance().hasActivePurchase()) {
            // isPremium is set only on the purchase path and never cleared here.
            adapter.isPremium = true;
            Intent intent = new Intent(adapter.context, UserListingActivity.class);
            // The notification's type tells the listing screen which list to show.
            intent.putExtra("activityType", adapter.notifications.get(position).notificationData.type);
            adapter.context.startActivity(intent);
        } else {
            UiHelper.showSubscriptionPopup(adapter.context, null);
        }
    }
}
