/*
 * Robolectric tests for the call editor and the calls list. Each test drives real views, then
 * checks both the list and what RushSearch finds in the store. The helpers save a contact with a
 * call, open the editor with or without an id, and open MainActivity on the calls page to reach
 * its list.
 */
package com.zenletia.fakechatconversation

import android.content.Intent
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView

import co.uk.rushorm.core.RushSearch

import com.zenletia.fakechatconversation.database.Call
import com.zenletia.fakechatconversation.database.Contact
import com.zenletia.fakechatconversation.ui.fragments.CallsFragment

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CallTest {

    /**
     * Saves the contact before the call, then saves the call as an incoming audio call at the
     * given time.
     */
    private fun storeCall(name: String, timestamps: Long) = Call().also {
        it.contact = Contact(name).also { contact -> contact.save() }
        it.timestamps = timestamps
        it.type = Call.Type.AUDIO_CALL.name
        it.status = Call.STATUS.CALL_INCOMING.name
        it.save()
    }

    private fun editor(callId: String? = null): EditOrCreateCallActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), EditOrCreateCallActivity::class.java)
        callId?.also { intent.putExtra(EditOrCreateCallActivity.ARG_CALL_ID, it) }
        // setup() runs the activity through to resumed, so onCreate has already filled the form.
        return Robolectric.buildActivity(EditOrCreateCallActivity::class.java, intent).setup().get()
    }

    private fun callsList(): RecyclerView {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<ViewPager>(R.id.viewPager).currentItem = MainActivity.TAB_CALLS
        // Idling the main looper lets the pager create the calls page before the fragment is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle()
        return main.supportFragmentManager.fragments.filterIsInstance<CallsFragment>().first().view!!.findViewById(android.R.id.list)
    }

    /**
     * Position is the child index among the laid-out rows.
     */
    private fun RecyclerView.rowText(position: Int) = getChildAt(position).findViewById<TextView>(R.id.tvTitle).text.toString()

    @Test
    fun createdCallIsListedFirst() {
        storeCall("Bob", 1000)
        val ann = Contact("Ann").also { it.save() }

        val activity = editor()
        // Position 1 is meant to be Ann, the second contact stored; the last assertion confirms
        // the saved call links to her.
        activity.findViewById<Spinner>(R.id.spContact).setSelection(1)
        activity.findViewById<RadioButton>(R.id.radioVideoCall).performClick()
        activity.findViewById<RadioButton>(R.id.radioCallMissed).performClick()
        shadowOf(activity).clickMenuItem(R.id.action_save)
        // Finishing shows that saveCall got past its contact check.
        assertTrue(activity.isFinishing)

        val list = callsList()
        // The new call is dated now, far later than Bob's 1000 ms, so it is the first row.
        assertEquals("Ann", list.rowText(0))
        assertEquals("Bob", list.rowText(1))
        val row = list.getChildAt(0)
        // Icons are compared by the resource they were created from.
        assertEquals(R.drawable.call_missed, shadowOf(row.findViewById<ImageView>(R.id.ivCallStatus).drawable).createdFromResId)
        assertEquals(R.drawable.ic_groupcall_video, shadowOf(row.findViewById<ImageView>(R.id.ivCallType).drawable).createdFromResId)
        assertEquals(ann.id, RushSearch().orderDesc("timestamps").find(Call::class.java)[0].contact.id)
    }

    @Test
    fun editChangesTheStoredStatus() {
        val call = storeCall("Bob", 1000)

        val activity = editor(call.id)
        // Opening with the id checks the radio for the stored CALL_INCOMING status.
        assertEquals(R.id.radioCallIncoming, activity.findViewById<RadioGroup>(R.id.rgCallStatus).checkedRadioButtonId)
        activity.findViewById<RadioButton>(R.id.radioCallOut).performClick()
        shadowOf(activity).clickMenuItem(R.id.action_save)

        val stored = RushSearch().find(Call::class.java)
        // A single call with the same id shows the edit updated the row rather than adding
        // another.
        assertEquals(1, stored.size)
        assertEquals(call.id, stored[0].id)
        assertEquals(Call.STATUS.CALL_OUT.name, stored[0].status)
    }

    @Test
    fun callWithoutContactIsNotSaved() {
        // No contact is stored, so saveCall stops at its contact check.
        val activity = editor()
        shadowOf(activity).clickMenuItem(R.id.action_save)

        assertEquals(activity.getString(R.string.a_call_needs_a_contact), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertEquals(0, RushSearch().count(Call::class.java))
    }

    @Test
    fun deleteFromThePopupRemovesTheRow() {
        storeCall("Bob", 1000)
        val list = callsList()

        list.getChildAt(0).performLongClick()
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
        val delete = (0 until menu.adapter.count).first { (menu.adapter.getItem(it) as MenuItem).itemId == R.id.action_delete }
        menu.performItemClick(null, delete, 0)
        // button1 is the dialog's positive button, which confirms the delete.
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(0, RushSearch().count(Call::class.java))
        // The empty view sits two levels above the list and shows once no call remains.
        assertEquals(View.VISIBLE, (list.parent.parent as View).findViewById<View>(R.id.emptyView).visibility)
    }
}
