package org.valbero.audiocues.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.valbero.audiocues.model.Cue

object StringHelper {

    // Returns the formatted time string from milliseconds, using SimpleDateFormat
    // on a date shifted back by a fixed four-hour offset.
    fun formattedTime(timeInMilliSeconds: Int): String {
        // A value of -1 yields "00:00".
        if (timeInMilliSeconds == -1) return "00:00"
        val formatter =
            SimpleDateFormat(if (timeInMilliSeconds >= 3600000) "hh:mm:ss" else "mm:ss", Locale.US)
        val adjustment = 14400000
        // The shift leaves minutes and seconds unchanged, e.g. 90000 ms gives "01:30".
        return formatter.format(Date((timeInMilliSeconds - adjustment).toLong()))
    }

    /**
     * An empty number gives just the title; otherwise "3 - Intro".
     */
    fun getTargetCueLabel(cue: Cue): String {
        return if (cue.cueNumber.isEmpty()) {
            cue.title
        } else {
            String.format("%s - %s", cue.cueNumber, cue.title)
        }
    }
}
