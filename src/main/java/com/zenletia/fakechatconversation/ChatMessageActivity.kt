/*
 * Shows one chat conversation with a single contact, whose id string comes in through the
 * launching intent and is handed on to a nested fragment's arguments. The activity handles the
 * toolbar header: the back button, a tap on the header that opens the contact editor, and a
 * subtitle rebuilt on every resume from a fresh read of the contact in the Rush store. The nested
 * fragment reads the same contact itself and fills the header avatar and title. It lists that
 * contact's stored messages newest first and lets the user add messages on either side, or edit
 * and delete them from a long-press popup. The fragment reaches into the activity's header views
 * through `findViewById`, so it only works when hosted in this activity's layout.
 */
package com.zenletia.fakechatconversation

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.view.menu.MenuBuilder
import android.support.v7.view.menu.MenuPopupHelper
import android.support.v7.widget.CardView
import android.support.v7.widget.PopupMenu
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateFormat
import android.text.format.DateUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import co.uk.rushorm.core.RushSearch

import com.zenletia.fakechatconversation.database.ChatMessage
import com.zenletia.fakechatconversation.database.Contact
import com.zenletia.fakechatconversation.instrumentation.ImageUtils
import com.zenletia.fakechatconversation.ui.adapters.BaseAdapter
import com.zenletia.fakechatconversation.ui.adapters.ChatMessageAdapter
import com.zenletia.fakechatconversation.ui.fragments.BaseRecyclerFragment
import com.vanniktech.emoji.EmojiEditText
import com.vanniktech.emoji.EmojiPopup

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.android.synthetic.main.activity_chat_message.*

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener

class ChatMessageActivity : AppCompatActivity() {

