// Stand-in for Urban Airship's ActionRunRequest (not served by the registry): runs one registered
// action by name, in a situation and with a value, if its entry's predicate lets it.
package com.urbanairship.actions;

import android.util.Log;

import com.urbanairship.UAirship;

public class ActionRunRequest {

    private final String name;
    private int situation = ActionArguments.SITUATION_MANUAL_INVOCATION;
    private ActionValue value;

    private ActionRunRequest(String name) {
        this.name = name;
    }

    public static ActionRunRequest createRequest(String actionName) {
        return new ActionRunRequest(actionName);
    }

    public ActionRunRequest setSituation(int situation) {
        this.situation = situation;
        return this;
    }

    public ActionRunRequest setValue(ActionValue value) {
        this.value = value;
        return this;
    }

    public void run() {
        ActionRegistry.Entry entry = UAirship.shared().getActionRegistry().getEntry(name);
        if (entry == null) {
            Log.w("ActionRunRequest", "no action registered as " + name);
            return;
        }
        ActionArguments arguments = new ActionArguments(situation, value);
        if (entry.getPredicate() != null && !entry.getPredicate().apply(arguments)) return;
        entry.getAction().perform(arguments);
    }
}
