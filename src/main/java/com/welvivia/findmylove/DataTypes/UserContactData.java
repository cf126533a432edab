/*
 * Serializable user profile with ids, name, number, image and proof URLs, device token, sex,
 * status, birth date, match preference, verification, location and coordinates. It exports its
 * public fields to JSON by reflection and has a copy constructor.
 */
package com.welvivia.findmylove.DataTypes;

import java.io.Serializable;
import java.lang.reflect.Field;

import org.json.JSONObject;

public class UserContactData implements Serializable
{
    public String user_id;
    public String user_name;
    public String number;
    public int type;
    public String selfie_url;
    public String identity_proof_url;
    public String img_url;
    public String global_url;
    public String device_token;
    public int sex = -1;
    public String status;
    public long status_timestamp;
    public long dob = -1;
    public int matchPreference = -1;
    public int verificationStatus;
    public String verificationMessage;
    public String location;
    public String unique_id;
    public double latitude;
    public double longitude;

    public static JSONObject getJSONObject(UserContactData userContactData)
    {
        JSONObject jsonObject = new JSONObject();
        // Reflection runs over UserContactData's own public fields, not the argument's runtime
        // class. Null values are left out, and any exception ends the loop with a partly built
        // object.
        Field[] fields = UserContactData.class.getFields();
        try
        {
            for(Field field : fields)
                jsonObject.put(field.getName(), field.get(userContactData));
        }
        catch (Exception e)
        {

        }

        return jsonObject;
    }

    public UserContactData()
    {

    }

    /**
     * Copies the listed values one at a time, and string references are shared with the source.
     */
    public UserContactData(UserContactData userContactData)
    {
        this.user_id = userContactData.user_id;
        this.user_name = userContactData.user_name;
        this.number = userContactData.number;
        this.type = userContactData.type;
        this.selfie_url = userContactData.selfie_url;
        this.identity_proof_url = userContactData.identity_proof_url;
        this.verificationStatus = userContactData.verificationStatus;
        this.verificationMessage = userContactData.verificationMessage;
        this.sex = userContactData.sex;
        this.status = userContactData.status;
        this.img_url = userContactData.img_url;
        this.global_url = userContactData.global_url;
        this.status_timestamp = userContactData.status_timestamp;
        this.device_token = userContactData.device_token;
        this.dob = userContactData.dob;
        this.matchPreference = userContactData.matchPreference;
    }
}
