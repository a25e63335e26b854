// Stand-in for Urban Airship's PushMessage (not served by the registry): one push's data as a
// Bundle. The alert text is under EXTRA_ALERT, the actions under EXTRA_ACTIONS as a JSON object
// (action name -> value), a rich message for the message center under EXTRA_RICH_PUSH_ID (its
// body, HTML or text, under EXTRA_RICH_PUSH_BODY); every other key (e.g. the app's "id") is kept
// as sent.
package com.urbanairship.push;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.urbanairship.actions.ActionValue;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class PushMessage implements Parcelable {

    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
    public static final String EXTRA_ACTIONS = "com.urbanairship.actions";
    public static final String EXTRA_RICH_PUSH_ID = "_uamid";
    public static final String EXTRA_RICH_PUSH_BODY = "_uambody";
    public static final String EXTRA_NOTIFICATION_CHANNEL = "com.urbanairship.notification_channel";

    private final Bundle bundle;

    public PushMessage(Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    public PushMessage(Map<String, String> data) {
        bundle = new Bundle();
        for (Map.Entry<String, String> e : data.entrySet()) bundle.putString(e.getKey(), e.getValue());
    }

    public String getAlert() {
        return bundle.getString(EXTRA_ALERT);
    }

    public String getRichPushMessageId() {
        return bundle.getString(EXTRA_RICH_PUSH_ID);
    }

    public Bundle getPushBundle() {
        return new Bundle(bundle);
    }

    /** The actions in the order the push lists them; empty when it has none or they do not parse. */
    public Map<String, ActionValue> getActions() {
        Map<String, ActionValue> actions = new LinkedHashMap<>();
        String json = bundle.getString(EXTRA_ACTIONS);
        if (json == null) return actions;
        try {
            JSONObject obj = new JSONObject(json);
            for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
                String name = it.next();
                actions.put(name, new ActionValue(obj.get(name)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return actions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(bundle);
    }

    public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel in) {
            return new PushMessage(in.readBundle(PushMessage.class.getClassLoader()));
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };
}
