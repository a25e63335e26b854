// Stand-in for Urban Airship's InboxListener (not served by the registry): told on the main thread
// whenever the inbox changes.
package com.urbanairship.messagecenter;

public interface InboxListener {
    void onInboxUpdated();
}
