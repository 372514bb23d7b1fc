package org.valbero.audiocues.util

// posted when a cue has finished playing
data class CueCompleteEvent(val cueId: String)
