/*
 * Gson-mapped server user record that uses boxed types, so a key missing from the JSON leaves its
 * field null. getUserContactData turns the record into a UserContactData.
 */
package com.welvivia.findmylove.DataTypes;

import com.google.gson.annotations.SerializedName;

public class UserDataSERVER
{
    @SerializedName("userId")
    public String userId;
    @SerializedName("fbToken")
    public String fbToken;
    @SerializedName("facebookIdSelf")
    public String facebookIdSelf;
    @SerializedName("name")
    public String name;
    @SerializedName("sex")
    public Integer sex;
    @SerializedName("facebookIdCrush")
    public String facebookIdCrush;
    @SerializedName("crushName")
    public String crushName;
    @SerializedName("lastEditTimeQuestionnaire")
    public Long lastEditTimeQuestionnaire;
    @SerializedName("lastEditTimeSecretCrush")
    public Long lastEditTimeSecretCrush;
    @SerializedName("verified")
    public Integer verified;
    @SerializedName("uniqueDeviceId")
    public String uniqueDeviceId;
    @SerializedName("status")
    public String status;
    @SerializedName("dob")
    public Long dob;
    @SerializedName("matchPreference")
    public Integer matchPreference;
    @SerializedName("minMatchPercent")
    public Integer minMatchPercent;

    /**
     * Only id, name, sex and verification are carried over; every other contact field keeps its
     * default.
     */
    public UserContactData getUserContactData()
    {
        UserContactData userContactData = new UserContactData();
        userContactData.user_id = userId;
        userContactData.user_name = name;
        // A missing sex or verified key keeps the contact's default (-1 not set, 0 unverified).
        if (sex != null) userContactData.sex = sex;
        if (verified != null) userContactData.verificationStatus = verified;
        return userContactData;
    }
}
