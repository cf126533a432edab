package app.billing;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Typed object store: each value is kept as Gson JSON under its key in the "app_config"
 * preferences file. A missing key gives null.
 */
public class AppConfig {

    public final SharedPreferences preferences;
    public final Gson gson = new Gson();

    public AppConfig(Context context) {
        // The application context is used so the store never holds on to an activity.
        preferences = context.getApplicationContext().getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    /**
     * The caller passes the Type, so generic values such as lists keep their element type. Stored
     * JSON that does not fit that type can make Gson throw instead of returning null.
     */
    public <T> T get(String key, Type type) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return null;
        }
        return gson.fromJson(json, type);
    }

    public void put(String key, Object value) {
        // apply() writes to disk in the background, but a get right after already sees the new
        // value.
        preferences.edit().putString(key, gson.toJson(value)).apply();
    }
}
