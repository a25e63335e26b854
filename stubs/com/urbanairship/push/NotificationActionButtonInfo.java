// Stand-in for Urban Airship's NotificationActionButtonInfo (not served by the registry): the
// button of a notification that was tapped.
package com.urbanairship.push;

public class NotificationActionButtonInfo {

    private final String buttonId;

    public NotificationActionButtonInfo(String buttonId) {
        this.buttonId = buttonId;
    }

    public String getButtonId() {
        return buttonId;
    }
}
