/*
 * Checks the stored data through RushSearch queries, under Robolectric so the database has Android
 * to run on. message saves one ChatMessage for a contact at a given time. The tests cover picking
 * a contact's newest message and reading a call back with its contact.
 */
package com.zenletia.fakechatconversation.database

import co.uk.rushorm.core.RushSearch

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {

    private fun message(contact: Contact, text: String, timestamps: Long) = ChatMessage(text).also {
        it.contactId = contact.id
        it.timestamps = timestamps
        it.save()
    }

    @Test
    fun lastMessageIsTheContactsNewest() {
        val ann = Contact("Ann").also { it.save() }
        val bob = Contact("Bob").also { it.save() }
        message(ann, "older", 1000)
        message(ann, "newest", 3000)
        // Saved after "newest", so the result cannot simply be the last row inserted.
        message(ann, "middle", 2000)
        // Newer than all of Ann's messages but for Bob, so it must not be picked for Ann.
        message(bob, "someone else's", 4000)

        assertEquals("newest", ChatMessage.getLastMessageByContact(ann.id).message)
        // A contact with no messages gives null, and so does a null id.
        assertNull(ChatMessage.getLastMessageByContact(Contact("Cid").also { it.save() }.id))
        assertNull(ChatMessage.getLastMessageByContact(null))
    }

    @Test
    fun callReadsBackWithItsContact() {
        val ann = Contact("Ann").also { it.save() }
        val call = Call().also {
            it.contact = ann
            it.timestamps = 1000
            it.type = Call.Type.VIDEO_CALL.name
            it.status = Call.STATUS.CALL_MISSED.name
            it.save()
        }

        // A fresh read by id, so the contact has to come from the stored row and not from the
        // object in memory.
        val stored = RushSearch().whereId(call.id).findSingle(Call::class.java)
        assertEquals(ann.id, stored.contact.id)
        assertEquals("Ann", stored.contact.displayName)
        assertEquals(Call.STATUS.CALL_MISSED.name, stored.status)
    }
}
