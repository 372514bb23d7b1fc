package org.valbero.audiocues.util

// tell the cue list to adjust its scroll position
object AdjustScrollPositionEvent
