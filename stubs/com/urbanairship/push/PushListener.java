// Stand-in for Urban Airship's PushListener (not served by the registry): told of every push the
// push manager receives, and whether a notification was posted for it.
package com.urbanairship.push;

public interface PushListener {
    void onPushReceived(PushMessage message, boolean notificationPosted);
}
