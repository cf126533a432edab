/*
 * Owns the app's local SQLite file around.db. onCreate builds eight tables (chats, users,
 * notifications, searches, media, reply data, pending items, matches) and a unique user index. It
 * also seeds media_info and replay_data with a row 1, which chat rows point at by default.
 * onUpgrade walks cumulative version steps that add columns and rebuild notification storage.
 * resetDatabase drops every table name and rebuilds through onCreate. Other code reaches the
 * tables through getReadableDatabase and getWritableDatabase on this helper.
 */
package app.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class AroundDatabaseHelper extends SQLiteOpenHelper {

    //increase this if you made a change in database structure
    public static int DATABASE_VERSION = 8;

    public AroundDatabaseHelper(Context context) {
        super(context, "around.db", null, DATABASE_VERSION);
    }

    /**
     * Drops the eight tables onCreate makes plus the older notification_data name, then rebuilds
     * them. Every stored row is lost and only the two seed rows come back. IF EXISTS keeps each
     * drop from failing on a table that does not exist.
     */
    public void resetDatabase(){
        SQLiteDatabase database = getWritableDatabase();
        database.execSQL("DROP TABLE IF EXISTS chat_data");
        database.execSQL("DROP TABLE IF EXISTS user_data");
        database.execSQL("DROP TABLE IF EXISTS notification_data");
        database.execSQL("DROP TABLE IF EXISTS notification_table");
        database.execSQL("DROP TABLE IF EXISTS search_data");
        database.execSQL("DROP TABLE IF EXISTS media_info");
        database.execSQL("DROP TABLE IF EXISTS replay_data");
        database.execSQL("DROP TABLE IF EXISTS pending_table");
        database.execSQL("DROP TABLE IF EXISTS match_table");
        onCreate(database);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // chat_replay_id and chat_media_id default to 1, the seed rows added at the end of this
        // method, so a chat with no media or reply still joins to a row in media_info and
        // replay_data.
        String CHAT_TABLE_CREATE =
                "CREATE TABLE chat_data(" +

                        "chat_sl_no INTEGER," +
                        "chat_id TEXT,"+
                        "sender INTEGER NOT NULL," +
                        "chat_type INTEGER NOT NULL," +
                        "chat_timestamp INTEGER NOT NULL," +
                        "chat_rece_times INTEGER DEFAULT 0," +
                        "chat_seen_time INTEGER DEFAULT 0," +
                        "chat_schedule INTEGER DEFAULT 0," +
                        "chat_expire INTEGER DEFAULT 0," +
                        "text TEXT," +
                        "chat_ifseen INTEGER DEFAULT 0," +
                        "chat_replay_id INTEGER DEFAULT 1," +
                        "chat_media_id INTEGER DEFAULT 1" +
                        ")";
        sqLiteDatabase.execSQL(CHAT_TABLE_CREATE);
        // sl_id uses AUTOINCREMENT, so SQLite does not reuse the ids of deleted users; userid is
        // UNIQUE here and also covered by the named unique index created below.
        String USER_TABLE_CREATE =
                "CREATE TABLE user_data(" +

                        "sl_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "userid TEXT UNIQUE," +

                        "userme INTEGER," +

                        "user_block_type INTEGER DEFAULT 0," +

                        "name TEXT," +
                        "number TEXT," +
                        "timestamp REAL," +
                        "lstrec_sl INT DEFAULT 0," +
                        "status TEXT," +
                        "sex INT DEFAULT -1," +
                        "device_token TEXT," +
                        "status_timestamp INTEGER," +

                        "global_url TEXT," +
                        "local_url TEXT," +

                        "user_chat_not_sound TEXT," +
                        "user_ringtone_sound TEXT," +
                        "user_chat_not_light INTEGER DEFAULT 0," +

                        "user_chat_not_vibration INTEGER DEFAULT 0," +
                        "user_chat_mute INTEGER DEFAULT 0," +

                        "chat_pinned INTEGER DEFAULT 0," +
                        "chat_hidden INTEGER DEFAULT 0," +

                        "activity_status INTEGER DEFAULT 2," +
                        "location_status INTEGER DEFAULT 2," +
                        "profile_status INT DEFAULT 2," +
                        "status_status INTEGER DEFAULT 2," +
                        "music_status INTEGER DEFAULT 2," +
                        "number_status INTEGER DEFAULT 2," +
                        "follow_privacy INTEGER DEFAULT 0," +
                        "chat_privacy INTEGER DEFAULT 0," +

                        "user_dob INTEGER DEFAULT -1," +
                        "user_dob_matchPreference INTEGER DEFAULT -1," +

                        "user_priv_hidemydob INTEGER DEFAULT 0," +
                        "user_priv_hidemydistance INTEGER DEFAULT 0," +
                        "user_priv_hidemygender INTEGER DEFAULT 0," +

                        "remote_contact INTEGER DEFAULT 0," +
                        "remote_block INTEGER DEFAULT 0" +
                        ")";
        sqLiteDatabase.execSQL(USER_TABLE_CREATE);

        // The composite key allows one row per user and notification type; inserting a second row
        // for the same pair fails unless the caller uses a replace or ignore conflict strategy.
        String NOTIFICATION_TABLE_CREATE =
                "CREATE TABLE notification_table(" +
                        "notification_sl INTEGER," +
                        "notification_userid TEXT," +
                        "notification_type INTEGER," +
                        "notification_timestamp INTEGER," +
                        "PRIMARY KEY (notification_userid,notification_type)" +
                        ")";
        sqLiteDatabase.execSQL(NOTIFICATION_TABLE_CREATE);

        String SEARCH_TABLE_CREATE =
                "CREATE TABLE search_data(" +
                        "search_type INTEGER," +
                        "search_text TEXT," +
                        "search_timestamp REAL" +
                        ")";
        sqLiteDatabase.execSQL(SEARCH_TABLE_CREATE);

        // media_sl_id is an INTEGER PRIMARY KEY, so it is the table's rowid, which the chat joins
        // compare against chat_media_id. UNIQUE on both global URI columns rejects a second row
        // with the same text, while SQLite still allows many SQL NULLs there.
        String CHAT_MEDIA_DATA_TABLE_CREATE =
                "CREATE TABLE media_info(" +
                        "media_sl_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "media_global_uri TEXT UNIQUE," +
                        "media_local_uri TEXT," +
                        "media_lite_global TEXT UNIQUE," +
                        "media_lite_local TEXT," +
                        "media_time INTEGER NOT NULL," +
                        "media_size INTEGER DEFAULT 0"+
                        ")";
        sqLiteDatabase.execSQL(CHAT_MEDIA_DATA_TABLE_CREATE);

        // No key is declared, so rows are addressed by their implicit rowid, which is what
        // chat_replay_id refers to.
        String CHAT_REPLAY_DATA_TABLE_CREATE =
                "CREATE TABLE replay_data(" +
                        "replay_sl_no INTEGER," +
                        "replay_userid TEXT," +
                        "replay_username TEXT," +
                        "replay_type INTEGER NOT NULL," +

                        "content_sl INTEGER," +
                        "content_id TEXT,"+
                        "content_uri TEXT,"+
                        "description TEXT" +
                        ")";
        sqLiteDatabase.execSQL(CHAT_REPLAY_DATA_TABLE_CREATE);

        String PENDING_DATA_TABLE_CREATE =
                "CREATE TABLE pending_table(" +
                        "pending_item_row INTEGER," +
                        "pending_type INTEGER," +

                        "pending_long_extra INTEGER," +
                        "pending_string_extra TEXT,"+

                        "pending_timestamp INTEGER" +
                        ")";
        sqLiteDatabase.execSQL(PENDING_DATA_TABLE_CREATE);

        // Same one-row-per-user-and-type rule as notification_table, keyed on match_userid and
        // match_type.
        String MATCH_TABLE_CREATE =
                "CREATE TABLE match_table(" +
                        "match_sl INTEGER," +
                        "match_userid TEXT," +
                        "match_percent INTEGER," +
                        "match_type INTEGER," +
                        "match_timestamp INTEGER," +
                        "PRIMARY KEY (match_userid,match_type)" +
                        ")";
        sqLiteDatabase.execSQL(MATCH_TABLE_CREATE);

        //Add initial items in media data table
        ContentValues mediaValues = new ContentValues();
        // Seeds row 1, the shared placeholder that chat_media_id defaults to. The URI columns get
        // the text null rather than SQL NULL, which is why readers compare against that string as
        // well as null.
        mediaValues.put("media_sl_id", "1");
        mediaValues.put("media_lite_global", "null");
        mediaValues.put("media_lite_local", "null");
        mediaValues.put("media_global_uri", "null");
        mediaValues.put("media_local_uri", "null");
        // media_time is NOT NULL with no default, so this insert needs a value.
        mediaValues.put("media_time", System.currentTimeMillis());
        sqLiteDatabase.insert("media_info", null, mediaValues);

        //Add initial item in replay data table
        ContentValues replayValues = new ContentValues();
        // Seeds the reply placeholder; in the freshly created, empty table it receives rowid 1,
        // the value chat_replay_id defaults to. replay_type is NOT NULL, so 0 is supplied.
        replayValues.put("replay_sl_no","1");
        replayValues.put("replay_type", 0);
        sqLiteDatabase.insert("replay_data",null,replayValues);

        // Create index
        String CREATE_TABLE_INDEX = "CREATE UNIQUE INDEX idx_user_table_user_id ON user_data (userid);";
        // Same index name that onUpgrade creates for databases older than version 6.
        sqLiteDatabase.execSQL(CREATE_TABLE_INDEX);
    }

    /**
     * Each step tests oldVersion against its own threshold and none returns early, so steps stack.
     * Upgrading from 4 to 8 runs the <5, <6, <7 and <8 blocks in that order. ALTER statements sit
     * in try blocks so that an SQLiteException, such as one for a column that already exists, is
     * ignored instead of ending the upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        // Only reached when the target version is 1; newVersion comes from DATABASE_VERSION.
        if(newVersion==1){
            resetDatabase();
        }

        if(oldVersion<3){
            //add status info to user table
            try {
                sqLiteDatabase.execSQL("ALTER TABLE user_data ADD COLUMN status TEXT");
                sqLiteDatabase.execSQL("ALTER TABLE user_data ADD COLUMN status_timestamp TEXT");
            } catch (SQLiteException ignore){}
        }

        if(oldVersion<4){
            //add sex to user table
            try{
                sqLiteDatabase.execSQL("ALTER TABLE user_data ADD COLUMN sex INT DEFAULT -1");
            } catch (SQLiteException ignore){}
        }

        // Drops the older notification_data table and creates notification_table with the same
        // layout onCreate uses; rows from the old table are not carried over.
        if(oldVersion<5){
            // Create notification tables again
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS notification_data");
            String NOTIFICATION_TABLE_CREATE =
                    "CREATE TABLE notification_table(" +
                            "notification_sl INTEGER," +
                            "notification_userid TEXT," +
                            "notification_type INTEGER," +
                            "notification_timestamp INTEGER," +
                            "PRIMARY KEY (notification_userid,notification_type)" +
                            ")";
            sqLiteDatabase.execSQL(NOTIFICATION_TABLE_CREATE);

        }

        if(oldVersion<6){

            try{
                sqLiteDatabase.execSQL("ALTER TABLE user_data ADD COLUMN user_dob INTEGER DEFAULT -1");
            } catch (SQLiteException ignore){}

            try{
                sqLiteDatabase.execSQL("ALTER TABLE user_data ADD COLUMN user_dob_matchPreference INTEGER DEFAULT -1");
            } catch (SQLiteException ignore){}

            // Not inside a try block, so an SQLiteException from this statement propagates out of
            // onUpgrade.
            String CREATE_TABLE_INDEX = "CREATE UNIQUE INDEX idx_user_table_user_id ON user_data (userid);";
            sqLiteDatabase.execSQL(CREATE_TABLE_INDEX);
        }

        if(oldVersion<7){
            try{
                sqLiteDatabase.execSQL("ALTER TABLE user_data ADD COLUMN user_priv_hidemydob INTEGER DEFAULT 0");
            } catch (SQLiteException ignore){}

            try{
                sqLiteDatabase.execSQL("ALTER TABLE user_data ADD COLUMN user_priv_hidemygender INTEGER DEFAULT 0");
            } catch (SQLiteException ignore){}
        }
        // Adds the distance privacy flag that onCreate already declares for fresh databases.
        if(oldVersion<8){
            try{
                sqLiteDatabase.execSQL("ALTER TABLE user_data ADD COLUMN user_priv_hidemydistance INTEGER DEFAULT 0");
            } catch (SQLiteException ignore){}

        }
    }
}
