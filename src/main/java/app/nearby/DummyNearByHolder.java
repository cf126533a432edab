package app.nearby;

import com.firebase.geofire.GeoFire;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.welvivia.findmylove.admin.AddDummyNearBy;

import java.util.HashMap;

/**
 * Holds the admin screen and two string values for a callback; it declares no methods of its own.
 * Once GeoFire has stored the place, the person's name (firstValue), image url (secondValue) and
 * the sex chosen on the screen are written beside it.
 */
public class DummyNearByHolder implements GeoFire.CompletionListener {
    public final AddDummyNearBy activity;
    public final String firstValue;
    public final String secondValue;

    public DummyNearByHolder(AddDummyNearBy activity, String firstValue, String secondValue) {
        this.activity = activity;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    @Override
    public void onComplete(String key, DatabaseError error) {
        if (error != null) {
            activity.onDummyFailed(error.toString());
            return;
        }
        HashMap<String, Object> details = new HashMap<>();
        details.put("user_name", firstValue);
        details.put("img_url", secondValue);
        details.put("sex", activity.selectedSex());
        FirebaseDatabase.getInstance().getReference().child("user_location").child(key).updateChildren(details);
        activity.onDummyAdded(key);
    }
}
