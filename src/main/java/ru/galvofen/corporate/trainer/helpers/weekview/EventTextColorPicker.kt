/*
 * Chooses black or white event text from the event's background colour, so labels stay readable in
 * the week view.
 */
package ru.galvofen.corporate.trainer.helpers.weekview

import android.graphics.Color
import weekview.EventTextColorProvider
import com.alamkanak.weekview.WeekViewEvent

internal class EventTextColorPicker : EventTextColorProvider {

    override fun getTextColor(event: WeekViewEvent): Int {
        // Perceived brightness (YIQ): dark text on light backgrounds, light text on dark ones
        val eventColor = event.color
        val yiq = (Color.red(eventColor) * 0.299) +
                (Color.green(eventColor) * 0.587) +
                (Color.blue(eventColor) * 0.114)
        val contrast = (1 - yiq / 255)
        // Black is chosen only when yiq is above 204. For white (255,255,255), yiq is 255 and
        // contrast is 0, so black. For pure red, yiq is about 76 and contrast about 0.70, so
        // white.
        return if (contrast < 0.2) {
            Color.BLACK
        } else {
            Color.WHITE
        }
    }
}
