/*
 * Lists the users behind stored notifications of one type, read from the activityType intent
 * extra. Per the titles, 500 is for profile loves and 600 for profile views. onCreate sets up a
 * RecyclerView over userList and starts NotificationLoader. The loader queries the local SQLite
 * notification table, joined to user data, on a background thread. onLoadFinished then appends the
 * result to userList and refreshes the adapter.
 */
package com.welvivia.findmylove;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welvivia.findmylove.DataTypes.UserWholeData;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import app.billing.UiHelper;
import app.billing.UserHelper;
import app.chat.adapter.ContactListAdapter;

import java.util.ArrayList;

public class UserListingActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks {


    public int activityType;

    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public ContactListAdapter adapter;

    public ArrayList<UserWholeData> userList = new ArrayList<>();

    /**
     * This appends rather than replaces, so each delivery adds to what is already listed.
     */
    public void addUsers(ArrayList<UserWholeData> users) {
        userList.addAll(users);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_listing);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        activityType = getIntent().getIntExtra("activityType", 0);
        // finish only asks for the activity to close, so the setup below still runs for an unknown
        // type.
        if (activityType == 500)
            getSupportActionBar().setTitle("Who's Loved Your Profile");
        else if (activityType == 600)
            getSupportActionBar().setTitle("Who's Viewed Your Profile");
        else
            finish();

        recyclerView = findViewById(R.id.rView);

        // Reverse layout puts position 0 at the bottom, and given the query's DESC order that is
        // the newest notification.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        adapter = new ContactListAdapter(this, userList);
        recyclerView.setAdapter(adapter);

        // restartLoader drops any earlier loader with id 666. forceLoad is needed because
        // NotificationLoader does not start loading by itself when it is started.
        LoaderManager.getInstance(this).restartLoader(666, null, this).forceLoad();
    }

    @Override
    public Loader<ArrayList<UserWholeData>> onCreateLoader(int id, Bundle args) {
        // activityType is the notification_type that the loader queries.
        return new NotificationLoader(this, activityType);
    }


    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw LoaderCallbacks type delivers data as an Object. loadInBackground returns an
        // ArrayList of UserWholeData.
        ArrayList<UserWholeData> likeList = (ArrayList<UserWholeData>) data;
        addUsers(likeList);

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Nothing is released here, so userList and the adapter keep the last rows.
     */
    @Override
    public void onLoaderReset(Loader loader) {

    }


    public static class NotificationLoader extends AsyncTaskLoader {
        public int activityType;

        public NotificationLoader(Context context, int type) {
            super(context);
            activityType = type;
        }

        @Override
        public Object loadInBackground() {
            ArrayList<UserWholeData> results = new ArrayList<>();
            SQLiteDatabase db = UiHelper.getDatabaseHelper(getContext()).getReadableDatabase();
            // The LEFT JOIN keeps notifications that have no matching user_data row, and such rows
            // reach cursorToUser with null user columns. The type is bound as a string argument,
            // and rows come newest first.
            Cursor cursor = db.rawQuery("SELECT  * FROM notification_table LEFT JOIN user_data ON notification_table.notification_userid = user_data.userid WHERE notification_table.notification_type = ? ORDER BY notification_table.notification_timestamp DESC", new String[]{String.valueOf(activityType)});
            while (cursor.moveToNext()) {
                results.add(UserHelper.cursorToUser(cursor));
            }
            // Only the cursor is closed. The database returned by getReadableDatabase is left
            // open.
            cursor.close();
            return results;
        }
    }

}