    /**
     * Set only in `onResume`, so any read before the first resume throws an uninitialized-property
     * exception.
     */
    lateinit var contact: Contact

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_message)

        setSupportActionBar(findViewById(R.id.toolbar))

        val transaction = supportFragmentManager.beginTransaction()
        // `replace` runs on every `onCreate`, including recreation, so a fresh fragment for the
        // same contact id takes the place of whatever the fragment manager restored into
        // `vContainer`.
        transaction.replace(R.id.vContainer, ChatMessageFragment.newInstance(intent.getStringExtra(ARG_CONTACT_ID))).commit()


        btnBack.setOnClickListener {
            finish()
        }

        // The editor gets the same id, and because `onResume` rereads the contact, subtitle
        // changes made there show when this screen returns.
        headerChat.setOnClickListener {
            EditOrCreateContactActivity.launch(this, intent.getStringExtra(ARG_CONTACT_ID))
        }
    }

    override fun onResume() {
        super.onResume()
        // The result of `findSingle` is used without a null check, so an id with no stored contact
        // fails on the property reads below.
        contact = RushSearch().whereId(intent.getStringExtra(ARG_CONTACT_ID)).findSingle(Contact::class.java)
        tvHeaderSubTitle.visibility = View.VISIBLE

        // Precedence is online, then writing, then last seen, with a null flag counting as false;
        // for example, `isOnline` null and `isWriting` true shows the writing text.
        if (contact.isOnline != null && contact.isOnline!!) {
            tvHeaderSubTitle.setText(R.string.online)
        } else if (contact.isWriting != null && contact.isWriting!!) {
            tvHeaderSubTitle.setText(R.string.writing_)
        } else {
            if (contact.hideLastViewed != null && contact.hideLastViewed!!) {
                tvHeaderSubTitle.visibility = View.GONE
            } else {
                // `lastConnection` must be non-null on this path or `!!` throws. A timestamp from
                // today shows only the 12-hour time; any other day also shows the weekday.
                if (DateUtils.isToday(contact.lastConnection!!)) {
                    tvHeaderSubTitle.text = getString(R.string.last_seen_today_at__, DateFormat.format("hh:mm a", contact.lastConnection).toString())
                } else {
                    // Pattern "E" gives the locale's short weekday name. `Regex.fromLiteral`
                    // matches a literal dot, so an abbreviation like "mar." becomes "Mar" after
                    // the dot is removed and the first letter is capitalized.
                    tvHeaderSubTitle.text = getString(R.string.last_seen___at__, DateFormat.format("E", contact.lastConnection).replace(Regex.fromLiteral("."), "").capitalize(),
                            DateFormat.format("hh:mm a", contact.lastConnection))
                }
            }
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_chat_message, menu)
        return true
    }

    class ChatMessageFragment : BaseRecyclerFragment<ChatMessageAdapter>() {

        /**
         * Nullable and loaded in `onCreateView`; every later use guards against null, so a missing
         * contact leaves an empty, unsaved conversation.
         */
        private var contact: Contact? = null
        /**
         * Flipped on every tap of the emoji/keyboard button and used only to pick that button's
         * icon.
         */
        private var isShowingInputEmoji: Boolean = false

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            rootView = inflater.inflate(R.layout.content_chat_message, container, false)

            initializeRecycler(1, true)
            adapter = ChatMessageAdapter(context!!)
            recyclerView?.adapter = adapter

            // `arguments!!` requires the fragment to be built through `newInstance`, which stores
            // the contact id under `ARG_CONTACT_ID`.
            contact = RushSearch().whereId(arguments!!.getString(ARG_CONTACT_ID)).findSingle(Contact::class.java)

            // A long press on a message opens a popup offering delete or edit for that message and
            // its adapter position.
            adapter?.longItemClickListener = object : BaseAdapter.RecyclerListenerView<ChatMessage> {
                @SuppressLint("RestrictedApi")
                override fun onObjectSelectListener(position: Int, chatMessage: ChatMessage, view: View) {
                    val popupMenu = PopupMenu(context!!, view)
                    popupMenu.inflate(R.menu.popup_message)
                    popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                        override fun onMenuItemClick(item: MenuItem): Boolean {
                            when (item.itemId) {
                                R.id.action_delete -> {
                                    // After deletion the whole list is reloaded from the store
                                    // through `onRefresh`, not removed from the adapter item by
                                    // item.
                                    AlertDialog.Builder(context!!)
                                            .setTitle(R.string.are_you_sure_to_delete)
                                            .setPositiveButton(R.string.delete) { dialog, which ->
                                                chatMessage.delete()
                                                onRefresh()
                                            }.setNegativeButton(R.string.cancel, null)
                                            .show()
                                }
                                R.id.action_edit -> {
                                    // `show()` comes before the `findViewById` calls because an
                                    // `AlertDialog` inflates the view set by `setView` only when
                                    // it is shown; looking the views up earlier would return null.
                                    val dialog = AlertDialog.Builder(context!!)
                                            .setTitle(R.string.message_status)
                                            .setView(R.layout.dialog_message)
                                            .setPositiveButton(R.string.save, null)
                                            .setNegativeButton(R.string.cancel, null)
                                            .show()

                                    val tvEntry = dialog.findViewById<EmojiEditText>(R.id.tvEntryToEdit)!!
                                    tvEntry.setText(chatMessage.message!!)

                                    // Status is stored as the enum constant's name string, so the
                                    // matching radio button is preselected; an unrecognized or
                                    // null status leaves none checked.
                                    if (chatMessage.status == ChatMessage.Status.READ.name) {
                                        dialog.findViewById<RadioGroup>(R.id.rgMessageStatus)!!.check(R.id.rbMessageRead)
                                    } else if (chatMessage.status == ChatMessage.Status.RECEIVED.name) {
                                        dialog.findViewById<RadioGroup>(R.id.rgMessageStatus)!!.check(R.id.rbMessageReceived)
                                    } else if (chatMessage.status == ChatMessage.Status.SENT.name) {
                                        dialog.findViewById<RadioGroup>(R.id.rgMessageStatus)!!.check(R.id.rbMessageSent)
                                    } else if (chatMessage.status == ChatMessage.Status.WAITING.name) {
                                        dialog.findViewById<RadioGroup>(R.id.rgMessageStatus)!!.check(R.id.rbMessageWaiting)
                                    } else if (chatMessage.status == ChatMessage.Status.FAILED.name) {
                                        dialog.findViewById<RadioGroup>(R.id.rgMessageStatus)!!.check(R.id.rbMessageFailed)
                                    }

                                    // The positive button was built with a null listener and is
                                    // rebound here. A listener set this way does not auto-dismiss
                                    // the dialog, so it stays open when validation fails and
                                    // closes only through `dismiss()` on success.
                                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                                        Log.d(TAG, "save message status: " + dialog.findViewById<RadioGroup>(R.id.rgMessageStatus)!!.checkedRadioButtonId)
                                        // `selectRadio` ends up true only when no radio button is
                                        // checked: `checkedRadioButtonId` is then -1 and reaches
                                        // the `else` branch.
                                        var selectRadio = false
                                        var status = chatMessage.status
                                        when (dialog.findViewById<RadioGroup>(R.id.rgMessageStatus)!!.checkedRadioButtonId) {
                                            R.id.rbMessageFailed -> {
                                                status = ChatMessage.Status.FAILED.name
                                                selectRadio = false
                                            }
                                            R.id.rbMessageRead -> {
                                                status = ChatMessage.Status.READ.name
                                                selectRadio = false
                                            }
                                            R.id.rbMessageReceived -> {
                                                status = ChatMessage.Status.RECEIVED.name
                                                selectRadio = false
                                            }
                                            R.id.rbMessageSent -> {
                                                status = ChatMessage.Status.SENT.name
                                                selectRadio = false
                                            }
                                            R.id.rbMessageWaiting -> {
                                                status = ChatMessage.Status.WAITING.name
                                                selectRadio = false
                                            }
                                            else -> selectRadio = true
                                        }

                                        // Text is checked before status, and nothing is written to
                                        // chatMessage or saved unless both pass.
                                        if (tvEntry.text.toString().isEmpty()) {
                                            tvEntry.error = getString(R.string.message_can_not_be_empty)
                                        } else if (selectRadio) {
                                            Toast.makeText(context!!, R.string.message_status_is_necessary, Toast.LENGTH_LONG).show()
                                        } else {
                                            chatMessage.message = tvEntry.text.toString()
                                            chatMessage.status = status

                                            chatMessage.save()
                                            // The same `ChatMessage` instance held by the adapter
                                            // was changed in place, so only that row needs
                                            // rebinding.
                                            adapter?.notifyItemChanged(position)
                                            dialog.dismiss()
                                        }
                                    }
                                }
                                else -> return false
                            }
                            return true
                        }
                    })

                    // The popup is shown through `MenuPopupHelper` (a restricted support API,
                    // hence the suppression) so icons are forced visible. The helper displays the
                    // `PopupMenu`'s own `MenuBuilder`, so item clicks still reach the listener set
                    // above; `popupMenu.show()` is never called.
                    val menu = popupMenu.menu as MenuBuilder
                    val menuHelper = MenuPopupHelper(context!!, menu, view)
                    menuHelper.setForceShowIcon(true)
                    menuHelper.setGravity(Gravity.END)
                    menuHelper.show()
                }
            }

            return rootView
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            val activity = activity!!
            // The emoji popup is anchored to the activity's content root and types into the
            // fragment's entry field; it is created once here and reused by the toggle button.
            val emojiPopup = EmojiPopup.Builder.fromRootView(activity.findViewById(android.R.id.content)).build(getView()!!.findViewById(R.id.tvEntry))
            // Falls back to the default avatar when the contact is missing, has no image path, or
            // the stored image can't be loaded into a bitmap.
            if (contact != null && contact!!.image != null) {
                val bmp = ImageUtils.loadImageFromStorage(context!!, contact!!.image)
                if (bmp != null) {
                    activity.findViewById<CircleImageView>(R.id.ivProfile).setImageBitmap(bmp)
                } else {
                    activity.findViewById<CircleImageView>(R.id.ivProfile).setImageResource(R.drawable.avatar_contact)
                }
            } else {
                activity.findViewById<CircleImageView>(R.id.ivProfile).setImageResource(R.drawable.avatar_contact)
            }

            if (contact != null) {
                activity.findViewById<TextView>(R.id.tvHeaderTitle).text = contact!!.displayName
            }

            getView()!!.findViewById<EmojiEditText>(R.id.tvEntry).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // An empty field shows the camera button and mic icon; any text hides the camera
                // and switches the action icon to send.
                override fun afterTextChanged(s: Editable) {
                    if (s.toString().isEmpty()) {
                        getView()!!.findViewById<CardView>(R.id.btnEntryCamera).visibility = View.VISIBLE
                        getView()!!.findViewById<ImageView>(R.id.ivEntryAction).setImageResource(R.drawable.input_mic_white)
                    } else {
                        getView()!!.findViewById<CardView>(R.id.btnEntryCamera).visibility = View.GONE
                        getView()!!.findViewById<ImageView>(R.id.ivEntryAction).setImageResource(R.drawable.input_send)
                    }
                }
            })

            // Each tap toggles the emoji popup and swaps the button icon between keyboard and
            // emoji.
            getView()!!.findViewById<CardView>(R.id.btnEntryType).setOnClickListener {
                emojiPopup.toggle()
                isShowingInputEmoji = !isShowingInputEmoji
                if (isShowingInputEmoji) {
                    getView()!!.findViewById<ImageView>(R.id.ivEntryType).setImageResource(R.drawable.input_kbd)
                } else {
                    getView()!!.findViewById<ImageView>(R.id.ivEntryType).setImageResource(R.drawable.ib_emoji)
                }
            }

            // Sends the text as the user's own message. It is saved only when the contact has an
            // id; otherwise it exists only in the adapter and is gone after the next `onRefresh`.
            getView()!!.findViewById<CardView>(R.id.btnEntryAction).setOnClickListener {
                val text = getView()!!.findViewById<EmojiEditText>(R.id.tvEntry).text.toString()
                if (text.isNotEmpty()) {
                    val chatMessage = ChatMessage(text)

                    if (contact?.id != null) {
                        chatMessage.contactId = contact!!.id!!
                        chatMessage.save()
                    }

                    adapter?.addNormalObjectLast(chatMessage)
                    recyclerView?.scrollToPosition(0)

                    // Clearing the field fires the `TextWatcher` above, which brings back the
                    // camera button and mic icon.
                    getView()!!.findViewById<EmojiEditText>(R.id.tvEntry).setText("")
                    refreshEmptyView()
                }
            }

            // Same flow as the main action button except `isOwnMessage` is false, so the message
            // is stored as coming from the contact; this button is visible only while the keyboard
            // is open.
            getView()!!.findViewById<CardView>(R.id.btnEntryActionOther).setOnClickListener {
                val text = getView()!!.findViewById<EmojiEditText>(R.id.tvEntry).text.toString()
                if (text.isNotEmpty()) {
                    val chatMessage = ChatMessage(text)
                    chatMessage.isOwnMessage = false

                    if (contact?.id != null) {
                        chatMessage.contactId = contact!!.id!!
                        chatMessage.save()
                    }

                    adapter?.addNormalObjectLast(chatMessage)
                    recyclerView?.scrollToPosition(0)

                    getView()!!.findViewById<EmojiEditText>(R.id.tvEntry).setText("")
                    refreshEmptyView()
                }
            }

            // The listener is registered on the activity, and it uses the `?.` call so a lookup
            // that returns null doesn't throw.
            KeyboardVisibilityEvent.setEventListener(activity, object : KeyboardVisibilityEventListener {
                override fun onVisibilityChanged(isOpen: Boolean) {
                    if (isOpen) {
                        getView()!!.findViewById<CardView>(R.id.btnEntryActionOther)?.visibility = View.VISIBLE
                    } else {
                        getView()!!.findViewById<CardView>(R.id.btnEntryActionOther)?.visibility = View.GONE
                    }
                }
            })

            // Initial load of stored messages once all listeners are in place.
            onRefresh()
        }

        /**
         * Rebuilds the list from scratch: it clears the adapter, then queries every message whose
         * `contactId` matches, ordered descending by the `timestamps` field. Without a contact id
         * the list stays empty, and `refreshEmptyView` runs in both cases.
         */
        override fun onRefresh() {
            super.onRefresh()

            adapter?.clear()

            if (contact?.id != null && adapter != null) {
                adapter?.addNormalObjects(RushSearch().whereEqual("contactId", contact!!.id!!).orderDesc("timestamps")
                        .find(ChatMessage::class.java))
            }

            refreshEmptyView()
        }

        companion object {
            val TAG: String = ChatMessageFragment::class.java.simpleName

            /**
             * The only way to create this fragment with the argument that `onCreateView` reads;
             * the id is the raw contact id string from the intent.
             */
            fun newInstance(contactId: String): ChatMessageFragment {
                val fragment = ChatMessageFragment()

                val bundle = Bundle()
                bundle.putString(ARG_CONTACT_ID, contactId)
                fragment.arguments = bundle

                return fragment
            }
        }
    }

    companion object {

        private val TAG = ChatMessageActivity::class.java.simpleName
        /**
         * This one key is used both as the intent extra for the activity and as the fragment
         * argument key.
         */
        const val ARG_CONTACT_ID = "ARG_CONTACT_ID"

        /**
         * Entry point for opening a conversation; the activity reads this extra in `onCreate` and
         * again on every `onResume`.
         */
        fun launch(context: Context, contactId: String) {
            val intent = Intent(context, ChatMessageActivity::class.java)
            intent.putExtra(ARG_CONTACT_ID, contactId)
            context.startActivity(intent)
        }
    }

}
