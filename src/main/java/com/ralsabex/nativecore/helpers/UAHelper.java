/*
 * Registered as an Airship ready callback, it runs once the SDK is up: tags given to the
 * constructor replace the channel tags, and the user's segment ids are fetched through
 * AltetraHelper and compared with the last synced set kept in default preferences, so only changes
 * are sent to the tag group.
 */
package com.ralsabex.nativecore.helpers;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.ralsabex.nativecore.User;
import com.urbanairship.UAirship;
import com.urbanairship.channel.TagGroupsEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * When Airship is ready, sets a Spanish locale, links the contact to a SHA-1 hash of the user id,
 * and syncs Altetra segments into the tag group.
 */
public class UAHelper implements UAirship.OnReadyCallback {
    private static final String UA_TAG_GROUP = "altetra-segments";

    private static final String TAG = "UAHelper";
    /**
     * Holds the last synced segment ids joined by commas; it is the baseline for the next
     * comparison.
     */
    private static final String PREF_KEY = "ua_tag_altetra";
    private String[] appTags;

    public UAHelper(String... tags) {
        appTags = tags;
    }

    @Override
    public void onAirshipReady(UAirship airship) {
        airship.setLocaleOverride(new Locale("es"));

        // Contact identification needs a channel id; without one it is skipped, but tags are still
        // set below.
        String channelId = airship.getChannel().getId();

        if (channelId != null && !channelId.isEmpty()) {
            Log.i(TAG, String.format("Channel id: %s", channelId));

            User.current( u -> {
                    if (u != null && u.getUID() != null) {
                        // Same hex SHA-1 of the UID that AltetraHelper uses, so both share one
                        // user key.
                        char[] chars = Hex.encodeHex(DigestUtils.sha(u.getUID()));
                        String userId = new String(chars);
                        airship.getContact().identify(userId);
                    }
                return null;
            });
        }
        setUrbanAirshipTags(airship);
    }

    private void setUrbanAirshipTags(UAirship airship) {
        // With no constructor tags the channel tags are left as they are.
        if (appTags != null && appTags.length > 0) {
            Set<String> stags = new HashSet<>();
            for (String t: appTags) { stags.add(t); }
            airship.getChannel().setTags(stags);
        }

        User.current( u -> {
            // Segments are fetched only for a user with a UID; an empty UID would reach
            // getUserSegments and be looked up as an anonymous cx identity.
            if (u != null && u.getUID() != null) {
                AltetraHelper.getUserSegments(UAirship.getApplicationContext(), u.getUID(), segments -> addUserSegments(airship, segments));
            }
            return null;
        });
    }

    private void addUserSegments(UAirship airship, List<String> segments) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(UAirship.getApplicationContext());
        String savedTags = prefs.getString(PREF_KEY, "");
        String incomingTags = TextUtils.join(",", segments);

        // An unchanged list sends no edit; order matters, since the comparison is on the joined
        // string.
        if (savedTags.equals(incomingTags)) {
            return;
        }

        Set<String> addTags = new HashSet<>();
        Set<String> removeTags = new HashSet<>();

        ArrayList<String> savedTagList = new ArrayList<>(Arrays.asList(savedTags.split(",")));

        // Example: saved a,b and incoming [b, c] add c and remove a. An empty list, which
        // getUserSegments also delivers on error, removes every saved tag.
        for (String t: segments) {
            if (!savedTagList.contains(t)) {
                addTags.add(t);
            }
        }

        for (String t: savedTagList) {
            if (!segments.contains(t)) {
                removeTags.add(t);
            }
        }

        TagGroupsEditor tagGroupsEditor = airship.getChannel().editTagGroups();
        tagGroupsEditor.addTags(UA_TAG_GROUP, addTags);
        tagGroupsEditor.removeTags(UA_TAG_GROUP, removeTags);

        tagGroupsEditor.apply();
        // Saved only after the edit is applied, so the next call compares against what was just
        // sent.
        prefs.edit().putString(PREF_KEY, incomingTags).apply();
    }
}
