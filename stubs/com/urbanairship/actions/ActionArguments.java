// Stand-in for Urban Airship's ActionArguments (not served by the registry): the situation an
// action runs in and its value.
package com.urbanairship.actions;

public class ActionArguments {

    /** Run by the app's own code (e.g. a button of the in-app push alert). */
    public static final int SITUATION_MANUAL_INVOCATION = 0;
    /** Run as a push arrives. */
    public static final int SITUATION_PUSH_RECEIVED = 1;
    /** Run as the user opens a push's notification. */
    public static final int SITUATION_PUSH_OPENED = 2;

    private final int situation;
    private final ActionValue value;

    public ActionArguments(int situation, ActionValue value) {
        this.situation = situation;
        this.value = value;
    }

    public int getSituation() {
        return situation;
    }

    public ActionValue getValue() {
        return value;
    }
}
