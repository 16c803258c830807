/*
 * Drives the contact screens under Robolectric: the contacts list shown by MainActivity,
 * EditOrCreateContactActivity in create and edit mode, and the chat header that leads into the
 * editor. Each test seeds data by saving Contact and ChatMessage rows directly, then builds the
 * screens. Results are read back from the views, the started intents, the latest toast and a
 * RushSearch over stored contacts. The helpers share one application context and idle the main
 * looper after clicks, so posted work has run before each assertion.
 */
package com.zenletia.fakechatconversation

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.support.design.widget.TextInputLayout
import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.text.format.DateFormat
import android.view.View
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import android.widget.TimePicker
import co.uk.rushorm.core.RushSearch
import com.zenletia.fakechatconversation.database.ChatMessage
import com.zenletia.fakechatconversation.database.Contact
import com.zenletia.fakechatconversation.instrumentation.ImageUtils
import com.zenletia.fakechatconversation.ui.fragments.ContactsFragment
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Calendar

/** The contacts list, creating a contact, editing one from its chat header. */
@RunWith(RobolectricTestRunner::class)
class ContactTest {
    /**
     * Serves as context for the intents and string lookups, and its shadow reports the activities
     * started from the list and the chat header.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs everything queued on the main looper, so posted UI work such as fragment dialogs and
     * list binding has happened before a check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A null id leaves the extra out, which is how the create test opens the editor; a non-null id
     * opens it on that contact.
     */
    private fun editor(contactId: String?) = Robolectric.buildActivity(EditOrCreateContactActivity::class.java,
            Intent(app, EditOrCreateContactActivity::class.java).apply { contactId?.let { putExtra(EditOrCreateContactActivity.ARG_CONTACT_ID, it) } }).setup().get()

    private fun Activity.input(id: Int) = findViewById<TextInputLayout>(id)
    /**
     * Idles after the menu click so the toast, the stored row and the finish request are all
     * visible to the next assertion.
     */
    private fun Activity.save() = shadowOf(this).clickMenuItem(R.id.action_save).also { idle() }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * The create and edit tests assert isEmpty and single on this, so they rely on starting with
     * no stored contacts.
     */
    private fun stored() = RushSearch().find(Contact::class.java)

    @Test
    fun rowShowsNameLastMessageIconAndTimeAndOpensTheChat() {
        // One instant drives both the message times and the expected time text; being today, the
        // row is expected as hh:mm a rather than as a date.
        val now = System.currentTimeMillis()
        SystemClock.setCurrentTimeMillis(now) // DateUtils.isToday reads Robolectric's clock
        val ann = Contact("Ann").also { it.save() }
        val bob = Contact("Bob").also { it.save() }
        ChatMessage("old").also { it.contactId = ann.id; it.timestamps = now - 5000; it.save() }
        // Newer than "old" by 5000 ms, so it is the message the row must show; it is READ, and the
        // icon check below expects the read-status drawable for it.
        ChatMessage("seen").also { it.contactId = ann.id; it.timestamps = now; it.status = "READ"; it.save() }
        // Marked as the contact's own message, with no timestamps set and plain text, so the row
        // is expected to show no icon.
        ChatMessage("hello").also { it.contactId = bob.id; it.isOwnMessage = false; it.save() }

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        // Exactly one ContactsFragment must be attached; its list is found by android.R.id.list.
        val list = main.supportFragmentManager.fragments.filterIsInstance<ContactsFragment>().single().view!!.findViewById<RecyclerView>(android.R.id.list)
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so these !!
        // fail if the list has not bound both rows.
        val rows = (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf("Ann", "Bob"), rows.map { it.text(R.id.tvTitle) })
        assertEquals(listOf("seen", "hello"), rows.map { it.text(R.id.tvSubTitle) })
        // Own: its status icon. Theirs: its type icon, none for text.
        assertEquals(R.drawable.msg_status_client_read, shadowOf(rows[0].findViewById<ImageView>(R.id.ivSubTitle).drawable).createdFromResId)
        assertEquals(View.GONE, rows[1].findViewById<View>(R.id.ivSubTitle).visibility)
        assertEquals(DateFormat.format("hh:mm a", now).toString(), rows[0].text(R.id.tvTimestamps))

        // Clicking Bob's row must open the chat with Bob's id, not Ann's.
        rows[1].performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(ChatMessageActivity::class.java.name, started.component!!.className)
        assertEquals(bob.id, started.getStringExtra(ChatMessageActivity.ARG_CONTACT_ID))
    }

