// Stand-in for Urban Airship's Contact (not served by the registry): keeps the named user this
// install is identified as.
package com.urbanairship.contacts;

import android.util.Log;

public class Contact {

    private String namedUserId;

    public void identify(String userId) {
        namedUserId = userId;
        Log.d("Contact", "identify: " + namedUserId);
    }
}
