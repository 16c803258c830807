/*
 * Shows a list of calls, one row each with the contact's name and avatar, a verbose timestamp, and
 * icons for the call type and status. It relies on BaseAdapter for the backing list and the click
 * handling, and inflates item_call for each row. Type and status are stored as strings and matched
 * against enum names, and anything else shows the failed-status icon.
 */
package com.zenletia.fakechatconversation.ui.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.zenletia.fakechatconversation.R
import com.zenletia.fakechatconversation.database.Call
import com.zenletia.fakechatconversation.instrumentation.DateTimeUtils
import com.zenletia.fakechatconversation.instrumentation.ImageUtils

import de.hdodenhof.circleimageview.CircleImageView

class CallAdapter(val context: Context) : BaseAdapter<Call, CallAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_call, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Attaches the click and long-click listeners from BaseAdapter before the row is filled.
        super.onBindViewHolder(holder, position)

        val call = recyclerObjects!![position]
        val contact = call.contact
        holder.tvTitle.text = contact.getDisplayName()
        holder.tvSubTitle.text = DateTimeUtils.toVerboseForCall(call.timestamps)
        // Every branch sets an image, so a recycled holder never keeps the previous row's icon.
        when (call.type) {
            Call.Type.AUDIO_CALL.name -> holder.ivCallType.setImageResource(R.drawable.ic_reg_call_normal)
            Call.Type.VIDEO_CALL.name -> holder.ivCallType.setImageResource(R.drawable.ic_groupcall_video)
            else -> holder.ivCallType.setImageResource(R.drawable.msg_status_failed)
        }

        when (call.status) {
            Call.STATUS.CALL_INCOMING.name -> holder.ivCallStatus.setImageResource(R.drawable.incoming_call)
            Call.STATUS.CALL_INC.name -> holder.ivCallStatus.setImageResource(R.drawable.call_inc)
            Call.STATUS.CALL_MISSED.name -> holder.ivCallStatus.setImageResource(R.drawable.call_missed)
            Call.STATUS.CALL_OUT.name -> holder.ivCallStatus.setImageResource(R.drawable.outgoing_call)
            else -> holder.ivCallStatus.setImageResource(R.drawable.msg_status_failed)
        }

        // The avatar is read from storage during the bind and scaled to a maximum width of 100.
        // The default avatar is used when the contact has no image or nothing could be loaded.
        if (contact != null && contact.image != null) {

            val bitmap = ImageUtils.loadImageFromStorage(context, contact.image)
            if (bitmap != null) {
                holder.ivProfile.setImageBitmap(ImageUtils.resizeFromMaxWidth(bitmap, 100))
            } else {
                holder.ivProfile.setImageResource(R.drawable.avatar_contact)
            }
        } else {
            holder.ivProfile.setImageResource(R.drawable.avatar_contact)
        }

    }

    /**
     * The views are looked up once when the holder is created, and later binds reuse these
     * references.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val ivProfile = v.findViewById<CircleImageView>(R.id.ivProfile)
        val tvTitle: TextView = v.findViewById(R.id.tvTitle)
        val tvSubTitle: TextView = v.findViewById(R.id.tvSubTitle)
        val ivCallType: ImageView = v.findViewById(R.id.ivCallType)
        val ivCallStatus: ImageView = v.findViewById(R.id.ivCallStatus)

    }

}
