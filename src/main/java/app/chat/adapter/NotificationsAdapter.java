/*
 * Shows profile-reaction and profile-visit notifications in a RecyclerView and supplies date
 * headers to a decoration through DecorationCallbacks. Whether the user has an active purchase is
 * read once from BillingManager in the constructor; it decides whether the text names the other
 * user or says "Someone", and whether a blurred default avatar covers the real one. shouldDecorate
 * and bindDecorHolder let the decoration place a date header above a row where the day changes.
 * Each bind wires a NotificationClickListener to both the row and its action button.
 */
package app.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import com.welvivia.findmylove.DataTypes.NotificationsListData;
import com.welvivia.findmylove.R;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.vanniktech.emoji.EmojiTextView;

import jp.wasabeef.blurry.Blurry;

import app.text.MessageFormatter;
import app.billing.UserHelper;
import app.billing.BillingManager;
import app.chat.decor.DateDecoration;
import app.chat.decor.callback.DecorationCallbacks;
import app.chat.holder.DecorTextHolder;

import java.util.ArrayList;

public class NotificationsAdapter extends RecyclerView.Adapter implements DecorationCallbacks {

    public Context context;
    public ArrayList<NotificationsListData> notifications;
    public RequestManager requestManager;
    public SparseBooleanArray selectedPositions;
    public boolean isPremium;

    public NotificationsAdapter(Context context, ArrayList<NotificationsListData> notifications, Activity activity) {

        Color.parseColor("#30000000");
        requestManager = Glide.with(context);
        // Read only here, so a purchase made while the list is open shows only once a new adapter
        // is built.
        isPremium = BillingManager.getInstance().hasActivePurchase();

        this.context = context;
        ResourcesCompat.getFont(context, R.font.gotham_rounded_book);
        this.notifications = notifications;

        selectedPositions = new SparseBooleanArray();
    }

    @Override
    public boolean shouldDecorate(int position, boolean reverseLayout) {

        // A non-null answer from getShowDateHeader decides directly; null falls through to
        // comparing the row with its neighbour.
        Boolean showDate = DateDecoration.getShowDateHeader(notifications.size(), position, reverseLayout, notifications.get(position).notificationData.timestamp);
        if (showDate != null) {
            return showDate;
        }
        else {
            int index;
            // With reverseLayout the row is compared with the next one, otherwise with the previous
            // one.
            if (reverseLayout) {
                index = position + 1;
            }

            else {
                index = position - 1;
            }

            long timestamp;
            long neighbourTimestamp;

            timestamp = notifications.get(position).notificationData.timestamp;
            neighbourTimestamp = notifications.get(index).notificationData.timestamp;

            if (index >= 0 && index < notifications.size()) {
                // A header appears when DateDecoration.isDifferentDay reports the row's timestamp
                // and its neighbour's as falling on different days.
                return DateDecoration.isDifferentDay(timestamp, neighbourTimestamp);
            }
            else {
                return false;
            }
        }
    }

    @Override
    public void bindDecorHolder(DecorTextHolder decorationViewHolder, int position) {
        // The header text comes from the timestamp of the row it sits above.
        decorationViewHolder.textView.setText(DateDecoration.formatDate(notifications.get(position).notificationData.timestamp));
    }

    //adapter methods
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return notifications != null ? notifications.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        NotificationViewHolder holder = (NotificationViewHolder) viewHolder;

        // One listener serves both the action button and the whole row, so a tap on either does
        // the same.
        NotificationClickListener notificationClickListener = new NotificationClickListener(this, position);
        holder.actionButton.setOnClickListener(notificationClickListener);
        holder.container.setOnClickListener(notificationClickListener);

