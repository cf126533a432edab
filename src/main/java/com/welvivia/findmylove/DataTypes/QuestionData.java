/*
 * Gson-mapped question with an id, text and an option list that starts empty.
 */
package com.welvivia.findmylove.DataTypes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class QuestionData implements Serializable
{
    @SerializedName("id")
    public Integer id;
    @SerializedName("question")
    public String question;
    @SerializedName("options")
    public ArrayList<String> options = new ArrayList<>();

    public QuestionData()
    {

    }

    public QuestionData(String question, String... options)
    {
        this.question = question;
        // Options are appended in argument order; for example, ("Q", "A", "B") gives options [A,
        // B].
        for(String option : options)
            this.options.add(option);
    }
}
