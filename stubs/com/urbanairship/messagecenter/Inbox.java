// Stand-in for Urban Airship's message-center Inbox (not served by the registry): the rich messages
// delivered by pushes (or added by a test), newest first, with their read state. It lives as long
// as the process; listeners hear of every change on the main thread.
package com.urbanairship.messagecenter;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Inbox {

    private final List<Message> messages = new ArrayList<>();
    private final List<InboxListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(InboxListener listener) {
        listeners.add(listener);
    }

    public void removeListener(InboxListener listener) {
        listeners.remove(listener);
    }

    /** Adds the message first; one with the same id is replaced. */
    public void addMessage(Message message) {
        synchronized (messages) {
            Message old = getMessage(message.getMessageId());
            if (old != null) messages.remove(old);
            messages.add(0, message);
        }
        changed();
    }

    public List<Message> getMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    public Message getMessage(String messageId) {
        synchronized (messages) {
            for (Message m : messages) if (m.getMessageId().equals(messageId)) return m;
        }
        return null;
    }

    public int getUnreadCount() {
        int count = 0;
        for (Message m : getMessages()) if (!m.isRead()) count++;
        return count;
    }

    public void markMessageRead(Message message) {
        if (message.read) return;
        message.read = true;
        changed();
    }

    private void changed() {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (InboxListener l : listeners) l.onInboxUpdated();
        });
    }
}
