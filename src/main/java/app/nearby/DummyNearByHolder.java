package app.nearby;

import com.firebase.geofire.GeoFire;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.welvivia.findmylove.admin.AddDummyNearBy;

import java.util.HashMap;

/**
 * Holds the admin screen and two string values for a callback; it declares no methods of its own.
 * Once GeoFire has stored the place, the person's name (userName), image url (imageUrl) and
 * the sex chosen on the screen are written beside it.
 */
public class DummyNearByHolder implements GeoFire.CompletionListener {
    public final AddDummyNearBy activity;
    public final String userName;
    public final String imageUrl;

    public DummyNearByHolder(AddDummyNearBy activity, String userName, String imageUrl) {
        this.activity = activity;
        this.userName = userName;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onComplete(String key, DatabaseError error) {
        if (error != null) {
            activity.onDummyFailed(error.toString());
            return;
        }
        HashMap<String, Object> details = new HashMap<>();
        details.put("user_name", userName);
        details.put("img_url", imageUrl);
        details.put("sex", activity.selectedSex());
        FirebaseDatabase.getInstance().getReference().child("user_location").child(key).updateChildren(details);
        activity.onDummyAdded(key);
    }
}
