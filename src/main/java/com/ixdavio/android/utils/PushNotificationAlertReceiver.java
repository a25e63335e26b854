/*
 * Shows a push message as a dialog that cannot be cancelled. The constructor registers the
 * receiver for ACTION with LocalBroadcastManager, so it only gets this app's local broadcasts.
 * onReceive reads the message stored under KEY_MSG, builds a run request for each push action and
 * picks the dialog buttons. The see button runs the first action request, or, when there are no
 * actions and the push bundle carries a usable "id", opens News for that id. The negative button
 * always dismisses; it reads close when a see button exists and ok otherwise. The constructor's
 * context is used to register, to build the dialog and to start the activity.
 */
package com.ixdavio.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixdavio.android.R;
import com.ixdavio.android.activities.News;
import com.urbanairship.actions.ActionArguments;
import com.urbanairship.actions.ActionRunRequest;
import com.urbanairship.actions.ActionValue;
import com.urbanairship.push.PushMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PushNotificationAlertReceiver extends BroadcastReceiver {

    /**
     * Senders must use ACTION as the intent action and put the PushMessage extra under KEY_MSG.
     */
    public static String ACTION = "alertReceiverAction";
    public static String KEY_MSG = "alertReceiverMsg";

    private Context mContext;

    public PushNotificationAlertReceiver(Context context) {
        this.mContext = context;

        // Register the alert receiver.
        IntentFilter filter = new IntentFilter(PushNotificationAlertReceiver.ACTION);
        // Registration happens here, so building an instance is enough to start receiving.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        PushMessage incomingMsg = intent.getParcelableExtra(KEY_MSG);
        if (incomingMsg == null) {
            // A broadcast without a PushMessage extra shows nothing.
            return;
        }

        // Get any actions included in the push alert.
        Map<String, ActionValue> actions = incomingMsg.getActions();

        // Create a list of actions to execute.
        List<ActionRunRequest> actionRequests = new ArrayList<ActionRunRequest>();

        for (Map.Entry<String, ActionValue> action : actions.entrySet()) {
            // Each action name and value is wrapped as a manual invocation, the situation used for
            // a user-triggered run.
            ActionRunRequest actionRequest = ActionRunRequest.createRequest(action.getKey())
                    .setSituation(ActionArguments.SITUATION_MANUAL_INVOCATION)
                    .setValue(action.getValue());

            actionRequests.add(actionRequest);
        }

        // Create a simple alert that displays the push alert and allows the user to
        // run any actions included in the push alert.
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

        // use the push message alert as the alert message
        alert.setMessage(incomingMsg.getAlert());
        // Not cancellable, so the user must press a button to close the dialog.
        alert.setCancelable(false);

        int buttonText;
        // Only the first request in the list is wired to a button.
        if (actions.size() > 0) {
            // Set the first action as the positive button.
            final ActionRunRequest request = actionRequests.get(0);
            buttonText = R.string.push_alert_close;
            alert.setPositiveButton(R.string.push_alert_see, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    request.run();
                }
            });
        } else {
            String pushId = incomingMsg.getPushBundle().getString("id");
            // The null check comes first so the equals calls never run on null; null, empty, "0"
            // and "video" all count as no article to open.
            if (pushId == null || pushId.equals("0") || pushId.equals("video") || pushId.isEmpty()) {
                buttonText = R.string.push_alert_ok;
            } else {
                // The intent is built here and captured by the listener, so the activity starts
                // only when see is pressed.
                final Intent click = new Intent(mContext, News.class);
                click.putExtra("id", pushId);
                click.putExtra("origin", "Push Notification");

                buttonText = R.string.push_alert_close;

                alert.setPositiveButton(R.string.push_alert_see, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        mContext.startActivity(click);
                    }
                });
            }
        }

        // Added in every branch; only the label differs, set in buttonText above.
        alert.setNegativeButton(buttonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // Display the alert
        alert.show();
    }
}
