// Stand-in for Urban Airship's MessageCenter (not served by the registry): the shared inbox and the
// message id carried by a "view rich push message" intent (data "message:<id>").
package com.urbanairship.messagecenter;

import android.content.Intent;
import android.net.Uri;

public class MessageCenter {

    public static final String VIEW_MESSAGE_INTENT_ACTION = "com.urbanairship.VIEW_RICH_PUSH_MESSAGE";

    private static MessageCenter instance;
    private final Inbox inbox = new Inbox();

    public static synchronized MessageCenter shared() {
        if (instance == null) instance = new MessageCenter();
        return instance;
    }

    public Inbox getInbox() {
        return inbox;
    }

    public static String parseMessageId(Intent intent) {
        if (intent == null || !VIEW_MESSAGE_INTENT_ACTION.equals(intent.getAction())) return null;
        Uri data = intent.getData();
        return data != null && "message".equals(data.getScheme()) ? data.getSchemeSpecificPart() : null;
    }
}
