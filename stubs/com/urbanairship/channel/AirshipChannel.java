// Stand-in for Urban Airship's AirshipChannel (not served by the registry): this install's channel
// id (made once and kept in preferences) and its tags and tag groups, kept here and logged, as no
// Airship server is reached.
package com.urbanairship.channel;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AirshipChannel {

    private static final String TAG = "AirshipChannel";
    private final String id;
    private final Set<String> tags = new HashSet<>();
    final Map<String, Set<String>> tagGroups = new HashMap<>();

    public AirshipChannel(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.urbanairship.channel", Context.MODE_PRIVATE);
        String stored = prefs.getString("id", null);
        if (stored == null) {
            stored = UUID.randomUUID().toString();
            prefs.edit().putString("id", stored).apply();
        }
        id = stored;
    }

    public String getId() {
        return id;
    }

    public synchronized void setTags(Set<String> newTags) {
        tags.clear();
        tags.addAll(newTags);
        Log.d(TAG, "tags: " + tags);
    }

    public TagGroupsEditor editTagGroups() {
        return new TagGroupsEditor(this);
    }
}
