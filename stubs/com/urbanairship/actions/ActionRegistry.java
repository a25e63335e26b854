// Stand-in for Urban Airship's ActionRegistry (not served by the registry): named entries, each an
// action with an optional predicate that decides whether it runs. Holds the one default action the
// app looks up, "open_external_url_action", which opens its URL with ACTION_VIEW.
package com.urbanairship.actions;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ActionRegistry {

    public interface Predicate {
        boolean apply(ActionArguments arguments);
    }

    public static class Entry {
        private final Action action;
        private Predicate predicate;

        Entry(Action action) {
            this.action = action;
        }

        public Action getAction() { return action; }
        public Predicate getPredicate() { return predicate; }
        public void setPredicate(Predicate predicate) { this.predicate = predicate; }
    }

    private final Map<String, Entry> entries = new HashMap<>();

    public ActionRegistry(Context context) {
        Context app = context.getApplicationContext();
        entries.put("open_external_url_action", new Entry(new Action() {
            @Override
            public void perform(ActionArguments arguments) {
                String url = arguments.getValue() == null ? null : arguments.getValue().getString();
                if (url == null) return;
                try {
                    app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (ActivityNotFoundException e) {
                    Log.w("ActionRegistry", "no activity for " + url);
                }
            }
        }));
    }

    /** The entry registered under the name, or null. */
    public Entry getEntry(String name) {
        return entries.get(name);
    }
}
