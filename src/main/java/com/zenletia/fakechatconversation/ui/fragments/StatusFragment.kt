/*
 * Lists every stored status in the layout the calls page uses, with no row actions. Rows come only
 * from onRefresh, which onResume calls, so the list is rebuilt from the store on every resume.
 */
package com.zenletia.fakechatconversation.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.uk.rushorm.core.RushSearch

import com.zenletia.fakechatconversation.R
import com.zenletia.fakechatconversation.database.Status
import com.zenletia.fakechatconversation.ui.adapters.StatusAdapter

class StatusFragment : BaseRecyclerFragment<StatusAdapter>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_calls, container, false)
        initializeRecycler(1)

        adapter = StatusAdapter(context!!)
        recyclerView?.adapter = adapter

        return rootView
    }

    override fun onRefresh() {
        super.onRefresh()

        // Clearing first keeps repeated refreshes from listing a status twice.
        adapter?.clear()
        adapter?.addNormalObjects(RushSearch().find(Status::class.java))
        refreshEmptyView()
    }

    override fun onResume() {
        super.onResume()
        onRefresh()
    }
}
