/*
 * Every public form is built from two private pieces: the 12-hour time from toVerboseHourMinute
 * and the day word or date from dayWordOrDate. isTheSameDay compares calendar days in the device's
 * default time zone.
 */
package com.zenletia.fakechatconversation.instrumentation

import android.text.format.DateFormat
import android.text.format.DateUtils

import java.util.Calendar

/**
 * Verbose forms of the stored timestamps (milliseconds). A null timestamp gives "" or false.
 */
object DateTimeUtils {

    /**
     * For example 09:30 AM or 09:05 PM.
     */
    private const val HOUR_MINUTE = "hh:mm a"
    /**
     * For example 06/01/2020.
     */
    private const val DATE = "dd/MM/yyyy"

    fun toVerboseHourMinute(timestamps: Long?): String {
        return if (timestamps == null) "" else DateFormat.format(HOUR_MINUTE, timestamps).toString()
    }

    /**
     * A message's day card: today, yesterday, else the date.
     */
    fun toVerboseDate(timestamps: Long?): String {
        return if (timestamps == null) "" else dayWordOrDate(timestamps)
    }

    /**
     * Today's time, yesterday, or else the date.
     */
    fun toVerboseForContactList(timestamps: Long?): String {
        return when {
            timestamps == null -> ""
            DateUtils.isToday(timestamps) -> toVerboseHourMinute(timestamps)
            else -> dayWordOrDate(timestamps)
        }
    }

    /**
     * The day word or date, then the time.
     */
    fun toVerboseForCall(timestamps: Long?): String {
        // A call made yesterday at 21:05 gives "Yesterday, 09:05 PM".
        return if (timestamps == null) "" else "${dayWordOrDate(timestamps)}, ${toVerboseHourMinute(timestamps)}"
    }

    fun toVerboseForStatus(timestamps: Long?): String {
        return toVerboseForCall(timestamps)
    }

    fun isTheSameDay(first: Long?, second: Long?): Boolean {
        if (first == null || second == null) {
            return false
        }
        // Both Calendars use the default zone. YEAR and DAY_OF_YEAR together identify a day, so
        // the same day number in different years doesn't match.
        val a = Calendar.getInstance().apply { timeInMillis = first }
        val b = Calendar.getInstance().apply { timeInMillis = second }
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
    }

    private fun dayWordOrDate(timestamps: Long): String {
        return when {
            DateUtils.isToday(timestamps) -> "Today"
            // Adding a day to a time from yesterday lands on today, so isToday on the shifted
            // value picks out yesterday.
            DateUtils.isToday(timestamps + DateUtils.DAY_IN_MILLIS) -> "Yesterday"
            else -> DateFormat.format(DATE, timestamps).toString()
        }
    }
}
