/*
 * Edits a stored call or creates a new one. onCreate either loads the call named by the
 * ARG_CALL_ID extra or builds an outgoing audio call dated now, then fills the contact spinner,
 * the radio groups and the time label from it. The time picker changes only the in-memory call.
 * Nothing is stored until the save item runs saveCall, which copies the on-screen choices into the
 * call, saves it and closes the screen.
 */
package com.zenletia.fakechatconversation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.Toast

import co.uk.rushorm.core.RushSearch

import com.zenletia.fakechatconversation.database.Call
import com.zenletia.fakechatconversation.database.Contact
import com.zenletia.fakechatconversation.instrumentation.DateTimeUtils
import com.zenletia.fakechatconversation.ui.BaseActivity

import com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment

import kotlinx.android.synthetic.main.activity_edit_or_create_call.*

import java.util.Date

class EditOrCreateCallActivity : BaseActivity() {

    var call: Call? = null
    /**
     * Spinner position i is contacts[i]; the initial selection and saveCall both rely on this
     * order.
     */
    private var contacts: List<Contact> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_or_create_call)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Load the call if Edit mode is active, otherwise create an outgoing audio call made now.
        call = if (intent.hasExtra(ARG_CALL_ID)) {
            title = getString(R.string.edit_call)
            RushSearch().whereId(intent.getStringExtra(ARG_CALL_ID)).findSingle(Call::class.java)
        } else {
            title = getString(R.string.create_call)
            Call().also {
                it.timestamps = System.currentTimeMillis()
                it.type = Call.Type.AUDIO_CALL.name
                it.status = Call.STATUS.CALL_OUT.name
            }
        }

        // The call's contact is picked from the stored ones by display name.
        contacts = RushSearch().find(Contact::class.java)
        spContact.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, contacts.map { it.displayName })
        // indexOfFirst gives -1 when no stored contact has the call's contact id, as for a new
        // call with no contact, and maxOf turns that into 0, the first contact. A call whose
        // contact is the third stored one selects position 2.
        spContact.setSelection(maxOf(0, contacts.indexOfFirst { it.id == call!!.contact?.id }))

        rgCallType.check(if (call!!.type == Call.Type.VIDEO_CALL.name) R.id.radioVideoCall else R.id.radioAudioCall)
        // A status missing from STATUS_RADIOS, or a null status, checks no radio here.
        STATUS_RADIOS[call!!.status]?.also { rgCallStatus.check(it) }

        tvCallTime.text = DateTimeUtils.toVerboseForCall(call!!.timestamps)
        tvCallTime.setOnClickListener {
            val dateTimeFragment = SwitchDateTimeDialogFragment.newInstance(
                    getString(R.string.call_time),
                    getString(android.R.string.ok),
                    getString(R.string.cancel)
            )
            dateTimeFragment.setDefaultDateTime(Date(call!!.timestamps!!))
            dateTimeFragment.setOnButtonClickListener(object : SwitchDateTimeDialogFragment.OnButtonClickListener {
                override fun onPositiveButtonClick(date: Date?) {
                    // Cancelling leaves the time unchanged; either way the time reaches the store
                    // only if the user then saves.
                    call!!.timestamps = date!!.time
                    tvCallTime.text = DateTimeUtils.toVerboseForCall(call!!.timestamps)
                }

                override fun onNegativeButtonClick(date: Date?) {}
            })
            dateTimeFragment.show(supportFragmentManager, "DATE_TIME")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_edit_contact, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            // Closing here skips saveCall, so changes made on screen are dropped.
            android.R.id.home -> finish()
            R.id.action_save -> saveCall()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun saveCall() {
        // A call needs a contact: with none stored, nothing is written.
        if (contacts.isEmpty()) {
            Toast.makeText(this, R.string.a_call_needs_a_contact, Toast.LENGTH_LONG).show()
            return
        }

        call!!.contact = contacts[spContact.selectedItemPosition]
        call!!.type = if (rgCallType.checkedRadioButtonId == R.id.radioVideoCall) Call.Type.VIDEO_CALL.name else Call.Type.AUDIO_CALL.name
        // Reverse lookup from the checked radio id to its status name. With no radio checked the
        // call keeps its status, which is CALL_OUT for a new call.
        STATUS_RADIOS.entries.firstOrNull { it.value == rgCallStatus.checkedRadioButtonId }?.also { call!!.status = it.key }

        // Tested before save(), so the message reflects whether the call already had an id.
        if (call!!.id != null) {
            Toast.makeText(this, R.string.call_updated_successfully, Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(this, R.string.call_created_successfully, Toast.LENGTH_LONG).show()
        }
        call!!.save()
        finish()
    }

    companion object {

        /**
         * The presence of this extra alone switches onCreate into edit mode.
         */
        const val ARG_CALL_ID = "ARG_CALL_ID"

        /**
         * Read forward to check a radio in onCreate and in reverse in saveCall, so one entry per
         * status serves both.
         */
        private val STATUS_RADIOS = mapOf(
                Call.STATUS.CALL_INCOMING.name to R.id.radioCallIncoming,
                Call.STATUS.CALL_INC.name to R.id.radioCallInc,
                Call.STATUS.CALL_MISSED.name to R.id.radioCallMissed,
                Call.STATUS.CALL_OUT.name to R.id.radioCallOut
        )

        /**
         * A null callId opens the screen in create mode.
         */
        fun launch(context: Context, callId: String? = null) {
            Intent(context, EditOrCreateCallActivity::class.java)
                    .also {
                        // Added only for a non-null id, because onCreate tests hasExtra.
                        callId?.also { callId ->
                            it.putExtra(ARG_CALL_ID, callId)
                        }
                        context.startActivity(it)
                    }
        }
    }
}
