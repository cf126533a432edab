package app.chat.adapter;

import android.content.Intent;
import android.view.View;

import com.welvivia.findmylove.Profile_Activity;

/**
 * Handles click interaction for the info icon in a profile card.
 * Launches {@link Profile_Activity} to show detailed user information.
 */
public class PeopleNearClickListener implements View.OnClickListener {

    public final PeopleNearAdapter adapter;
    public final int position;

    public PeopleNearClickListener(PeopleNearAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    /**
     * Opens the {@link Profile_Activity} screen for the selected user.
     *
     * @param v The clicked info icon view.
     */
    @Override
    public void onClick(View v) {
        // The position is fixed when the card is bound, so the extra is whichever entry sits at
        // that index in the adapter's list at click time, not necessarily the card that was shown.
        Intent profileIntent = new Intent(adapter.context, Profile_Activity.class);
        profileIntent.putExtra("userData", adapter.people.get(position));
        adapter.context.startActivity(profileIntent);
    }
}
