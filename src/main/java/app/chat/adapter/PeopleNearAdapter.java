/*
 * Binds nearby people to cards for a card stack. Each card shows a photo, a name with age, an
 * optional status and the distance from the saved location. The adapter is itself the click
 * listener for the like, dislike, refresh and undo buttons, and it forwards them to listener cast
 * to NearbyPeopleFragment. So listener must hold that fragment before any button is tapped. The
 * info icon opens the profile through PeopleNearClickListener. One Location object is reused for
 * every distance calculation.
 */
package app.chat.adapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.welvivia.findmylove.DataTypes.UserWholeData;
import com.welvivia.findmylove.R;
import com.yuyakaido.android.cardstackview.CardStackLayoutManager;
import com.yuyakaido.android.cardstackview.CardStackView;

import app.billing.BillingManager;
import app.billing.UiHelper;
import app.billing.UserHelper;
import app.dashboard.NearbyPeopleFragment;
import app.text.MessageFormatter;

import java.util.ArrayList;

public class PeopleNearAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    public RequestManager glide;
    public Context context;
    public PeopleNearActions listener;
    public int viewTypeItem = 1;
    public int viewTypeEmpty = 2;
    /**
     * Entries may be null. getItemViewType reports those entries as viewTypeEmpty.
     */
    public ArrayList<UserWholeData> people = null;
    public Location destinationLocation;

    public PeopleNearAdapter(Context context, ArrayList<UserWholeData> people, CardStackView cardStackView, CardStackLayoutManager manager) {
        this.glide = Glide.with(context);
        this.context = context;
        this.people = people;
        // A single Location is reused on every bind. Its coordinates are overwritten each time
        // just before distanceTo reads them.
        this.destinationLocation = new Location("destination");
    }

    @Override
    public int getItemCount() {
        return people != null ? people.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder ignores the view type and inflates the same card layout for both
        // types.
        if (people.get(position) == null) return viewTypeEmpty;
        return viewTypeItem;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PeopleNearViewHolder holder = (PeopleNearViewHolder) viewHolder;
        // The first card, at position 0, hides the undo button because no earlier card exists to
        // go back to.
        if (position < 1)
            holder.undoButton.setVisibility(View.GONE);
        else
            holder.undoButton.setVisibility(View.VISIBLE);

        // A null remoteContact is passed as 0, so the loader always receives a number.
        UserHelper.loadImage(glide, holder.imageView, people.get(position).user_id, 0,
                people.get(position).remoteContact == null ? 0 : people.get(position).remoteContact,
                people.get(position).img_url, false);
        int age = UserHelper.getAge(people.get(position).dob);
        // The age is appended only when the date of birth is not hidden, dob is not -1 and the
        // computed age is not 0. For example, "Ana" aged 29 is shown as "Ana, 29", and "Ana" alone
        // otherwise.
        holder.nameView.setText(people.get(position).user_name + (people.get(position).privs.hidemydob || people.get(position).dob == -1 || age == 0 ? "" : ", " + age));
        // Chat limits check
        boolean showStatus = UserHelper.checkChatLimit(
                people.get(position).user_id,
                people.get(position).priv_profile_status
        );
        // The status is shown only when UserHelper.checkChatLimit allows it and the text is
        // neither null nor the literal "null". Every other case hides the view.
        if (showStatus) {
            if (people.get(position).status != null && !people.get(position).status.equals("null")) {
                // Shown again here, since a recycled holder may have hidden it.
                holder.statusView.setText(people.get(position).status);
                holder.statusView.setVisibility(View.VISIBLE);
            } else {
                holder.statusView.setVisibility(View.GONE);
            }
        } else {
            holder.statusView.setVisibility(View.GONE);
        }
        // All four buttons share this adapter as their listener, and onClick tells them apart by
        // view id.
        holder.refreshButton.setOnClickListener(this);
        holder.likeButton.setOnClickListener(this);
        holder.dislikeButton.setOnClickListener(this);
        holder.undoButton.setOnClickListener(this);
        
        if (people.get(position).privs.hidemydistance) {
            // User has disabled distance display in privacy settings
            holder.distanceView.setVisibility(View.GONE);
        } else {
            // This fills the shared Location with this person's coordinates. The following
            // distanceTo call reads them before the next bind can overwrite them.
            destinationLocation.setLatitude(people.get(position).latitude);
            destinationLocation.setLongitude(people.get(position).longitude);
            
            holder.distanceView.setVisibility(View.VISIBLE);
            // Location.distanceTo gives meters from the saved location to this person, and
            // formatDistance turns that into display text.
            holder.distanceView.setText(MessageFormatter.formatDistance(context, UiHelper.loadSavedLocation(context).distanceTo(destinationLocation)));
        }
        // Set click listener for the info icon
        holder.infoIconView.setOnClickListener(new PeopleNearClickListener(this, position));

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_people_near, parent, false);
        return new PeopleNearViewHolder(view);
    }


    @Override
    public void onClick(View v) {
        // Like and dislike record a swipe with true or false, refresh reloads the list, and undo
        // is handled below.
        if (v.getId() == R.id.like_button) {
            ((NearbyPeopleFragment) listener).recordSwipe(true);
        } else if (v.getId() == R.id.dislike_button) {
            ((NearbyPeopleFragment) listener).recordSwipe(false);
        } else if (v.getId() == R.id.refresh_button) {
            ((NearbyPeopleFragment) listener).loadNearbyPeople();
        } else if (v.getId() == R.id.undo_button) {
            // Handle undo button click directly in PeopleNearAdapter
            {
                NearbyPeopleFragment fragment = (NearbyPeopleFragment) listener;
                // Undo works only with an active purchase. Without one, the subscription popup is
                // shown instead.
                if (BillingManager.getInstance().hasActivePurchase()) {
                    {
                        fragment.ignoreNextTap = true;
                        // The instanceof check guards the cast. With any other layout manager, the
                        // tap does nothing further.
                        if (fragment.cardStackView.getLayoutManager() instanceof CardStackLayoutManager) {
                            CardStackLayoutManager manager = (CardStackLayoutManager) fragment.cardStackView.getLayoutManager();
                            // Scrolls back one card from the current top. For example, a top
                            // position of 4 scrolls to 3.
                            fragment.cardStackView.smoothScrollToPosition(manager.getTopPosition() - 1);
                        }
                    }
                } else {
                    UiHelper.showSubscriptionPopup(fragment.getActivity(), null);
                }
            }
        }
    }

    public static class PeopleNearViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView statusView;
        public TextView distanceView;
        public ImageView imageView;
        public ImageView infoIconView;
        public View refreshButton;
        public View likeButton;
        public View dislikeButton;
        public View undoButton;

        public PeopleNearViewHolder(View itemView) {
            super(itemView);
            this.nameView = (TextView) itemView.findViewById(R.id.peopleNearProfileName);
            this.statusView = (TextView) itemView.findViewById(R.id.peopleNearProfileStatus);
            this.distanceView = (TextView) itemView.findViewById(R.id.peopleNearProfileDistance);
            this.imageView = (ImageView) itemView.findViewById(R.id.peopleNearProfileImage);
            this.infoIconView = (ImageView) itemView.findViewById(R.id.infoIcon);
            this.refreshButton = itemView.findViewById(R.id.refresh_button);
            this.likeButton = itemView.findViewById(R.id.like_button);
            this.dislikeButton = itemView.findViewById(R.id.dislike_button);
            this.undoButton = itemView.findViewById(R.id.undo_button);
        }
    }

    /**
     * An empty interface that only types the listener field; onClick still casts listener to
     * NearbyPeopleFragment.
     */
    public interface PeopleNearActions {

    }
}
