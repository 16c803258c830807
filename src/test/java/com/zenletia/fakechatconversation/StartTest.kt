/*
 * Starts the app the way the launcher does and checks the main screen: its tabs, what its floating
 * button opens on each tab, and the first row of the status tab. launch resolves the package's
 * launcher intent, asserts that it targets MainActivity and builds that activity through setup
 * with this intent. The status test seeds a Contact and a Status before launching, so the list can
 * read them when it is created. Native graphics mode makes drawing produce real pixels, which the
 * screenshot in the first test needs.
 */
package com.zenletia.fakechatconversation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import com.zenletia.fakechatconversation.database.Contact
import com.zenletia.fakechatconversation.database.Status
import com.zenletia.fakechatconversation.instrumentation.DateTimeUtils
import com.zenletia.fakechatconversation.ui.fragments.StatusFragment

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

import java.io.File
import java.io.FileOutputStream

/**
 * The start: the launcher opens the main screen, whose button creates a contact or a call. The
 * first test also writes what the screen shows to target/main-screen.png (the README's start).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    private fun launch(): MainActivity {
        val context = RuntimeEnvironment.getApplication()
        // The !! fails if the manifest declares no launcher activity for the package.
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(MainActivity::class.java.name, launcher.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
    }

    @Test
    fun launcherShowsThreeTabs() {
        val activity = launch()
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        // Labels are lowercased first, so the check holds in whatever case the tabs display them.
        assertEquals(listOf("chats", "status", "calls"),
                (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString().lowercase() })

        val root = activity.window.decorView
        // Uses the size the decor view got from layout during setup; createBitmap throws on a zero
        // width or height.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The relative path resolves against the working directory, and FileOutputStream throws if
        // the target folder does not exist.
        FileOutputStream(File("target/main-screen.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun buttonCreatesContactOnChatsAndCallOnCalls() {
        val activity = launch()
        activity.findViewById<FloatingActionButton>(R.id.fab).performClick()
        val contactIntent = shadowOf(activity).nextStartedActivity
        assertEquals(EditOrCreateContactActivity::class.java.name, contactIntent.component!!.className)
        // With no contact id, the editor opens to create a new contact.
        assertFalse(contactIntent.hasExtra(EditOrCreateContactActivity.ARG_CONTACT_ID))

        activity.findViewById<ViewPager>(R.id.viewPager).currentItem = MainActivity.TAB_CALLS
        // Lets the page change settle before the click, so the button acts for the calls tab.
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<FloatingActionButton>(R.id.fab).performClick()
        assertEquals(EditOrCreateCallActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun statusTabShowsTheContactAndTheFirstStatusTime() {
        val ann = Contact("Ann").also { it.save() }
        Status().also {
            it.contact = ann
            // Two statuses, at 1000 ms and 2000000 ms; the subtitle is expected to be formatted
            // from the first, 1000.
            it.singleStatuses = listOf(1000L, 2000000L).map { time -> Status.SingleStatus().also { single -> single.timestamps = time } }
            it.save()
        }

        val activity = launch()
        activity.findViewById<ViewPager>(R.id.viewPager).currentItem = MainActivity.TAB_STATUS
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<StatusFragment>().first()
        // The first laid-out row; getChildAt gives null if the list shows nothing.
        val row = fragment.view!!.findViewById<RecyclerView>(android.R.id.list).getChildAt(0)
        assertEquals("Ann", row.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals(DateTimeUtils.toVerboseForStatus(1000L), row.findViewById<TextView>(R.id.tvSubTitle).text.toString())
    }
}
