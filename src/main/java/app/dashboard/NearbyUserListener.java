/*
 * Receives user keys as they enter the geo query and turns each into a card candidate. Keys
 * already seen, the signed-in user, and keys present in the likes snapshot are skipped; the rest
 * are read once from the database and passed to addCandidate. addCandidate applies the gender and
 * age match rules and appends passing, visible, verified users to the fragment's list. Keys
 * containing a fixed marker string are built from their location record with set privacy flags,
 * instead of from a profile.
 */
package app.dashboard;

import android.view.View;

import com.welvivia.findmylove.DataTypes.UserPrivacyData;
import com.welvivia.findmylove.DataTypes.UserWholeData;

import app.billing.UserHelper;

import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class NearbyUserListener implements GeoQueryEventListener {
    public final NearbyPeopleFragment fragment;

    public NearbyUserListener(NearbyPeopleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onKeyEntered(String key, GeoLocation location) {
        // In-memory checks run before any database read, so skipped keys cost no request.
        if (fragment.seenUserIds.contains(key)) return;
        if (FirebaseAuth.getInstance().getUid().equals(key)) return;
        if (fragment.likedSnapshot != null && fragment.likedSnapshot.child(key).getValue() != null)
            return;
        // Marker keys are read from user_location instead of user_profile and get verification 1
        // with showMeNearby and all hide flags set, so they pass the visible-and-verified check in
        // addCandidate.
        if (key.contains("_woiejrkpoiuujwe")) {
            // Each key overwrites the fragment's valueListener field, so the field holds only the
            // most recent request's listener.
            fragment.valueListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() == null) return;
                    UserWholeData personData = new UserWholeData();
                    personData.user_id = dataSnapshot.getKey();
                    personData.user_name = dataSnapshot.child("user_name").getValue().toString();
                    personData.img_url = dataSnapshot.child("img_url").getValue().toString();
                    personData.sex = Integer.parseInt(dataSnapshot.child("sex").getValue().toString());
                    personData.type = 1;
                    personData.verificationStatus = 1;
                    personData.privs = new UserPrivacyData();
                    personData.privs.showMeNearby = true;
                    personData.privs.hidemydob = true;
                    personData.privs.hidemydistance = true;
                    personData.privs.hidemygender = true;
                    addCandidate(personData, location);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };

            FirebaseDatabase.getInstance().getReference().child("user_location").child(key).addListenerForSingleValueEvent(fragment.valueListener);

        } else {
            fragment.valueListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    UserWholeData personData = dataSnapshot.getValue(UserWholeData.class);
                    if (personData == null) return;
                    personData.type = 1;
                    personData.privs = UserHelper.parsePrivacy(dataSnapshot);
                    // Profiles without a usable image (null, the text "null", or blank) are
                    // dropped before matching.
                    if (personData.img_url == null ||
                            personData.img_url.equals("null") ||
                            personData.img_url.trim().length() < 1) return;
                    addCandidate(personData, location);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };

            FirebaseDatabase.getInstance().getReference().child("user_profile").child(key).addListenerForSingleValueEvent(fragment.valueListener);
        }
    }

    /**
     * Decides whether a fetched user becomes a card. For gender, when both values are at most 1
     * they must differ; otherwise they must be equal (for example, 0 and 1 pass, 1 and 1 fail, 2
     * and 2 pass). For age, two dates of -1 pass, a positive preference resting on the other
     * side's date of -1 fails, and otherwise each side's preference must allow the other's age.
     */
    public void addCandidate(UserWholeData personData, GeoLocation location) {
        boolean pass = false;
        boolean genderFilter = (fragment.currentUser.sex <= 1 && personData.sex <= 1) ?
                fragment.currentUser.sex != personData.sex : fragment.currentUser.sex == personData.sex;
        long myDob = fragment.currentUser.dob;
        int myMatchPreference = fragment.currentUser.matchPreference;
        long personDob = personData.dob;
        int personMatchPreference = personData.matchPreference;
        boolean ageFilter = true;
        if (!(myDob == -1 && personDob == -1)) {
            // at least one date of birth is known
            if (!((myMatchPreference > 0 && personDob == -1)
                    || (personMatchPreference > 0 && myDob == -1))) {
                // no age preference depends on an unknown date of birth
                int myAge = UserHelper.getAge(myDob);
                int personAge = UserHelper.getAge(personDob);

                boolean myPreferenceAllows = UserHelper.isPrivacyAllowed(myAge, myMatchPreference, personAge);
                boolean theirPreferenceAllows = UserHelper.isPrivacyAllowed(personAge, personMatchPreference, myAge);
                ageFilter = myPreferenceAllows && theirPreferenceAllows;
            } else {
                ageFilter = false;
            }
        }
        // The expanded search drops only the age rule; the gender rule still applies.
        pass = genderFilter && (ageFilter || fragment.expandedSearch);

        if (pass) {
            personData.latitude = location.latitude;
            personData.longitude = location.longitude;
            // Only users with showMeNearby on and a verification status of at least 1 are added.
            // Adding one clears searchActive so the pending timeout does nothing, and unlocks and
            // hides the waiting panel.
            if (personData.privs != null && personData.privs.showMeNearby && personData.verificationStatus >= 1) {
                fragment.searchActive = false;
                fragment.showStatus(false, null, null, false);
                fragment.progressBar.setVisibility(View.GONE);
                personData.mergeUserPrivacy(personData.privs);


                fragment.users.add(personData);
                // Notifies only the newly appended last position, so existing cards keep their
                // place in the stack.
                fragment.cardAdapter.notifyItemRangeInserted(fragment.users.size() - 1, 1);
            }
        }
    }

    @Override
    public void onKeyExited(String key) {
    }

    @Override
    public void onKeyMoved(String key, GeoLocation location) {
    }

    @Override
    public void onGeoQueryReady() {
    }

    @Override
    public void onGeoQueryError(DatabaseError error) {
    }
}
