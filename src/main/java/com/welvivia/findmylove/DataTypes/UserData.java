/*
 * Gson-mapped user record; lastEditTimeQuestionnaire is read from the JSON key "Questionnaire",
 * not from its field name.
 */
package com.welvivia.findmylove.DataTypes;

import com.google.gson.annotations.SerializedName;

public class UserData
{
    @SerializedName("name")
    public String name;
    @SerializedName("id")
    public long id;
    @SerializedName("fbUserId")
    public String fbUserId;
    @SerializedName("Questionnaire")
    public int lastEditTimeQuestionnaire;
    @SerializedName("lastEditTimeSecretCrush")
    public int lastEditTimeSecretCrush;
}
