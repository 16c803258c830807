/*
 * Binds each Contact into a list row built from the item_contact layout, showing the name, a
 * preview of the contact's last message, a profile picture and the last message time. Each bind
 * reads the contact from recyclerObjects, which must be non-null by then, and looks up the last
 * message through ChatMessage.getLastMessageByContact for both the preview and the time. The
 * preview icon shows delivery status for own messages and media type for the other side's
 * messages. The picture is loaded from storage and scaled, with a bundled avatar as the fallback.
 */
package com.zenletia.fakechatconversation.ui.adapters

import android.content.Context
import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.zenletia.fakechatconversation.R
import com.zenletia.fakechatconversation.database.ChatMessage
import com.zenletia.fakechatconversation.database.Contact
import com.zenletia.fakechatconversation.instrumentation.DateTimeUtils
import com.zenletia.fakechatconversation.instrumentation.ImageUtils
import com.vanniktech.emoji.EmojiTextView

import de.hdodenhof.circleimageview.CircleImageView

class ContactAdapter(val context: Context) : BaseAdapter<Contact, ContactAdapter.ViewHolder>() {
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        //get id's from the layout file
        val ivProfile = v.findViewById<CircleImageView>(R.id.ivProfile)
        /**
         * These four views are asserted non-null with !!, so inflating a layout that lacks one of
         * the ids throws when the holder is built, while ivProfile is left unasserted.
         */
        val tvTitle: EmojiTextView = v.findViewById<EmojiTextView>(R.id.tvTitle)!!
        val tvSubTitle: EmojiTextView = v.findViewById<EmojiTextView>(R.id.tvSubTitle)!!
        val ivSubTitle: ImageView = v.findViewById<ImageView>(R.id.ivSubTitle)!!
        val tvTimestamps: TextView = v.findViewById<TextView>(R.id.tvTimestamps)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        //Set contact item layout
        val view = LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ContactAdapter.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val contact = recyclerObjects!![position]
        //Set Name Title
        holder.tvTitle.text = contact.displayName
        //Retrieve last send message  to set it as a preview
        val lastMessage: ChatMessage? = ChatMessage.getLastMessageByContact(contact.id)
        // A null result means the contact has no messages; otherwise the icon is made visible
        // again first, because a recycled row may have had it hidden by an earlier bind.
        if (lastMessage != null) {
            //allow visibility if there are any messages
            holder.ivSubTitle.visibility = View.VISIBLE
            //Set the subtitle as the last message
            holder.tvSubTitle.text = lastMessage.message
            //Retrieve message status only if it is from my own possession
            if (lastMessage.isOwnMessage) {
                // Status is stored as a string and matched against the enum names, so any unknown
                // or null status falls back to the waiting icon.
                when {
                    lastMessage.status == ChatMessage.Status.WAITING.name -> holder.ivSubTitle.setImageResource(R.drawable.msg_status_gray_waiting)
                    lastMessage.status == ChatMessage.Status.SENT.name -> holder.ivSubTitle.setImageResource(R.drawable.msg_status_server_receive)
                    lastMessage.status == ChatMessage.Status.RECEIVED.name -> holder.ivSubTitle.setImageResource(R.drawable.msg_status_client_received)
                    lastMessage.status == ChatMessage.Status.READ.name -> holder.ivSubTitle.setImageResource(R.drawable.msg_status_client_read)
                    lastMessage.status == ChatMessage.Status.FAILED.name -> holder.ivSubTitle.setImageResource(R.drawable.msg_status_failed)
                    else -> holder.ivSubTitle.setImageResource(R.drawable.msg_status_gray_waiting)
                }
            } else {
                //Retrieve multimedia description
                when {
                    // For messages from the other side the icon reflects the media type, and any
                    // type not listed here, such as plain text, hides the icon entirely.
                    lastMessage.type == ChatMessage.Types.AUDIO.name -> holder.ivSubTitle.setImageResource(R.drawable.msg_status_audio)
                    lastMessage.type == ChatMessage.Types.MIC.name -> holder.ivSubTitle.setImageResource(R.drawable.msg_status_mic_grey)
                    lastMessage.type == ChatMessage.Types.LOCATION.name -> holder.ivSubTitle.setImageResource(R.drawable.msg_status_location)
                    lastMessage.type == ChatMessage.Types.CONTACT.name -> holder.ivSubTitle.setImageResource(R.drawable.msg_status_contact)
                    lastMessage.type == ChatMessage.Types.FILE.name -> holder.ivSubTitle.setImageResource(R.drawable.msg_status_doc)
                    lastMessage.type == ChatMessage.Types.PHOTO.name -> holder.ivSubTitle.setImageResource(R.drawable.msg_status_cam)
                    lastMessage.type == ChatMessage.Types.VIDEO.name -> holder.ivSubTitle.setImageResource(R.drawable.msg_status_video)
                    else -> holder.ivSubTitle.visibility = View.GONE
                }
            }
        } else {
            // Every branch writes the subtitle text so a recycled row never keeps another
            // contact's preview.
            holder.tvSubTitle.text = ""
            holder.ivSubTitle.visibility = View.GONE
        }
        //Retrieve profile picture
        if (contact.image != null) {
            // Both a null image path and a failed load end on the default avatar; a loaded bitmap
            // is scaled to a maximum width of 100 before display.
            val image: Bitmap? = ImageUtils.loadImageFromStorage(context, contact.image!!)
            if (image != null) {
                holder.ivProfile.setImageBitmap(ImageUtils.resizeFromMaxWidth(image, 100))
            } else {
                holder.ivProfile.setImageResource(R.drawable.avatar_contact)
            }
        } else {
            holder.ivProfile.setImageResource(R.drawable.avatar_contact)
        }
        //Show message dates
        if (contact.id != null) {
            //Initialise message only if there are any message
            val lastMessage: ChatMessage? = ChatMessage.getLastMessageByContact(contact.id)
            // No message, or a message without timestamps, clears the field so a recycled row
            // never keeps another contact's time.
            if (lastMessage?.timestamps != null) {
                holder.tvTimestamps.text = DateTimeUtils.toVerboseForContactList(lastMessage?.timestamps)
            } else {
                holder.tvTimestamps.text = ""
            }
        } else {
            // A contact with no id gets no time at all.
            holder.tvTimestamps.text = ""
        }
    }
}
