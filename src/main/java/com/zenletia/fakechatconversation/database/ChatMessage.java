/*
 * Persists one message, linked to its contact by contactId, a plain id string rather than an
 * object, so queries filter on that column. The text constructor makes a sent, own text message
 * dated now. The empty constructor leaves every field null except ownMessage.
 * getLastMessageByContact finds a contact's newest message by sorting on timestamps.
 */
package com.zenletia.fakechatconversation.database;

import co.uk.rushorm.core.RushObject;
import co.uk.rushorm.core.RushSearch;

/**
 * One message of a contact's chat, sent by the user (own) or by the contact. Status and type are
 * stored as enum names.
 */
public class ChatMessage extends RushObject {

    public enum Status {WAITING, SENT, RECEIVED, READ, FAILED}

    public enum Types {TEXT, PHOTO, FILE, AUDIO, MIC, LOCATION, CONTACT, VIDEO}

    private String message;
    private String status;
    private String type;
    private Long timestamps;
    private String contactId;
    /**
     * Defaults to true, so a message counts as the user's own unless set otherwise.
     */
    private boolean ownMessage = true;

    public ChatMessage() {
    }

    public ChatMessage(String message) {
        this.message = message;
        this.status = Status.SENT.name();
        this.type = Types.TEXT.name();
        this.timestamps = System.currentTimeMillis();
    }

    /**
     * The contact's newest message, or null when it has none.
     */
    public static ChatMessage getLastMessageByContact(String contactId) {
        if (contactId == null) {
            return null;
        }
        // The column names here are the field names as strings, so they must follow any rename.
        // Descending order plus findSingle yields the newest row.
        return new RushSearch().whereEqual("contactId", contactId).orderDesc("timestamps").findSingle(ChatMessage.class);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * type has no setter; only the text constructor assigns it.
     */
    public String getType() {
        return type;
    }

    public Long getTimestamps() {
        return timestamps;
    }

    public void setTimestamps(Long timestamps) {
        this.timestamps = timestamps;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public boolean isOwnMessage() {
        return ownMessage;
    }

    public void setOwnMessage(boolean ownMessage) {
        this.ownMessage = ownMessage;
    }
}
