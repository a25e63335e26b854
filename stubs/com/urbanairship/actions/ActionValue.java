// Stand-in for Urban Airship's ActionValue (not served by the registry): the value an action is
// run with, as found in the push (a string or other JSON value).
package com.urbanairship.actions;

public class ActionValue {

    private final Object value;

    public ActionValue(Object value) {
        this.value = value;
    }

    /** The value when it is a string, else null. */
    public String getString() {
        return value instanceof String ? (String) value : null;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
