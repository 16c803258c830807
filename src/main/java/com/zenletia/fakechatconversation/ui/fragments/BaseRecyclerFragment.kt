/*
 * Shared setup for fragments that show one RecyclerView with a swipe-to-refresh layout and an
 * empty-state view. A subclass sets rootView, then calls initializeRecycler to look up the views
 * and pick a layout manager, then assigns an adapter, which must be a BaseAdapter because
 * refreshEmptyView casts it. onRefresh does nothing here. Subclasses override it to reload data
 * and call refreshEmptyView after loading.
 */
package com.zenletia.fakechatconversation.ui.fragments

import android.support.annotation.StringRes
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.zenletia.fakechatconversation.R
import com.zenletia.fakechatconversation.ui.adapters.BaseAdapter

open class BaseRecyclerFragment<ADAPTER> : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    protected var recyclerView: RecyclerView? = null
    protected var swipeRefreshLayout: SwipeRefreshLayout? = null

    protected var emptyView: View? = null
    protected var tvEmpty: TextView? = null
    protected var ivEmpty: ImageView? = null
    protected var pbEmpty: ProgressBar? = null

    var adapter: ADAPTER? = null
        protected set

    /**
     * Reads rootView, so it must run after rootView is assigned. With a null rootView every field
     * stays null and later calls do nothing. For example, columns = 1 gives a vertical linear list
     * (reversed if asked), and columns = 3 gives a three-column grid.
     */
    protected fun initializeRecycler(columns: Int, reverseLayout: Boolean = false) {
        recyclerView = rootView?.findViewById(android.R.id.list)

        emptyView = rootView?.findViewById(R.id.emptyView)
        tvEmpty = rootView?.findViewById(R.id.tvEmpty)
        ivEmpty = rootView?.findViewById(R.id.ivEmpty)
        pbEmpty = rootView?.findViewById(R.id.pbEmpty)
        swipeRefreshLayout = rootView?.findViewById(R.id.swipeRefreshLayout)
        swipeRefreshLayout?.setOnRefreshListener(this@BaseRecyclerFragment)

        if (columns > 1) {
            recyclerView?.layoutManager = GridLayoutManager(context, columns)
        } else {
            recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, reverseLayout)
        }
    }

    override fun onRefresh() {

    }

    protected fun showProgress(status: Boolean) {
        val visibility = emptyView?.visibility
        if (status) {
            pbEmpty?.visibility = View.VISIBLE
            emptyView?.visibility = View.GONE
        } else {
            pbEmpty?.visibility = View.GONE
            emptyView?.visibility = visibility!!
        }
        if (!status) {
            refreshEmptyView()
        }
    }

    protected fun refreshEmptyView() {
        // Throws if adapter is still null or is not a BaseAdapter.
        val adapter = adapter as BaseAdapter<*, *>

        if (adapter.itemCount != 0) {
            recyclerView?.visibility = View.VISIBLE
            emptyView?.visibility = View.GONE
        } else {
            recyclerView?.visibility = View.VISIBLE
            emptyView?.visibility = View.VISIBLE
        }
        // Also ends any pull-to-refresh spinner, so callers need not reset it.
        swipeRefreshLayout?.isRefreshing = false
    }

    protected fun showEmptyView(@StringRes messageRes: Int) {
        emptyView?.visibility = View.VISIBLE
        recyclerView?.visibility = View.GONE
        tvEmpty?.text = getString(messageRes)
    }
}
