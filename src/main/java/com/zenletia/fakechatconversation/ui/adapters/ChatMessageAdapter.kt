package com.zenletia.fakechatconversation.ui.adapters

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.zenletia.fakechatconversation.R
import com.zenletia.fakechatconversation.database.ChatMessage
import com.zenletia.fakechatconversation.instrumentation.DateTimeUtils
import com.vanniktech.emoji.EmojiTextView

/**
 * Binds ChatMessage rows; each row's day card and arrows depend on the item at position + 1, which
 * is treated as the previous message.
 */
class ChatMessageAdapter(val context: Context) : BaseAdapter<ChatMessage, ChatMessageAdapter.ViewHolder>() {
    /**
     * Looks up each view once per inflated row so binding reuses the references.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        //Get all id's
        val tvMessage = v.findViewById<EmojiTextView>(R.id.tvMessage)
        val ivStatus = v.findViewById<ImageView>(R.id.ivStatus)
        val tvTimestamps = v.findViewById<TextView>(R.id.tvTimestamps)
        val vMessageDay = v.findViewById<CardView>(R.id.vMessageDay)
        val tvMessageDay = v.findViewById<TextView>(R.id.tvMessageDay)
        val cvColorMessage = v.findViewById<CardView>(R.id.cvColorMessage)
        val ivArrowOtherMessage = v.findViewById<ImageView>(R.id.ivArrowOtherMessage)
        val ivArrowMessage = v.findViewById<ImageView>(R.id.ivArrowMessage)
        val ivImageMask = v.findViewById<ImageView>(R.id.ivImageMask)
        val ivImageMessage = v.findViewById<ImageView>(R.id.ivImageMessage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        //Initialize the layout to use
        val view = LayoutInflater.from(context).inflate(R.layout.item_chat_message, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ChatMessageAdapter.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        //Set the message with that id and message position
        val chatMessage = recyclerObjects!![position]

        //display the message
        holder.tvMessage.text = chatMessage.message

        //show day's date
        if ((position + 1) < recyclerObjects!!.size) {
            // A day card appears only where the day changes from the item at position + 1, so one
            // day's messages share a single card.
            val prevChatMessage = recyclerObjects!![position + 1]
            //Check if the previous date is the same as the latest date, if not show the date
            if (DateTimeUtils.isTheSameDay(prevChatMessage.timestamps, chatMessage.timestamps)) {
                holder.vMessageDay.visibility = View.GONE
            } else {
                holder.vMessageDay.visibility = View.VISIBLE
            }
        } else {
            // The last item has no neighbour to compare with, so it always shows its day card.
            holder.vMessageDay.visibility = View.VISIBLE
        }
        // Set on every bind, even when hidden, so a reused row never keeps another message's date.
        holder.tvMessageDay.text = DateTimeUtils.toVerboseDate(chatMessage.timestamps)
        //Show message status depending on what is the current status
        when (chatMessage.status) {
            // Status is stored as the enum name string; any unmatched or null value shows the
            // waiting icon.
            ChatMessage.Status.FAILED.name -> holder.ivStatus.setImageResource(R.drawable.msg_status_failed)
            ChatMessage.Status.WAITING.name -> holder.ivStatus.setImageResource(R.drawable.msg_status_gray_waiting)
            ChatMessage.Status.READ.name -> holder.ivStatus.setImageResource(R.drawable.msg_status_client_read)
            ChatMessage.Status.RECEIVED.name -> holder.ivStatus.setImageResource(R.drawable.msg_status_client_received)
            ChatMessage.Status.SENT.name -> holder.ivStatus.setImageResource(R.drawable.msg_status_server_receive)
            else -> holder.ivStatus.setImageResource(R.drawable.msg_status_gray_waiting)
        }
        //Show timestamps of the given message in verbose format
        holder.tvTimestamps.text = DateTimeUtils.toVerboseHourMinute(chatMessage.timestamps)
        if (chatMessage.isOwnMessage) {
            //Set message colour
            holder.cvColorMessage.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorChatMessageBackground))

            //Align the layout to the end side
            val params = holder.cvColorMessage.layoutParams as RelativeLayout.LayoutParams
            // Rows are reused, so the opposite rule must be removed first; otherwise a row that
            // last showed the other sender keeps both START and END alignment.
            params.removeRule(RelativeLayout.ALIGN_PARENT_START)
            params.addRule(RelativeLayout.ALIGN_PARENT_END)

            //Allow sender arrow
            holder.ivArrowMessage.visibility = View.VISIBLE
            holder.ivArrowOtherMessage.visibility = View.INVISIBLE
        } else {
            //set  the remaining message colour , if it is not an own message
            holder.cvColorMessage.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorChatMessageOtherBackground))

            //Align the layout to the start side since it is not an own message
            val params = holder.cvColorMessage.layoutParams as RelativeLayout.LayoutParams
            params.removeRule(RelativeLayout.ALIGN_PARENT_END)
            params.addRule(RelativeLayout.ALIGN_PARENT_START)

            //Allow not senders arrow
            holder.ivArrowMessage.visibility = View.INVISIBLE
            holder.ivArrowOtherMessage.visibility = View.VISIBLE
        }
        //Check if the next message is an own message and current layout, if it is all belonging to the same sender show or hide the arrows
        if (holder.adapterPosition + 1 < recyclerObjects!!.size) {
            val nextChatMessage = recyclerObjects!![holder.adapterPosition + 1]
            if (chatMessage.isOwnMessage != nextChatMessage.isOwnMessage) {
                if (chatMessage.isOwnMessage) {
                    holder.ivArrowMessage.visibility = View.VISIBLE
                    holder.ivArrowOtherMessage.visibility = View.INVISIBLE
                } else {
                    holder.ivArrowMessage.visibility = View.INVISIBLE
                    holder.ivArrowOtherMessage.visibility = View.VISIBLE
                }
            } else {
                holder.ivArrowMessage.visibility = View.INVISIBLE
                holder.ivArrowOtherMessage.visibility = View.INVISIBLE
            }
        }
        // Reset every bind because PHOTO rows switch this to white; a reused row would otherwise
        // keep white text on a plain bubble.
        holder.tvTimestamps.setTextColor(Color.parseColor("#999999"))

        //retrieve type of data received ( text, image, file )
        when (chatMessage.type) {
            ChatMessage.Types.PHOTO.name -> {
                // White timestamp to stay readable over the photo and its mask.
                holder.tvTimestamps.setTextColor(Color.parseColor("#FFFFFF"))
                holder.ivImageMessage.visibility = View.VISIBLE
                holder.ivImageMask.visibility = View.VISIBLE
            }

            ChatMessage.Types.FILE.name -> {
                holder.ivImageMessage.visibility = View.GONE
                holder.ivImageMask.visibility = View.GONE
            }

            else -> {
                holder.ivImageMessage.visibility = View.GONE
                holder.ivImageMask.visibility = View.GONE
            }
        }
    }
}
