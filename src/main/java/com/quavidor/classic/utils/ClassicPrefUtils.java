/*
 * Wraps one private SharedPreferences file named "pref_classic" behind a lazily created singleton.
 * The singleton is always opened with the application context from ClassicApplication, whatever
 * context a caller passes. Scalar edits call commit, writing synchronously on the calling thread.
 * String lists are flattened into a key_Size count plus key_Item_0, key_Item_1 and further entries
 * written with apply, so getArrayList, setArrayList and clearList must agree on that naming.
 */
package com.quavidor.classic.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quavidor.classic.ClassicApplication;

import java.util.ArrayList;

/**
 * This is Preference utility class used for storing data in key ,value format.
 */
public class ClassicPrefUtils {

    static ClassicPrefUtils mPrefUtils;
    SharedPreferences prefs;

    private ClassicPrefUtils() {

    }

    public static ClassicPrefUtils getInstance(Context context) {
        if (mPrefUtils == null) {
            mPrefUtils = new ClassicPrefUtils(ClassicApplication.getContext());
        }

        return mPrefUtils;
    }

    public static ClassicPrefUtils getInstance() {
        if (mPrefUtils == null) {
            mPrefUtils = new ClassicPrefUtils(ClassicApplication.getContext());
        }

        return mPrefUtils;

    }

    private ClassicPrefUtils(Context context) {
        prefs = context.getSharedPreferences("pref_classic", Context.MODE_PRIVATE);
    }

    public String getPrefString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * defaultValue is unboxed, so passing null throws NullPointerException; the same holds for the
     * value in editPrefLong.
     */
    public long getPrefLong(String key, Long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public void editPrefString(String key, String value) {
        prefs.edit().putString(key, value).commit();
        Log.d("TAG", "Saved = key " + key + " value = " + value);
    }

    public void editPrefLong(String key, Long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public int getPrefInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void editPrefInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public boolean getPrefBool(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void editPrefBool(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public void remove(String key) {

        // Remove the key and save the change in SharedPreferences
        prefs.edit().remove(key).commit();

    }

    /**
     * Find whether the key is exist or not
     *
     * @param key - A key value which you are looking for
     * @return boolean - true if exist else false
     */
    public boolean isPrefExist(String key) {
        return prefs.contains(key);
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    /**
     * The loop bound is the count of non-empty items returned by getArrayList, and key_Size is
     * left in place. Reads stay consistent anyway: after clearing, getArrayList still loops to the
     * old size, but each removed item defaults to "" and is skipped, giving an empty list.
     */
    public void clearList(String key) {
        if (key != null) {
            SharedPreferences.Editor editor = getPrefs().edit();
            ArrayList<String> contentList = getArrayList(key);
            Log.d("PREF", contentList + "");
            for (int i = 0; i < contentList.size(); i++) {
                editor.remove(key + "_Item_" + i);
                Log.d("PREF", "Removing item" + contentList.get(i));
            }
            editor.apply();
        }
    }

    /**
     * Set array in preference
     */
    public void setArrayList(String key, ArrayList<String> value) {
        // A null or empty list clears instead of storing a zero size. Example: key "recent" with
        // ["a","b"] writes recent_Size=2, recent_Item_0="a" and recent_Item_1="b". If an earlier
        // list had three items, recent_Item_2 remains but is never read, because the size is now
        // 2.
        if (value != null && value.size() > 0) {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putInt(key + "_Size", value.size());
            for (int i = 0; i < value.size(); i++) {
                editor.putString(key + "_Item_" + i, value.get(i));
                Log.d("PREF", "SET_PREF_LIST" + key + value.get(i).toString());
            }
            editor.apply();
        } else {
            clearList(key);
        }

    }

    /**
     * give array from shared preference
     */
    public ArrayList<String> getArrayList(String key) {

        ArrayList<String> contentList = new ArrayList<>();
        int size = prefs.getInt(key + "_Size", 0);
        String content;
        for (int i = 0; i < size; i++) {
            content = prefs.getString(key + "_Item_" + i, "");
            // Empty or missing entries are dropped, so the returned list can be shorter than the
            // stored size.
            if (!TextUtils.isEmpty(content)) {
                contentList.add(content);
                Log.d("PREF", "GET_PREF_LIST" + content);
            }
        }

        return contentList;
    }

}
