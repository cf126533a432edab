/*
 * Shows the user's matches in a RecyclerView, one row per MatchData with name, match percentage,
 * time and avatar, and keeps selection state in an ActionModeSelector. Each bind attaches a
 * ChatClickListener and a ChatLongClickListener for the row's position; those read matches,
 * context and selectionHelper straight from this adapter. A long press toggles selection, and a
 * tap opens the chat unless the selector handles it. The select-all menu item toggles every match,
 * while the selection-count callback and the end of the action mode do nothing here.
 */
package app.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import com.welvivia.findmylove.DataTypes.MatchData;
import com.welvivia.findmylove.R;
import com.mikhaellopez.circularimageview.CircularImageView;

import app.text.MessageFormatter;
import app.billing.ActionModeSelector;
import app.billing.UserHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MatchAdapter extends RecyclerView.Adapter implements ActionModeSelector.SelectionListener {

    public Context context;
    public ArrayList<MatchData> matches;

    public WeakReference<Activity> activityRef;
    public ActionModeSelector selectionHelper;
    public RequestManager requestManager;

    public MatchAdapter(Activity activity, ArrayList<MatchData> matches, ActionMode actionMode) {

        activityRef = new WeakReference<>(activity);
        // Glide requests made through this manager follow the activity's lifecycle.
        requestManager = Glide.with(activity);
        context = activityRef.get();
        this.matches = matches;

        // Unlike ContactsAdapter, the selector gets this adapter and the caller's action mode in
        // the constructor itself.
        selectionHelper = new ActionModeSelector(R.menu.contextmenu_invite_contacts, this, actionMode, this);
    }

    @Override
    public void onSelectionCountChanged(int selectedCount) {
    }

    @Override
    public int getItemCount() {
        return matches.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        MatchViewHolder holder = (MatchViewHolder) viewHolder;

        // All three bubbles are hidden on every bind, because a recycled holder would otherwise
        // keep what an earlier row showed.
        holder.statusBubble.setVisibility(View.GONE);
        holder.imageBubble.setVisibility(View.GONE);
        holder.chatBubble.setVisibility(View.GONE);

        holder.nameText.setText(matches.get(position).userData.user_name);

        // Only matchType 2 shows a percentage, for example matchPercent 87 gives "Match : 87%";
        // any other type hides the text, so a recycled row does not keep an old value.
        if(matches.get(position).matchType == 2) {
            holder.matchText.setVisibility(View.VISIBLE);
            holder.matchText.setText("Match : " + matches.get(position).matchPercent + "%");
        }
        else {
            holder.matchText.setVisibility(View.GONE);
        }

        long timestamp = matches.get(position).matchTime;
        holder.dateText.setText(MessageFormatter.formatTimestamp(context, timestamp, false));

        String img_url = matches.get(position).userData.img_url;
        // The last argument is true here, where NotificationsAdapter passes false for the same
        // helper.
        UserHelper.loadImage(requestManager, holder.avatar, matches.get(position).userData.user_id, matches.get(position).userData.priv_profile_picture, matches.get(position).userData.remoteContact, img_url, true);

        // The activated state mirrors the selector's flag for this position, so it must be set
        // both ways on a recycled row.
        if (selectionHelper.selectedItems.get(position)) {
            holder.itemView.setActivated(true);
        }
        else {
            holder.itemView.setActivated(false);
        }

        // A new listener pair is made per bind, capturing the position current at bind time.
        holder.itemView.setOnClickListener(new ChatClickListener(MatchAdapter.this, position));
        holder.itemView.setOnLongClickListener(new ChatLongClickListener(MatchAdapter.this, position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with the parent but without attaching applies the row's layout params and
        // leaves attaching to RecyclerView.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_view_single_chat, viewGroup, false);
        return new MatchViewHolder(itemView);
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {

    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        switch(menuItem.getItemId()) {
            case R.id.action_selectall:
                selectionHelper.toggleSelectAll(matches.size());
                return true;
        }
        return false;
    }

    /**
     * Looks each row view up once per holder; matchText is the view with id lastMessageText.
     */
    public static class MatchViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView matchText;
        public TextView dateText;
        public CircularImageView avatar;
        public ImageView statusBubble;
        public ImageView imageBubble;
        public TextView chatBubble;

        public MatchViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.chatname);
            matchText = itemView.findViewById(R.id.lastMessageText);
            dateText = itemView.findViewById(R.id.chatDate);
            avatar = itemView.findViewById(R.id.chatimg);
            statusBubble = itemView.findViewById(R.id.statusBubble);
            imageBubble = itemView.findViewById(R.id.imageBubble);
            chatBubble = itemView.findViewById(R.id.chatBubble);
        }
    }
}
