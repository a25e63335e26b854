// Stand-in for Urban Airship's message-center Message (not served by the registry): one rich
// message of the inbox.
package com.urbanairship.messagecenter;

public class Message {

    private final String messageId;
    private final String title;
    private final String body;
    private final long sentDate;
    boolean read;

    public Message(String messageId, String title, String body, long sentDate) {
        this.messageId = messageId;
        this.title = title;
        this.body = body;
        this.sentDate = sentDate;
    }

    public String getMessageId() { return messageId; }
    public String getTitle() { return title; }
    /** HTML or plain text. */
    public String getBody() { return body; }
    public long getSentDate() { return sentDate; }
    public boolean isRead() { return read; }
}
