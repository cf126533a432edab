/*
 * Gson-mapped answer: the option number chosen for one question id.
 */
package com.welvivia.findmylove.DataTypes;

import com.google.gson.annotations.SerializedName;

public class AnswerData
{
    @SerializedName("questionId")
    public int questionId;
    @SerializedName("optionNo")
    public int optionNo;
}
