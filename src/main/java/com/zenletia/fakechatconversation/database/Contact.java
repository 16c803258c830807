/*
 * Stores one contact for RushORM. online, writing and hideLastViewed are boxed Booleans that stay
 * null until set, so readers must treat null as unset. getDisplayName returns the name unchanged.
 */
package com.zenletia.fakechatconversation.database;

import co.uk.rushorm.core.RushObject;

/**
 * A chat contact: name, status text, stored avatar file name and last-seen state.
 */
public class Contact extends RushObject {

    private String name;
    private String status;
    private String image;
    private Boolean online;
    private Boolean writing;
    private Boolean hideLastViewed;
    /**
     * Epoch milliseconds.
     */
    private Long lastConnection;

    public Contact() {
    }

    /**
     * Starts lastConnection at now, so a new contact reads as last seen when it was created.
     */
    public Contact(String name) {
        this.name = name;
        this.lastConnection = System.currentTimeMillis();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Null when never set; unboxing that into a primitive boolean throws.
     */
    public Boolean isOnline() {
        return online;
    }

    public void setOnline(Boolean online) {
        this.online = online;
    }

    public Boolean isWriting() {
        return writing;
    }

    public void setWriting(Boolean writing) {
        this.writing = writing;
    }

    public Boolean getHideLastViewed() {
        return hideLastViewed;
    }

    public void setHideLastViewed(Boolean hideLastViewed) {
        this.hideLastViewed = hideLastViewed;
    }

    public Long getLastConnection() {
        return lastConnection;
    }

    public void setLastConnection(Long lastConnection) {
        this.lastConnection = lastConnection;
    }
}
