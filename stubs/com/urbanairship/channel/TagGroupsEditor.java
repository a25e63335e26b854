// Stand-in for Urban Airship's TagGroupsEditor (not served by the registry): collects tag group
// additions and removals and applies them to the channel's tag groups.
package com.urbanairship.channel;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * apply replays the queued edits in call order on the channel's in-memory map, then clears them;
 * unlike Airship, nothing is uploaded.
 */
public class TagGroupsEditor {

    private final AirshipChannel channel;
    private final List<Object[]> edits = new ArrayList<>();

    TagGroupsEditor(AirshipChannel channel) {
        this.channel = channel;
    }

    public TagGroupsEditor addTags(String group, Set<String> tags) {
        edits.add(new Object[]{true, group, new HashSet<>(tags)});
        return this;
    }

    public TagGroupsEditor removeTags(String group, Set<String> tags) {
        edits.add(new Object[]{false, group, new HashSet<>(tags)});
        return this;
    }

    @SuppressWarnings("unchecked")
    public void apply() {
        synchronized (channel) {
            for (Object[] e : edits) {
                Set<String> group = channel.tagGroups.computeIfAbsent((String) e[1], k -> new HashSet<>());
                if ((Boolean) e[0]) group.addAll((Set<String>) e[2]); else group.removeAll((Set<String>) e[2]);
            }
            Log.d("TagGroupsEditor", "tag groups: " + channel.tagGroups);
        }
        edits.clear();
    }
}
