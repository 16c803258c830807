/*
 * Shows three pages in a ViewPager, and the tab strip takes each page's title from TABS. One
 * floating button acts on the current page: on the chats page it opens the contact editor, and on
 * the calls page it asks that page to open its create dialog. The TAB_ positions tie getItem, the
 * page listener and the button to TABS, so their order must match.
 */
package com.zenletia.fakechatconversation

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.zenletia.fakechatconversation.ui.fragments.CallsFragment
import com.zenletia.fakechatconversation.ui.fragments.ContactsFragment
import com.zenletia.fakechatconversation.ui.fragments.StatusFragment

import kotlinx.android.synthetic.main.activity_main.*

/**
 * The start: chats, status and calls in three tabs.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount() = TABS.size

            // TAB_CALLS, and any position past it, falls to the else branch.
            override fun getItem(position: Int): Fragment = when (position) {
                TAB_CHATS -> ContactsFragment()
                TAB_STATUS -> StatusFragment()
                else -> CallsFragment.newInstance()
            }

            override fun getPageTitle(position: Int): CharSequence = getString(TABS[position])
        }
        tabLayout.setupWithViewPager(viewPager)

        // The button creates what the shown list holds; the status list has nothing to create.
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // This fires only on page changes, not for the page shown at start.
                fab.visibility = if (position == TAB_STATUS) View.GONE else View.VISIBLE
            }
        })
        fab.setOnClickListener {
            when (viewPager.currentItem) {
                TAB_CHATS -> EditOrCreateContactActivity.launch(this, null)
                // first() needs the pager to have created the calls page, which it has once that
                // page is current.
                TAB_CALLS -> supportFragmentManager.fragments.filterIsInstance<CallsFragment>().first().openDialogCreateCall()
            }
        }
    }

    companion object {
        const val TAB_CHATS = 0
        const val TAB_STATUS = 1
        const val TAB_CALLS = 2
        private val TABS = intArrayOf(R.string.chats, R.string.status, R.string.calls)
    }
}
