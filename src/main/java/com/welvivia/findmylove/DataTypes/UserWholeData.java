/*
 * Extends a contact record with per-chat notification and mute settings, follow and block state,
 * like and reputation counters, and a flattened copy of the user's privacy settings.
 * mergeUserPrivacy copies a UserPrivacyData into the priv_ fields and keeps the object itself in
 * privs, so both forms stay readable. getJSONObject writes every public field by reflection and
 * then lays the keys from UserContactData.getJSONObject over them.
 */
package com.welvivia.findmylove.DataTypes;

import java.lang.reflect.Field;
import java.util.Iterator;

import org.json.JSONObject;

public class UserWholeData extends UserContactData {
    public int chat_expiretime = 0;
    public long chat_scheduletime = 0;
    public int not_vibration = 0;
    public int not_light = 0;
    public long muteTime = 0;
    public long callMuteTime = 0;
    public long call_incognito = 0;
    public int followType = 0;
    public int blockType = 0;
    public Integer remoteContact = null;
    public Integer remoteBlock = null;
    public String ringtone_uri;
    public String not_uri;

    public int priv_profile_music;
    public int priv_activity_status = 0;
    public int priv_location = 0;
    public int priv_profile_picture = 0;
    public int priv_profile_status = 0;
    public int priv_number = 0;
    public int priv_follow_privacy, priv_chat_privacy;

    public int likes_amount = 0;
    public int dislikes_amount = 0;
    public int reputation_amount = 0;

    public boolean priv_hidemydob,  priv_hidemydistance, priv_hidemygender;

    public UserPrivacyData privs = null;

    /**
     * mergeUserPrivacy reads privs' fields at once, so a null privs throws a NullPointerException
     * here; use the one-argument constructor when no privacy data exists.
     */
    public UserWholeData(UserContactData user, UserPrivacyData privs) {
        super(user);
        mergeUserPrivacy(privs);
    }

    public UserWholeData(UserContactData user) {
        super(user);
    }

    public UserWholeData() {
    }

    public JSONObject getJSONObject() {
        JSONObject contactJson = UserContactData.getJSONObject(this);
        JSONObject userJson = new JSONObject();

        // getFields includes public fields inherited from UserContactData, and any key the contact
        // JSON also has overwrites the value put in this loop.
        Field [] fields = this.getClass().getFields();
        // If reflection or a put throws, copying stops and the object returned holds only the keys
        // added before the failure.
        try {
            for (Field f : fields) {
                    userJson.put(f.getName(), f.get(this));
            }
            Iterator<String> contactKeys = contactJson.keys();
            while(contactKeys.hasNext()) {
                String key = contactKeys.next();
                userJson.put(key, contactJson.get(key));
            }

        } catch (Exception ignore) {
        }

        return userJson;
    }

    public UserPrivacyData getUserPrivacyData() {
        return privs;
    }

    /**
     * anyonefollow and anyonemessage land in priv_follow_privacy and priv_chat_privacy.
     * showMeNearby and matchMeNearby get no priv_ field, but stay readable through privs.
     */
    public void mergeUserPrivacy(UserPrivacyData priv) {
        priv_activity_status = priv.activity_status;
        priv_location = priv.location;
        priv_profile_picture = priv.profile_picture;
        priv_profile_status = priv.profile_status;
        priv_number = priv.number;
        priv_follow_privacy = priv.anyonefollow;
        priv_chat_privacy = priv.anyonemessage;
        priv_profile_music = priv.profile_music;

        priv_hidemydob = priv.hidemydob;
        priv_hidemydistance = priv.hidemydistance;
        priv_hidemygender = priv.hidemygender;

        privs = priv;
    }
}
