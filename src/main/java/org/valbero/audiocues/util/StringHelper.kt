/*
 * Turns millisecond counts and cues into display strings, padding time fields to two digits with
 * US digits.
 */
package org.valbero.audiocues.util

import java.util.Locale
import org.valbero.audiocues.model.Cue

object StringHelper {

    // Returns the duration as mm:ss, or hh:mm:ss from one hour on.
    fun formattedTime(timeInMilliSeconds: Int): String {
        // -1 is special-cased to the zero display before any arithmetic.
        if (timeInMilliSeconds == -1) return "00:00"
        // Integer division drops the sub-second part, so 90999 ms also gives "01:30".
        val seconds = timeInMilliSeconds / 1000
        // For example, 90000 ms gives "01:30".
        return if (timeInMilliSeconds >= 3600000)
            // For example, 3723000 ms is 3723 s, which gives "01:02:03".
            String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
        else String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
    }

    fun getTargetCueLabel(cue: Cue): String {
        // Without a cue number, the label is the title alone; otherwise number 3 and title "Intro"
        // give "3 - Intro".
        return if (cue.cueNumber.isEmpty()) {
            cue.title
        } else {
            String.format("%s - %s", cue.cueNumber, cue.title)
        }
    }
}
