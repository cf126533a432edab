/*
 * Lists contacts from UserWholeData in a RecyclerView, showing each one's name, status and avatar.
 * onCreateViewHolder inflates a row, and onBindViewHolder hands it to bindContact, which fills the
 * views and attaches a click listener. Tapping a row opens Profile_Activity with that contact's
 * user id.
 */
package app.chat.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.welvivia.findmylove.DataTypes.UserWholeData;
import com.welvivia.findmylove.Profile_Activity;
import com.welvivia.findmylove.R;

import app.billing.UserHelper;

import java.util.ArrayList;

public class ContactListAdapter extends RecyclerView.Adapter {

    public RequestManager glide;
    public Activity activity;
    public ArrayList<UserWholeData> contacts;

    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLayout;
        public Drawable background = null;
        public TextView nameView;
        public TextView statusView;
        public ImageView avatarView;

        public ContactViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.contactName);
            statusView = itemView.findViewById(R.id.contactStatus);
            avatarView = itemView.findViewById(R.id.contactImg);
            itemLayout = itemView.findViewById(R.id.singleContact);
            TextView onlineStatusView = itemView.findViewById(R.id.userOnlineStatus);
            // Stores the layout's original background when the holder is created. The field starts
            // out null, so this always runs.
            if (background == null)
                background = itemLayout.getBackground();
        }
    }

    public ContactListAdapter(Activity activity, ArrayList<UserWholeData> contacts) {
        this.glide = Glide.with(activity);
        this.activity = activity;
        this.contacts = contacts;
    }


    @Override
    public int getItemCount() {
        // A null contact list is treated as empty.
        if (contacts != null) {
            return contacts.size();
        } else {
            return 0;
        }
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        ContactViewHolder holder = (ContactViewHolder) viewHolder;
        bindContact(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_contact_view, parent, false);
        return new ContactViewHolder(view);
    }

    public void bindContact(ContactViewHolder holder, final int position) {
        holder.nameView.setText(contacts.get(position).user_name);
        // The status is shown only when UserHelper.checkChatLimit allows it for this user id and
        // privacy value. Otherwise the text is cleared, so a recycled row does not keep the
        // previous contact's status.
        boolean showStatus = UserHelper.checkChatLimit(
                contacts.get(position).user_id,
                contacts.get(position).priv_profile_status
        );

        if (showStatus) {
            String status = contacts.get(position).status;
            // A missing status, or the literal text "null", is replaced by the default_user_status
            // string resource.
            if (status == null || status.equals("null")) {
                status = activity.getString(R.string.default_user_status);
            }
            holder.statusView.setText(status);
        } else {
            holder.statusView.setText("");
        }

        UserHelper.loadUserImage(glide, holder.avatarView, contacts.get(position), true);

        // The listener captures the position at bind time and looks up the contact again when it
        // is tapped.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, Profile_Activity.class);
                intent.putExtra("userid", contacts.get(position).user_id);
                activity.startActivity(intent);
            }
        });
    }

}
