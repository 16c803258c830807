/*
 * Lists every stored contact and opens a contact's chat when its row is selected. onCreateView
 * only builds the list and its listener. Rows come from onRefresh, which onResume calls: it clears
 * the adapter and adds every stored contact before updating the empty view.
 */
package com.zenletia.fakechatconversation.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.uk.rushorm.core.RushSearch

import com.zenletia.fakechatconversation.ChatMessageActivity
import com.zenletia.fakechatconversation.R
import com.zenletia.fakechatconversation.database.Contact
import com.zenletia.fakechatconversation.ui.adapters.BaseAdapter
import com.zenletia.fakechatconversation.ui.adapters.ContactAdapter

class ContactsFragment : BaseRecyclerFragment<ContactAdapter>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_calls, container, false)
        initializeRecycler(1)

        adapter = ContactAdapter(context!!)
        recyclerView?.adapter = adapter
        adapter?.listener = object : BaseAdapter.RecyclerListener<Contact> {
            override fun onObjectSelectListener(position: Int, contact: Contact) {
                // Only the contact's id is passed to the chat screen.
                ChatMessageActivity.launch(context!!, contact.id)
            }
        }

        return rootView
    }

    override fun onRefresh() {
        super.onRefresh()

        // Clearing first keeps repeated refreshes from listing a contact twice.
        adapter?.clear()
        adapter?.addNormalObjects(RushSearch().find(Contact::class.java))
        refreshEmptyView()
    }

    // Loads on every resume, so a contact created or edited elsewhere shows on return.
    override fun onResume() {
        super.onResume()
        onRefresh()
    }
}
