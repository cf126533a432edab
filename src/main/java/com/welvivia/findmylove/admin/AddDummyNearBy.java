/*
 * Places one made-up person in user_location with GeoFire: the form starts at this device's saved
 * coordinates, and addDummy checks the name and coordinates before it writes a key built from the
 * current milliseconds and DUMMY_KEY_MARKER. The write goes to the location node through
 * GeoFire.setLocation, and DummyNearByHolder receives the name and picture url. onDummyAdded
 * clears the name and picture fields so the next person can be entered, and onDummyFailed shows a
 * failure message.
 */
package com.welvivia.findmylove.admin;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.firebase.database.FirebaseDatabase;
import com.welvivia.findmylove.R;

import app.billing.UiHelper;
import app.nearby.DummyNearByHolder;

/**
 * Admin screen that places made-up people in user_location, where the nearby search finds them.
 * Their keys carry the marker that NearbyUserListener reads their name, picture and sex by.
 */
public class AddDummyNearBy extends AppCompatActivity {

    /**
     * Suffix of every key addDummy writes, placed after "dummy" and the millisecond count.
     */
    public static final String DUMMY_KEY_MARKER = "_woiejrkpoiuujwe";

    public EditText nameInput;
    public EditText imageInput;
    public EditText latitudeInput;
    public EditText longitudeInput;
    public RadioGroup sexGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dummy_nearby);
        nameInput = findViewById(R.id.dummyName);
        imageInput = findViewById(R.id.dummyImageUrl);
        latitudeInput = findViewById(R.id.dummyLatitude);
        longitudeInput = findViewById(R.id.dummyLongitude);
        sexGroup = findViewById(R.id.normalSexRadioGroup);

        // Starts from this device's last place, so the person shows up in its own nearby search.
        Location saved = UiHelper.loadSavedLocation(this);
        // Only prefills the fields; the admin may overwrite both before adding.
        latitudeInput.setText(String.valueOf(saved.getLatitude()));
        longitudeInput.setText(String.valueOf(saved.getLongitude()));

        findViewById(R.id.dummyAddButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDummy();
            }
        });
    }

    public void addDummy() {
        String name = nameInput.getText().toString().trim();
        String imageUrl = imageInput.getText().toString().trim();
        double latitude;
        double longitude;
        // A parse failure turns both values into NaN instead of returning here, so the single
        // check below rejects empty or garbled text and out-of-range values alike.
        try {
            latitude = Double.parseDouble(latitudeInput.getText().toString().trim());
            longitude = Double.parseDouble(longitudeInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            latitude = Double.NaN;
            longitude = Double.NaN;
        }
        // GeoLocation.coordinatesValid needs latitude in -90..90 and longitude in -180..180, and
        // NaN fails every comparison. So "91" as latitude, or "abc", ends here with the toast.
        if (name.length() < 1 || !GeoLocation.coordinatesValid(latitude, longitude)) {
            Toast.makeText(this, "Give a name and valid coordinates", Toast.LENGTH_SHORT).show();
            return;
        }
        // Two adds in the same millisecond would produce the same key, and the second location
        // would replace the first.
        String key = "dummy" + System.currentTimeMillis() + DUMMY_KEY_MARKER;
        GeoFire geoFire = new GeoFire(FirebaseDatabase.getInstance().getReference().child("user_location"));
        // An empty image field is sent as the string "null", the same form SetProfile stores when
        // there is no picture.
        geoFire.setLocation(key, new GeoLocation(latitude, longitude),
                new DummyNearByHolder(this, name, imageUrl.length() > 0 ? imageUrl : "null"));
    }

    /**
     * The sex code of the checked button: 0 male, 1 female.
     */
    public int selectedSex() {
        // Any other checked id gives 0, and so does no checked button (-1).
        return sexGroup.getCheckedRadioButtonId() == R.id.radioFeMale ? 1 : 0;
    }

    /**
     * The coordinates stay filled, so several people can be placed at the same spot in a row.
     */
    public void onDummyAdded(String key) {
        Toast.makeText(this, "Added " + key, Toast.LENGTH_SHORT).show();
        nameInput.setText("");
        imageInput.setText("");
    }

    public void onDummyFailed(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