        // Type 500 is worded as reactions and 600 as visits; the asterisks mark the name for
        // applyMarkdownStyles.
        if (notifications.get(position).notificationData.type == 500) {

            holder.actionButton.setText("SEE ALL REACTIONS");
            // A queue above 1 gives the grouped wording, for example queue 3 without a purchase:
            // "*Someone* and 3 others loved your profile. Tap to see all reactions."
            if (notifications.get(position).queue > 1) {
                holder.contentText.setText(MessageFormatter.applyMarkdownStyles(context, (isPremium ? "*"+notifications.get(position).userData.user_name+"*" : "*Someone*") + " and " + notifications.get(position).queue + " others loved your profile." + (!isPremium ? " Tap to see all reactions." : ""), true));
            }
            else {
                holder.contentText.setText(MessageFormatter.applyMarkdownStyles(context, (isPremium ? "*"+notifications.get(position).userData.user_name+"*" : "*Someone*") + " loved your profile." + (!isPremium ? " Tap to see in detail." : ""), true));
            }
        }

        else if (notifications.get(position).notificationData.type == 600) {

            holder.actionButton.setText("SEE ALL VISITS");
            if (notifications.get(position).queue > 1) {
                holder.contentText.setText(MessageFormatter.applyMarkdownStyles(context, (isPremium ? "*"+notifications.get(position).userData.user_name+"*" : "*Someone*") + " and " + notifications.get(position).queue + " others visited your profile." + (!isPremium ? " Tap to see all visits." : ""), true));
            }
            else {
                // Without a purchase, both visit wordings end with the same "Tap to see all
                // visits." hint.
                holder.contentText.setText(MessageFormatter.applyMarkdownStyles(context, (isPremium ? "*"+notifications.get(position).userData.user_name+"*" : "*Someone*") + " visited your profile." + (!isPremium ? " Tap to see all visits." : ""), true));
            }
        }

        long timestamp = notifications.get(position).notificationData.timestamp;
        holder.dateText.setText(MessageFormatter.formatTimestamp(context, timestamp, false));

        String img_url = notifications.get(position).userData.img_url;
        UserHelper.loadImage(requestManager, holder.avatar, notifications.get(position).userData.user_id, notifications.get(position).userData.priv_profile_picture, notifications.get(position).userData.remoteContact, img_url, false);

        // Without a purchase a blurred default picture lies over the avatar; with one the overlay
        // becomes INVISIBLE, which keeps its layout space.
        if (!isPremium) {
            holder.blurredAvatar.setVisibility(View.VISIBLE);
            AppCompatImageView imageView = holder.blurredAvatar;

            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_user);

            // Retry with a smaller bitmap while memory runs out
            int inSampleSize = 1;
            // Each OutOfMemoryError doubles the divisor, so tries run at 1, 2, 4 and 8, and the
            // next doubling to 16 passes 10 and stops the loop; width and height use integer
            // division.
            while (true) {
                try {
                    bitmap = Bitmap.createScaledBitmap(bitmap,
                            bitmap.getWidth() / inSampleSize,
                            bitmap.getHeight() / inSampleSize,
                            true);

                    // Blurs with radius 4 and a light black tint of alpha 30 before drawing into
                    // the overlay.
                    Blurry.with(context).radius(4).color(Color.argb(30, 0, 0, 0)).from(bitmap).into(imageView);
                    break;
                } catch (OutOfMemoryError e) {
                    inSampleSize *= 2;
                    if (inSampleSize > 10) {
                        // After the last failed try the overlay shows the unblurred default
                        // picture.
                        imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.default_user));
                        break;
                    }
                }
            }
        }
        else {
            holder.blurredAvatar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_view_notification, viewGroup, false);
        return new NotificationViewHolder(itemView);
    }

    /**
     * Holds the row views for one notification and keeps the container's original background.
     */
    public static class NotificationViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout container;
        public TextView contentText;
        public EmojiTextView actionButton;
        public TextView dateText;
        public CircularImageView avatar;
        public CircularImageView blurredAvatar;
        public Drawable background = null;

        public NotificationViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.singleNotificationItem);
            // The field starts null when the constructor reaches this check, so it stores the
            // background the container was inflated with.
            if (background == null) {
                background = container.getBackground();
            }

            contentText = (TextView) itemView.findViewById(R.id.notification_content);
            actionButton = itemView.findViewById(R.id.notification_action_button);
            avatar = itemView.findViewById(R.id.chatimg);
            blurredAvatar = itemView.findViewById(R.id.chatimgBlure);
            dateText = itemView.findViewById(R.id.chatDate);
        }
    }
}
