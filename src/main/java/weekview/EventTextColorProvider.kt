package weekview

import com.alamkanak.weekview.WeekViewEvent

/**
 * Picks the text colour an event's title is drawn in. The week view of
 * com.github.alamkanak:android-week-view 1.2.6 has one text colour for all events
 * (WeekView.setEventTextColor), so the app asks the provider for it.
 */
interface EventTextColorProvider {
    fun getTextColor(event: WeekViewEvent): Int
}
