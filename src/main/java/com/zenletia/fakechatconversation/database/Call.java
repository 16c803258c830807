/*
 * Holds a call record that RushObject persists; the call editor reads and writes it through its
 * accessors. timestamps is in epoch milliseconds, set either from System.currentTimeMillis or from
 * a picked Date. contact refers to a stored Contact, which the editor matches by id.
 */
package com.zenletia.fakechatconversation.database;

import co.uk.rushorm.core.RushObject;

/**
 * A call with a contact. Type and status are stored as enum names.
 */
public class Call extends RushObject {

    public enum Type {AUDIO_CALL, VIDEO_CALL}

    public enum STATUS {CALL_INCOMING, CALL_INC, CALL_MISSED, CALL_OUT}

    private Contact contact;
    private Long timestamps;
    private String type;
    private String status;

    public Call() {
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public Long getTimestamps() {
        return timestamps;
    }

    public void setTimestamps(Long timestamps) {
        this.timestamps = timestamps;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
