// Stand-in for Urban Airship's Action (not served by the registry): what a registry entry runs.
package com.urbanairship.actions;

public abstract class Action {
    public abstract void perform(ActionArguments arguments);
}
