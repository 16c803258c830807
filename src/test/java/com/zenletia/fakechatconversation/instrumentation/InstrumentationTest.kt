/*
 * Checks the date texts of DateTimeUtils and the width-based resizing of ImageUtils. setClock runs
 * before each test to align the framework clock with the wall clock, which the "Today" and
 * "Yesterday" results depend on.
 */
package com.zenletia.fakechatconversation.instrumentation

import android.graphics.Bitmap
import android.os.SystemClock
import android.text.format.DateUtils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class InstrumentationTest {

    // The framework's clock starts at zero under Robolectric; "today" is the real one here.
    @Before
    fun setClock() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
    }

    @Test
    fun dayRules() {
        val now = System.currentTimeMillis()
        val yesterday = now - DateUtils.DAY_IN_MILLIS
        // Calendar.getInstance keeps the current seconds and milliseconds; only the fields set
        // here change.
        val older = Calendar.getInstance().apply { set(2020, Calendar.MARCH, 5, 9, 30) }.timeInMillis

        assertEquals("Today", DateTimeUtils.toVerboseDate(now))
        assertEquals("Yesterday", DateTimeUtils.toVerboseDate(yesterday))
        assertEquals("05/03/2020", DateTimeUtils.toVerboseDate(older))
        // A time today is shown in the contact list as hour and minute.
        assertEquals(DateTimeUtils.toVerboseHourMinute(now), DateTimeUtils.toVerboseForContactList(now))
        assertEquals("Yesterday", DateTimeUtils.toVerboseForContactList(yesterday))
        assertEquals("05/03/2020, 09:30 AM", DateTimeUtils.toVerboseForCall(older))
        assertEquals("", DateTimeUtils.toVerboseForStatus(null))

        // Milliseconds are left as they are now, so midnight lies within the first second of 6
        // March; minus 1000 ms gives 5 March 23:59:59, the same day as older.
        val midnight = Calendar.getInstance().apply { set(2020, Calendar.MARCH, 6, 0, 0, 0) }.timeInMillis
        assertTrue(DateTimeUtils.isTheSameDay(older, midnight - 1000))
        assertFalse(DateTimeUtils.isTheSameDay(midnight - 1000, midnight))
        assertFalse(DateTimeUtils.isTheSameDay(null, midnight))
    }

    @Test
    fun resizeKeepsTheAspectRatio() {
        val wide = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)
        // 400 x 100 limited to a width of 200 halves both sides, giving 200 x 50.
        val resized = ImageUtils.resizeFromMaxWidth(wide, 200)
        assertEquals(200, resized.width)
        assertEquals(50, resized.height)

        val narrow = Bitmap.createBitmap(100, 300, Bitmap.Config.ARGB_8888)
        // A bitmap already narrower than the limit comes back as the same instance, not as a copy.
        assertSame(narrow, ImageUtils.resizeFromMaxWidth(narrow, 200))
    }
}
