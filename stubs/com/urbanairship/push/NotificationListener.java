// Stand-in for Urban Airship's NotificationListener (not served by the registry): told when the
// push manager posts a notification and when the user opens or dismisses it. Returning true from
// onNotificationOpened means the listener handled the open itself.
package com.urbanairship.push;

public interface NotificationListener {
    void onNotificationPosted(NotificationInfo info);
    boolean onNotificationOpened(NotificationInfo info);
    boolean onNotificationForegroundAction(NotificationInfo info, NotificationActionButtonInfo button);
    void onNotificationBackgroundAction(NotificationInfo info, NotificationActionButtonInfo button);
    void onNotificationDismissed(NotificationInfo info);
}