    @Test
    fun createContactRequiresNameAndStatusThenSavesAvatarAndPickedLastSeen() {
        val activity = editor(null)
        // Saving with both fields empty must mark each field as required, store nothing and keep
        // the editor open.
        activity.save()
        val required = app.getString(R.string.this_field_is_required)
        assertEquals(listOf(required, required), listOf(activity.input(R.id.tilProfileName).error, activity.input(R.id.tilStatus).error))
        assertTrue(stored().isEmpty())
        assertFalse(activity.isFinishing)

        val png = File(app.cacheDir, "pick.png") // a 7 px wide picture picked from the gallery
        // The odd width 7 lets the checks below tell the picked picture apart from any default
        // avatar.
        png.outputStream().use { Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        activity.findViewById<View>(R.id.fabChooseImage).performClick()
        // Answers the chooser that the image button started, returning the file URI as the picked
        // data.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        assertEquals(7, (activity.findViewById<ImageView>(R.id.cimAvatar).drawable as BitmapDrawable).bitmap.width)

        activity.input(R.id.tilProfileName).editText!!.setText("Ann")
        activity.input(R.id.tilStatus).editText!!.setText("Busy")
        val lastViewed = activity.findViewById<TextView>(R.id.tvLastViewed)
        lastViewed.performClick()
        idle()
        // The pickers are found by ids 1 and 2, which SwitchDateTimeDialogFragment assigns to its
        // DatePicker and TimePicker.
        val dialog = (activity.supportFragmentManager.findFragmentByTag("DATE_TIME") as DialogFragment).dialog as AlertDialog
        dialog.findViewById<DatePicker>(1).updateDate(2020, Calendar.JANUARY, 6)
        dialog.findViewById<TimePicker>(2).apply { currentHour = 9; currentMinute = 30 }
        // The positive button reads both pickers, clears the seconds and passes the date to the
        // editor's listener.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // 6 January 2020 was a Monday, hence "Mon".
        assertEquals("last seen Mon at 09:30 AM", lastViewed.text.toString())

        activity.save()
        assertEquals(app.getString(R.string.contact_created_successfully), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        val saved = stored().single()
        // None of the state radios was touched, so the online, writing and hide-last-seen flags
        // must all be false.
        assertEquals(listOf("Ann", "Busy", false, false, false), listOf(saved.name, saved.status, saved.isOnline, saved.isWriting, saved.hideLastViewed))
        // Built the same way as in the dialog's positive handler, with clear() and then set, so
        // seconds and milliseconds are zero in both and the values match exactly.
        assertEquals(Calendar.getInstance().apply { clear(); set(2020, Calendar.JANUARY, 6, 9, 30) }.timeInMillis, saved.lastConnection)
        // saved.image is the reference the editor stored; loading it back at width 7 shows that
        // the picked picture is what was saved.
        assertEquals(7, ImageUtils.loadImageFromStorage(app, saved.image)!!.width)
    }

    @Test
    fun headerOpensEditorPrefilledAndSaveUpdatesTheSameContact() {
        val ann = Contact("Ann").also { it.status = "Busy"; it.setOnline(true); it.save() }
        // Kept as a controller so the chat can be paused and resumed after the edit.
        val chat = Robolectric.buildActivity(ChatMessageActivity::class.java,
                Intent(app, ChatMessageActivity::class.java).putExtra(ChatMessageActivity.ARG_CONTACT_ID, ann.id)).setup()
        chat.get().findViewById<View>(R.id.headerChat).performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(EditOrCreateContactActivity::class.java.name, started.component!!.className)

        // Passes on the id carried by the header's intent, so the editor opens on the contact the
        // chat belongs to.
        val activity = editor(started.getStringExtra(EditOrCreateContactActivity.ARG_CONTACT_ID))
        assertEquals(listOf("Ann", "Busy"), listOf(R.id.tilProfileName, R.id.tilStatus).map { activity.input(it).editText!!.text.toString() })
        // Checked because the contact was saved with online set to true.
        assertTrue(activity.findViewById<RadioButton>(R.id.radioOnline).isChecked)
        activity.input(R.id.tilProfileName).editText!!.setText("Anna")
        activity.findViewById<RadioButton>(R.id.radioWriting).performClick()
        activity.save()
        assertEquals(app.getString(R.string.contact_updated_successfully), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        val saved = stored().single()
        // The same id with a single stored row means the edit updated Ann instead of adding a
        // contact; picking Writing must also clear online.
        assertEquals(listOf(ann.id, "Anna", false, true), listOf(saved.id, saved.name, saved.isOnline, saved.isWriting))

        chat.pause().resume() // back on the chat: the subtitle is re-read
        // Searched from the window's decor view, so the subtitle is found wherever it sits in the
        // header.
        assertEquals(app.getString(R.string.writing_), chat.get().window.decorView.text(R.id.tvHeaderSubTitle))
    }
}
