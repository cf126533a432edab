/*
 * Edits a user's name or status, saves it and hands the new text back to the caller. onCreate
 * reads the extras, fills the field with the current value and loads the saved texts for this type
 * into the list the adapter shows. The save button calls saveText, which checks the text and, for
 * the signed-in user only, first updates the remote profile and waits for it to finish. Both paths
 * end in finishWithResult, which updates the local user row, moves the text to the front of the
 * saved texts, stores them and closes the screen. The items list is one shared object: the adapter
 * shows it, the context menu removes from it and saveSuggestions writes it out.
 */
package com.welvivia.findmylove;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONArray;
import org.json.JSONException;

import app.billing.UiHelper;
import app.callbacks.EditTextItemSelectListener;
import app.chat.adapter.TextListAdapter;
import app.text.RecyclerItemTouchListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Edits one text of a user: extra "text_type" 0 is the name, 1 the status; "userid", "currentValue"
 * and "usertype" (0 for the signed-in user, whose profile node is written too). Texts saved before
 * are offered as suggestions (a tap copies one into the field, the context menu deletes one). The
 * new text comes back as the String extra "result" with RESULT_OK.
 */
public class EditAnyTextActivity extends AppCompatActivity {

    public EditText textView;
    /**
     * The same list object is passed to the adapter, so every change here must be followed by a
     * notify call and by saveSuggestions.
     */
    public ArrayList<String> items = new ArrayList<>();
    public RecyclerView recyclerView;
    public TextListAdapter adapter;
    /**
     * 0 means the name and any other value the status; it picks the title, the remote and local
     * field and the preferences key for the saved texts.
     */
    public int textType;
    public String userId;
    /**
     * Only 0 writes the remote profile; every value still updates the local row and the saved
     * texts.
     */
    public int userType;

    /**
     * Writes the given texts into the local user_data row of userId; null arguments leave their
     * column as it is. imageUrl goes to the local picture (local_url).
     */
    public static void notifyUserDataChanged(Context context, String userId, String name, String status, String imageUrl) {
        // Only non-null arguments become columns, so for example a name-only call leaves status
        // and local_url in the row as they were.
        ContentValues values = new ContentValues();
        if (name != null) {
            values.put("name", name);
        }
        if (status != null) {
            values.put("status", status);
            // The local status time is taken here, on its own, so it can differ slightly from the
            // time saveText sends to the remote profile.
            values.put("status_timestamp", System.currentTimeMillis());
        }
        if (imageUrl != null) {
            values.put("local_url", imageUrl);
        }
        // With all three arguments null there is nothing to write, so the update is skipped.
        if (values.size() == 0) {
            return;
        }
        // Updates only the row whose userid matches; if there is no such row, nothing is written.
        UiHelper.getDatabaseHelper(context).getWritableDatabase()
                .update("user_data", values, "userid =? ", new String[]{userId});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_any_text);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing extra gives 0, so the screen then edits a name, and the missing usertype below
        // also counts as the signed-in user.
        textType = getIntent().getIntExtra("text_type", 0);
        userId = getIntent().getStringExtra("userid");
        userType = getIntent().getIntExtra("usertype", 0);
        String currentValue = getIntent().getStringExtra("currentValue");
        getSupportActionBar().setTitle(textType == 0 ? R.string.edit_name : R.string.edit_status);

        textView = findViewById(R.id.editTextBox);
        if (currentValue != null) {
            textView.setText(currentValue);
            // Puts the cursor after the text so typing continues at its end.
            textView.setSelection(textView.getText().length());
        }

        // Must run after textType is read, because the preferences key depends on it.
        items.addAll(loadSuggestions());
        recyclerView = findViewById(R.id.rView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TextListAdapter(this, items);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(this, recyclerView,
                new EditTextItemSelectListener(this)));

        Button saveButton = findViewById(R.id.nextButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveText();
            }
        });
    }

    /**
     * The own profile node gets the text first (the status with its time); then the local row
     * and the suggestions, and the text is returned.
     */
    public void saveText() {
        // Trimmed first, so text made only of spaces counts as empty and is refused.
        final String value = textView.getText().toString().trim();
        if (value.length() < 1) {
            Toast.makeText(this, R.string.text_cannot_be_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // For another user nothing is sent to the server; the text is only stored locally and
        // returned.
        if (userType != 0) {
            finishWithResult(value);
            return;
        }
        UiHelper.showProgressDialog(this, null, R.string.updating_profile, false);
        UiHelper.showProgress();
        HashMap<String, Object> values = new HashMap<>();
        if (textType == 0) {
            values.put("user_name", value);
        } else {
            values.put("status", value);
            values.put("status_timestamp", System.currentTimeMillis());
        }
        // updateChildren changes only the keys in the map and leaves the other children of the
        // profile node as they are.
        FirebaseDatabase.getInstance().getReference().child("user_profile").child(userId)
                .updateChildren(values)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        UiHelper.dismissProgress();
                        // On failure the screen stays open with the text still in the field, so
                        // saving can be tried again; the local row is not touched.
                        if (task.isSuccessful()) {
                            finishWithResult(value);
                        } else {
                            Toast.makeText(EditAnyTextActivity.this, R.string.failed_to_update_profile, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Runs after a successful remote write, or straight away for other users; the local column
     * follows textType.
     */
    public void finishWithResult(String value) {
        if (textType == 0) {
            notifyUserDataChanged(getApplicationContext(), userId, value, null, null);
        } else {
            notifyUserDataChanged(getApplicationContext(), userId, null, value, null);
        }
        // Removing before inserting moves an existing text to the front instead of listing it
        // twice: [a, b, c] saved as b becomes [b, a, c].
        items.remove(value);
        items.add(0, value);
        // Stored before finish so the new order is there the next time this screen opens.
        saveSuggestions();
        Intent result = new Intent();
        result.putExtra("result", value);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Saved texts of this type, newest first; the status starts with the default status.
     */
    public ArrayList<String> loadSuggestions() {
        // Without a stored list, a status starts with the default status and a name with an empty
        // list; once any list has been stored, the default is no longer added.
        ArrayList<String> list = new ArrayList<>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String stored = prefs.getString("PREF_EDIT_TEXT_SUGGESTIONS_" + textType, null);
        if (stored == null) {
            if (textType == 1) {
                list.add(getString(R.string.default_user_status));
            }
            return list;
        }
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void saveSuggestions() {
        // The whole list is written as one JSON array under this type's key, replacing the earlier
        // one.
        JSONArray array = new JSONArray();
        for (String item : items) {
            array.put(item);
        }
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("PREF_EDIT_TEXT_SUGGESTIONS_" + textType, array.toString())
                .apply();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The row comes from the long press (TextListAdapter.selectedPosition).
        if (item.getItemId() == R.id.action_delete) {
            int position = TextListAdapter.selectedPosition;
            // The stored position may no longer match the list, so it is checked against the
            // current size before removing.
            if (position >= 0 && position < items.size()) {
                items.remove(position);
                // Tells the adapter about the removal, since it shows this same list.
                adapter.notifyItemRemoved(position);
                saveSuggestions();
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Leaving by the up arrow sets no result, so the caller gets RESULT_CANCELED.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
