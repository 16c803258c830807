/*
 * Provides a generic RecyclerView adapter that keeps its rows in one backing list, wires click and
 * long-click callbacks on bind, and slides new rows in with an entry animation. Subclasses inflate
 * their own ViewHolder and call super.onBindViewHolder first so the listeners get attached. The
 * add, remove, update and clear methods change the list and then send the matching RecyclerView
 * notify call. lastPosition is shared between setAnimation and clear and tracks the highest row
 * that has been animated.
 */
package com.zenletia.fakechatconversation.ui.adapters

import android.support.annotation.AnimRes
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.AnimationUtils

abstract class BaseAdapter<T, VHG : RecyclerView.ViewHolder>: RecyclerView.Adapter<VHG>() {

    var listener: RecyclerListener<T>? = null

    protected var recyclerObjects: ArrayList<T>? = ArrayList()
    /**
     * Starts at -1 so the row at position 0 animates the first time it is bound.
     */
    protected var lastPosition = -1

    var itemToRemove: T? = null
        protected set
    var positionForRemove: Int = 0
        protected set

    var longItemClickListener: RecyclerListenerView<T>? = null

    override fun getItemCount(): Int {
        // A null list counts as zero rows.
        return recyclerObjects?.size ?: 0
    }

    override fun onBindViewHolder(holder: VHG, position: Int) {
        val item = recyclerObjects!![position]
        // The item is the one captured at this bind; the position is read at click time, so rows
        // inserted or removed above since then are counted.
        holder.itemView.setOnClickListener {
            listener?.onObjectSelectListener(holder.adapterPosition, item)
        }
        // The long click is consumed only when a long click listener is set
        holder.itemView.setOnLongClickListener {
            if (longItemClickListener != null) {
                longItemClickListener?.onObjectSelectListener(holder.adapterPosition, item, holder.itemView)
                return@setOnLongClickListener true
            }
            return@setOnLongClickListener false
        }
    }

    /**
     * Stops any animation from setAnimation so that a recycled view does not keep running it.
     */
    override fun onViewDetachedFromWindow(holder: VHG) {
        super.onViewDetachedFromWindow(holder)
        holder.itemView.clearAnimation()
    }

    fun addObjects(items: List<T>) {
        for (item in items) {
            recyclerObjects!!.add(item)
            // The item has already been appended, so itemCount - 1 is its index; adding two items
            // to three rows notifies 3 and then 4.
            notifyItemInserted(itemCount - 1)
        }
    }

    fun removeLast() {
        if (itemCount > 0) {
            recyclerObjects!!.removeAt(itemCount - 1)
            // After removeAt, itemCount is one smaller and so equals the removed index; with 5
            // rows, index 4 is removed and 4 is notified.
            notifyItemRemoved(itemCount)
        }
    }

    fun removeItem(position: Int) {
        // The guard only skips an empty list; position must still be within 0 until itemCount.
        if (itemCount > 0) {
            recyclerObjects!!.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun addNormalObject(item: T) {
        recyclerObjects!!.add(item)
        notifyItemInserted(itemCount - 1)
    }

    fun addNormalObjectLast(item: T) {
        // Inserts at index 0, so every existing row moves down by one.
        recyclerObjects!!.add(0, item)
        notifyItemInserted(0)
    }

    fun addNormalObjects(items: List<T>) {
        for (item in items) {
            addNormalObject(item)
        }
    }

    fun setNormalObjects(items: List<T>) {
        recyclerObjects!!.clear()
        recyclerObjects!!.addAll(items)
        // lastPosition is left as it is here, so rows up to the old highest position will not
        // animate again.
        notifyDataSetChanged()
    }

    fun getItems():List<T>?{
        // Returns the backing list itself, and changes made through it send no notify call.
        return recyclerObjects
    }

    fun clear() {
        lastPosition = -1
        recyclerObjects!!.clear()
        notifyDataSetChanged()
    }

    fun updateItem(item: T, position: Int) {
        recyclerObjects!![position] = item
        notifyItemChanged(position)
    }

    class VH(v: View) : RecyclerView.ViewHolder(v)

    fun setAnimation(viewToAnimate: View, position: Int, @AnimRes animationRes: Int) {
        /**
         * Only rows beyond the highest one animated so far animate; with lastPosition 5, binding 3
         * does nothing and binding 6 animates and sets it to 6.
         */
        if (position > lastPosition) {
            val animation = AnimationUtils.loadAnimation(viewToAnimate.context, animationRes)
            viewToAnimate.startAnimation(animation)
            lastPosition = position
        }
    }

    interface RecyclerListener<T> {
        fun onObjectSelectListener(position: Int, `object`: T)
    }

    interface RecyclerListenerView<T> {
        fun onObjectSelectListener(position: Int, `object`: T, view: View)
    }
}
