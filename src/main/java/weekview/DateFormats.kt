package weekview

import android.content.Context
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Day-header formats of the week view: weekday with day and month, the weekday as one letter in
 * the short form ("П 3.02") and abbreviated in the normal one ("пн 3.02").
 * com.github.alamkanak:android-week-view 1.2.6 has no such helper.
 */
object DateFormats {
    @JvmStatic
    fun getDateFormat(context: Context, shortDate: Boolean): DateFormat {
        return SimpleDateFormat(if (shortDate) "EEEEE d.MM" else "EEE d.MM", Locale.getDefault())
    }
}
