/*
 * Ties a contact to the single statuses it posted, each carrying only its own timestamp. The
 * RushList annotation names the element class because the list's generic type is erased at
 * runtime. Both classes are listed in the application's RushORM setup.
 */
package com.zenletia.fakechatconversation.database;

import java.util.List;

import co.uk.rushorm.core.RushObject;
import co.uk.rushorm.core.annotations.RushList;

/**
 * A contact's status, made of single statuses.
 */
public class Status extends RushObject {

    private Contact contact;

    @RushList(classType = SingleStatus.class)
    private List<SingleStatus> singleStatuses;

    public Status() {
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public List<SingleStatus> getSingleStatuses() {
        return singleStatuses;
    }

    public void setSingleStatuses(List<SingleStatus> singleStatuses) {
        this.singleStatuses = singleStatuses;
    }

    /**
     * Stored as its own entity and referenced from singleStatuses.
     */
    public static class SingleStatus extends RushObject {

        private Long timestamps;

        public SingleStatus() {
        }

        public Long getTimestamps() {
            return timestamps;
        }

        public void setTimestamps(Long timestamps) {
            this.timestamps = timestamps;
        }
    }
}
