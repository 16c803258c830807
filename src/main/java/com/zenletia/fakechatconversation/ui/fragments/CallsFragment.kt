/*
 * Lists stored calls newest first and lets a long press edit or delete one. onCreateView inflates
 * the layout, sets up a one-column list and attaches a CallAdapter. onViewCreated then installs
 * the long-press popup and loads data. Every load goes through onRefresh, which empties the
 * adapter, queries all Call rows ordered by timestamps descending and updates the empty view. It
 * runs on view creation, on each resume and after a confirmed delete.
 */
package com.zenletia.fakechatconversation.ui.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.view.menu.MenuBuilder
import android.support.v7.view.menu.MenuPopupHelper
import android.support.v7.widget.PopupMenu
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.uk.rushorm.core.RushSearch

import com.zenletia.fakechatconversation.EditOrCreateCallActivity
import com.zenletia.fakechatconversation.R
import com.zenletia.fakechatconversation.database.Call
import com.zenletia.fakechatconversation.ui.adapters.BaseAdapter
import com.zenletia.fakechatconversation.ui.adapters.CallAdapter

class CallsFragment : BaseRecyclerFragment<CallAdapter>() {

    companion object {

        val TAG = CallsFragment::class.java.simpleName

        fun newInstance(): Fragment {
            return CallsFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_calls, container, false)

        initializeRecycler(1)

        adapter = CallAdapter(context!!)
        recyclerView?.adapter = adapter

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set here rather than earlier because adapter is only assigned in onCreateView.
        adapter?.longItemClickListener = object : BaseAdapter.RecyclerListenerView<Call> {

            @SuppressLint("RestrictedApi")
            override fun onObjectSelectListener(position: Int, call: Call, view: View) {
                val popup = PopupMenu(context!!, view)
                popup.inflate(R.menu.popup_call)
                popup.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.action_edit -> {
                            EditOrCreateCallActivity.launch(context!!, call.id)
                            true
                        }
                        R.id.action_delete -> {
                            AlertDialog.Builder(context!!)
                                .setTitle(R.string.are_you_sure_to_delete)
                                .setPositiveButton(R.string.delete) { _, _ ->
                                    call.delete()
                                    // Reloads so the deleted call leaves the list and the empty
                                    // view appears if it was the last one.
                                    onRefresh()
                                }
                                .setNegativeButton(R.string.cancel, null)
                                .show()
                            true
                        }
                        else -> false
                    }
                }

                // The menu is wrapped in a MenuPopupHelper so icons are forced on and the popup
                // opens at the end edge. The helper shows the popup, not PopupMenu itself. These
                // are restricted support-library classes, hence the lint suppression on this
                // method.
                val menuBuilder = popup.menu as MenuBuilder
                val optionsMenu = MenuPopupHelper(context!!, menuBuilder, view)

                optionsMenu.setForceShowIcon(true)
                optionsMenu.setGravity(Gravity.END)
                optionsMenu.show()
            }
        }

        // With onResume this loads twice when the fragment first appears. Each load clears the
        // adapter first, so rows are not duplicated.
        onRefresh()
    }


    override fun onRefresh() {
        super.onRefresh()

        adapter?.clear()
        // RushSearch with no filter returns every stored Call, and orderDesc puts the largest
        // timestamps value first.
        adapter?.addNormalObjects(RushSearch().orderDesc("timestamps").find(Call::class.java))
        refreshEmptyView()
    }

    override fun onResume() {
        super.onResume()
        onRefresh()
    }

    fun openDialogCreateCall() {
        EditOrCreateCallActivity.launch(context!!)
    }


}
