package org.valbero.audiocues.model

/**
 * Data class representing a keyboard shortcut mapping.
 *
 * Maps a keystroke to an action with an associated cue ID.
 */
data class KeyboardShortcut(
    var action: Int?,
    var actionLabel: String?,
    var keystroke: Int?,
    var keystrokeLabel: String?,
    var cueId: String?
)
