/*
 * Binds each Status row of a recycler list: the contact's display name as title, a verbose time
 * from the first single status as subtitle, and a story strip. The base adapter holds the list in
 * recyclerObjects, and onBindViewHolder reads it by position after the base bind runs.
 * onCreateViewHolder inflates item_status for holders that the recycler then reuses across rows.
 */
package com.zenletia.fakechatconversation.ui.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zenletia.fakechatconversation.R
import com.zenletia.fakechatconversation.database.Status
import com.zenletia.fakechatconversation.instrumentation.DateTimeUtils

import de.hdodenhof.circleimageview.CircleImageView

import xute.storyview.StoryModel
import xute.storyview.StoryView

class StatusAdapter(val context: Context) :
    BaseAdapter<Status, StatusAdapter.ViewHolder>() {

    /**
     * Looks up the row's views once per inflated item. Three of the four lookups are asserted
     * non-null, so a layout missing the title, subtitle or story view fails here instead of at
     * bind time.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val ivProfile = v.findViewById<CircleImageView>(R.id.ivProfile)
        val tvTitle = v.findViewById<TextView>(R.id.tvTitle)!!
        val tvSubTitle = v.findViewById<TextView>(R.id.tvSubTitle)!!
        val storyView = v.findViewById<StoryView>(R.id.storyView)!!
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        // recyclerObjects must be non-null by now, and position indexes it directly.
        val status = recyclerObjects!![position]
        holder.tvTitle.text = status.contact.displayName

        val singleStatuses = status.singleStatuses
        // Cleared first, so a status with no single statuses shows no time from a recycled row.
        holder.tvSubTitle.text = null
        if (singleStatuses != null && singleStatuses.size > 0) {
            // Only the first entry supplies the subtitle time.
            val singleStatus = singleStatuses[0]
            holder.tvSubTitle.text = DateTimeUtils.toVerboseForStatus(singleStatus.timestamps)
        }

        // Holders are reused for other rows, so visit state is reset before each new list is set.
        holder.storyView.resetStoryVisits()
        val list = ArrayList<StoryModel>()
        list.add(
            StoryModel(
                "https://www.planwallpaper.com/static/images/animals-4.jpg",
                "Steve",
                "Yesterday",
            )
        )
        list.add(
            StoryModel(
                "https://static.boredpanda.com/blog/wp-content/uuuploads/albino-animals/albino-animals-3.jpg",
                "Grambon",
                "10:15 PM",
            )
        )
        holder.storyView.setImageUris(list)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StatusAdapter.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_status, parent, false)

        return StatusAdapter.ViewHolder(view)
    }

}
