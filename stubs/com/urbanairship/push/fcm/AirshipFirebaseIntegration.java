// Stand-in for Urban Airship's FCM integration (not served by the registry): hands an FCM message's
// data to the push manager as a PushMessage, once Airship has taken off.
package com.urbanairship.push.fcm;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;

public class AirshipFirebaseIntegration {

    /** No Airship server to register the new token with here; it is only logged. */
    public static void processNewToken(Context context) {
        Log.d("AirshipFirebase", "new FCM token");
    }

    public static void processMessageSync(Context context, RemoteMessage message) {
        PushMessage push = new PushMessage(message.getData());
        UAirship.shared(airship -> airship.getPushManager().deliver(push));
    }
}
