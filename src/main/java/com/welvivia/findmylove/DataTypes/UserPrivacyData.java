/*
 * Holds one user's privacy levels as int codes, plus boolean flags for hiding date of birth,
 * distance and gender and for nearby visibility and matching.
 */
package com.welvivia.findmylove.DataTypes;

import java.io.Serializable;

public class UserPrivacyData implements Serializable {
    public int activity_status, location, profile_picture, profile_status, number, anyonefollow, anyonemessage;
    public int profile_music;

    public boolean showMeNearby = true;
    public boolean hidemydob = false;
    public boolean hidemydistance = false;
    public boolean hidemygender = false;

    public boolean matchMeNearby = false;

    /**
     * Sets seven levels to 0 and returns this, so it can be chained after the constructor;
     * profile_music and all boolean flags keep their values.
     */
    public UserPrivacyData setFullPublicPrivacy() {
        this.activity_status = 0;
        this.location = 0;
        this.profile_picture = 0;
        this.profile_status = 0;
        this.number = 0;
        this.anyonefollow = 0;
        this.anyonemessage = 0;
        return this;
    }

}
