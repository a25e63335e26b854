// Stand-in for Urban Airship's PushManager (not served by the registry). A push reaches it through
// deliver(PushMessage) (called by AirshipFirebaseIntegration for FCM messages, or by a test): a
// rich message goes to the message-center inbox; when user notifications are enabled and the push
// has an alert, a notification is posted (on the channel the push names, else on a "default"
// channel made for it) and the notification listener told; every push listener
// gets the push; its actions run in the push-received situation. Opening the posted notification
// tells the notification listener and, unless it handled the open, launches the app (or the
// message center for a rich message) and runs the push's actions in the push-opened situation.
package com.urbanairship.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.actions.ActionArguments;
import com.urbanairship.actions.ActionRunRequest;
import com.urbanairship.actions.ActionValue;
import com.urbanairship.messagecenter.Message;
import com.urbanairship.messagecenter.MessageCenter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class PushManager {

    private static final String TAG = "PushManager";
    private static final String ACTION_OPENED = "com.urbanairship.push.OPENED";
    private static final String ACTION_DISMISSED = "com.urbanairship.push.DISMISSED";
    private static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";

    private final Context context;
    private final AirshipConfigOptions options;
    private final List<PushListener> pushListeners = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private volatile NotificationListener notificationListener;
    private volatile boolean userNotificationsEnabled;

    public PushManager(Context context, AirshipConfigOptions options) {
        this.context = context.getApplicationContext();
        this.options = options;

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                Bundle extras = new Bundle(intent.getExtras());
                int id = extras.getInt(EXTRA_NOTIFICATION_ID);
                extras.remove(EXTRA_NOTIFICATION_ID);
                NotificationInfo info = new NotificationInfo(new PushMessage(extras), id);
                if (ACTION_OPENED.equals(intent.getAction())) opened(info);
                else if (notificationListener != null) notificationListener.onNotificationDismissed(info);
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_OPENED);
        filter.addAction(ACTION_DISMISSED);
        if (Build.VERSION.SDK_INT >= 33)
            this.context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            this.context.registerReceiver(receiver, filter);
    }

    public void addPushListener(PushListener listener) {
        pushListeners.add(listener);
    }

    public void setNotificationListener(NotificationListener listener) {
        notificationListener = listener;
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    public void deliver(PushMessage message) {
        String richId = message.getRichPushMessageId();
        if (richId != null) {
            MessageCenter.shared().getInbox().addMessage(new Message(richId, message.getAlert(),
                    message.getPushBundle().getString(PushMessage.EXTRA_RICH_PUSH_BODY), System.currentTimeMillis()));
        }

        boolean posted = false;
        String alert = message.getAlert();
        if (userNotificationsEnabled && alert != null && !alert.isEmpty()) {
            int id = nextId.getAndIncrement();
            post(message, alert, id);
            posted = true;
            if (notificationListener != null) notificationListener.onNotificationPosted(new NotificationInfo(message, id));
        }

        for (PushListener listener : pushListeners) listener.onPushReceived(message, posted);
        runActions(message, ActionArguments.SITUATION_PUSH_RECEIVED);
    }

    private void post(PushMessage message, String alert, int id) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        String channel = message.getPushBundle().getString(PushMessage.EXTRA_NOTIFICATION_CHANNEL);
        if (channel == null) {
            channel = "default";
            if (manager.getNotificationChannelCompat(channel) == null)
                manager.createNotificationChannel(new NotificationChannelCompat.Builder(channel,
                        NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(channel).build());
        }
        int icon = options.notificationIcon != 0 ? options.notificationIcon : context.getApplicationInfo().icon;
        Intent open = new Intent(ACTION_OPENED).setPackage(context.getPackageName())
                .putExtras(message.getPushBundle()).putExtra(EXTRA_NOTIFICATION_ID, id);
        Intent dismiss = new Intent(open).setAction(ACTION_DISMISSED);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        Notification notification = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(alert)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(alert))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, open, flags))
                .setDeleteIntent(PendingIntent.getBroadcast(context, -id, dismiss, flags))
                .build();
        manager.notify(id, notification);
    }

    private void opened(NotificationInfo info) {
        if (notificationListener != null && notificationListener.onNotificationOpened(info)) return;

        PushMessage message = info.getMessage();
        String richId = message.getRichPushMessageId();
        Intent launch = richId != null
                ? new Intent(MessageCenter.VIEW_MESSAGE_INTENT_ACTION, Uri.fromParts("message", richId, null))
                        .setPackage(context.getPackageName())
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            try {
                context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "nothing to open for " + launch);
            }
        }
        runActions(message, ActionArguments.SITUATION_PUSH_OPENED);
    }

    private void runActions(PushMessage message, int situation) {
        for (Map.Entry<String, ActionValue> action : message.getActions().entrySet()) {
            ActionRunRequest.createRequest(action.getKey()).setSituation(situation).setValue(action.getValue()).run();
        }
    }
}
