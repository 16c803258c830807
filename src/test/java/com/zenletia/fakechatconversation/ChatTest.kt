/*
 * Drives the chat screen under Robolectric with one stored contact, Ann, saved before each test.
 * The helpers save messages for her and read them back keyed by text. They open
 * ChatMessageActivity with a contact id and idle the main looper so rows are bound, then reach
 * rows by adapter position or by screen order. Adapter position 0 is the newest message, while the
 * screen shows it lowest. So tests use shown for what the user sees and row for a particular
 * message.
 */
package com.zenletia.fakechatconversation

import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.support.v7.app.AlertDialog
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.text.format.DateFormat
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.TextView
import co.uk.rushorm.core.RushSearch
import com.zenletia.fakechatconversation.database.ChatMessage
import com.zenletia.fakechatconversation.database.Contact
import com.zenletia.fakechatconversation.ui.adapters.ChatMessageAdapter
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/** The chat header, sending and adding messages, the messages list, edit, delete, emoji. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Taken once per test and fixed as the clock in setUp, so "today" and "yesterday" in the
     * assertions match what the screen computes.
     */
    private val now = System.currentTimeMillis()
    private val ann = Contact("Ann")

    @Before
    fun setUp() {
        SystemClock.setCurrentTimeMillis(now) // DateUtils.isToday reads Robolectric's clock
        ann.save()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Status is a raw string, so a value outside the enum can be stored, as the edit test does.
     */
    private fun message(text: String, own: Boolean, at: Long, status: String = "SENT") =
            ChatMessage(text).also { it.contactId = ann.id; it.isOwnMessage = own; it.timestamps = at; it.status = status; it.save() }

    private fun open(contact: Contact = ann) = Robolectric.buildActivity(ChatMessageActivity::class.java,
            Intent(app, ChatMessageActivity::class.java).putExtra(ChatMessageActivity.ARG_CONTACT_ID, contact.id)).setup().get().also { idle() }

    private fun ChatMessageActivity.list() = findViewById<RecyclerView>(android.R.id.list)
    /**
     * The row must be bound at that position; otherwise !! fails the test.
     */
    private fun ChatMessageActivity.row(position: Int) = list().findViewHolderForAdapterPosition(position)!!.itemView
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.icon(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

    /** The messages as the screen shows them, top to bottom. */
    private fun ChatMessageActivity.shown() = (0 until list().childCount).map { list().getChildAt(it) }.sortedBy { it.top }.map { it.text(R.id.tvMessage) }

    /**
     * Keyed by text, so each test gives its messages distinct text; associateBy keeps the last of
     * any duplicates.
     */
    private fun stored() = RushSearch().whereEqual("contactId", ann.id).find(ChatMessage::class.java).associateBy { it.message }

    /** Long press a row and pick the popup's item (0 Edit, 1 Delete): the dialog it opens. */
    private fun ChatMessageActivity.longPressAndPick(position: Int, item: Int): AlertDialog {
        // performLongClick returns true only when a listener handled it, so this also checks that
        // the row has one.
        assertTrue(row(position).performLongClick())
        (shadowOf(app).latestPopupWindow.contentView as ListView).performItemClick(null, item, 0)
        idle()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun headerShowsNameAndEachLastSeenModeAndGoesBack() {
        // A Monday in the past at 09:30 local time; clear() runs first, zeroing seconds and
        // milliseconds.
        val monday = Calendar.getInstance().apply { clear(); set(2020, Calendar.JANUARY, 6, 9, 30) }.timeInMillis
        // Each pair sets one field and gives the expected subtitle; null means the subtitle is
        // hidden.
        val modes = listOf(
                { c: Contact -> c.setOnline(true) } to "online",
                { c: Contact -> c.isWriting = true } to "writing…",
                { c: Contact -> c.lastConnection = now } to "last seen today at " + DateFormat.format("hh:mm a", now),
                { c: Contact -> c.lastConnection = monday } to "last seen Mon at 09:30 AM",
                { c: Contact -> c.hideLastViewed = true } to null)
        for ((mode, expected) in modes) {
            // A fresh Bob is made per mode, and Contact(name) also sets lastConnection to now. So
            // the online, writing and hidden cases show that those modes win over a recent last
            // seen.
            val chat = open(Contact("Bob").also { mode(it); it.save() })
            val header = chat.findViewById<View>(R.id.headerChat)
            assertEquals("Bob", header.text(R.id.tvHeaderTitle))
            assertEquals(expected == null, header.findViewById<View>(R.id.tvHeaderSubTitle).visibility == View.GONE)
            if (expected != null) assertEquals(expected, header.text(R.id.tvHeaderSubTitle))
            chat.findViewById<View>(R.id.btnBack).performClick()
            assertTrue(chat.isFinishing)
        }
    }

    @Test
    fun sendOwnAndAddTheirMessageShowNewestAtTheBottom() {
        message("old", true, now - 1000)
        val chat = open()
        val entry = chat.findViewById<EditText>(R.id.tvEntry)
        val send = chat.findViewById<View>(R.id.btnEntryAction)
        // Sending with an empty entry stores nothing, so the count stays at the one old message.
        send.performClick()
        assertEquals(1, stored().size)

        entry.setText("Hi")
        // With text entered, the action shows the send icon and the camera button hides.
        assertEquals(R.drawable.input_send, send.icon(R.id.ivEntryAction))
        assertEquals(View.GONE, chat.findViewById<View>(R.id.btnEntryCamera).visibility)
        send.performClick()
        entry.setText("Yo")
        // The other-side button adds the entry as the contact's message, which is why Yo maps to
        // false below.
        chat.findViewById<View>(R.id.btnEntryActionOther).performClick()
        idle()
        assertEquals(mapOf("old" to true, "Hi" to true, "Yo" to false), stored().mapValues { it.value.isOwnMessage })
        assertEquals(listOf("old", "Hi", "Yo"), chat.shown())
        // The entry is empty after the last add.
        assertEquals("", entry.text.toString())
    }

    @Test
    fun listShowsBubbleSideAndColourDayCardsStatusAndTime() {
        // Three days back lies before yesterday, so this message starts its own day card.
        message("old", false, now - 3 * 86_400_000L)
        message("mine", true, now - 2, "READ")
        message("theirs", false, now - 1)
        val chat = open()
        assertEquals(listOf("old", "mine", "theirs"), chat.shown())

        fun View.bubble() = findViewById<CardView>(R.id.cvColorMessage)
        fun View.gapStart() = bubble().left
        fun View.gapEnd() = (bubble().parent as View).width - bubble().right
        fun View.dayCard() = findViewById<View>(R.id.vMessageDay).visibility
        // Adapter positions run newest first: 0 is theirs and 2 is old, the reverse of screen
        // order.
        val (theirs, mine, old) = (0..2).map { chat.row(it) }
        // Own bubbles leave the smaller gap at the end side; the contact's bubbles leave it at the
        // start.
        assertTrue(mine.gapEnd() < mine.gapStart() && theirs.gapStart() < theirs.gapEnd())
        assertEquals(app.getColor(R.color.colorChatMessageBackground), mine.bubble().cardBackgroundColor.defaultColor)
        assertEquals(app.getColor(R.color.colorChatMessageOtherBackground), theirs.bubble().cardBackgroundColor.defaultColor)
        // A card shows only on a day's earliest message; theirs falls on the same day as mine, so
        // its card is gone.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE), listOf(theirs.dayCard(), mine.dayCard(), old.dayCard()))
        assertEquals("Today", mine.text(R.id.tvMessageDay))
        assertEquals(R.drawable.msg_status_client_read, mine.icon(R.id.ivStatus))
        // Times use the same hh:mm a format as DateTimeUtils.
        assertEquals(DateFormat.format("hh:mm a", now - 2).toString(), mine.text(R.id.tvTimestamps))
    }

    @Test
    fun fileMessageInARowThatShowedAPhotoHidesTheImageAndItsMask() {
        // An anonymous subclass fakes the type, since ChatMessage has no setter for it.
        fun typed(type: String) = object : ChatMessage("x") { override fun getType() = type }
        val adapter = ChatMessageAdapter(app)
        adapter.addNormalObject(typed("PHOTO"))
        val holder = adapter.onCreateViewHolder(FrameLayout(app), 0)
        adapter.onBindViewHolder(holder, 0)
        assertEquals(View.VISIBLE, holder.ivImageMask.visibility)
        // Rebinding the same holder as a file must hide the image and mask that the photo made
        // visible.
        adapter.updateItem(typed("FILE"), 0)
        adapter.onBindViewHolder(holder, 0)
        assertEquals(listOf(View.GONE, View.GONE), listOf(holder.ivImageMessage.visibility, holder.ivImageMask.visibility))
    }

    @Test
    fun editMessageRefusesEmptyTextAndNoStatusThenSavesAndRebinds() {
        // UNKNOWN matches no status radio, so the dialog opens with none checked.
        message("Hello", true, now, "UNKNOWN")
        val chat = open()
        val dialog = chat.longPressAndPick(0, 0)
        val text = dialog.findViewById<EditText>(R.id.tvEntryToEdit)!!
        assertEquals("Hello", text.text.toString())
        val save = dialog.getButton(BUTTON_POSITIVE)
        text.setText("")
        save.performClick()
        assertEquals(app.getString(R.string.message_can_not_be_empty), text.error.toString())
        text.setText("Edited")
        save.performClick()
        assertEquals(app.getString(R.string.message_status_is_necessary), ShadowToast.getTextOfLatestToast())
        // Both refusals leave the dialog open and the stored text unchanged.
        assertTrue(dialog.isShowing)
        assertEquals(setOf("Hello"), stored().keys)

        dialog.findViewById<RadioGroup>(R.id.rgMessageStatus)!!.check(R.id.rbMessageFailed)
        save.performClick()
        idle()
        assertFalse(dialog.isShowing)
        // Both the store and the rebound row take the edit: new text, FAILED status and the failed
        // icon.
        assertEquals("FAILED", stored().getValue("Edited").status)
        assertEquals(listOf("Edited"), chat.shown())
        assertEquals(R.drawable.msg_status_failed, chat.row(0).icon(R.id.ivStatus))
    }

    @Test
    fun deleteMessageAfterConfirmRemovesItFromListAndStore() {
        message("keep", true, now - 1)
        message("drop", false, now)
        val chat = open()
        // Position 0 is the newest message, drop, so only keep remains afterwards.
        chat.longPressAndPick(0, 1).getButton(BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(setOf("keep"), stored().keys)
        assertEquals(listOf("keep"), chat.shown())
    }

    @Test
    fun emojiButtonTogglesItsIcon() {
        val button = open().findViewById<View>(R.id.btnEntryType)
        button.performClick()
        // Each press swaps the icon: keyboard after the first press, emoji after the second.
        assertEquals(R.drawable.input_kbd, button.icon(R.id.ivEntryType))
        button.performClick()
        assertEquals(R.drawable.ib_emoji, button.icon(R.id.ivEntryType))
    }
}
