/*
 * Wraps the app's private "awesome" SharedPreferences file in one lazily created shared instance.
 * Getters return a fixed default when a key is absent: -1 for int and long, null for String, false
 * for boolean. Setters write through one editor that all calls share, and commit synchronously.
 */
package com.ralvotra.awesomecalendar.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AwesomePreference {

    private static AwesomePreference instance = null;
    private SharedPreferences pref;
    private SharedPreferences.Editor ed;

    private AwesomePreference(Context ctx) {
        pref = ctx.getSharedPreferences("awesome", Context.MODE_PRIVATE);
        ed = pref.edit();
    }

    /**
     * Only the context from the first call is used; contexts passed later are ignored once the
     * instance exists.
     */
    public static AwesomePreference getInstance(Context ctx) {
        if(instance == null)
            instance = new AwesomePreference(ctx);

        return instance;
    }

    public int getIntPreference(String key) {
        // A stored -1 cannot be told apart from a missing key.
        return pref.getInt(key, -1);
    }

    public String getStringPreference(String key) {
        return pref.getString(key, null);
    }

    public boolean getBooleanPreference(String key) { return pref.getBoolean(key, false); }

    public long getLongPreference(String key) {
        return pref.getLong(key,-1);
    }

    public boolean setIntPreference(String key, int value) {
        ed.putInt(key, value);
        // commit() writes to storage before returning and reports whether the write succeeded.
        return ed.commit();
    }

    public boolean setStringPreference(String key, String value) {
        ed.putString(key, value);
        return ed.commit();
    }

    public boolean setBooleanPreference(String key, boolean value) {
        ed.putBoolean(key, value);
        return ed.commit();
    }

    public boolean setLongPreference(String key, long value) {
        ed.putLong(key,value);
        return ed.commit();
    }

}
