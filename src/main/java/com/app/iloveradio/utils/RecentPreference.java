/*
 * Keeps the recently played stations as one JSON array string under a single key of a private
 * preferences file, and rebuilds them as Muse_Model objects. addRecent writes a fresh array with
 * the new station first and the old entries copied after it, so index 0 is always the newest.
 * Playing a station again adds another entry, and nothing here limits the list's length. getRecent
 * tells "never saved" (null) apart from a list.
 */
package com.app.iloveradio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The stations played before, kept as JSON in the "Recent" preferences, newest first.
 */
public class RecentPreference {
    private static final String PREFS = "Recent";
    private static final String KEY = "recent_list";
    private static RecentPreference instance;

    /**
     * The context argument is unused, and the instance holds no state, so every call goes straight
     * to the preferences file.
     */
    public static RecentPreference getInstance(Context context) {
        if (instance == null) instance = new RecentPreference();
        return instance;
    }

    public void addRecent(Context context, Muse_Model model) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try {
            // A missing key reads as an empty array, so the first save stores a one-element list.
            JSONArray old = new JSONArray(prefs.getString(KEY, "[]"));
            JSONArray list = new JSONArray();
            list.put(new JSONObject().put("id", model.getId()).put("thumbnailImage", model.getThumbnailImage())
                    .put("title", model.getTitle()).put("description", model.getDescription())
                    .put("stream", model.getStream()).put("type", model.getType()));
            // Old entries follow the new one in their old order: with [A, B] stored, adding C
            // gives [C, A, B].
            for (int i = 0; i < old.length(); i++) list.put(old.get(i));
            prefs.edit().putString(KEY, list.toString()).apply();
        } catch (JSONException e) {
            // On a JSONException apply is never reached, so the stored list stays as it was.
            e.printStackTrace();
        }
    }

    /** Returns null when nothing was ever saved. */
    public List<Muse_Model> getRecent(Context context) {
        String saved = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
        // Once anything has been saved this returns a list, never null.
        if (saved == null) return null;
        List<Muse_Model> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Muse_Model model = new Muse_Model();
                // optString takes its default instead of throwing when a field is missing, so
                // older or partial entries still load.
                model.setId(object.optString("id"));
                model.setThumbnailImage(object.optString("thumbnailImage"));
                model.setTitle(object.optString("title"));
                model.setDescription(object.optString("description"));
                model.setStream(object.optString("stream"));
                model.setType(object.optString("type"));
                list.add(model);
            }
        } catch (JSONException e) {
            // Models parsed before a bad entry are still returned.
            e.printStackTrace();
        }
        return list;
    }
}
