/*
 * Formats the week view's day headers and hour labels from the device's locale and time settings.
 * Date headers use the short or normal format, depending on the view's dayNameLength. Time labels
 * reuse one Calendar whose minutes, seconds and milliseconds are zeroed at construction. Each call
 * then sets only the hour and minute.
 */
package ru.galvofen.corporate.trainer.helpers.weekview

import android.content.Context
import weekview.DateFormats
import com.alamkanak.weekview.DateTimeInterpreter
import com.alamkanak.weekview.WeekView
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

internal class WeekViewDateTimeInterpreter(private val context: Context, private val view: WeekView) : DateTimeInterpreter {

    private val timeFormat: DateFormat
    private val shortDateFormat: DateFormat
    private val normalDateFormat: DateFormat

    /**
     * Shared and mutated by every interpretTime call, so overlapping calls from different threads
     * would overwrite each other's fields. The date part stays the day the interpreter was
     * created.
     */
    private val calendar = Calendar.getInstance()

    init {
        timeFormat = android.text.format.DateFormat.getTimeFormat(context)
                ?: SimpleDateFormat("HH:mm", Locale.getDefault())
        shortDateFormat = DateFormats.getDateFormat(context, true)
        normalDateFormat = DateFormats.getDateFormat(context, false)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
    }

    override fun interpretDate(date: Calendar): String {
        return if (view.dayNameLength == WeekView.LENGTH_SHORT) {
            shortDateFormat.format(date.time)
        } else {
            normalDateFormat.format(date.time)
        }
    }

    // The week view asks for whole hours only.
    override fun interpretTime(hour: Int): String = interpretTime(hour, 0)

    fun interpretTime(hour: Int, minutes: Int): String {
        // For example, hour 9 with minutes 30 sets this calendar to 09:30 and formats that in the
        // device's time format.
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, minutes)
        return timeFormat.format(calendar.time)
    }
}
