package org.valbero.audiocues.util

// posted when a cue has been prepared, with its duration
data class CuePreparedEvent(val cueId: String, val duration: Int)
