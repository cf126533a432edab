package com.welvivia.findmylove;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.List;

/** Reads and rules of the database stand-in, as a test sees them. */
public final class TestDb {

    /** The value at a path of the database stand-in (maps, strings, numbers), or null. */
    public static Object value(String path) {
        // A one-slot array, because the anonymous listener can only reach effectively final
        // locals.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override public void onCancelled(DatabaseError error) {}
        });
        // The listener runs during this idle; if it never does, or the read is cancelled, null is
        // returned.
        AppTestSupport.idle();
        return value[0];
    }

    /** Another user's profile at user_profile/<uid>, as that user's own SetProfile stores it. */
    public static void storeProfile(String uid, String name, String phone, String imgUrl) {
        java.util.HashMap<String, Object> profile = new java.util.HashMap<>();
        profile.put("user_id", uid);
        profile.put("user_name", name);
        profile.put("number", phone);
        profile.put("sex", 0);
        profile.put("status", "Hi there");
        // Exactly 27×365 days before now, which is about 27 years since leap days are not counted.
        profile.put("dob", System.currentTimeMillis() - java.util.concurrent.TimeUnit.DAYS.toMillis(365L * 27));
        profile.put("matchPreference", 1);
        profile.put("img_url", imgUrl);
        profile.put("verificationStatus", 1);
        // setValue replaces the whole node, so fields missing from the map are removed.
        FirebaseDatabase.getInstance().getReference().child("user_profile").child(uid).setValue(profile);
        AppTestSupport.idle();
    }

    /** The rows of a query on the app's SQLite store, each as column -> text. */
    public static java.util.List<java.util.Map<String, String>> rows(String sql, String... args) {
        // Each ? in sql is bound in order to args.
        android.database.Cursor c = app.billing.UiHelper.getDatabaseHelper(org.robolectric.RuntimeEnvironment.getApplication())
                .getReadableDatabase().rawQuery(sql, args);
        java.util.List<java.util.Map<String, String>> out = new java.util.ArrayList<>();
        while (c.moveToNext()) {
            java.util.Map<String, String> row = new java.util.HashMap<>();
            // Every column is read with getString, so numbers come back as text and SQL NULL comes
            // back as null.
            for (int i = 0; i < c.getColumnCount(); i++) row.put(c.getColumnName(i), c.getString(i));
            out.add(row);
        }
        c.close();
        return out;
    }

    /** Makes the stand-in refuse writes under path, as the service's rules would. */
    @SuppressWarnings("unchecked")
    public static void refuseWrites(String path) throws Exception {
        // The rules live in MemoryTree's static writeRefused list, reached by reflection.
        Class<?> tree = Class.forName("com.google.firebase.database.MemoryTree");
        List<List<String>> refused = (List<List<String>>) AppTestSupport.field(tree, "writeRefused").get(null);
        // The path is stored as segments, e.g. "user_profile/u1/sex" becomes [user_profile, u1,
        // sex]. The rules add up until clearRules.
        refused.add(java.util.Arrays.asList(path.split("/")));
    }

    /** Drops the rules set with refuseWrites. */
    public static void clearRules() throws Exception {
        Class<?> tree = Class.forName("com.google.firebase.database.MemoryTree");
        ((List<?>) AppTestSupport.field(tree, "writeRefused").get(null)).clear();
    }
}
